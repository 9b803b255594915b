/*
 * Pairs a GetCreditInfoResult payload with the status carried by StatusResult.
 */
package com.zenralia.ambient.incall.results;

import com.zenralia.ambient.common.api.impl.StatusResult;
import com.zenralia.ambient.incall.extension.GetCreditInfoResult;

/**
 * Result type holding a GetCreditInfoResult
 */
public class GetCreditInfoResultResult extends StatusResult {
    public GetCreditInfoResult result;
}
