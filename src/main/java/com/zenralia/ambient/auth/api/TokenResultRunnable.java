/*
 * Runs on the Looper thread chosen by FetchTokenAndPostOperation and passes the reply Bundle to
 * exactly one of the owner's three callback methods. The key order matches StoreTokenOperation:
 * token first, then recovery intent, otherwise an error message that may be null.
 */
package com.zenralia.ambient.auth.api;

import android.content.Intent;
import android.os.Bundle;

import com.zenralia.ambient.auth.AuthTokenImpl;

final class TokenResultRunnable implements Runnable {
    final FetchTokenAndPostOperation owner;
    final Bundle bundle;

    TokenResultRunnable(FetchTokenAndPostOperation owner, Bundle bundle) {
        this.owner = owner;
        this.bundle = bundle;
    }

    @Override
    public final void run() {
        if(bundle.containsKey("AuthToken")) {
            owner.callback.onTokenResult((AuthTokenImpl) bundle.getParcelable("AuthToken"));
        } else if(bundle.containsKey("UserRecoverableAuthIntent")) {
            owner.callback.onUserRecoveryNeeded((Intent) bundle.getParcelable("UserRecoverableAuthIntent"));
        } else {
            owner.callback.onUnrecoverableError(bundle.getString("UnrecoverableAuthError"));
        }
    }
}
