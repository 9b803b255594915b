package com.zenralia.ambient.incall.results;

import android.content.ComponentName;

import com.zenralia.ambient.common.api.impl.StatusResult;

/**
 * Result type holding a component name
 */
public class ComponentNameResult extends StatusResult {
    /**
     * Component name carried alongside the inherited status of this result.
     */
    public ComponentName component;
}
