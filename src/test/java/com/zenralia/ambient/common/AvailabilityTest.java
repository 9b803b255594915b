/*
 * Tests the check that the core package is installed and new enough, and the view that prompts the
 * user to install or update it. A client connecting without a suitable core reports an error code
 * through its failure listener and through blockingConnect. With an activity as context, the
 * failure also shows a dialog whose positive button opens the store listing. The required version
 * is the integer resource read into sdkVersion.
 */
package com.zenralia.ambient.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenralia.ambient.R;
import com.zenralia.ambient.analytics.AnalyticsServices;
import com.zenralia.ambient.common.api.AmbientApiClient;
import com.zenralia.ambient.core.CoreStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AvailabilityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final int sdkVersion = app.getResources().getInteger(R.integer.ambientsdk_version);

    /**
     * The listener runs within connect, since the list is returned without idling and already
     * holds the code.
     */
    private List<Integer> failuresOnConnect(android.content.Context context) {
        List<Integer> codes = new ArrayList<>();
        new AmbientApiClient.Builder(context)
                .addApi(AnalyticsServices.API)
                .addOnConnectionFailedListener(r -> codes.add(r.getErrorCode()))
                .build()
                .connect();
        return codes;
    }

    @Test
    public void missingOrOldCoreFailsTheConnection() throws Exception {
        // With no core installed, connect fails with code 1, and blockingConnect run off the main
        // thread returns the same code within the timeout.
        assertEquals(List.of(1), failuresOnConnect(app));
        AmbientApiClient client = new AmbientApiClient.Builder(app).addApi(AnalyticsServices.API).build();
        assertEquals(1, Executors.newSingleThreadExecutor().submit(() -> client.blockingConnect())
                .get(5, TimeUnit.SECONDS).getErrorCode());

        // One below the required version gives code 2, and with an activity context it also shows
        // a dialog whose positive button starts the store listing.
        CoreStandIn.install(sdkVersion - 1);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals(List.of(2), failuresOnConnect(activity));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertStoreListing(shadowOf(app).getNextStartedActivity());

        // At exactly the required version the check passes.
        CoreStandIn.install(sdkVersion);
        assertEquals(CyanogenAmbientUtil.SUCCESS, CyanogenAmbientUtil.isCyanogenAmbientAvailable(app));
    }

    @Test(expected = IllegalStateException.class)
    public void appWithoutVersionMetaDataIsRefused() throws Exception {
        CoreStandIn.install(sdkVersion);
        // Removing the version key from the app's own meta-data makes the check throw instead of
        // returning a code.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.remove("com.zenralia.ambient.version");
        CyanogenAmbientUtil.isCyanogenAmbientAvailable(app);
    }

    @Test
    public void updateViewShowsTheStateAndOpensTheStore() {
        // MISSING picks the install message and button title; VERSION_UPDATE_REQUIRED, checked at
        // the end, switches the button to the update title.
        View view = UpdateViewHelper.buildView(app, CyanogenAmbientUtil.MISSING);
        TextView msg = view.findViewById(R.id.content_msg);
        Button button = view.findViewById(R.id.content_button);
        assertEquals(app.getString(R.string.install_ambient_msg), msg.getText().toString());
        assertEquals(app.getString(R.string.install_button_title), button.getText().toString());

        button.performClick();
        assertStoreListing(shadowOf(app).getNextStartedActivity());

        // toggleElements hides or shows the message and the button together.
        UpdateViewHelper.toggleElements(view, false);
        assertEquals(View.GONE, msg.getVisibility());
        assertEquals(View.GONE, button.getVisibility());
        UpdateViewHelper.toggleElements(view, true);
        assertEquals(View.VISIBLE, button.getVisibility());

        assertEquals(app.getString(R.string.update_button_title), ((Button) UpdateViewHelper
                .buildView(app, CyanogenAmbientUtil.VERSION_UPDATE_REQUIRED)
                .findViewById(R.id.content_button)).getText().toString());
    }

    /**
     * The store link is matched only by its action and the id query parameter naming the core
     * package.
     */
    private static void assertStoreListing(Intent intent) {
        assertNotNull(intent);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("com.zenralia.ambient.core", intent.getData().getQueryParameter("id"));
    }
}
