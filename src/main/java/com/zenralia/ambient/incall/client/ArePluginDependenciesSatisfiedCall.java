/*
 * Asks the in-call service whether one plugin component's dependencies are satisfied and stores
 * the answer in an AreDependenciesSatisfiedResult. InCallApiImpl creates a fresh result for each
 * request and passes it to the base request along with the client. run receives the service and
 * that result and delegates to the private helper. The helper writes the remote reply into
 * areDependenciesSatisfied and turns any RuntimeException or RemoteException into AmbientException
 * with code 8.
 */
package com.zenralia.ambient.incall.client;

import com.zenralia.ambient.common.api.AmbientApiClient;
import com.zenralia.ambient.common.api.impl.StatusResult;
import com.zenralia.ambient.common.api.impl.ServiceApi;
import com.zenralia.ambient.incall.InCallApi;
import com.zenralia.ambient.incall.core.IInCallService;
import com.zenralia.ambient.incall.results.AreDependenciesSatisfiedResult;

final class ArePluginDependenciesSatisfiedCall extends ServiceApi<IInCallService, InCallApi.Options>.ServiceRequest<AreDependenciesSatisfiedResult> {

    final AmbientApiClient apiClient;
    final android.content.ComponentName name;

    ArePluginDependenciesSatisfiedCall(InCallApiImpl apiImpl, AmbientApiClient apiClient, AreDependenciesSatisfiedResult statusResult, AmbientApiClient tokenClient, android.content.ComponentName componentName) {
        apiImpl.super(apiClient, statusResult);
        this.apiClient = tokenClient;
        this.name = componentName;
    }

    private void invokeArePluginDependenciesSatisfied(IInCallService inCallService, AreDependenciesSatisfiedResult statusResult) throws com.zenralia.ambient.common.api.AmbientException {
        try {
            // The reply is stored without any check, unlike the string lookups that reject null.
            statusResult.areDependenciesSatisfied = inCallService.arePluginDependenciesSatisfied(this.apiClient.getToken(), this.name);
        } catch (java.lang.RuntimeException e) {
            // Both failure kinds become the same code 8 and the caught exception is not attached,
            // so callers cannot tell a remote failure from a runtime one.
            throw new com.zenralia.ambient.common.api.AmbientException(8);
        } catch (android.os.RemoteException e) {
            throw new com.zenralia.ambient.common.api.AmbientException(8);
        }
    }

    @Override
    protected final void run(IInCallService service, AreDependenciesSatisfiedResult statusResult) throws android.os.RemoteException, com.zenralia.ambient.common.api.AmbientException {
        invokeArePluginDependenciesSatisfied(service, statusResult);
    }
}
