/*
 * Tests publishing, checking and canceling nudges through DiscoveryManagerServices, and reading
 * nudge configurations through NudgeServices. setUp registers both services on CoreStandIn and
 * connects a single client to both APIs. Each helper wraps its call in ok, which waits at most
 * five seconds, asserts code 0 and returns the result so its bool, bundle or components field can
 * be read. Other tests check the expiry rules of nudges, and that NotificationNudge and
 * DialogNudge survive a Parcel, including reading by type.
 */
package com.zenralia.ambient.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;

import com.zenralia.ambient.common.api.AmbientApiClient;
import com.zenralia.ambient.common.api.PendingResult;
import com.zenralia.ambient.common.api.Result;
import com.zenralia.ambient.core.CoreStandIn;
import com.zenralia.ambient.core.discovery.DiscoveryManagerService;
import com.zenralia.ambient.core.discovery.NudgeService;
import com.zenralia.ambient.discovery.nudge.DialogNudge;
import com.zenralia.ambient.discovery.nudge.NotificationNudge;
import com.zenralia.ambient.discovery.nudge.Nudge;
import com.zenralia.ambient.discovery.util.NudgeKey;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DiscoveryTest {
    private Application app;
    private CoreStandIn core;
    private DiscoveryManagerService manager;
    private NudgeService nudges;
    private AmbientApiClient client;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        core = CoreStandIn.install(2000000);
        manager = new DiscoveryManagerService(core.clients);
        nudges = new NudgeService(core.clients);
        core.register("discovery.DiscoveryManagerService", manager);
        core.register("discovery.NudgeService", nudges);
        client = core.connect(DiscoveryManagerServices.API, NudgeServices.API);
    }

    @After
    public void tearDown() {
        client.disconnect();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits up to 5 s; a timed-out or failed call fails the assertion here instead of handing back
     * a result whose fields were never set.
     */
    private static <R extends Result> R ok(PendingResult<R> pending) {
        R result = pending.await(5, TimeUnit.SECONDS);
        assertEquals(0, result.getStatus().getStatusCode());
        return result;
    }

    /**
     * False for a key that is already published or for an expired nudge, as the tests below show;
     * the call itself still succeeds.
     */
    private boolean publish(Nudge nudge) {
        return ok(DiscoveryManagerServices.DiscoveryManagerApi.publishNudge(client, nudge)).bool;
    }

    private boolean canPublish(Nudge nudge) {
        return ok(DiscoveryManagerServices.DiscoveryManagerApi.canPublishNudge(client, nudge)).bool;
    }

    /**
     * True only when a published nudge under that key was removed, so a second cancel returns
     * false.
     */
    private boolean cancel(String key) {
        return ok(DiscoveryManagerServices.DiscoveryManagerApi.cancelNudge(client, key)).bool;
    }

    /**
     * Same request code and flags for every action; the intents differ only by action, and that is
     * enough to keep each PendingIntent distinct.
     */
    private PendingIntent intent(String action) {
        return PendingIntent.getActivity(app, 0, new Intent(action), PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * A persistent nudge with every optional part set (subhead, a 4x3 large icon, two buttons and
     * a content intent) so the parcel test covers them all.
     */
    private NotificationNudge notification() {
        NotificationNudge nudge = new NotificationNudge(NudgeKey.NOTIFICATION_ROAMING,
                Nudge.Type.PERSISTENT, "Roaming", "Call over wifi");
        nudge.setSubhead("abroad");
        nudge.setLargeIcon(Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888));
        nudge.addButton(new NotificationNudge.Button("Enable", intent("enable")));
        nudge.addButton(new NotificationNudge.Button("Later", intent("later")));
        nudge.setContentIntent(intent("open"));
        return nudge;
    }

    /**
     * A positive button carrying an intent and a negative one with none, plus a service key.
     */
    private DialogNudge dialog() {
        DialogNudge nudge = new DialogNudge(NudgeKey.INCALL_CREDIT_NUDGE,
                DialogNudge.SubheadPosition.BOTTOM, "Low credit", "Top up");
        nudge.addButton(new DialogNudge.Button("Buy", DialogInterface.BUTTON_POSITIVE,
                intent("buy")));
        nudge.addButton(new DialogNudge.Button("No", DialogInterface.BUTTON_NEGATIVE, null));
        nudge.setServiceKey("credits");
        return nudge;
    }

    @Test
    public void nudgesArePublishedCheckedAndCanceled() {
        NotificationNudge notification = notification();
        DialogNudge dialog = dialog();
        assertTrue(canPublish(notification));
        assertTrue(publish(notification));
        // The dialog uses a different key from the notification, so both can be published.
        assertTrue(publish(dialog));
        // a published key is taken until it is canceled
        assertFalse(canPublish(notification));
        assertFalse(publish(notification));

        // The manager's record of one package's nudges, keyed by nudge key. The stored dialog
        // carries this app's package name although the test never set one.
        Map<String, Nudge> published = manager.publishedBy(app.getPackageName());
        assertEquals(notification, published.get(NudgeKey.NOTIFICATION_ROAMING));
        assertEquals(app.getPackageName(), published.get(NudgeKey.INCALL_CREDIT_NUDGE)
                .getPackageName());

        assertTrue(cancel(NudgeKey.NOTIFICATION_ROAMING));
        assertFalse(cancel(NudgeKey.NOTIFICATION_ROAMING));
        assertTrue(canPublish(notification));
        // The same map object now holds only the dialog, so the map returned by publishedBy
        // reflects later cancels.
        assertEquals(1, published.size());
    }

    @Test
    public void expiredNudgesAreNotPublished() {
        NotificationNudge nudge = new NotificationNudge("sale", Nudge.Type.TIMEBOXED, "t", "m");
        // no expiration date set counts as expired
        assertTrue(nudge.isExpired());
        // With an expiry one second in the past, both the check and the publish answer false
        // without failing the call.
        nudge.setExpirationDate(System.currentTimeMillis() - 1000);
        assertFalse(canPublish(nudge));
        assertFalse(publish(nudge));
        // An expiry a minute ahead makes the timeboxed nudge publishable.
        nudge.setExpirationDate(System.currentTimeMillis() + 60000);
        assertTrue(publish(nudge));

        NotificationNudge persistent = new NotificationNudge("p", Nudge.Type.PERSISTENT, "t", "m");
        // A PERSISTENT nudge is not expired even with an expiry of 1 ms after the epoch; the date
        // is not applied to it.
        persistent.setExpirationDate(1);
        assertFalse(persistent.isExpired());
    }

    @Test
    public void nudgesSurviveAParcel() {
        Parcel parcel = Parcel.obtain();
        NotificationNudge notification = notification();
        DialogNudge dialog = dialog();
        // Two nudges and then two sentinel ints are written back to back, so each read can be
        // checked to stop exactly where the next item starts.
        notification.writeToParcel(parcel, 0);
        dialog.writeToParcel(parcel, 0);
        parcel.writeInt(42);
        parcel.writeInt(7);
        parcel.setDataPosition(0);

        // Both CREATOR and unparcelNudgeByType pick the subclass from the parcel: the first comes
        // back as a NotificationNudge, the second as a DialogNudge.
        Nudge first = Nudge.CREATOR.createFromParcel(parcel);
        DialogNudge second = (DialogNudge) Nudge.unparcelNudgeByType(parcel);
        // Reading 42 next shows that both nudges consumed exactly their own bytes.
        assertEquals(42, parcel.readInt());
        assertEquals(notification, first);
        // Equal objects give equal hash codes, and the two buttons and the icon height of 3
        // survive.
        assertEquals(notification.hashCode(), first.hashCode());
        assertEquals(2, ((NotificationNudge) first).getButtons().length);
        assertEquals(3, ((NotificationNudge) first).getLargeIconBitmap().getHeight());
        assertEquals(dialog, second);
        assertEquals(DialogNudge.SubheadPosition.BOTTOM, second.getSubheadPosition());
        assertEquals("Buy", second.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        assertEquals("No", second.getButton(DialogInterface.BUTTON_NEGATIVE).getText());

        // an unknown subclass type gives no nudge and leaves the parcel where it was
        int position = parcel.dataPosition();
        // Reading 7 afterwards and ending 4 bytes past position confirms the int that was tried as
        // a type tag was not consumed.
        assertNull(Nudge.unparcelNudgeByType(parcel));
        assertEquals(7, parcel.readInt());
        assertEquals(position + 4, parcel.dataPosition());
        parcel.recycle();
    }

    @Test
    public void nudgeConfigurationsByComponentAndKey() {
        // talk gets two keyed configurations; chat gets only a credit configuration that is
        // disabled.
        ComponentName talk = new ComponentName("com.example.talk", "com.example.talk.Plugin");
        ComponentName chat = new ComponentName("com.example.chat", "com.example.chat.Plugin");
        Bundle credit = new Bundle();
        credit.putString(NudgeKey.NUDGE_PARAM_TITLE, "Low credit");
        Bundle login = new Bundle();
        login.putString(NudgeKey.NUDGE_PARAM_TITLE, "Sign in");
        Bundle disabled = new Bundle();
        disabled.putBoolean(NudgeKey.NUDGE_PARAM_ENABLED, false);
        nudges.putConfiguration(talk, NudgeKey.INCALL_CREDIT_NUDGE, credit);
        nudges.putConfiguration(talk, NudgeKey.INCALL_T9_LOGIN, login);
        // Setting enabled to false keeps chat out of getAvailableNudgesForKey below.
        nudges.putConfiguration(chat, NudgeKey.INCALL_CREDIT_NUDGE, disabled);

        // All of talk's configurations come back as one Bundle holding an inner Bundle per nudge
        // key, two here.
        Bundle all = ok(NudgeServices.NudgeApi.getConfigurations(client, talk)).bundle;
        assertEquals(2, all.size());
        assertEquals("Sign in", all.getBundle(NudgeKey.INCALL_T9_LOGIN)
                .getString(NudgeKey.NUDGE_PARAM_TITLE));

        // A raw Map, as the result field is used here; only talk is available for the credit key
        // because chat's entry is disabled.
        Map available = ok(NudgeServices.NudgeApi.getAvailableNudgesForKey(client,
                NudgeKey.INCALL_CREDIT_NUDGE)).components;
        assertEquals(1, available.size());
        assertTrue(available.containsKey(talk));

        assertEquals("Low credit", ok(NudgeServices.NudgeApi.getConfigurationForKey(client, talk,
                NudgeKey.INCALL_CREDIT_NUDGE)).bundle.getString(NudgeKey.NUDGE_PARAM_TITLE));
        // A key with no configuration for that component gives a null bundle with code 0, not a
        // failed call.
        assertNull(ok(NudgeServices.NudgeApi.getConfigurationForKey(client, chat,
                NudgeKey.INCALL_T9_LOGIN)).bundle);
    }
}
