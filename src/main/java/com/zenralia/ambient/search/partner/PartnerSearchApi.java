/*
 * Implements SearchApi on top of a ServiceApi bound to ISearchPartnerService. It names the
 * component to bind with an explicit Intent and turns the bound IBinder into the interface through
 * Stub.asInterface. Each public query becomes a request object, QueryPartnersCall or
 * PartnerCodeCall, which is handed to execute and returned as a PendingResult. The two nested
 * result classes are the holders those requests fill, and the request classes write their
 * package-private fields directly.
 */
package com.zenralia.ambient.search.partner;

import android.content.Intent;
import android.os.IBinder;

import com.zenralia.ambient.common.api.AmbientApiClient;
import com.zenralia.ambient.common.api.Api;
import com.zenralia.ambient.common.api.PendingResult;
import com.zenralia.ambient.common.api.impl.ServiceApi;
import com.zenralia.ambient.common.api.impl.StatusResult;
import com.zenralia.ambient.search.SearchApi;
import com.zenralia.ambient.search.core.ISearchPartnerService;

import java.util.Collections;
import java.util.Set;

/**
 * A compound API that operates as ambient API and exposes
 * methods to easily interact with that search api
 */
public final class PartnerSearchApi
        extends ServiceApi<ISearchPartnerService, Api.ApiOptions.NoOptions>
        implements SearchApi {

    @Override
    protected final ISearchPartnerService getInterface(final IBinder service) {
        // asInterface returns the local object when the binder belongs to this process and
        // otherwise wraps it in a Proxy. A null binder yields null.
        return ISearchPartnerService.Stub.asInterface(service);
    }

    @Override
    protected final Intent getServiceIntent() {
        return new Intent()
                .setClassName("com.zenralia.ambient.core", "com.zenralia.ambient.core.search.SearchPartnerService");
    }

    @Override
    public final Set<String> getDescriptor() {
        return Collections.singleton("SearchPartnerApi");
    }

    @Override
    public final PendingResult<SupportedSearchPartnersResult> getSupportedSearchPartners(AmbientApiClient apiClient) {
        // The same apiClient fills both client parameters, so the request base and the token
        // lookup use one client.
        return execute(new QueryPartnersCall(this, apiClient, new PartnerListResult(), apiClient));
    }

    @Override
    public final PendingResult<SearchApi.SearchPartnerCodeResult> getSearchProviderPartnerCode(AmbientApiClient apiClient, String partner) {
        return execute(new PartnerCodeCall(this, apiClient, new PartnerCodeResult(), apiClient, partner));
    }

    static final class PartnerListResult
            extends StatusResult
            implements SearchApi.SupportedSearchPartnersResult {

        /**
         * Stays null until QueryPartnersCall stores the service's reply, and is also null when the
         * service wrote a null array.
         */
        String[] supportedPartners;

        @Override
        public final String[] getSupportedSearchPartners() {
            return supportedPartners;
        }

        private void setSupportedPartners(String[] supportedPartners) {
            this.supportedPartners = supportedPartners;
        }
    }

    static final class PartnerCodeResult
            extends StatusResult
            implements SearchApi.SearchPartnerCodeResult {

        String partnerCode;

        @Override
        public final String getPartnerCode() {
            return partnerCode;
        }

        private void setPartnerCode(String partnerCode) {
            this.partnerCode = partnerCode;
        }

    }
}
