package com.zenralia.ambient.incall.results;

import com.zenralia.ambient.common.api.impl.StatusResult;

/**
 * Result type holding an authentication state
 */
public class AuthenticationStateResult extends StatusResult {
    /**
     * Authentication state as an int, alongside the inherited result status.
     */
    public int result;
}
