/*
 * Tests the data fencing flow between a client app and DataFencingService. setUp installs
 * CoreStandIn, registers a DataFencingService for filter id places and connects a client with
 * DataFencingServices.API. Subscribing hands the service the publisher callback, through which
 * deep content is later requested for a descriptor. The first test follows a granted request to
 * the published stream, then waits for the stream-serving Service to stop itself once the response
 * can be collected. The second test checks the codes returned for a missing permission, a
 * descriptor without a URI and a callback binder the app never gave.
 */
package com.zenralia.ambient.df;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.net.Uri;
import android.os.Binder;
import android.os.Looper;

import com.zenralia.ambient.common.api.AmbientApiClient;
import com.zenralia.ambient.core.CoreStandIn;
import com.zenralia.ambient.core.df.DataFencingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataFencingTest {
    /**
     * Until the app holds this permission, requestDeepContent answers 10003, as
     * refusalsAnswerTheirCodes shows.
     */
    private static final String READ = "com.zenralia.ambient.core.permission.DF_READ_DEEP_CONTENT";
    private static final DeepContentDescriptor ITEM =
            new DeepContentDescriptor("places", Uri.parse("content://places/1"));
    private final Application app = RuntimeEnvironment.getApplication();
    private DataFencingService df;
    private AmbientApiClient client;

    /** Publishes the item's URI as its "body" stream; nothing for an item without a URI. */
    private final PublisherCallback publisher = descriptor -> {
        if (descriptor.getUri() == null) {
            return null;
        }
        DeepContentResponse response = new DeepContentResponse();
        response.putContentStream("body",
                new ByteArrayInputStream(descriptor.getUri().toString().getBytes(UTF_8)));
        return response;
    };

    @Before
    public void setUp() {
        CoreStandIn core = CoreStandIn.install(2000000);
        // The second argument is the filter id this service accepts; any other id in a
        // subscription is reported as failed.
        df = new DataFencingService(core.clients, "places");
        core.register("df.DataFencingService", df);
        client = core.connect(DataFencingServices.API);
    }

    @After
    public void tearDown() {
        client.disconnect();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private DataFencingApi.SubscriptionResult subscribe(List<String> filterIds) {
        // await has no timeout, so this blocks until the subscription call finishes.
        return DataFencingServices.DataFencingApi.subscribe(client, filterIds, publisher).await();
    }

    @Test
    public void coreReadsPublishedStreamsAndServiceStopsOnceTheyAreGone() throws Exception {
        shadowOf(app).grantPermissions(READ);
        DataFencingApi.SubscriptionResult result = subscribe(List.of("places", "moods"));
        assertEquals(0, result.getStatus().getStatusCode());
        // The call still has code 0 though moods was rejected; the rejection shows only in
        // getFailedFilterIds.
        assertEquals(List.of("moods"), result.getFailedFilterIds());

        DeepContentResponse response = new DeepContentResponse();
        // The request goes through the subscribed publisher, which fills response with a body
        // stream holding the item's URI as UTF-8 bytes.
        assertEquals(0, df.requestDeepContent(ITEM, response));
        assertEquals("content://places/1",
                new String(response.getContentStream("body").readAllBytes(), UTF_8));

        Service service = df.streamInitiator(app.getPackageName());
        // After 30 s of looper time the service is still running while response is still
        // referenced.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertFalse(shadowOf(service).isStoppedBySelf());
        // Clearing the local reference lets the response be collected. The loop runs GC and
        // advances the looper, for up to 20 rounds, until the service stops itself.
        response = null;
        for (int i = 0; i < 20 && !shadowOf(service).isStoppedBySelf(); i++) {
            System.gc();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        }
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void refusalsAnswerTheirCodes() throws Exception {
        subscribe(List.of("places"));
        // Subscribed but with no read permission yet, so the request is refused with 10003.
        assertEquals(10003, df.requestDeepContent(ITEM, new DeepContentResponse()));

        shadowOf(app).grantPermissions(READ);
        // With the permission granted, a descriptor lacking a URI gives 10005.
        assertEquals(10005, df.requestDeepContent(
                new DeepContentDescriptor("places", null), new DeepContentResponse()));

        // The core holds a callback binder this app never gave it.
        df.subscribe(client.getToken(), List.of("places"), new Binder());
        // The subscription now points at a bare Binder, not a publisher callback, and the request
        // fails with 8.
        assertEquals(8, df.requestDeepContent(ITEM, new DeepContentResponse()));
    }
}
