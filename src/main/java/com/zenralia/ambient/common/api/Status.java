package com.zenralia.ambient.common.api;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;

/**
 * Can be used to represent the result of an operation that does not
 * return any specific result other than whether the operation succeeded or failed.
 * Status includes a status code and optional information for resolving
 * the status condition.
 *
 *<p>For a failed operation, examine the status to understand what caused the failure.
 * The failure modes are indicated by specific error status codes.
 *
 * <p>Specific error classes may override {@link #startResolutionForResult(Activity, int)}
 * to attempt to resolve the error.
 */
public abstract class Status implements Result {
    /**
     * Returns the status for this operation. If the operation did not succeed, it can optionally
     * indicate a resolution for the issue.
     */
    public final Status getStatus() {
        // Returns itself, which lets a Status serve as the Result it describes. It is final, so
        // every subclass behaves the same here.
        return this;
    }

    /**
     * Start resolution for a given status.
     *
     * @param activity the running activity that should be used to start any new activities
     * @param requestCode unique identifier for this status request. If a new activity needs to be
     *                    launched this will be used and can be returned by
     *                    {@link android.app.Activity#onActivityResult(int, int, android.content.Intent)}.
     *
     * @throws IntentSender.SendIntentException if there was a problem starting resolution.
     * @throws AmbientException if the resolution could not be sent.
     */
    public abstract void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException, AmbientException;

    /**
     * Returns a message for the error, which may be {@code null}.
     */
    public abstract String getStatusMessage();

    /**
     * Returns {@code true} if this is a failure with a {@link #getResolution() resolution} that an
     * Activity may be able to execute.
     */
    public abstract boolean hasResolution();

    /**
     * Returns {@code true} if this status represents success
     */
    public abstract boolean isSuccess();

    /**
     * Returns {@code true} if this status represents an interrupted operation.
     */
    public abstract boolean isInterrupted();

    /**
     * Returns {@code true} if this status represents a canceled operation.
     */
    public abstract boolean isCanceled();

    /**
     * Returns the status code for the operation.
     */
    public abstract int getStatusCode();

    /**
     * Returns the PendingIntent that can resolve this status. This may return
     * {@code null}, in which case the resolution for this error must be decided manually.
     */
    public abstract PendingIntent getResolution();
}
