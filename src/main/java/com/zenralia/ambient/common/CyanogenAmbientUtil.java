package com.zenralia.ambient.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.util.Log;

import com.zenralia.ambient.R;

/**
 * Internal utility class to query Cyanogen Ambient
 */
public final class CyanogenAmbientUtil {
    private static final String TAG = "CyanogenAmbientUtil";
    public static final String CYANOGEN_ACCOUNT_TYPE = "com.zenralia";

    /**
     * Success code for Ambient Connectivity.
     */
    public static final int SUCCESS = 0;

    /**
     * Cyanogen Ambient is missing from the device. Does not verify certs of the package,
     * and should not be taken as confirmation that Cyanogen Ambient is available for use.
     */
    public static final int MISSING = 1;

    /**
     * Cyanogen Ambient update is required. The calling application has Cyanogen Ambient API
     * features that are not yet installed on the device. User intervention is required to
     * get the needed Cyanogen Ambient update.
     */
    public static final int VERSION_UPDATE_REQUIRED = 2;

    /**
     * Returns SUCCESS, MISSING or VERSION_UPDATE_REQUIRED. Throws IllegalStateException when the
     * calling app's manifest has no com.zenralia.ambient.version meta-data.
     */
    public static int isCyanogenAmbientAvailable(Context context) {
        Context appContext = context.getApplicationContext();
        PackageManager packageManager = appContext.getPackageManager();
        // Stays -1 only when the package lookup fails, and in that case MISSING has already been
        // returned.
        int coreApiLevel = -1;
        // Only checks that the SDK resources are bundled with the app
        try {
            Resources resources = appContext.getResources();
            // A failed lookup is only logged; the availability check still continues.
            resources.getString(R.string.common_cyanogen_ambient_unknown_issue);
        } catch (Throwable t) {
            Log.e(TAG, "The Cyanogen Ambient SDK resources were not found. " +
                    "Check your project configuration to ensure that the resources are included.");
        }
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo("com.zenralia.ambient.core", 0);
            coreApiLevel = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException nameNotFoundException) {
            Log.w(TAG, "Cyanogen Ambient is missing.");
            return MISSING;
        } catch (NullPointerException nullPointerException) {
            Log.w(TAG, "Cyanogen Ambient is missing.");
            return MISSING;
        }
        try {
            ApplicationInfo appInfo = packageManager.getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo.metaData != null && appInfo.metaData.containsKey("com.zenralia.ambient.version")) {
                // For example, if the app declares 5 and the core versionCode is 4, the result is
                // VERSION_UPDATE_REQUIRED; a versionCode of 5 or higher gives SUCCESS.
                int metaApiLevel = appInfo.metaData.getInt("com.zenralia.ambient.version", -1);
                if (metaApiLevel > coreApiLevel) {
                    Log.w(TAG, "Cyanogen Ambient update required.");
                    return VERSION_UPDATE_REQUIRED;
                } else {
                    return SUCCESS;
                }
            } else {
                throw new IllegalStateException("The meta-data tag in your app's AndroidManifest.xml does not have the right value for com.zenralia.ambient.version" + " Expected " + coreApiLevel);
            }
        } catch (PackageManager.NameNotFoundException nameNotFoundException) {
            // The calling app's own package is always installed, so its lookup cannot miss.
            throw new IllegalStateException("this should never happen");
        }
    }

    private CyanogenAmbientUtil() {}

}
