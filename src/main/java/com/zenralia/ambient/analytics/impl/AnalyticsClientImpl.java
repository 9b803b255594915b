package com.zenralia.ambient.analytics.impl;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;

import com.zenralia.ambient.analytics.AnalyticsApi;
import com.zenralia.ambient.analytics.Event;
import com.zenralia.ambient.analytics.IAnalyticsService;
import com.zenralia.ambient.common.api.AmbientApiClient;
import com.zenralia.ambient.common.api.PendingResult;
import com.zenralia.ambient.common.api.Result;
import com.zenralia.ambient.common.api.impl.StatusResult;
import com.zenralia.ambient.common.api.impl.ServiceApi;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.Set;
import java.util.UUID;

/**
 * Internal implementation of the {@link AnalyticsApi}.
 *
 * @see AnalyticsApi
 */
public final class AnalyticsClientImpl extends ServiceApi<IAnalyticsService, AnalyticsApi.Options>
        implements AnalyticsApi {

    private static final String LOG_TAG = "AmbientSDK.Analytics";

    /**
     * Cached install id. It stays null until a load or generation succeeds, so a failed attempt is
     * retried on the next call.
     */
    private String installId;

    @Override
    public final PendingResult<Result> sendEvent(final AmbientApiClient apiClient, final Event event) {
        return execute(new EventSendTask(this, apiClient, new StatusResult(), apiClient, event));
    }

    /**
     * Synchronized so two callers can't both miss the cache and each write a different random id
     * to the file. Returns null if loading or generating fails.
     */
    @Override
    public final synchronized String getInstallId(final Context context) {
        // Try to load the install id if we don't have it already
        if (installId == null) {
            // The file holds exactly 16 bytes: the UUID's most significant long, then its least
            // significant long, each big-endian as DataOutputStream writes them.
            final File installIdFile = context.getFileStreamPath("ambient_analytics_installid");

            try {
                try {
                    // If we have a file, read in the install id
                    final DataInputStream in = new DataInputStream(new FileInputStream(installIdFile));
                    try {
                        // The read order must match the write order below. A file shorter than 16
                        // bytes raises EOFException, which is handled as an IOException.
                        final long mostSig = in.readLong();
                        final long leastSig = in.readLong();
                        installId = new UUID(mostSig, leastSig).toString();
                    } finally {
                        in.close();
                    }
                } catch (final FileNotFoundException e) {

                    // System apps never write the file. Their id is recomputed from the package
                    // name and Android ID each time the cache is empty.
                    if (isSystemApp(context)) {
                        // If there's no file and we're a system app, derive the id from the package and Android ID
                        installId = InstallIdGenerator.buildInstallId(context);
                    } else {
                        // If there's no file and we're not a system app, generate a uuid and save it
                        final UUID uuid = UUID.randomUUID();
                        // The file did not exist when we got here. Overwrite mode means a leftover
                        // partial file can't keep stale bytes at the front.
                        final DataOutputStream out = new DataOutputStream(
                                new FileOutputStream(installIdFile, false));
                        try {
                            out.writeLong(uuid.getMostSignificantBits());
                            out.writeLong(uuid.getLeastSignificantBits());
                            // Assigned only after both longs are written, so a failed write leaves
                            // installId null.
                            installId = uuid.toString();
                        } finally {
                            out.close();
                        }
                    }
                }
            } catch (final IOException e) {
                // Any read or write failure deletes the file, so the next call takes the no-file
                // branch instead of rereading a bad file.
                Log.e(LOG_TAG, "Failed to load or generate install id", e);
                if (!installIdFile.delete()) {
                    Log.e(LOG_TAG, "Also failed to clean up install id file");
                }
            }
        }

        return installId;
    }

    @Override
    protected final IAnalyticsService getInterface(final IBinder iBinder) {
        return IAnalyticsService.Stub.asInterface(iBinder);
    }

    @Override
    protected final Intent getServiceIntent() {
        return new Intent()
                .setClassName("com.zenralia.ambient.core",
                        "com.zenralia.ambient.core.analytics.AnalyticsServiceV2");
    }

    @Override
    public final Set<String> getDescriptor() {
        return Collections.singleton("AnalyticsApi");
    }

    /**
     * Helper for determining if this app came pre-installed.
     *
     * @param context Context for determining package details
     * @return Are we on the system?
     */
    private static boolean isSystemApp(final Context context) {
        ApplicationInfo appInfo;
        try {
            appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
        } catch (final PackageManager.NameNotFoundException e) {
            appInfo = null;
        }

        // A package that can't be looked up is treated as not being a system app.
        return appInfo != null && (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    private static final class InstallIdGenerator {

        /** The MessageDigest used to create the install id. */
        private static final MessageDigest md5Digest;

        static {
            try {
                // A failure here happens during class initialization, so the first buildInstallId
                // call fails with ExceptionInInitializerError.
                md5Digest = MessageDigest.getInstance("MD5");
            } catch (final NoSuchAlgorithmException e) {
                throw new RuntimeException("Missing MD5");
            }
        }

        /**
         * Generate an install id based on the Android ID and package name. Because we're using
         * the MD5 hash, the Android ID is not visible in the generated install id.
         *
         * @param context The {@link Context} to use when generating the Install id.
         * @return A base64 unique install id for the provided application.
         */
        public static String buildInstallId(final Context context) {
            final String androidId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            final byte[] seed = (context.getPackageName() + androidId).getBytes();
            // A 16-byte MD5 digest encodes to 22 base64 characters without padding (128 bits / 6 =
            // 21.3, rounded up). URL_SAFE uses '-' and '_' in place of '+' and '/'.
            return Base64.encodeToString(md5Digest.digest(seed),
                    Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        }
    }
}
