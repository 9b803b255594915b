package com.zenralia.ambient.analytics;

import com.zenralia.ambient.analytics.internal.AnalyticsApiImpl;
import com.zenralia.ambient.common.api.Api;

/**
 * The main entry point for all interactions with the Analytics API
 */
public final class AnalyticsServices {
    private AnalyticsServices() {

    }

    public static final AnalyticsApi AnalyticsApi
            = new AnalyticsApiImpl();

    /**
     * Same object as AnalyticsApi, typed as an Api. The cast holds because the field above is
     * always an AnalyticsApiImpl.
     */
    public static final Api<? extends Api.ApiOptions.NotRequiredOptions> API
            = (AnalyticsApiImpl) AnalyticsApi;
}
