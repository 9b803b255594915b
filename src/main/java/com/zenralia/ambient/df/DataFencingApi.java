package com.zenralia.ambient.df;

import com.zenralia.ambient.common.api.AmbientApiClient;
import com.zenralia.ambient.common.api.PendingResult;
import com.zenralia.ambient.common.api.Result;

import java.util.List;

/**
 * Publishes an app's deep content to the core under data-fencing filters.
 */
public interface DataFencingApi {

    /**
     * Subscribes the publisher callback with the core for the given filter ids. The core then asks
     * the app's StreamInitiatorService for deep content, which the callback supplies.
     */
    PendingResult<SubscriptionResult> subscribe(AmbientApiClient client, List<String> filterIds,
            PublisherCallback callback);

    /** The result of a subscription. */
    interface SubscriptionResult extends Result {
        /** The filter ids the core could not subscribe; empty when all were taken. */
        List<String> getFailedFilterIds();
    }
}
