package com.zenralia.ambient.incall.results;

import android.content.ComponentName;

import com.zenralia.ambient.common.api.impl.StatusResult;

import java.util.List;

/**
 * Result type holding the installed plugin components
 */
public class InstalledPluginsResult extends StatusResult {
    /**
     * Installed plugin components carried alongside the inherited status of this result.
     */
    public List<ComponentName> components;
}
