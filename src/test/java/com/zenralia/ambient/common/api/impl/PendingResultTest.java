/*
 * Exercises LocalApi calls through a real AmbientApiClient under Robolectric. It checks how a
 * PendingResult delivers results, times out and cancels, and how thrown failures turn into status
 * codes. setUp installs CoreStandIn and builds a client holding only the LocalApi, and tearDown
 * disconnects it. Tests that need a working connection call connect, which also idles the main
 * looper so anything client.connect posted there runs before the first call. Callback checks idle
 * the main looper too, because setResultCallback does not deliver inline. The last test calls
 * ApiStatus.startResolutionForResult directly, without the client.
 */
package com.zenralia.ambient.common.api.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.RemoteException;

import com.zenralia.ambient.common.api.AmbientApiClient;
import com.zenralia.ambient.common.api.AmbientException;
import com.zenralia.ambient.common.api.CommonStatusCodes;
import com.zenralia.ambient.common.api.PendingResult;
import com.zenralia.ambient.common.api.Status;
import com.zenralia.ambient.common.api.UserRecoverableException;
import com.zenralia.ambient.core.CoreStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PendingResultTest {
    private Application app;
    /**
     * One LocalApi per test instance; setUp adds it to the client, so every call made through api
     * is executed by that client.
     */
    private final LocalApi api = new LocalApi();
    private AmbientApiClient client;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        CoreStandIn.install(2000000);
        client = new AmbientApiClient.Builder(app).addApi(api).build();
    }

    @After
    public void tearDown() {
        // Runs even in tests that never connected, such as startResolutionForResult.
        client.disconnect();
    }

    private void connect() {
        client.connect();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs an action that only throws the given failure and returns the status code the call ends
     * with. A RuntimeException such as SecurityException passes through LocalApi.perform
     * unchanged. await has no timeout here, so callers connect first.
     */
    private int codeOf(final Exception failure) {
        return api.perform(client, () -> {
            throw failure;
        }).await().getStatus().getStatusCode();
    }

    @Test
    public void localApiRunsClientAndSimpleCalls() {
        connect();
        // A ClientCall hands run the context the call ran with, and it must be this very
        // Application object, hence assertSame.
        assertSame(app, api.context(client).await().context);
        List<String> ran = new ArrayList<>();
        // The lambda returns null because perform takes a Callable<Void>.
        Status status = api.perform(client, () -> {
            ran.add("performed");
            return null;
        }).await().getStatus();
        assertTrue(status.isSuccess());
        // The action ran exactly once.
        assertEquals(List.of("performed"), ran);
    }

    @Test
    public void failuresMapToTheirStatus() {
        connect();
        // An AmbientException keeps its own code, 42. The platform exceptions map to fixed codes:
        // SecurityException to 17 and RemoteException to 13.
        assertEquals(42, codeOf(new AmbientException("refused", 42)));
        assertEquals(17, codeOf(new SecurityException()));
        assertEquals(13, codeOf(new RemoteException()));

        PendingIntent resolution = PendingIntent.getActivity(app, 0,
                new Intent("resolve"), PendingIntent.FLAG_IMMUTABLE);
        Status status = api.perform(client, () -> {
            throw new UserRecoverableException(resolution);
        }).await().getStatus();
        // A UserRecoverableException yields RESOLUTION_REQUIRED, and its PendingIntent comes back
        // as the status resolution, the same instance.
        assertEquals(CommonStatusCodes.RESOLUTION_REQUIRED, status.getStatusCode());
        assertSame(resolution, status.getResolution());
    }

    @Test
    public void awaitAndCallbackTimeOutAndCancel() {
        // The core never hands out a token, so the executor holds the calls.
        shadowOf(app).declareComponentUnbindable(new ComponentName(CoreStandIn.PACKAGE,
                CoreStandIn.PACKAGE + ".AmbientClientService"));
        // Not the connect helper: no looper idle and an unbindable service, so no call below ever
        // runs and each can end only by timeout or cancel.
        client.connect();
        // await with a 10 ms limit gives up and returns a result carrying code 15 instead of
        // throwing.
        assertEquals(15, api.context(client).await(10, TimeUnit.MILLISECONDS)
                .getStatus().getStatusCode());

        List<Integer> codes = new ArrayList<>();
        // The callback has a 50 ms limit, so idling the looper for 60 ms passes it and the
        // callback runs once with code 15.
        api.context(client).setResultCallback(r -> codes.add(r.getStatus().getStatusCode()),
                50, TimeUnit.MILLISECONDS);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
        assertEquals(List.of(15), codes);

        // a status set and then a cancel before the looper runs reach the callback once
        PendingResult<LocalApi.ContextResult> twice = api.context(client);
        // This timed-out await already sets the result, so the callback and the cancel after it
        // are both pending when the looper idles. The list gains one more 15, not a 16.
        twice.await(10, TimeUnit.MILLISECONDS);
        twice.setResultCallback(r -> codes.add(r.getStatus().getStatusCode()));
        twice.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(15, 15), codes);
        // Resets the list to its single earlier entry so the last check can show that no further
        // callback arrives.
        codes.clear();
        codes.add(15);

        PendingResult<LocalApi.ContextResult> canceled = api.context(client);
        // Canceled before any result: isCanceled turns true and await returns at once with code
        // 16.
        canceled.cancel();
        assertTrue(canceled.isCanceled());
        assertEquals(16, canceled.await().getStatus().getStatusCode());
        // A callback set after cancellation never runs, so the list stays [15].
        canceled.setResultCallback(r -> codes.add(-1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(15), codes);
    }

    @Test
    public void callbackGetsTheResultOnTheMainLooper() {
        connect();
        PendingResult<LocalApi.ContextResult> pending = api.context(client);
        // Awaited first so the result is already set when the callback is registered.
        pending.await();
        List<Object> contexts = new ArrayList<>();
        pending.setResultCallback(r -> contexts.add(r.context));
        // Even with the result ready, the callback waits for the main looper instead of running
        // inside setResultCallback.
        assertTrue(contexts.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(app), contexts);
    }

    @Test
    public void startResolutionForResult() throws Exception {
        PendingIntent resolution = PendingIntent.getActivity(app, 0,
                new Intent("resolve"), PendingIntent.FLAG_IMMUTABLE);
        // With a null activity the resolution is started from the application, and it shows up as
        // the app's next started activity.
        new ApiStatus(CommonStatusCodes.RESOLUTION_REQUIRED, null, resolution).startResolutionForResult(null, 3);
        assertEquals("resolve", shadowOf(app).getNextStartedActivity().getAction());

        // Code 8 without a resolution starts nothing and does not throw.
        new ApiStatus(8).startResolutionForResult(null, 3);
        assertNull(shadowOf(app).getNextStartedActivity());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // With an activity the resolution goes out as an intent-sender request that carries
        // request code 3.
        new ApiStatus(CommonStatusCodes.RESOLUTION_REQUIRED, null, resolution).startResolutionForResult(activity, 3);
        assertEquals(3, shadowOf(activity).getLastIntentSenderRequest().requestCode);

        // Once the PendingIntent is canceled, sending it fails and startResolutionForResult throws
        // an AmbientException with code 8.
        resolution.cancel();
        try {
            new ApiStatus(CommonStatusCodes.RESOLUTION_REQUIRED, null, resolution).startResolutionForResult(null, 3);
            // Reached only if nothing was thrown; AssertionError is not an AmbientException, so
            // the catch lets it escape.
            throw new AssertionError("a canceled resolution was sent");
        } catch (AmbientException e) {
            assertEquals(8, e.getStatusCode());
        }
    }
}
