/*
 * Stand-in for the core app (com.zenralia.ambient.core): its discovery manager. It keeps the
 * nudges each client published, by key (the nudge's id), takes a nudge only while it is not
 * expired and its key is free, and cancels them again.
 */
package com.zenralia.ambient.core.discovery;

import android.os.IBinder;
import android.os.Parcel;

import com.zenralia.ambient.core.AmbientClientService;
import com.zenralia.ambient.discovery.DiscoveryManagerApi;
import com.zenralia.ambient.discovery.core.IDiscoveryManagerService;
import com.zenralia.ambient.discovery.nudge.Nudge;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DiscoveryManagerService extends IDiscoveryManagerService.Stub {

    private final AmbientClientService mClients;
    /** Published nudges by client package, then by key. */
    private final Map<String, Map<String, Nudge>> mPublished = new ConcurrentHashMap<>();

    public DiscoveryManagerService(AmbientClientService clients) {
        mClients = clients;
    }

    /** The nudges a package has published, by key. */
    public Map<String, Nudge> publishedBy(String packageName) {
        return mPublished.computeIfAbsent(packageName, p -> new ConcurrentHashMap<>());
    }

    @Override
    public synchronized boolean publishNudge(IBinder token, Nudge nudge) {
        String packageName = packageOf(token);
        if (!canPublish(packageName, nudge)) {
            return false;
        }
        // The core gets its own copy, as across processes.
        Parcel parcel = Parcel.obtain();
        try {
            nudge.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            Nudge copy = Nudge.unparcelNudgeByType(parcel);
            copy.setPackageName(packageName);
            publishedBy(packageName).put(copy.getId(), copy);
        } finally {
            parcel.recycle();
        }
        return true;
    }

    @Override
    public synchronized boolean canPublishNudge(IBinder token, Nudge nudge) {
        return canPublish(packageOf(token), nudge);
    }

    @Override
    public synchronized boolean cancelNudge(IBinder token, String key) {
        return publishedBy(packageOf(token)).remove(key) != null;
    }

    private boolean canPublish(String packageName, Nudge nudge) {
        return nudge != null && !nudge.isExpired()
                && !publishedBy(packageName).containsKey(nudge.getId());
    }

    private String packageOf(IBinder token) {
        AmbientClientService.Client client = mClients.clientOf(token);
        if (client == null || !client.apis.contains(DiscoveryManagerApi.DESCRIPTOR)) {
            throw new SecurityException("Invalid token");
        }
        return client.packageName;
    }
}
