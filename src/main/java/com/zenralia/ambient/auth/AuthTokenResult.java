/*
 * Receives a token request's outcome: token, recovery Intent, or error message.
 */
package com.zenralia.ambient.auth;

import android.content.Intent;

public interface AuthTokenResult {
    void onTokenResult(AuthToken token);
    void onUserRecoveryNeeded(Intent intent);
    void onUnrecoverableError(String message);
}
