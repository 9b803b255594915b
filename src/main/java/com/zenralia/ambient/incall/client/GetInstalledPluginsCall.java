/*
 * Retrieves the installed plugin components from the in-call service and stores them in an
 * InstalledPluginsResult. InCallApiImpl.getInstalledPlugins builds it with a fresh result and with
 * the same client for the base request and the token. run forwards to the helper, which stores the
 * remote reply in components and maps runtime or remote failures to AmbientException code 8.
 */
package com.zenralia.ambient.incall.client;

import com.zenralia.ambient.common.api.AmbientApiClient;
import com.zenralia.ambient.common.api.impl.StatusResult;
import com.zenralia.ambient.common.api.impl.ServiceApi;
import com.zenralia.ambient.incall.InCallApi;
import com.zenralia.ambient.incall.core.IInCallService;
import com.zenralia.ambient.incall.results.InstalledPluginsResult;

final class GetInstalledPluginsCall extends ServiceApi<IInCallService, InCallApi.Options>.ServiceRequest<InstalledPluginsResult> {

    final AmbientApiClient apiClient;

    GetInstalledPluginsCall(InCallApiImpl apiImpl, AmbientApiClient apiClient, InstalledPluginsResult statusResult, AmbientApiClient tokenClient) {
        apiImpl.super(apiClient, statusResult);
        this.apiClient = tokenClient;
    }

    private void invokeGetInstalledPlugins(IInCallService inCallService, InstalledPluginsResult statusResult) throws com.zenralia.ambient.common.api.AmbientException {
        try {
            // The token is the only argument sent; whatever the service returns, null included,
            // lands in components.
            statusResult.components = inCallService.getInstalledPlugins(this.apiClient.getToken());
        } catch (java.lang.RuntimeException e) {
            throw new com.zenralia.ambient.common.api.AmbientException(8);
        } catch (android.os.RemoteException e) {
            throw new com.zenralia.ambient.common.api.AmbientException(8);
        }
    }

    @Override
    protected final void run(IInCallService service, InstalledPluginsResult statusResult) throws android.os.RemoteException, com.zenralia.ambient.common.api.AmbientException {
        invokeGetInstalledPlugins(service, statusResult);
    }
}
