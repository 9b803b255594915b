package com.zenralia.ambient.callerinfo.results;

import com.zenralia.ambient.common.api.impl.StatusResult;

/**
 * Result object for getting whether a user is logged in to this Plugin
 */
public class IsAuthenticatedResult extends StatusResult {

    /**
     * Defaults to false, so a result whose flag was never set reports the user as not logged in.
     */
    private boolean isAuthenticated;

    /**
     * {@code true} if the user is logged in with this Plugin
     */
    public boolean getIsAuthenticated() {
        return isAuthenticated;
    }

    public void setIsAuthenticated(boolean isAuthenticated) {
        this.isAuthenticated = isAuthenticated;
    }
}
