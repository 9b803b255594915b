package com.zenralia.ambient.incall.results;

import com.zenralia.ambient.common.api.impl.StatusResult;

/**
 * Result type holding a plugin status
 */
public class PluginStatusResult extends StatusResult {
    /**
     * Plugin status as an int, alongside the inherited result status.
     */
    public int status;
}
