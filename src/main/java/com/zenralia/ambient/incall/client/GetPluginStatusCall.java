/*
 * Reads one plugin's status as an int and stores it in the PluginStatusResult that
 * InCallApiImpl.getPluginStatus builds for each request. The base request calls run with the bound
 * service and that result, and run forwards to the private invoke method. That method sends the
 * token, read at that moment, with the plugin component. If getToken or the binder call throws, an
 * AmbientException with code 8 is raised and status keeps whatever value the result already held.
 */
package com.zenralia.ambient.incall.client;

import com.zenralia.ambient.common.api.AmbientApiClient;
import com.zenralia.ambient.common.api.impl.StatusResult;
import com.zenralia.ambient.common.api.impl.ServiceApi;
import com.zenralia.ambient.incall.InCallApi;
import com.zenralia.ambient.incall.core.IInCallService;
import com.zenralia.ambient.incall.results.PluginStatusResult;

/**
 * Fetches the status of one plugin into the supplied PluginStatusResult.
 */
final class GetPluginStatusCall extends ServiceApi<IInCallService, InCallApi.Options>.ServiceRequest<PluginStatusResult> {

    /**
     * Holds the client for getToken. InCallApiImpl supplies the same object here and to the base
     * constructor.
     */
    final AmbientApiClient apiClient;
    final android.content.ComponentName name;

    GetPluginStatusCall(InCallApiImpl apiImpl, AmbientApiClient apiClient, PluginStatusResult statusResult, AmbientApiClient tokenClient, android.content.ComponentName componentName) {
        // Qualified super call; apiImpl is the enclosing instance of the inner base class.
        apiImpl.super(apiClient, statusResult);
        this.apiClient = tokenClient;
        this.name = componentName;
    }

    /**
     * The status is assigned only after the service returns, so a failure never overwrites the
     * field.
     */
    private void invokeGetPluginStatus(IInCallService inCallService, PluginStatusResult statusResult) throws com.zenralia.ambient.common.api.AmbientException {
        try {
            // The returned int is stored as is, with no range check.
            statusResult.status = inCallService.getPluginStatus(this.apiClient.getToken(), this.name);
        } catch (java.lang.RuntimeException e) {
            // Any RuntimeException, from the client or the service, is rethrown as code 8.
            throw new com.zenralia.ambient.common.api.AmbientException(8);
        } catch (android.os.RemoteException e) {
            throw new com.zenralia.ambient.common.api.AmbientException(8);
        }
    }

    @Override
    protected final void run(IInCallService service, PluginStatusResult statusResult) throws android.os.RemoteException, com.zenralia.ambient.common.api.AmbientException {
        invokeGetPluginStatus(service, statusResult);
    }
}
