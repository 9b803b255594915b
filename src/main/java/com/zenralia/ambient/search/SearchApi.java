package com.zenralia.ambient.search;

import com.zenralia.ambient.common.api.AmbientApiClient;
import com.zenralia.ambient.common.api.PendingResult;
import com.zenralia.ambient.common.api.Result;

/**
 * Queries the search partners that the core supports.
 */
public interface SearchApi {
    /**
     * Gets the keys of the supported search partners.
     */
    PendingResult<SupportedSearchPartnersResult> getSupportedSearchPartners(AmbientApiClient apiClient);

    /**
     * Gets the partner code for the given partner key.
     */
    PendingResult<SearchPartnerCodeResult> getSearchProviderPartnerCode(AmbientApiClient apiClient, String partner);

    interface SupportedSearchPartnersResult extends Result {
        String[] getSupportedSearchPartners();
    }

    interface SearchPartnerCodeResult extends Result {
        String getPartnerCode();
    }
}
