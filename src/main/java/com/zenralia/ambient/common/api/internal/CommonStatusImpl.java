/*
 * Wraps a bare status code as a Status that has no message and no resolution, so the code alone
 * decides the answers: 0 or -1 count as success, 16 as canceled and 14 as interrupted.
 */
package com.zenralia.ambient.common.api.internal;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;

import com.zenralia.ambient.common.api.Status;

public class CommonStatusImpl extends Status {

    private int mStatusCode;

    public CommonStatusImpl(int statusCode) {
        mStatusCode = statusCode;
    }

    /**
     * Nothing is started, which matches hasResolution returning false and getResolution returning
     * null.
     */
    @Override
    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {

    }

    @Override
    public String getStatusMessage() {
        return null;
    }

    @Override
    public boolean hasResolution() {
        return false;
    }

    @Override
    public boolean isSuccess() {
        return 0 == mStatusCode || -1 == mStatusCode;
    }

    @Override
    public boolean isCanceled() {
        return 16 == mStatusCode;
    }

    @Override
    public boolean isInterrupted() {
        return 14 == mStatusCode;
    }

    @Override
    public int getStatusCode() {
        return mStatusCode;
    }

    @Override
    public PendingIntent getResolution() {
        return null;
    }
}
