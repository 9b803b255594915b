/*
 * Runs a Robolectric test that installs CoreStandIn, builds a client for the analytics API,
 * connects it, then sends one event and prints the status. The connect runs on a worker thread
 * while the test thread drains the main looper, and it must finish before sendEvent is called.
 */
package com.zenralia.ambient.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.zenralia.ambient.analytics.AnalyticsServices;
import com.zenralia.ambient.analytics.Event;
import com.zenralia.ambient.common.ConnectionResult;
import com.zenralia.ambient.common.api.AmbientApiClient;
import com.zenralia.ambient.common.api.Status;
import com.zenralia.ambient.core.CoreStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * An app connects to the (stand-in) core and sends an analytics event.
 */
@RunWith(RobolectricTestRunner.class)
public class AmbientExample {

    @Test
    public void sendAnEvent() throws Exception {
        CoreStandIn.install(2000000);
        Application app = RuntimeEnvironment.getApplication();

        final AmbientApiClient client = new AmbientApiClient.Builder(app)
                .addApi(AnalyticsServices.API)
                .build();
        // A one-element array lets the lambda store the connect result, because a lambda can only
        // capture effectively final locals.
        final ConnectionResult[] result = new ConnectionResult[1];
        // If blockingConnect ran on the test thread, nothing would idle the main looper, so the
        // core's answers would never be handled.
        Thread connecting = new Thread(() -> result[0] = client.blockingConnect());
        connecting.start();
        while (connecting.isAlive()) {
            // The core's answers arrive on the main thread.
            shadowOf(Looper.getMainLooper()).idle();
            // Waits at most 10 ms, so the loop switches between running queued main-looper work
            // and checking whether the connect has finished.
            connecting.join(10);
        }
        System.out.println("connection result: " + result[0].getErrorCode());
        System.out.println("install id: " + AnalyticsServices.AnalyticsApi.getInstallId(app));

        Event event = new Event.Builder("Example", "SentEvent").addField("count", 1L).build();
        // await blocks until the core answers the send.
        Status status = AnalyticsServices.AnalyticsApi.sendEvent(client, event).await().getStatus();
        System.out.println("status: " + status.getStatusCode() + " " + status.getStatusMessage());
        client.disconnect();
    }
}
