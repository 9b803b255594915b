/*
 * Pairs an InCallProviderInfo payload with the status carried by StatusResult.
 */
package com.zenralia.ambient.incall.results;

import com.zenralia.ambient.common.api.impl.StatusResult;
import com.zenralia.ambient.incall.util.InCallProviderInfo;

/**
 * Result type holding an InCallProviderInfo
 */
public class InCallProviderInfoResult extends StatusResult {
    public InCallProviderInfo inCallProviderInfo;
}
