package com.zenralia.ambient.incall.results;

import com.zenralia.ambient.common.api.impl.StatusResult;

/**
 * Result type holding an account type
 */
public class AccountTypeResult extends StatusResult {
    /**
     * Account type carried alongside the inherited status of this result.
     */
    public String accountType;
}
