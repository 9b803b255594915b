package com.zenralia.ambient.analytics;

import com.zenralia.ambient.analytics.impl.AnalyticsClientImpl;
import com.zenralia.ambient.common.api.Api;

/**
 * The main entry point for all interactions with the Analytics API
 */
public final class AnalyticsServices {
    private AnalyticsServices() {

    }

    public static final AnalyticsApi AnalyticsApi
            = new AnalyticsClientImpl();

    /**
     * Same object as AnalyticsApi, typed as an Api. The cast holds because the field above is
     * always an AnalyticsClientImpl.
     */
    public static final Api<? extends Api.ApiOptions.NotRequiredOptions> API
            = (AnalyticsClientImpl) AnalyticsApi;
}
