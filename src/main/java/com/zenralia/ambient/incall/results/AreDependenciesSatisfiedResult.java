package com.zenralia.ambient.incall.results;

import com.zenralia.ambient.common.api.impl.StatusResult;

/**
 * Result type telling whether dependencies are satisfied
 */
public class AreDependenciesSatisfiedResult extends StatusResult {
    /**
     * Dependency check outcome carried alongside the inherited status of this result.
     */
    public boolean areDependenciesSatisfied;
}
