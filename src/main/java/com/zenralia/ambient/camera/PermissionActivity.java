package com.zenralia.ambient.camera;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * <code>PermissionActivity</code> is a trivial <code>Activity</code> used to request missing
 * runtime permissions. If applications have missing permissions and want to use them without
 * dropping down into the system settings for the application, they are able to launch this
 * activity and bring up the runtime permissions dialog.
 *
 * @see Activity
 */
public abstract class PermissionActivity extends Activity {

    /**
     * A permission was denied.
     */
    public static final int RESULT_DENIED = Activity.RESULT_FIRST_USER;

    /**
     * The permission request code with which the runtime dialog is launched. Used
     * in {@link #onRequestPermissionsResult(int, String[], int[])} to determine
     * if the result corresponds to the permissions request.
     */
    private static final int REQUEST_PERMS = 0;

    /**
     * This <code>onCreate</code> method sets its own theme and triggers a permission request
     * if necessary.
     *
     * @see Activity#onCreate(Bundle)
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that it applies before the window content is
        // created.
        setTheme(android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        super.onCreate(savedInstanceState);
        requestPermissions();
    }

    /**
     * Requests the camera permission and the subclass's permissions that are not yet granted.
     * If we do not need to request any additional permissions, <code>finish()</code>
     * is called with a successful <code>RESULT_OK</code> result.
     */
    private void requestPermissions() {

        // The subclass list is copied so that inserting CAMERA and removing granted entries never
        // alter the list it returned. A null list counts as empty.
        List<String> permissions = getRequestedPermissions();
        if (permissions != null) {
            permissions = new ArrayList<>(permissions);
        } else {
            permissions = new ArrayList<>();
        }

        // Make sure we have the base requested camera permission to open the activity at all
        permissions.add(0, Manifest.permission.CAMERA);

        // If already has the requested permissions skip request dialog
        for (int i = 0; i < permissions.size();) {
            // The index only advances when nothing was removed, because removal shifts the next
            // entry into position i. A permission listed twice is checked each time.
            if (ActivityCompat.checkSelfPermission(this, permissions.get(i))
                    == PackageManager.PERMISSION_GRANTED) {
                permissions.remove(i);
            } else {
                ++i;
            }
        }

        // CAMERA is always in the list, so it is empty only when CAMERA and every requested
        // permission are already granted.
        if (!permissions.isEmpty()) {
            // List to String[]
            String[] perms = new String[permissions.size()];
            permissions.toArray(perms);

            // Prompt the user for permissions
            ActivityCompat.requestPermissions(this, perms, REQUEST_PERMS);
        } else {
            // We already have all the permissions
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    /**
     * @return The Android permission identifiers required by this activity, requested from the
     * user in addition to the camera permission.
     */
    protected abstract List<String> getRequestedPermissions();

    /**
     * @see Activity#onRequestPermissionsResult(int, String[], int[])
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMS: {
                // Check if any of the permissions were denied, if any were, return denied, otherwise
                // return OK and exit.
                // An empty grantResults array means the request was interrupted, so nothing was
                // granted and the result is RESULT_CANCELED.
                int result = grantResults.length > 0
                        ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        // One denial is enough to report RESULT_DENIED, so the remaining results
                        // are not checked.
                        result = RESULT_DENIED;
                        break;
                    }
                }
                setResult(result);
                finish();
                break;
            }
            default: {
                // If we get a command result that didn't come from our permissions request, just ignore it.
            }
        }
    }

}
