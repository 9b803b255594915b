/*
 * Status result for a subscription request that also reports which filter ids failed, read from
 * the service's reply Bundle.
 */
package com.zenralia.ambient.df.internal;

import android.os.Bundle;

import com.zenralia.ambient.common.api.impl.StatusResult;
import com.zenralia.ambient.df.DataFencingApi;

import java.util.Collections;
import java.util.List;

class SubscriptionResultImpl extends StatusResult implements DataFencingApi.SubscriptionResult {
    /**
     * Stays empty unless the reply has a FailedFilterIds entry, so a reply without it reports no
     * failures.
     */
    private List<String> mFailedFilterIds = Collections.emptyList();

    void setServiceResponse(Bundle serviceResponse) {
        if (serviceResponse.containsKey("FailedFilterIds")) {
            mFailedFilterIds = serviceResponse.getStringArrayList("FailedFilterIds");
        }
    }

    @Override
    public List<String> getFailedFilterIds() {
        return mFailedFilterIds;
    }
}
