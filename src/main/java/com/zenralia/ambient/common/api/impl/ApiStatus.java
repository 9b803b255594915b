/*
 * Holds the outcome a ServiceCall reports to its pending result: a code, an optional message and
 * an optional PendingIntent for recovery. The code alone decides success, cancellation and
 * interruption, while the message falls back to the text CommonStatusCodes gives for the code.
 */
package com.zenralia.ambient.common.api.impl;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;

import com.zenralia.ambient.common.api.AmbientException;
import com.zenralia.ambient.common.api.CommonStatusCodes;
import com.zenralia.ambient.common.api.Status;

/**
 * Status holding a status code, an optional message and an optional resolution.
 */
public final class ApiStatus extends Status {

    /**
     * Status code corresponding to {@link com.zenralia.ambient.common.ConnectionResult}
     */
    private final int statusCode;

    /**
     * Optional status message
     */
    private final String statusMessage;

    /**
     * Optional resolution that may be started if it's available
     */
    private final PendingIntent resolution;

    public ApiStatus(int statusCode) {
        this(statusCode, null, null);
    }

    public ApiStatus(int statusCode, String statusMessage) {
        this(statusCode, statusMessage, null);
    }

    public ApiStatus(int statusCode, String statusMessage, PendingIntent resolution) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
        this.resolution = resolution;
    }

    @Override
    public void startResolutionForResult(Activity activity, int requestCode)
            throws AmbientException {
        // Without a resolution nothing is started and no exception is thrown.
        if (hasResolution()) {
            try {
                // With an activity the intent is launched so its result returns to that activity
                // under requestCode; with null the PendingIntent is sent directly, using
                // requestCode as its result code.
                if (activity != null) {
                    activity.startIntentSenderForResult(
                            resolution.getIntentSender(), requestCode, null, 0, 0, 0);
                } else {
                    resolution.send(requestCode);
                }
            } catch (PendingIntent.CanceledException | IntentSender.SendIntentException e) {
                // Either send failure surfaces as an AmbientException carrying code 8 and the
                // original cause.
                throw new AmbientException(e, 8);
            }
        }
    }

    @Override
    public String getStatusMessage() {
        if (statusMessage != null) {
            return statusMessage;
        }

        return CommonStatusCodes.getStatusCodeString(statusCode);
    }

    @Override
    public boolean hasResolution() {
        return resolution != null;
    }

    @Override
    public boolean isSuccess() {
        // Two codes count as success; ServiceCall sets 0 when its run returns without throwing.
        return 0 == statusCode || -1 == statusCode;
    }

    @Override
    public boolean isCanceled() {
        return 16 == statusCode;
    }

    @Override
    public boolean isInterrupted() {
        return 14 == statusCode;
    }

    @Override
    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public PendingIntent getResolution() {
        return resolution;
    }
}
