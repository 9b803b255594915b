/*
 * Stand-in for the core app (com.zenralia.ambient.core): its AuthenticationService. Sign-in is a
 * plain stand-in: tokens come from the device's account manager, for accounts of type
 * com.zenralia, and only live client tokens are answered.
 */
package com.zenralia.ambient.core.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.zenralia.ambient.auth.AuthTokenImpl;
import com.zenralia.ambient.auth.AuthenticationApi;
import com.zenralia.ambient.auth.IAuthenticationProvider;
import com.zenralia.ambient.auth.UserInfoImpl;
import com.zenralia.ambient.core.AmbientClientService;

import org.robolectric.RuntimeEnvironment;

public class AuthenticationService extends IAuthenticationProvider.Stub {
    public static final String ACCOUNT_TYPE = "com.zenralia";
    /** The activity that signs the user in to get a token. */
    public static final String ACTION_SIGN_IN = "com.zenralia.ambient.core.auth.SIGN_IN";
    /** The error code answered for an account the device does not hold. */
    public static final int UNKNOWN_ACCOUNT = 10;

    private final AmbientClientService mClients;

    public AuthenticationService(AmbientClientService clients) {
        mClients = clients;
    }

    @Override
    public Bundle getToken(IBinder token, String accountName, String authTokenType, Bundle extras) {
        checkClient(token);
        Bundle result = new Bundle();
        Account account = findAccount(accountName);
        if (account == null) {
            result.putString(AuthenticationApi.KEY_ERROR, "Unknown account: " + accountName);
            result.putInt("UnrecoverableAuthErrorCode", UNKNOWN_ACCOUNT);
            return result;
        }
        String authToken = accounts().peekAuthToken(account, authTokenType);
        if (authToken != null) {
            result.putParcelable(AuthenticationApi.KEY_AUTHTOKEN,
                    new AuthTokenImpl(account.name, authToken, authTokenType));
        } else {
            result.putParcelable(AuthenticationApi.KEY_USERRECOVERY_INTENT,
                    new Intent(ACTION_SIGN_IN).setPackage("com.zenralia.ambient.core")
                            .putExtra(AccountManager.KEY_ACCOUNT_NAME, account.name)
                            .putExtra(AccountManager.KEY_AUTH_TOKEN_LABEL, authTokenType)
                            .putExtra("calling_package_name",
                                    extras.getString("calling_package_name")));
        }
        return result;
    }

    @Override
    public void clearToken(IBinder token, String authToken) {
        checkClient(token);
        accounts().invalidateAuthToken(ACCOUNT_TYPE, authToken);
    }

    /** Describes the account from its user data; null for an unknown account. */
    @Override
    public UserInfoImpl getUserInfo(IBinder token, String accountName) {
        checkClient(token);
        Account account = findAccount(accountName);
        if (account == null) {
            return null;
        }
        AccountManager am = accounts();
        return new UserInfoImpl(
                Boolean.parseBoolean(am.getUserData(account, "email_verified")),
                am.getUserData(account, "email"),
                Boolean.parseBoolean(am.getUserData(account, "phone_verified")),
                am.getUserData(account, "phone"),
                am.getUserData(account, "display_name"),
                account.name);
    }

    private void checkClient(IBinder token) {
        AmbientClientService.Client client = mClients.clientOf(token);
        if (client == null || !client.apis.contains("AuthenticationApi")) {
            throw new SecurityException("unknown client token");
        }
    }

    private Account findAccount(String accountName) {
        for (Account account : accounts().getAccountsByType(ACCOUNT_TYPE)) {
            if (account.name.equals(accountName)) {
                return account;
            }
        }
        return null;
    }

    private static AccountManager accounts() {
        return AccountManager.get(RuntimeEnvironment.getApplication());
    }
}
