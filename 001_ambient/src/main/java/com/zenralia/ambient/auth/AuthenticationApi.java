package com.zenralia.ambient.auth;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.zenralia.ambient.common.api.AmbientApiClient;
import com.zenralia.ambient.common.api.PendingResult;
import com.zenralia.ambient.common.api.Status;

/**
 * Ambient authentication calls. Each PendingResult reports only on the service call itself. The
 * token, recovery intent or error comes back separately, through the PendingIntent or the
 * AuthTokenResult.
 */
public interface AuthenticationApi {
    /**
     * Keys in the bundle that the service returns from getToken. The callback path checks them in
     * this order: token first, then recovery intent, otherwise the error string.
     */
    String KEY_AUTHTOKEN = "AuthToken";
    /**
     * Holds an Intent that the caller can start to let the user resolve the problem.
     */
    String KEY_USERRECOVERY_INTENT = "UserRecoverableAuthIntent";
    /**
     * Read only when neither of the keys above is present. If it is also absent, the reported
     * message is null.
     */
    String KEY_ERROR = "UnrecoverableAuthError";

    /**
     * Gets an authentication token for a given account
     * @param client The client to use.
     * @param accountName The account name
     * @param accountType The account type
     * @param extras Extras to pass to the account
     * @param pendingIntent An intent to send back the results through
     * @return A PendingResult that holds the Status of the service call.
     */
    PendingResult<Status> getToken(AmbientApiClient client, String accountName, String accountType, Bundle extras, PendingIntent pendingIntent);

    /**
     * Gets an authentication token for a given account
     * @param client The client to use.
     * @param accountName The account name
     * @param accountType The account type
     * @param extras Extras to pass to the account
     * @param authTokenCallback An AuthTokenResult to pass back the results through
     * @return A PendingResult that holds the Status of the service call.
     */
    PendingResult<Status> getToken(AmbientApiClient client, String accountName, String accountType, Bundle extras, AuthTokenResult authTokenCallback);

    /**
     * Gets an authentication token for a given account
     * @param client The client to use.
     * @param accountName The account name
     * @param accountType The account type
     * @param extras Extras to pass to the account
     * @param authTokenCallback An AuthTokenResult to pass back the results through
     * @param handlerLooper The looper to deliver the callback on
     * @return A PendingResult that holds the Status of the service call.
     */
    PendingResult<Status> getToken(AmbientApiClient client, String accountName, String accountType, Bundle extras, AuthTokenResult authTokenCallback, Looper handlerLooper);

    /**
     * Clears an authentication token
     * @param client The client to use.
     * @param token The token to clear
     * @return A PendingResult that holds the Status of the service call.
     */
    PendingResult<Status> clearToken(AmbientApiClient client, String token);

    /**
     * Creates an Intent for choosing an Account with the Ambient Account type
     * @return An Intent that can be used with startActivityForResult
     */
    Intent newChooseAccountIntent();
}
