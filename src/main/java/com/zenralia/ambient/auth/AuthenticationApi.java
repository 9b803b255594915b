package com.zenralia.ambient.auth;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.zenralia.ambient.common.api.AmbientApiClient;
import com.zenralia.ambient.common.api.PendingResult;
import com.zenralia.ambient.common.api.Result;

/**
 * Ambient authentication calls. Each PendingResult reports only on the service call itself. The
 * token, recovery intent or error comes back separately, through the PendingIntent or the
 * AuthTokenResult callback; only the typed getToken and getUserInfo carry their answer in the
 * result.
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
     * @param tokenType The type of token
     * @param extras Extras to pass to the account
     * @param pendingIntent An intent to send back the results through
     * @return A PendingResult that holds the Status of the service call.
     */
    PendingResult<Result> getToken(AmbientApiClient client, String accountName, String tokenType, Bundle extras, PendingIntent pendingIntent);

    /**
     * Gets an authentication token for a given account
     * @param client The client to use.
     * @param accountName The account name
     * @param tokenType The type of token
     * @param extras Extras to pass to the account
     * @param authTokenCallback An AuthTokenResult to pass back the results through
     * @return A PendingResult that holds the Status of the service call.
     */
    PendingResult<Result> getToken(AmbientApiClient client, String accountName, String tokenType, Bundle extras, com.zenralia.ambient.auth.AuthTokenResult authTokenCallback);

    /**
     * Gets an authentication token for a given account
     * @param client The client to use.
     * @param accountName The account name
     * @param tokenType The type of token
     * @param extras Extras to pass to the account
     * @param authTokenCallback An AuthTokenResult to pass back the results through
     * @param handlerLooper The looper to deliver the callback on
     * @return A PendingResult that holds the Status of the service call.
     */
    PendingResult<Result> getToken(AmbientApiClient client, String accountName, String tokenType, Bundle extras, com.zenralia.ambient.auth.AuthTokenResult authTokenCallback, Looper handlerLooper);

    /**
     * Clears an authentication token
     * @param client The client to use.
     * @param token The token to clear
     * @return A PendingResult that holds the Status of the service call.
     */
    PendingResult<Result> clearToken(AmbientApiClient client, String token);

    /**
     * Gets an authentication token for a given account
     * @param client The client to use.
     * @param accountName The account name
     * @param tokenType The type of token
     * @param extras Extras to pass to the account
     * @return A PendingResult that holds the token, or a status with the recovery or the error.
     */
    PendingResult<AuthTokenResult> getToken(AmbientApiClient client, String accountName, String tokenType, Bundle extras);

    /**
     * Creates an Intent for choosing an Account with the Ambient Account type
     * @return An Intent that can be used with startActivityForResult
     */
    Intent newChooseAccountIntent();

    /**
     * Gets what is known of the user behind an account
     * @param client The client to use.
     * @param accountName The account name
     * @return A PendingResult that holds the user info.
     */
    PendingResult<UserInfoResult> getUserInfo(AmbientApiClient client, String accountName);

    /**
     * The result of the typed getToken.
     */
    interface AuthTokenResult extends Result {
        AuthToken getToken();
    }

    /**
     * The result of getUserInfo.
     */
    interface UserInfoResult extends Result {
        UserInfo getUserInfo();
    }
}
