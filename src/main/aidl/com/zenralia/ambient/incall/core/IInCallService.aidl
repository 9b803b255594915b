package com.zenralia.ambient.incall.core;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.net.Uri;
import com.zenralia.ambient.analytics.Event;
import com.zenralia.ambient.incall.extension.GetCreditInfoResult;
import com.zenralia.ambient.incall.extension.IAuthenticationListener;
import com.zenralia.ambient.incall.extension.ICallCreditListener;
import com.zenralia.ambient.incall.extension.InCallContactInfo;
import com.zenralia.ambient.incall.extension.StartCallRequest;
import com.zenralia.ambient.incall.util.InCallProviderInfo;

/** The core's in-call plugin registry; each call names the plugin it is for. */
interface IInCallService {
    int getPluginStatus(IBinder token, in ComponentName component);
    void setPluginStatus(IBinder token, in ComponentName component, int status);
    List<ComponentName> getInstalledPlugins(IBinder token);
    void startVoiceCall(IBinder token, in ComponentName component, in StartCallRequest request);
    void startVideoCall(IBinder token, in ComponentName component, in StartCallRequest request);
    void startOutCall(IBinder token, in ComponentName component, in StartCallRequest request);
    void startVoiceCallForMimeType(IBinder token, String mimeType, in StartCallRequest request);
    String getAccountType(IBinder token, in ComponentName component);
    String getAccountHandle(IBinder token, in ComponentName component);
    String getCallableMimeType(IBinder token, in ComponentName component);
    String getImMimeType(IBinder token, in ComponentName component);
    String getVideoCallableMimeType(IBinder token, in ComponentName component);
    List<String> getCallableMimeTypeList(IBinder token, boolean allowDefaultMimeTypes,
            boolean allowAdditionalMimeTypes);
    List<String> getImMimeTypeList(IBinder token);
    List<String> getVideoCallableMimeTypeList(IBinder token);
    int getAuthenticationState(IBinder token, in ComponentName component);
    PendingIntent getLoginIntent(IBinder token, in ComponentName component);
    PendingIntent getSettingsIntent(IBinder token, in ComponentName component);
    PendingIntent getInviteIntent(IBinder token, in ComponentName component,
            in InCallContactInfo info);
    PendingIntent getDirectorySearchIntent(IBinder token, in ComponentName component, in Uri uri);
    ComponentName getCallCreditProvider(IBinder token, in ComponentName component);
    GetCreditInfoResult getCreditInfo(IBinder token, in ComponentName component);
    PendingIntent getManageCreditsIntent(IBinder token, in ComponentName component);
    void executeCallLogActionOne(IBinder token, in ComponentName component,
            in StartCallRequest request);
    void executeCallLogActionTwo(IBinder token, in ComponentName component,
            in StartCallRequest request);
    InCallProviderInfo getProviderInfo(IBinder token, in ComponentName component);
    boolean arePluginDependenciesSatisfied(IBinder token, in ComponentName component);
    void addCreditListener(IBinder token, in ComponentName component,
            ICallCreditListener listener);
    void removeCreditListener(IBinder token, in ComponentName component,
            ICallCreditListener listener);
    void sendAnalyticsEventToPlugin(IBinder token, in ComponentName component, in Event event);
    void addAuthenticationListener(IBinder token, in ComponentName component,
            IAuthenticationListener listener);
    void removeAuthenticationListener(IBinder token, in ComponentName component,
            IAuthenticationListener listener);
}
