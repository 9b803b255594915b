package com.zenralia.ambient.incall.results;

import android.app.PendingIntent;

import com.zenralia.ambient.common.api.impl.StatusResult;

/**
 * Result type holding a pending intent
 */
public class PendingIntentResult extends StatusResult {
    /**
     * Pending intent carried alongside the inherited status of this result.
     */
    public PendingIntent intent;
}
