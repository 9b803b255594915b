/*
 * Stand-in for the core app (com.zenralia.ambient.core): its nudge service. It holds the nudge
 * configurations that plugin components declare, by component and key, and answers which
 * components have an enabled nudge for a key.
 */
package com.zenralia.ambient.core.discovery;

import android.content.ComponentName;
import android.os.Bundle;
import android.os.IBinder;

import com.zenralia.ambient.core.AmbientClientService;
import com.zenralia.ambient.discovery.NudgeApi;
import com.zenralia.ambient.discovery.core.INudgeService;
import com.zenralia.ambient.discovery.util.NudgeKey;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NudgeService extends INudgeService.Stub {

    private final AmbientClientService mClients;
    /** Per component: a Bundle holding one configuration Bundle per key. */
    private final Map<ComponentName, Bundle> mConfigurations = new ConcurrentHashMap<>();

    public NudgeService(AmbientClientService clients) {
        mClients = clients;
    }

    /** Declares the configuration of a component's nudge for a key. */
    public void putConfiguration(ComponentName component, String key, Bundle configuration) {
        mConfigurations.computeIfAbsent(component, c -> new Bundle()).putBundle(key, configuration);
    }

    @Override
    public Bundle getConfigurations(IBinder token, ComponentName componentName) {
        check(token);
        Bundle configurations = mConfigurations.get(componentName);
        return configurations == null ? new Bundle() : new Bundle(configurations);
    }

    @Override
    public Map getAvailableNudgesForKey(IBinder token, String key) {
        check(token);
        Map<ComponentName, Bundle> available = new HashMap<>();
        for (Map.Entry<ComponentName, Bundle> entry : mConfigurations.entrySet()) {
            Bundle configuration = entry.getValue().getBundle(key);
            if (configuration != null
                    && configuration.getBoolean(NudgeKey.NUDGE_PARAM_ENABLED, true)) {
                available.put(entry.getKey(), configuration);
            }
        }
        return available;
    }

    @Override
    public Bundle getConfigurationForKey(IBinder token, ComponentName componentName, String key) {
        check(token);
        Bundle configurations = mConfigurations.get(componentName);
        return configurations == null ? null : configurations.getBundle(key);
    }

    private void check(IBinder token) {
        AmbientClientService.Client client = mClients.clientOf(token);
        if (client == null || !client.apis.contains(NudgeApi.DESCRIPTOR)) {
            throw new SecurityException("Invalid token");
        }
    }
}
