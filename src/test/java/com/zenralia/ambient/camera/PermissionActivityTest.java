/*
 * Tests the permission activity base through a subclass asking for RECORD_AUDIO. When every needed
 * permission is held, it finishes with RESULT_OK during create. Otherwise it requests only the
 * missing ones and finishes with RESULT_DENIED on refusal, or RESULT_CANCELED when the result is
 * empty.
 */
package com.zenralia.ambient.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionActivityTest {
    public static class AudioPermissionActivity extends PermissionActivity {
        @Override
        protected List<String> getRequestedPermissions() {
            // The subclass only names its extra permission; the base class works out which are
            // missing.
            return List.of(Manifest.permission.RECORD_AUDIO);
        }
    }

    @Test
    public void finishesOkWhenAllAreGranted() {
        // With both granted, the activity finishes during create without requesting anything.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        Activity activity = Robolectric.buildActivity(AudioPermissionActivity.class).create().get();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void asksForTheMissingOnesAndReportsARefusal() {
        // Only CAMERA is held, so the request contains RECORD_AUDIO alone.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Activity activity = Robolectric.buildActivity(AudioPermissionActivity.class).create().get();
        assertFalse(activity.isFinishing());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[] { Manifest.permission.RECORD_AUDIO },
                request.requestedPermissions);

        // A denied result finishes the activity with RESULT_DENIED; a later empty result
        // overwrites that with RESULT_CANCELED.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] { PackageManager.PERMISSION_DENIED });
        assertTrue(activity.isFinishing());
        assertEquals(PermissionActivity.RESULT_DENIED, shadowOf(activity).getResultCode());

        // an interrupted request grants nothing
        activity.onRequestPermissionsResult(request.requestCode, new String[0], new int[0]);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
