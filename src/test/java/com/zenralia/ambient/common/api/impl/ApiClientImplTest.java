/*
 * Tests the API client's connection lifecycle against the core installed in setUp. Connecting
 * obtains a token that the core records with the client's package and API names, and disconnecting
 * destroys it. reconnect obtains a fresh token, and blockingConnect waits off the main thread. An
 * API whose service cannot be bound is left out, and calls queued before the token arrives end
 * canceled on disconnect. Connection progress goes through the main looper, so each step is
 * followed by idling it.
 */
package com.zenralia.ambient.common.api.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;

import com.zenralia.ambient.analytics.AnalyticsServices;
import com.zenralia.ambient.analytics.Event;
import com.zenralia.ambient.common.ConnectionResult;
import com.zenralia.ambient.common.api.AmbientApiClient;
import com.zenralia.ambient.common.api.Result;
import com.zenralia.ambient.core.CoreStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class ApiClientImplTest {
    private Application app;
    private CoreStandIn core;
    private final List<String> events = new ArrayList<>();

    /**
     * Records connection callbacks in order, so tests can check onConnected fires once per
     * connect.
     */
    private final AmbientApiClient.ConnectionCallbacks callbacks =
            new AmbientApiClient.ConnectionCallbacks() {
                @Override
                public void onConnected(Bundle hint) {
                    events.add("connected");
                }

                @Override
                public void onConnectionSuspended(int cause) {
                    events.add("suspended " + cause);
                }
            };

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Installs the core at version 2000000 and keeps the handle, whose clients registry the
        // tests look up by token.
        core = CoreStandIn.install(2000000);
    }

    /**
     * Adds the analytics API and a local one, then connects and idles the looper, so the token is
     * back and onConnected has fired before returning.
     */
    private AmbientApiClient connectedClient() {
        AmbientApiClient client = new AmbientApiClient.Builder(app)
                .addApi(AnalyticsServices.API)
                .addApi(new LocalApi())
                .addConnectionCallbacks(callbacks)
                .build();
        client.connect();
        shadowOf(Looper.getMainLooper()).idle();
        return client;
    }

    @Test
    public void connectGetsTokenAndDisconnectDestroysIt() {
        AmbientApiClient client = connectedClient();

        assertTrue(client.isConnected());
        assertEquals(List.of("connected"), events);
        // The core's record for this token lists both API names.
        assertEquals(Set.of("AnalyticsApi", "LocalApi"), core.clients.clientOf(client.getToken()).apis);

        IBinder token = client.getToken();
        // After disconnect the client drops its token and the core forgets it.
        client.disconnect();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(client.isConnected());
        assertNull(client.getToken());
        assertNull(core.clients.clientOf(token));

        // reconnect on a disconnected client connects again with a new token tied to this app's
        // package.
        client.reconnect();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(client.isConnected());
        assertEquals(app.getPackageName(), core.clients.clientOf(client.getToken()).packageName);
        client.disconnect();
    }

    @Test
    public void blockingConnectWaitsForEveryApiOffTheMainThread() throws Exception {
        AmbientApiClient client = new AmbientApiClient.Builder(app)
                .addApi(AnalyticsServices.API).build();
        AtomicReference<ConnectionResult> result = new AtomicReference<>();
        // blockingConnect runs on its own thread while this loop idles the main looper, where the
        // connection steps it waits for are delivered; joining in 10 ms slices alternates the two
        // until the thread ends.
        Thread thread = new Thread(() -> result.set(client.blockingConnect()));
        thread.start();
        while (thread.isAlive()) {
            shadowOf(Looper.getMainLooper()).idle();
            thread.join(10);
        }
        assertEquals(0, result.get().getErrorCode());
        assertTrue(client.isConnected());
        // an already connected client is not waited for
        assertEquals(0, Executors.newSingleThreadExecutor().submit(() -> client.blockingConnect())
                .get(5, TimeUnit.SECONDS).getErrorCode());
        client.disconnect();

        // On the main thread blockingConnect throws IllegalStateException instead of blocking.
        try {
            client.blockingConnect();
            throw new AssertionError("blockingConnect ran on the main thread");
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void apiWhoseServiceCannotBeBoundIsDropped() {
        // With the analytics service unbindable the client still connects; after reconnect only
        // the local API is recorded with the core.
        shadowOf(app).declareComponentUnbindable(new ComponentName(CoreStandIn.PACKAGE,
                CoreStandIn.PACKAGE + ".analytics.AnalyticsServiceV2"));
        AmbientApiClient client = connectedClient();
        assertTrue(client.isConnected());
        assertEquals(List.of("connected"), events);

        client.reconnect();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Set.of("LocalApi"), core.clients.clientOf(client.getToken()).apis);
        client.disconnect();
    }

    @Test
    public void pendingCallsEndCanceledOnDisconnectAndLaterCallsFindNoClient() {
        AmbientApiClient client = new AmbientApiClient.Builder(app)
                .addApi(AnalyticsServices.API).build();
        client.connect();
        // The token has not come back yet, so the executor holds the call.
        com.zenralia.ambient.common.api.PendingResult<Result> pending =
                AnalyticsServices.AnalyticsApi.sendEvent(client, new Event.Builder("c", "a").build());
        // Disconnecting before the token arrives cancels the held call, whose result carries
        // status 16; a call made after disconnect completes at once with status 10.
        client.disconnect();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pending.isCanceled());
        assertEquals(16, pending.await().getStatus().getStatusCode());

        assertEquals(10, AnalyticsServices.AnalyticsApi.sendEvent(client,
                new Event.Builder("c", "a").build()).await().getStatus().getStatusCode());
    }
}
