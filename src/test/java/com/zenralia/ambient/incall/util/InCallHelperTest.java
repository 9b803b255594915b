/*
 * Tests three things under Robolectric. The first is the async task of InCallHelper that changes a
 * plugin's status through a freshly installed core. The second is the call-log helper, which adds
 * and removes entries through a CallLogProvider set up under the platform call-log authority. The
 * third is InCallProviderInfo, built from styled attributes and copied through a Parcel. Each test
 * sets up what it needs, and only the first connects a client.
 */
package com.zenralia.ambient.incall.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.database.Cursor;
import android.os.Looper;
import android.os.Parcel;
import android.provider.CallLog;

import com.zenralia.ambient.R;
import com.zenralia.ambient.common.api.AmbientApiClient;
import com.zenralia.ambient.core.CoreStandIn;
import com.zenralia.ambient.core.incall.InCallService;
import com.zenralia.ambient.device.CallLogProvider;
import com.zenralia.ambient.incall.CallLogConstants;
import com.zenralia.ambient.incall.InCallServices;
import com.zenralia.ambient.incall.InCallTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.ref.Reference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class InCallHelperTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Built from the app, so the plugin's package is the test app's own; the test expects entries
     * of this package to be removable while another package's are refused.
     */
    private final ComponentName plugin = new ComponentName(app, "com.zenralia.ambient.Talk");

    @Test
    public void changeStateTaskSetsStatusAndCallsBack() throws Exception {
        CoreStandIn core = CoreStandIn.install(2000000);
        InCallService inCall = new InCallService(core.clients);
        core.register("incall.InCallService", inCall);
        inCall.addPlugin(plugin, new InCallTest.Plugin("talk"),
                Robolectric.buildAttributeSet().build());
        List<String> changes = new ArrayList<>();
        // The task holds its callback weakly, so the test keeps it reachable while it waits.
        InCallHelper.IInCallEnabledStateCallback callback =
                (status, component) -> changes.add(status + " " + component.getClassName());
        // Asks for status 3 for the plugin; the callback receives the status and the component.
        new InCallHelper.ChangeInCallProviderStateAsyncTask(app, callback, plugin).execute(3);
        // Polls up to 500 times, idling the main looper and sleeping 10 ms each round, so for at
        // most about five seconds. It stops as soon as a change arrives; idling lets work posted
        // to the main thread run.
        for (int i = 0; i < 500 && changes.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Keeps callback strongly reachable until the loop ends, so it cannot be collected while
        // the task refers to it only weakly.
        Reference.reachabilityFence(callback);
        assertEquals(List.of("3 com.zenralia.ambient.Talk"), changes);

        // A client connected afterwards reads 3 back, so the task changed the status in
        // InCallService rather than only reporting it.
        AmbientApiClient client = core.connect(InCallServices.API);
        assertEquals(3, InCallServices.getInstance().getPluginStatus(client, plugin)
                .await(5, TimeUnit.SECONDS).status);
        client.disconnect();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads every plugin call-log row in _id order, which is insertion order, as "number package
     * is_read presentation"; a null column prints as null in the concatenation.
     */
    private List<String> pluginEntries() {
        List<String> entries = new ArrayList<>();
        try (Cursor c = app.getContentResolver().query(CallLogConstants.CONTENT_PLUGIN_URI,
                new String[] {"number", "plugin_package_name", "is_read", "presentation"},
                null, null, "_id")) {
            while (c.moveToNext()) {
                entries.add(c.getString(0) + " " + c.getString(1) + " " + c.getString(2)
                        + " " + c.getInt(3));
            }
        }
        return entries;
    }

    @Test
    public void callLogEntriesAreAddedAndRemovedByPlugin() {
        Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
        // The missed call stores the component in its short flattened form and the outgoing call
        // in the full form. The expected rows show is_read 0 only on the missed call and null on
        // the others, although "0" is passed each time, and presentation 1 on all.
        assertNotNull(InCallHelper.CallLogHelper.addCall(app, "555", CallLog.Calls.MISSED_TYPE,
                1000, 0, null, plugin.flattenToShortString(), "0", "talk/voice", "dialer"));
        InCallHelper.CallLogHelper.addCall(app, "556", CallLog.Calls.OUTGOING_TYPE, 2000, 60,
                512L, plugin.flattenToString(), "0", "talk/voice", "dialer");
        InCallHelper.CallLogHelper.addCall(app, "557", CallLog.Calls.INCOMING_TYPE, 3000, 5,
                null, "com.other/.Chat", "0", "chat/voice", "dialer");
        assertEquals(List.of("555 com.zenralia.ambient/.Talk 0 1",
                "556 com.zenralia.ambient/com.zenralia.ambient.Talk null 1",
                "557 com.other/.Chat null 1"), pluginEntries());

        // Removing by the ComponentName deletes both rows, whichever flattened form they were
        // stored under, and leaves the other package's row.
        InCallHelper.CallLogHelper.removeAllEntriesFromCallLog(app, plugin);
        assertEquals(List.of("557 com.other/.Chat null 1"), pluginEntries());

        // Removing another package's entries must throw IllegalArgumentException and leave its row
        // in place; if the call returns normally, the test fails.
        try {
            InCallHelper.CallLogHelper.removeAllEntriesFromCallLog(app,
                    new ComponentName("com.other", "com.other.Chat"));
        } catch (IllegalArgumentException expected) {
            assertEquals(1, pluginEntries().size());
            return;
        }
        throw new AssertionError("another package's entries were removed");
    }

    @Test
    public void providerInfoFromMetaDataSurvivesAParcel() {
        // Only the title, description, brand icon and dependent package are given. The last two
        // arguments are 1 and then the status, 2, which the copy reports back.
        InCallProviderInfo info = new InCallProviderInfo(app.obtainStyledAttributes(
                Robolectric.buildAttributeSet()
                        .addAttribute(R.attr.inCallPluginTitle, "Talk")
                        .addAttribute(R.attr.inCallPluginDescription, "Calls over wifi")
                        .addAttribute(R.attr.pluginBrandIcon, "@android:drawable/sym_def_app_icon")
                        .addAttribute(R.attr.pluginDependentPackage, "com.example.voip")
                        .build(), R.styleable.InCallService),
                app.getPackageName(), "talk.account", "talk@handle", 1, 2);
        assertEquals("Calls over wifi", info.getSummary());
        assertEquals(android.R.drawable.sym_def_app_icon, info.getBrandIcon());
        // Attributes that were left out take defaults: -1 for the badge icon and null for the
        // action-one title.
        assertEquals(-1, info.getBadgeIcon());
        assertNull(info.getActionOneTitle());
        assertEquals("com.example.voip", info.getDependentPackage());

        Parcel parcel = Parcel.obtain();
        info.writeToParcel(parcel, 0);
        // A string written after the info must still read back intact after createFromParcel,
        // which shows that the reader consumes exactly what writeToParcel wrote.
        parcel.writeString("after");
        parcel.setDataPosition(0);
        InCallProviderInfo copy = InCallProviderInfo.CREATOR.createFromParcel(parcel);
        assertEquals("after", parcel.readString());
        parcel.recycle();
        assertTrue(info.equals(copy));
        assertEquals("talk@handle", copy.getAccountHandle());
        assertEquals(2, copy.getStatus());
    }
}
