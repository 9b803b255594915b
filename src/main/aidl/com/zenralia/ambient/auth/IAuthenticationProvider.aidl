package com.zenralia.ambient.auth;

import android.os.Bundle;
import com.zenralia.ambient.auth.UserInfoImpl;

/**
 * The core's authenticator. getToken answers a bundle holding the token, a recovery intent or an
 * error (see AuthenticationApi's keys).
 */
interface IAuthenticationProvider {
    Bundle getToken(IBinder token, String accountName, String authTokenType, in Bundle extras);
    void clearToken(IBinder token, String authToken);
    UserInfoImpl getUserInfo(IBinder token, String accountName);
}
