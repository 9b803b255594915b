/*
 * Builds one PartnerSearchApi in a static initializer and publishes that same instance through two
 * constants: SearchApi for the search methods and API as the ambient Api handle.
 */
package com.zenralia.ambient.search;

import com.zenralia.ambient.common.api.Api;
import com.zenralia.ambient.search.partner.PartnerSearchApi;

/**
 * An entry point to the SearchService APIs
 */
public class SearchServices {

    public static final SearchApi SearchApi;
    public static final Api<Api.ApiOptions.NoOptions> API;
    public static final String BING_SEARCH_PARTNER_KEY = "bing";
    public static final String YAHOO_SEARCH_PARTNER_KEY = "yahoo";
    private static final PartnerSearchApi searchApiImpl;

    static {
        searchApiImpl       = new PartnerSearchApi();
        SearchApi           = searchApiImpl;
        API                 = searchApiImpl;
    }

}
