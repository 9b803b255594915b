/*
 * Client side of the nudge query service in com.zenralia.ambient.core, used to look up plugin
 * configurations and the components that offer nudges for a key. As in the discovery manager
 * client, it gives the ServiceApi base class the target component and the conversion from binder
 * to interface. Each public method wraps one remote call, made with the client's token, in a
 * ServiceRequest passed to execute. Results are Bundles or component lists stored in a fresh
 * result object per call.
 */
package com.zenralia.ambient.discovery.client;

import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.zenralia.ambient.common.api.AmbientApiClient;
import com.zenralia.ambient.common.api.AmbientException;
import com.zenralia.ambient.common.api.PendingResult;
import com.zenralia.ambient.common.api.impl.ServiceApi;
import com.zenralia.ambient.discovery.NudgeApi;
import com.zenralia.ambient.discovery.core.INudgeService;
import com.zenralia.ambient.discovery.results.BundleResult;
import com.zenralia.ambient.discovery.results.NudgablePluginsResult;

import java.util.Collections;
import java.util.Set;

public final class NudgeClient
        extends ServiceApi<INudgeService, NudgeApi.Options>
        implements NudgeApi {
    @Override
    protected final INudgeService getInterface(IBinder service) {
        // Proxy for a remote binder, or the local object when the service is in this process.
        return INudgeService.Stub.asInterface(service);
    }

    @Override
    protected final Intent getServiceIntent() {
        // Explicit component, so requests go only to this class in com.zenralia.ambient.core.
        return new Intent().setClassName("com.zenralia.ambient.core",
                "com.zenralia.ambient.core.discovery.NudgeService");
    }

    @Override
    public final Set<String> getDescriptor() {
        // A one-element immutable set with the NudgeApi descriptor.
        return Collections.singleton(com.zenralia.ambient.discovery.NudgeApi.DESCRIPTOR);
    }

    /**
     * Gets all configurations available from the given component.
     *
     * @param apiClient     The AmbientApiClient
     * @param componentName The {@link ComponentName} for the {@link android.app.Service} which is
     *                      hosting the plugins.
     * @return A bundle containing the configurations available.
     */
    @Override
    public final PendingResult<BundleResult> getConfigurations(final AmbientApiClient apiClient,
            final ComponentName componentName) {
        return execute(new ServiceRequest<BundleResult>(apiClient, new BundleResult()) {
            @Override
            protected void run(INudgeService service, BundleResult result)
                    throws AmbientException {
                try {
                    // The token is read when run executes. A RuntimeException from the call, like
                    // a RemoteException, becomes AmbientException(8), so unchecked errors do not
                    // escape run.
                    result.bundle = service.getConfigurations(apiClient.getToken(),
                                    componentName);
                } catch (RuntimeException | RemoteException e) {
                    throw new AmbientException(8);
                }
            }
        });
    }

    @Override
    public final PendingResult<NudgablePluginsResult> getAvailableNudgesForKey(final AmbientApiClient
            apiClient, final String key) {
        return execute(new ServiceRequest<NudgablePluginsResult>(apiClient,
                new NudgablePluginsResult()) {
            @Override
            protected void run(INudgeService service, NudgablePluginsResult result)
                    throws AmbientException {
                try {
                    // result.components takes whatever the service returns for the key, unchanged.
                    result.components = service.getAvailableNudgesForKey
                            (apiClient.getToken(), key);
                } catch (RuntimeException | RemoteException e) {
                    throw new AmbientException(8);
                }
            }
        });
    }

    @Override
    public final PendingResult<BundleResult> getConfigurationForKey(final AmbientApiClient apiClient,
            final ComponentName componentName, final String key) {
        return execute(new ServiceRequest<BundleResult>(apiClient, new BundleResult()) {
            @Override
            protected void run(INudgeService service, BundleResult result) throws
                    AmbientException {
                try {
                    // Same error mapping as getConfigurations: binder failures and unchecked
                    // exceptions both surface as code 8.
                    result.bundle = service.getConfigurationForKey(apiClient.getToken(),
                                    componentName,
                                    key);
                } catch (RuntimeException | RemoteException e) {
                    // The caught exception is not kept, so its cause does not reach the caller.
                    throw new AmbientException(8);
                }
            }
        });
    }
}
