/*
 * Checks AuthenticationImpl against AuthenticationService in the core, using a device account that
 * holds a "mail" token "t-1". A token can come back in three forms: as a broadcast through a
 * caller's PendingIntent, through an AuthTokenResult callback, or as a typed result. A token type
 * with no token asks for user recovery with the sign-in action. After clearToken, the typed result
 * needs a resolution instead. An account the AccountManager doesn't have is an unrecoverable
 * error. The choose-account intent and the parcelable UserInfo built from account user data are
 * checked as well.
 */
package com.zenralia.ambient.auth.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Parcel;

import com.zenralia.ambient.auth.AuthToken;
import com.zenralia.ambient.auth.AuthTokenImpl;
import com.zenralia.ambient.auth.AuthTokenResult;
import com.zenralia.ambient.auth.AuthenticationApi;
import com.zenralia.ambient.auth.UserInfo;
import com.zenralia.ambient.auth.UserInfoImpl;
import com.zenralia.ambient.common.api.AmbientApiClient;
import com.zenralia.ambient.common.api.CommonStatusCodes;
import com.zenralia.ambient.common.api.Status;
import com.zenralia.ambient.core.CoreStandIn;
import com.zenralia.ambient.core.auth.AuthenticationService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AuthenticationImplTest {
    private static final String NAME = "ann@zenralia.com";
    private final AuthenticationImpl auth = new AuthenticationImpl();
    /**
     * Each AuthTokenResult method appends a word and its value here, so a single string shows
     * which path ran and with what.
     */
    private final StringBuilder got = new StringBuilder();
    private final AuthTokenResult recorder = new AuthTokenResult() {
        @Override
        public void onTokenResult(AuthToken token) {
            got.append("token ").append(token.getToken());
        }

        @Override
        public void onUserRecoveryNeeded(Intent intent) {
            got.append("recover ").append(intent.getAction());
        }

        @Override
        public void onUnrecoverableError(String message) {
            got.append("error ").append(message);
        }
    };
    private Application app;
    private AccountManager accounts;
    private Account account;
    private AmbientApiClient client;

    /**
     * Every test starts from a freshly installed core with the authentication service registered
     * and the account and its "mail" token added before the client connects.
     */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        CoreStandIn core = CoreStandIn.install(2000000);
        core.register("auth.AuthenticationService", new AuthenticationService(core.clients));
        accounts = AccountManager.get(app);
        account = new Account(NAME, "com.zenralia");
        accounts.addAccountExplicitly(account, null, null);
        accounts.setAuthToken(account, "mail", "t-1");
        client = core.connect(auth);
    }

    /**
     * Callbacks and broadcasts are posted to the main looper, so each test runs its queued tasks
     * before it asserts on them.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tokenComesBackEachWay() {
        // FLAG_MUTABLE lets the sender fill in the token extras when the PendingIntent is fired.
        PendingIntent reply = PendingIntent.getBroadcast(app, 0, new Intent("reply"),
                PendingIntent.FLAG_MUTABLE);
        assertTrue(auth.getToken(client, NAME, "mail", null, reply).await().getStatus().isSuccess());
        idle();
        Bundle extras = shadowOf(app).getBroadcastIntents().get(0).getExtras();
        // The token extra is a parcelable AuthTokenImpl, so the bundle needs a class loader that
        // can find that class before getParcelable unmarshals it.
        extras.setClassLoader(AuthTokenImpl.class.getClassLoader());
        assertEquals("t-1", ((AuthToken) extras.getParcelable(AuthenticationApi.KEY_AUTHTOKEN)).getToken());

        // With the callback form, await returns before the callback runs. The idle call that
        // follows delivers it, so got holds only "token t-1".
        auth.getToken(client, NAME, "mail", null, recorder).await();
        idle();
        assertEquals("token t-1", got.toString());

        AuthenticationApi.AuthTokenResult typed = auth.getToken(client, NAME, "mail", null).await();
        assertEquals(0, typed.getStatus().getStatusCode());
        assertEquals(NAME, typed.getToken().getName());
        assertEquals("mail", typed.getToken().getType());
        assertEquals("t-1", typed.getToken().getToken());
    }

    @Test
    public void missingTokenNeedsRecoveryAndClearTokenForgetsIt() {
        // The account holds no "calendar" token, so the callback gets a recovery intent whose
        // action is the service's sign-in action.
        auth.getToken(client, NAME, "calendar", null, recorder).await();
        idle();
        assertEquals("recover " + AuthenticationService.ACTION_SIGN_IN, got.toString());

        // Clearing "t-1" removes the only "mail" token, so asking for it again returns
        // RESOLUTION_REQUIRED with a PendingIntent that leads to sign-in.
        assertEquals(0, auth.clearToken(client, "t-1").await().getStatus().getStatusCode());
        Status status = auth.getToken(client, NAME, "mail", null).await().getStatus();
        assertEquals(CommonStatusCodes.RESOLUTION_REQUIRED, status.getStatusCode());
        assertEquals(AuthenticationService.ACTION_SIGN_IN,
                shadowOf(status.getResolution()).getSavedIntent().getAction());
    }

    @Test
    public void unknownAccountIsUnrecoverable() {
        // This overload posts the callback to the given looper, so that looper is idled rather
        // than the main one.
        HandlerThread thread = new HandlerThread("callbacks");
        thread.start();
        // "bob" was never added to the AccountManager, so both forms report an unknown account.
        auth.getToken(client, "bob", "mail", null, recorder, thread.getLooper()).await();
        shadowOf(thread.getLooper()).idle();
        assertEquals("error Unknown account: bob", got.toString());

        AuthenticationApi.AuthTokenResult typed = auth.getToken(client, "bob", "mail", null).await();
        assertEquals(AuthenticationService.UNKNOWN_ACCOUNT, typed.getStatus().getStatusCode());
        assertEquals("Unknown account: bob", typed.getStatus().getStatusMessage());
        // An error leaves the typed result without a token, while the status carries the code and
        // the message.
        assertNull(typed.getToken());
        thread.quit();
    }

    @Test
    public void chooseAccountIntentOffersAmbientAccounts() {
        // The intent restricts the account chooser to the same account type as the account added
        // in setUp.
        assertArrayEquals(new String[] {"com.zenralia"},
                auth.newChooseAccountIntent().getStringArrayExtra("allowableAccountTypes"));
    }

    @Test
    public void userInfoDescribesTheAccountAndSurvivesAParcel() {
        // The user data keys set here are the ones UserInfo reads. The phone verification flag is
        // left unset, so it reads as false below.
        accounts.setUserData(account, "email", NAME);
        accounts.setUserData(account, "email_verified", "true");
        accounts.setUserData(account, "phone", "+15550100");
        accounts.setUserData(account, "display_name", "Ann");
        UserInfo info = auth.getUserInfo(client, NAME).await().getUserInfo();

        Parcel parcel = Parcel.obtain();
        ((UserInfoImpl) info).writeToParcel(parcel, 0);
        // Rewinds so the copy is read from the start of what writeToParcel wrote.
        parcel.setDataPosition(0);
        UserInfoImpl copy = UserInfoImpl.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // The same assertions run on the original and on the unparcelled copy, so any field that
        // is lost in the parcel fails here.
        for (UserInfoImpl u : new UserInfoImpl[] {(UserInfoImpl) info, copy}) {
            assertEquals(NAME, u.getEmail());
            assertTrue(u.isEmailVerified());
            assertEquals("+15550100", u.getPhone());
            assertEquals(false, u.isPhoneVerified());
            assertEquals("Ann", u.getDisplayName());
            assertEquals(NAME, u.getID());
        }
    }
}
