/*
 * Stand-in for the core app (com.zenralia.ambient.core): its data-fencing service. It records
 * subscriptions to the filter ids it knows (others come back as failed) and, as the core does,
 * starts and binds the subscriber's StreamInitiatorService to ask it for deep content with the
 * callback binder the subscriber gave.
 */
package com.zenralia.ambient.core.df;

import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.zenralia.ambient.core.AmbientClientService;
import com.zenralia.ambient.df.DeepContentDescriptor;
import com.zenralia.ambient.df.DeepContentResponse;
import com.zenralia.ambient.df.IDataFencingService;
import com.zenralia.ambient.df.IStreamInitiatorService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class DataFencingService extends IDataFencingService.Stub {
    public static final String STREAM_INITIATOR =
            "com.zenralia.ambient.df.internal.StreamInitiatorService";

    private static final class Subscription {
        final String packageName;
        final IBinder callback;

        Subscription(String packageName, IBinder callback) {
            this.packageName = packageName;
            this.callback = callback;
        }
    }

    private final AmbientClientService mClients;
    private final Set<String> mFilterIds;
    private final Map<String, Subscription> mSubscriptions = new ConcurrentHashMap<>();
    private final Map<String, ServiceController<? extends Service>> mStarted =
            new ConcurrentHashMap<>();

    public DataFencingService(AmbientClientService clients, String... filterIds) {
        mClients = clients;
        mFilterIds = Set.of(filterIds);
    }

    @Override
    public Bundle subscribe(IBinder token, List<String> filterIds, IBinder callbackBinder) {
        AmbientClientService.Client client = mClients.clientOf(token);
        if (client == null || !client.apis.contains("DataFencingApi")) {
            throw new SecurityException("Unknown client token");
        }
        ArrayList<String> failed = new ArrayList<>();
        for (String id : filterIds) {
            if (mFilterIds.contains(id)) {
                mSubscriptions.put(id, new Subscription(client.packageName, callbackBinder));
            } else {
                failed.add(id);
            }
        }
        Bundle reply = new Bundle();
        reply.putStringArrayList("FailedFilterIds", failed);
        return reply;
    }

    /**
     * Asks the subscriber of the descriptor's filter for deep content; returns the code its
     * StreamInitiatorService answers.
     */
    public int requestDeepContent(DeepContentDescriptor descriptor, DeepContentResponse response)
            throws RemoteException {
        Subscription subscription = mSubscriptions.get(descriptor.getFilterId());
        if (subscription == null) {
            throw new IllegalStateException("No subscriber for " + descriptor.getFilterId());
        }
        Intent intent = new Intent().setClassName(subscription.packageName, STREAM_INITIATOR);
        ServiceController<? extends Service> controller = start(intent);
        IStreamInitiatorService service =
                IStreamInitiatorService.Stub.asInterface(controller.get().onBind(intent));
        try {
            return service.getDeepContent(descriptor, subscription.callback, response);
        } finally {
            controller.unbind();
        }
    }

    /** The running StreamInitiatorService of the package, or null. */
    public Service streamInitiator(String packageName) {
        ServiceController<? extends Service> controller = mStarted.get(packageName);
        return controller == null ? null : controller.get();
    }

    /** Starts the app's service as declared in its manifest, unless it already runs. */
    private ServiceController<? extends Service> start(Intent intent) {
        String packageName = intent.getComponent().getPackageName();
        ServiceController<? extends Service> controller = mStarted.get(packageName);
        if (controller != null && !Shadows.shadowOf(controller.get()).isStoppedBySelf()) {
            return controller;
        }
        if (controller != null) {
            controller.destroy();
        }
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveService(intent, 0);
        if (info == null) {
            throw new IllegalStateException("Not declared: " + intent.getComponent());
        }
        try {
            Class<? extends Service> type =
                    Class.forName(info.serviceInfo.name).asSubclass(Service.class);
            controller = Robolectric.buildService(type, intent).create().startCommand(0, 1);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        mStarted.put(packageName, controller);
        return controller;
    }
}
