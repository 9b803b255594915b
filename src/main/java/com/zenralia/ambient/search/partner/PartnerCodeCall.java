/*
 * Carries one partner-code request. PartnerSearchApi builds it with a fresh PartnerCodeResult and
 * hands it to execute. run receives the bound ISearchPartnerService and that result, asks the
 * service for the stored partner's code, and writes the answer into the result. A runtime failure
 * during the call becomes an AmbientException.
 */
package com.zenralia.ambient.search.partner;

import android.os.RemoteException;

import com.zenralia.ambient.common.api.AmbientApiClient;
import com.zenralia.ambient.common.api.AmbientException;
import com.zenralia.ambient.common.api.Api;
import com.zenralia.ambient.common.api.impl.ServiceApi;
import com.zenralia.ambient.search.core.ISearchPartnerService;

final class PartnerCodeCall extends ServiceApi<ISearchPartnerService, Api.ApiOptions.NoOptions>.ServiceRequest<PartnerSearchApi.PartnerCodeResult> {

    final PartnerSearchApi partnerSearchApi;
    final AmbientApiClient apiClient;
    private final String partner;

    /**
     * Two clients are taken: client goes to the ServiceRequest base and apiClient is kept for the
     * token. PartnerSearchApi passes the same object for both.
     */
    PartnerCodeCall(PartnerSearchApi partnerSearchApi, AmbientApiClient client, PartnerSearchApi.PartnerCodeResult result, AmbientApiClient apiClient, String partner) {
        partnerSearchApi.super(client, result);
        this.partnerSearchApi = partnerSearchApi;
        this.apiClient = apiClient;
        this.partner = partner;
    }

    @Override
    protected final void run(ISearchPartnerService service
            , PartnerSearchApi.PartnerCodeResult result
    ) throws RemoteException, AmbientException {
        queryPartnerCode(service, result);
    }

    private void queryPartnerCode(ISearchPartnerService service
            , PartnerSearchApi.PartnerCodeResult result
    ) throws RemoteException, AmbientException {
        //Invoke through the service
        try {
            // The token comes from apiClient. The partner is marshalled with writeString, so a
            // null partner reaches the service as null.
            result.partnerCode = service.getSearchProviderPartnerCode(apiClient.getToken(), partner);
        } catch (RuntimeException e) {
            // A RuntimeException from the service call is replaced by an AmbientException with
            // code 8, and the original exception is not kept as its cause. A RemoteException is
            // not caught here and passes through unchanged.
            throw new AmbientException(8);
        }
    }
}
