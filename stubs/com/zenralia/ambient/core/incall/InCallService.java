/*
 * Stand-in for the core app (com.zenralia.ambient.core): its in-call plugin registry. Each call
 * that IInCallPlugin has goes to the named plugin's binder, as the core does; what that interface
 * lacks (status, credit info, the manage-credits intent, credit listeners, analytics events sent
 * to a plugin) is kept here. Provider info is read from the attributes of the plugin's meta-data.
 */
package com.zenralia.ambient.core.incall;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.util.AttributeSet;

import com.zenralia.ambient.R;
import com.zenralia.ambient.analytics.Event;
import com.zenralia.ambient.core.AmbientClientService;
import com.zenralia.ambient.incall.InCallApi;
import com.zenralia.ambient.incall.core.IInCallService;
import com.zenralia.ambient.incall.extension.GetCreditInfoResult;
import com.zenralia.ambient.incall.extension.IAuthenticationListener;
import com.zenralia.ambient.incall.extension.ICallCreditListener;
import com.zenralia.ambient.incall.extension.IInCallPlugin;
import com.zenralia.ambient.incall.extension.InCallContactInfo;
import com.zenralia.ambient.incall.extension.StartCallRequest;
import com.zenralia.ambient.incall.util.InCallProviderInfo;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class InCallService extends IInCallService.Stub {

    /** An analytics event as a plugin was sent it. */
    public static final class SentEvent {
        public final ComponentName plugin;
        public final Event event;

        SentEvent(ComponentName plugin, Event event) {
            this.plugin = plugin;
            this.event = event;
        }
    }

    private static final class Plugin {
        final IInCallPlugin binder;
        final AttributeSet metaData;
        volatile int status;
        volatile GetCreditInfoResult creditInfo;
        volatile PendingIntent manageCreditsIntent;
        final List<ICallCreditListener> creditListeners = new CopyOnWriteArrayList<>();

        Plugin(IInCallPlugin binder, AttributeSet metaData) {
            this.binder = binder;
            this.metaData = metaData;
        }
    }

    private final AmbientClientService mClients;
    private final Map<ComponentName, Plugin> mPlugins = new ConcurrentHashMap<>();
    public final List<SentEvent> sentEvents = new CopyOnWriteArrayList<>();

    public InCallService(AmbientClientService clients) {
        mClients = clients;
    }

    /** Installs a plugin: its binder and the attributes of its service's meta-data. */
    public void addPlugin(ComponentName component, IBinder plugin, AttributeSet metaData) {
        mPlugins.put(component, new Plugin(IInCallPlugin.Stub.asInterface(plugin), metaData));
    }

    /** The plugin's credit provider reports new credit; every credit listener hears of it. */
    public void updateCredit(ComponentName component, GetCreditInfoResult creditInfo,
            PendingIntent manageCreditsIntent) throws RemoteException {
        Plugin plugin = plugin(component);
        plugin.creditInfo = creditInfo;
        plugin.manageCreditsIntent = manageCreditsIntent;
        for (ICallCreditListener listener : plugin.creditListeners) {
            listener.creditInfoUpdated(creditInfo);
        }
    }

    @Override
    public int getPluginStatus(IBinder token, ComponentName component) throws RemoteException {
        return plugin(token, component).status;
    }

    @Override
    public void setPluginStatus(IBinder token, ComponentName component, int status)
            throws RemoteException {
        plugin(token, component).status = status;
    }

    @Override
    public List<ComponentName> getInstalledPlugins(IBinder token) {
        check(token);
        return new ArrayList<>(mPlugins.keySet());
    }

    @Override
    public void startVoiceCall(IBinder token, ComponentName component, StartCallRequest request)
            throws RemoteException {
        plugin(token, component).binder.startVoiceCall(request);
    }

    @Override
    public void startVideoCall(IBinder token, ComponentName component, StartCallRequest request)
            throws RemoteException {
        plugin(token, component).binder.startVideoCall(request);
    }

    @Override
    public void startOutCall(IBinder token, ComponentName component, StartCallRequest request)
            throws RemoteException {
        plugin(token, component).binder.startOutCall(request);
    }

    @Override
    public void startVoiceCallForMimeType(IBinder token, String mimeType,
            StartCallRequest request) throws RemoteException {
        check(token);
        for (Plugin plugin : mPlugins.values()) {
            if (mimeType != null && mimeType.equals(plugin.binder.getCallableMimeType())) {
                plugin.binder.startVoiceCall(request);
                return;
            }
        }
        throw new RemoteException("No plugin for " + mimeType);
    }

    @Override
    public String getAccountType(IBinder token, ComponentName component) throws RemoteException {
        return plugin(token, component).binder.getAccountType();
    }

    @Override
    public String getAccountHandle(IBinder token, ComponentName component)
            throws RemoteException {
        return plugin(token, component).binder.getAccountHandle();
    }

    @Override
    public String getCallableMimeType(IBinder token, ComponentName component)
            throws RemoteException {
        return plugin(token, component).binder.getCallableMimeType();
    }

    @Override
    public String getImMimeType(IBinder token, ComponentName component) throws RemoteException {
        return plugin(token, component).binder.getImMimeType();
    }

    @Override
    public String getVideoCallableMimeType(IBinder token, ComponentName component)
            throws RemoteException {
        return plugin(token, component).binder.getVideoCallableMimeType();
    }

    /**
     * The default mime types are the device's own callable kinds (phone number, SIP address); the
     * additional ones are those of the installed plugins.
     */
    @Override
    public List<String> getCallableMimeTypeList(IBinder token, boolean allowDefaultMimeTypes,
            boolean allowAdditionalMimeTypes) throws RemoteException {
        check(token);
        List<String> mimeTypes = new ArrayList<>();
        if (allowDefaultMimeTypes) {
            mimeTypes.add(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
            mimeTypes.add(ContactsContract.CommonDataKinds.SipAddress.CONTENT_ITEM_TYPE);
        }
        if (allowAdditionalMimeTypes) {
            for (Plugin plugin : mPlugins.values()) {
                addIfSet(mimeTypes, plugin.binder.getCallableMimeType());
            }
        }
        return mimeTypes;
    }

    @Override
    public List<String> getImMimeTypeList(IBinder token) throws RemoteException {
        check(token);
        List<String> mimeTypes = new ArrayList<>();
        for (Plugin plugin : mPlugins.values()) {
            addIfSet(mimeTypes, plugin.binder.getImMimeType());
        }
        return mimeTypes;
    }

    @Override
    public List<String> getVideoCallableMimeTypeList(IBinder token) throws RemoteException {
        check(token);
        List<String> mimeTypes = new ArrayList<>();
        for (Plugin plugin : mPlugins.values()) {
            addIfSet(mimeTypes, plugin.binder.getVideoCallableMimeType());
        }
        return mimeTypes;
    }

    @Override
    public int getAuthenticationState(IBinder token, ComponentName component)
            throws RemoteException {
        return plugin(token, component).binder.getAuthenticationState();
    }

    @Override
    public PendingIntent getLoginIntent(IBinder token, ComponentName component)
            throws RemoteException {
        return plugin(token, component).binder.getLoginIntent();
    }

    @Override
    public PendingIntent getSettingsIntent(IBinder token, ComponentName component)
            throws RemoteException {
        return plugin(token, component).binder.getSettingsIntent();
    }

    @Override
    public PendingIntent getInviteIntent(IBinder token, ComponentName component,
            InCallContactInfo info) throws RemoteException {
        return plugin(token, component).binder.getInviteIntent(info);
    }

    @Override
    public PendingIntent getDirectorySearchIntent(IBinder token, ComponentName component, Uri uri)
            throws RemoteException {
        return plugin(token, component).binder.getDirectorySearchIntent(uri);
    }

    @Override
    public ComponentName getCallCreditProvider(IBinder token, ComponentName component)
            throws RemoteException {
        return plugin(token, component).binder.getCallCreditProvider();
    }

    @Override
    public GetCreditInfoResult getCreditInfo(IBinder token, ComponentName component)
            throws RemoteException {
        return plugin(token, component).creditInfo;
    }

    @Override
    public PendingIntent getManageCreditsIntent(IBinder token, ComponentName component)
            throws RemoteException {
        return plugin(token, component).manageCreditsIntent;
    }

    @Override
    public void executeCallLogActionOne(IBinder token, ComponentName component,
            StartCallRequest request) throws RemoteException {
        plugin(token, component).binder.executeCallLogActionOne(request);
    }

    @Override
    public void executeCallLogActionTwo(IBinder token, ComponentName component,
            StartCallRequest request) throws RemoteException {
        plugin(token, component).binder.executeCallLogActionTwo(request);
    }

    @Override
    public InCallProviderInfo getProviderInfo(IBinder token, ComponentName component)
            throws RemoteException {
        Plugin plugin = plugin(token, component);
        TypedArray array = RuntimeEnvironment.getApplication()
                .obtainStyledAttributes(plugin.metaData, R.styleable.InCallService);
        try {
            return new InCallProviderInfo(array, component.getPackageName(),
                    plugin.binder.getAccountType(), plugin.binder.getAccountHandle(),
                    plugin.binder.getAuthenticationState(), plugin.status);
        } finally {
            array.recycle();
        }
    }

    @Override
    public boolean arePluginDependenciesSatisfied(IBinder token, ComponentName component)
            throws RemoteException {
        return plugin(token, component).binder.areDependenciesSatisified();
    }

    @Override
    public void addCreditListener(IBinder token, ComponentName component,
            ICallCreditListener listener) throws RemoteException {
        plugin(token, component).creditListeners.add(listener);
    }

    @Override
    public void removeCreditListener(IBinder token, ComponentName component,
            ICallCreditListener listener) throws RemoteException {
        List<ICallCreditListener> listeners = plugin(token, component).creditListeners;
        for (ICallCreditListener l : listeners) {
            if (l.asBinder() == listener.asBinder()) {
                listeners.remove(l);
            }
        }
    }

    @Override
    public void sendAnalyticsEventToPlugin(IBinder token, ComponentName component, Event event)
            throws RemoteException {
        plugin(token, component);
        sentEvents.add(new SentEvent(component, event));
    }

    @Override
    public void addAuthenticationListener(IBinder token, ComponentName component,
            IAuthenticationListener listener) throws RemoteException {
        plugin(token, component).binder.addAuthenticationListener(listener);
    }

    @Override
    public void removeAuthenticationListener(IBinder token, ComponentName component,
            IAuthenticationListener listener) throws RemoteException {
        plugin(token, component).binder.removeAuthenticationListener(listener);
    }

    private static void addIfSet(List<String> mimeTypes, String mimeType) {
        if (mimeType != null && !mimeTypes.contains(mimeType)) {
            mimeTypes.add(mimeType);
        }
    }

    private Plugin plugin(IBinder token, ComponentName component) throws RemoteException {
        check(token);
        return plugin(component);
    }

    private Plugin plugin(ComponentName component) throws RemoteException {
        Plugin plugin = component == null ? null : mPlugins.get(component);
        if (plugin == null) {
            throw new RemoteException("No plugin " + component);
        }
        return plugin;
    }

    private void check(IBinder token) {
        AmbientClientService.Client client = mClients.clientOf(token);
        if (client == null || !client.apis.contains(InCallApi.DESCRIPTOR)) {
            throw new SecurityException("Invalid token");
        }
    }
}
