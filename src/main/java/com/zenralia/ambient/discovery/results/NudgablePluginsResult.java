/*
 * Carries a raw, untyped Map alongside the status that StatusResult holds.
 */
package com.zenralia.ambient.discovery.results;

import com.zenralia.ambient.common.api.impl.StatusResult;

import java.util.Map;

public class NudgablePluginsResult extends StatusResult {
    public Map components;
}
