package com.zenralia.ambient.common;

import android.app.PendingIntent;

/**
 * The outcome of connecting an {@link com.zenralia.ambient.common.api.AmbientApiClient}: an error
 * code (0 on success) and, where one exists, a resolution for the failure.
 */
public final class ConnectionResult {
    private final int mErrorCode;
    private final PendingIntent mResolution;

    public ConnectionResult(int errorCode, PendingIntent resolution) {
        mErrorCode = errorCode;
        mResolution = resolution;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public PendingIntent getResolution() {
        return mResolution;
    }
}
