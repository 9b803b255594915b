/*
 * Exercises the analytics client from end to end. An event sent through a connected client reaches
 * the core with the caller's package, its custom fields and the install id, and the same send is
 * refused with INVALID_TOKEN once the token is destroyed. An Event keeps its category, timestamp
 * and fields across a Parcel round trip. The install id lives in the ambient_analytics_installid
 * file and changes once that file is deleted. For a system app it is instead derived from the
 * package name and ANDROID_ID, and no file is written.
 */
package com.zenralia.ambient.analytics.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.os.Parcel;
import android.provider.Settings;
import android.util.Base64;

import com.zenralia.ambient.analytics.AnalyticsServices;
import com.zenralia.ambient.analytics.Event;
import com.zenralia.ambient.common.api.AmbientApiClient;
import com.zenralia.ambient.common.api.Status;
import com.zenralia.ambient.core.CoreStandIn;
import com.zenralia.ambient.core.analytics.AnalyticsServiceV2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.MessageDigest;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsClientImplTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void sendEventReachesTheCoreWithTheInstallId() {
        CoreStandIn core = CoreStandIn.install(2000000);
        AmbientApiClient client = core.connect(AnalyticsServices.API);

        Event event = new Event.Builder("Search", "Clicked").addField("position", 3L).build();
        assertEquals(0, AnalyticsServices.AnalyticsApi.sendEvent(client, event).await()
                .getStatus().getStatusCode());
        AnalyticsServiceV2.Received received = core.analytics.received.get(0);
        assertEquals(app.getPackageName(), received.packageName);
        assertEquals("Clicked", received.event.getAction());
        assertEquals(3L, received.event.getCustomFields().get("position"));
        assertEquals(AnalyticsServices.AnalyticsApi.getInstallId(app), received.installId);

        // Destroying the token makes the next send fail. The count still being 1 afterwards shows
        // that a refused event is never recorded by the core.
        core.clients.destroyToken(app.getPackageName(), client.getToken());
        Status refused = AnalyticsServices.AnalyticsApi.sendEvent(client, event).await().getStatus();
        assertEquals(AnalyticsServiceV2.INVALID_TOKEN, refused.getStatusCode());
        assertFalse(refused.isSuccess());
        assertEquals(1, core.analytics.received.size());
        client.disconnect();
    }

    @Test
    public void eventCrossesTheBinderWhole() {
        Event event = new Event.Builder("Search", "Clicked").addField("query", "tea").build();
        Parcel parcel = Parcel.obtain();
        event.writeToParcel(parcel, 0);
        // Rewinds the parcel so createFromParcel reads from the first byte written rather than
        // from the end.
        parcel.setDataPosition(0);
        Event copy = Event.CREATOR.createFromParcel(parcel);
        assertEquals("Search", copy.getCategory());
        // The timestamp is compared with the original event's own value, so the assertion does not
        // depend on a fixed time.
        assertEquals(event.getTimeStamp(), copy.getTimeStamp());
        assertEquals("tea", copy.getCustomFields().getAsString("query"));
    }

    @Test
    public void installIdIsKeptInAFilePerInstall() {
        String id = new AnalyticsClientImpl().getInstallId(app);
        assertEquals(id, new AnalyticsClientImpl().getInstallId(app));
        // Deleting the file forces a fresh id on the next call, which must differ from the one
        // kept before.
        app.getFileStreamPath("ambient_analytics_installid").delete();
        assertNotEquals(id, new AnalyticsClientImpl().getInstallId(app));
    }

    @Test
    public void systemAppIdComesFromPackageAndAndroidId() throws Exception {
        // Setting FLAG_SYSTEM on the app's own package info switches getInstallId to its system
        // app branch.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        // The expected id is the MD5 of the package name followed by "a1b2". MD5 gives 16 bytes,
        // which encode to 22 URL-safe Base64 characters with no wrapping and no '=' padding.
        byte[] digest = MessageDigest.getInstance("MD5")
                .digest((app.getPackageName() + "a1b2").getBytes());

        assertEquals(Base64.encodeToString(digest,
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING),
                new AnalyticsClientImpl().getInstallId(app));
        // The system branch recomputes the id each time instead of storing it.
        assertFalse(app.getFileStreamPath("ambient_analytics_installid").exists());
    }
}
