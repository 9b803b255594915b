package com.zenralia.ambient.common.api;

import android.app.PendingIntent;

/**
 * A failure the user can resolve by starting the recovery intent.
 */
public class UserRecoverableException extends AmbientException {
    private final PendingIntent mRecoveryIntent;

    public UserRecoverableException(PendingIntent recoveryIntent) {
        super(CommonStatusCodes.RESOLUTION_REQUIRED);
        mRecoveryIntent = recoveryIntent;
    }

    public PendingIntent getRecoveryIntent() {
        return mRecoveryIntent;
    }
}
