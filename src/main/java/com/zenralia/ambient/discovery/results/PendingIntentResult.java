/*
 * Carries a PendingIntent alongside the status that StatusResult holds, for discovery calls.
 */
package com.zenralia.ambient.discovery.results;

import android.app.PendingIntent;

import com.zenralia.ambient.common.api.impl.StatusResult;

public class PendingIntentResult extends StatusResult {
    public PendingIntent intent;
}
