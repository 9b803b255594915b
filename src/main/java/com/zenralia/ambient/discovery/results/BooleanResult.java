/*
 * Carries one boolean value alongside the status that StatusResult holds.
 */
package com.zenralia.ambient.discovery.results;

import com.zenralia.ambient.common.api.impl.StatusResult;

public class BooleanResult extends StatusResult {
    public boolean bool;
}
