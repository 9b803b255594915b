package com.zenralia.ambient.analytics;

import android.content.Context;

import com.zenralia.ambient.common.api.AmbientApiClient;
import com.zenralia.ambient.common.api.Api;
import com.zenralia.ambient.common.api.CommonStatusCodes;
import com.zenralia.ambient.common.api.PendingResult;
import com.zenralia.ambient.common.api.Result;

/**
 * Sends {@link Event}s to the core's analytics service.
 */
public interface AnalyticsApi {

    /**
     * Sends the event, with this install's id, to the core.
     */
    PendingResult<Result> sendEvent(AmbientApiClient apiClient, Event event);

    /**
     * Returns the id of this install of the app, or null if it could not be made.
     */
    String getInstallId(Context context);

    /**
     * Options of the analytics API; none are required.
     */
    interface Options extends Api.ApiOptions.NotRequiredOptions {
    }

    /**
     * Status codes of the analytics API.
     */
    final class StatusCodes extends CommonStatusCodes {
        private StatusCodes() {
        }
    }
}
