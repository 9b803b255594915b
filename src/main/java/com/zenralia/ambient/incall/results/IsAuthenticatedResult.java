package com.zenralia.ambient.incall.results;

import com.zenralia.ambient.common.api.impl.StatusResult;

/**
 * Result type telling whether authentication was done
 */
public class IsAuthenticatedResult extends StatusResult {
    /**
     * Authentication flag carried alongside the inherited status of this result.
     */
    public boolean isAuthenticated;
}
