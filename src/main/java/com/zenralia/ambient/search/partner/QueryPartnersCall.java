/*
 * Carries one request for the list of supported search partners. run gets the bound
 * ISearchPartnerService and a PartnerListResult, asks the service using the token of the kept
 * client, and stores the returned array in the result. A runtime failure during the call becomes
 * an AmbientException, while a RemoteException passes through unchanged.
 */
package com.zenralia.ambient.search.partner;

import android.os.RemoteException;

import com.zenralia.ambient.common.api.AmbientApiClient;
import com.zenralia.ambient.common.api.AmbientException;
import com.zenralia.ambient.common.api.Api;
import com.zenralia.ambient.common.api.impl.ServiceApi;
import com.zenralia.ambient.search.core.ISearchPartnerService;

final class QueryPartnersCall extends ServiceApi<ISearchPartnerService, Api.ApiOptions.NoOptions>.ServiceRequest<PartnerSearchApi.PartnerListResult> {

    final PartnerSearchApi partnerSearchApi;
    final AmbientApiClient apiClient;

    QueryPartnersCall(PartnerSearchApi partnerSearchApi, AmbientApiClient client, PartnerSearchApi.PartnerListResult result, AmbientApiClient apiClient) {
        partnerSearchApi.super(client, result);
        this.partnerSearchApi = partnerSearchApi;
        this.apiClient = apiClient;
    }

    @Override
    protected final void run(ISearchPartnerService service
            , PartnerSearchApi.PartnerListResult result
    ) throws RemoteException, AmbientException {
        queryPartners(service, result);
    }

    private void queryPartners(ISearchPartnerService service
            , PartnerSearchApi.PartnerListResult result
    ) throws RemoteException, AmbientException {
        //Invoke through the service
        try {
            // The token comes from apiClient, the client this call keeps, not the one handed to
            // the request base.
            result.supportedPartners = service.getSupportedSearchPartners(apiClient.getToken());
        } catch (RuntimeException e) {
            // The RuntimeException is replaced by AmbientException code 8 without being kept as
            // its cause, so its stack trace is lost at this point.
            throw new AmbientException(8);
        }
    }
}
