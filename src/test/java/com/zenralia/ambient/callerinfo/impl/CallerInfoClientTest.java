/*
 * Runs the caller info API through a client connected to a core whose CallerInfoService the tests
 * can reach directly. Spam marking is refused until setupAuthentication succeeds. After that,
 * marking and unmarking a number change what isSpam reports. A lookup returns what the service
 * holds, a null CallerInfo for a number it doesn't know, and status code 8 for a null request.
 */
package com.zenralia.ambient.callerinfo.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zenralia.ambient.callerinfo.CallerInfoApi;
import com.zenralia.ambient.callerinfo.CallerInfoServices;
import com.zenralia.ambient.callerinfo.extension.CallerInfo;
import com.zenralia.ambient.callerinfo.extension.LookupRequest;
import com.zenralia.ambient.common.api.AmbientApiClient;
import com.zenralia.ambient.common.api.PendingResult;
import com.zenralia.ambient.common.api.Result;
import com.zenralia.ambient.core.CoreStandIn;
import com.zenralia.ambient.core.callerinfo.CallerInfoService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CallerInfoClientTest {
    private static final String NUMBER = "+15550100";
    /**
     * The API object is shared by the whole process, which is why each test disconnects its client
     * afterwards.
     */
    private final CallerInfoApi api = CallerInfoServices.CallerInfoApi;
    private CallerInfoService service;
    private AmbientApiClient client;

    @Before
    public void setUp() {
        CoreStandIn core = CoreStandIn.install(2000000);
        // The service is kept so that lookup tests can seed its callers map directly.
        service = new CallerInfoService(core.clients);
        core.register("callerinfo.CallerInfoService", service);
        client = core.connect(CallerInfoServices.API);
    }

    @After
    public void tearDown() {
        // the API is one instance for the process: let it unbind from this test's stand-in
        client.disconnect();
        // Runs the unbind work that disconnect posted to the main looper, so the next test starts
        // with no binding left over.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Blocks on the pending result and returns only its status code, which is how most steps here
     * are checked.
     */
    private static int code(PendingResult<? extends Result> pending) {
        return pending.await().getStatus().getStatusCode();
    }

    @Test
    public void spamMarkingNeedsAuthentication() {
        assertFalse(api.isAuthenticated(client).await().getIsAuthenticated());
        // Before authentication, marking is refused with NOT_AUTHENTICATED and the number stays
        // unmarked.
        assertEquals(CallerInfoService.NOT_AUTHENTICATED, code(api.markAsSpam(client, NUMBER)));
        assertFalse(api.isSpam(client, NUMBER).await().isSpam());

        // After setup succeeds, the same mark, check and unmark sequence goes through, with each
        // step returning 0.
        assertEquals(0, code(api.setupAuthentication(client)));
        assertTrue(api.isAuthenticated(client).await().getIsAuthenticated());
        assertEquals(0, code(api.markAsSpam(client, NUMBER)));
        assertTrue(api.isSpam(client, NUMBER).await().isSpam());
        assertEquals(0, code(api.unMarkAsSpam(client, NUMBER)));
        assertFalse(api.isSpam(client, NUMBER).await().isSpam());
    }

    @Test
    public void lookupFindsWhatTheCoreKnows() {
        // Adds the number straight to the service's callers map, so the lookup below finds it
        // without any marking.
        service.callers.put(NUMBER, new CallerInfo(NUMBER, "Ann"));
        assertEquals("Ann", api.lookupByNumber(client, new LookupRequest(NUMBER)).await()
                .getCallerInfo().getName());
        // An unknown number still yields a result, just with a null CallerInfo.
        assertNull(api.lookupByNumber(client, new LookupRequest("+15550199")).await()
                .getCallerInfo());
        // the service fails on a request it cannot read
        assertEquals(8, code(api.lookupByNumber(client, null)));
    }
}
