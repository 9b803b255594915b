package com.zenralia.ambient.incall.results;

import com.zenralia.ambient.common.api.impl.StatusResult;

/**
 * Result type holding an account handle
 */
public class AccountHandleResult extends StatusResult {
    /**
     * Account handle carried alongside the inherited status of this result.
     */
    public String accountHandle;
}
