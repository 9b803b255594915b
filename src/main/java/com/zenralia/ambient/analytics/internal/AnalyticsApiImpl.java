package com.zenralia.ambient.analytics.internal;

import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.zenralia.ambient.analytics.AnalyticsApi;
import com.zenralia.ambient.analytics.Event;
import com.zenralia.ambient.analytics.internal.AnalyticsContract.AnalyticsCustomFieldContract;
import com.zenralia.ambient.analytics.internal.AnalyticsContract.AnalyticsEventContract;
import com.zenralia.ambient.analytics.internal.AnalyticsContract.AnalyticsIdContract;
import com.zenralia.ambient.common.api.AmbientApiClient;
import com.zenralia.ambient.common.api.Api;

import java.util.LinkedList;
import java.util.Queue;
import java.util.UUID;

/**
 * Concrete AnalyticsAPI Implementation
 */
public class AnalyticsApiImpl extends Api<AnalyticsApi.Options>
        implements AnalyticsApi {
    public final static String TAG = "Analytics";

    /**
     * Holds events sent before the first connect. They are replayed once, when the content
     * resolver is first set.
     */
    private final Queue<Event> mQueuedEvents = new LinkedList<Event>();
    private ContentResolver mContentResolver;
    private boolean mDebugEvents = false;
    private Uri eventsUri;
    private Uri idUri;
    private Uri customFieldsUri;

    @Override
    public void connect(AmbientApiClient apiClient, Options options) {
        // Setup runs only on the first connect. Later connects only refresh the debug flag and
        // report the connection. The debug flag is applied first, so queued events replayed below
        // follow it.
        if (options != null) {
            mDebugEvents = options.isDebug();
        }
        if(mContentResolver == null){
            // Throws IllegalStateException when the manifest lacks the key, before the resolver is
            // set, so the next connect checks again and no queued event is sent.
            verifyHasApiKey(apiClient);
            mContentResolver = apiClient.getAppContext().getContentResolver();

            String packageName =  apiClient.getAppContext().getPackageName();
            eventsUri = AnalyticsEventContract.eventsUri(packageName);
            idUri = AnalyticsIdContract.idUri(packageName);
            customFieldsUri = AnalyticsCustomFieldContract.customFieldsUri(packageName);

            generateUniqueId();

            // The queue is not cleared here.
            for(Event e : mQueuedEvents) {
                sendEvent(apiClient, e);
            }
        }

        apiClient.onApiConnected(this);
    }

    @Override
    public void disconnect(AmbientApiClient apiClient) {

    }

    @Override
    public void sendEvent(AmbientApiClient apiClient, Event event) {
        // Before connect there is no resolver, so the event waits in the queue until connect
        // replays it.
        if (mContentResolver == null) {
            mQueuedEvents.add(event);
            return;
        }

        // In debug mode the event is only logged. Nothing is written to the provider or sent to
        // the service.
        if (mDebugEvents) {
            Log.i(TAG, "Event: " + event.toString());
            return;
        }

        // Insert the event, get the index in the database
        Uri eventUri = mContentResolver.insert(eventsUri, toEventValues(event));
        // The provider returns the events URI with the new row id as its last segment, for example
        // ".../analytics/events/42" gives 42. Custom fields are linked to the event through this
        // id.
        int insertId = Integer.parseInt(eventUri.getLastPathSegment());

        // Insert the custom fields into the database
        insertCustomFieldValues(event, insertId);

        // The intent names the core service by explicit package and class.
        Intent registerIntent = new Intent()
                .setClassName("com.zenralia.ambient.core", "com.zenralia.ambient.core.analytics.AnalyticsService")
                .setAction(AnalyticsContract.ACTION_REGISTER);

        String packageName = apiClient.getAppContext().getPackageName();

        // The read grant covers the data URI and every URI in the ClipData. This lets the events,
        // id and custom-field URIs all travel with one grant.
        Intent fetchIntent = new Intent()
                .setClassName("com.zenralia.ambient.core", "com.zenralia.ambient.core.analytics.AnalyticsService")
                .setAction(AnalyticsContract.ACTION_COLLECT)
                .setData(eventsUri)
                .setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        ClipData cd = ClipData.newRawUri("idUri", idUri);
        cd.addItem(new ClipData.Item(customFieldsUri));
        fetchIntent.setClipData(cd);

        Bundle extras = new Bundle();
        extras.putString(AnalyticsContract.EXTRA_PACKAGE, packageName);
        extras.putBinder("AmbientApiToken.EXTRA_APITOKEN", apiClient.getToken());
        // Request code 0 with FLAG_UPDATE_CURRENT makes every call reuse one PendingIntent.
        extras.putParcelable(AnalyticsContract.EXTRA_FETCH,
                PendingIntent.getService(apiClient.getAppContext(), 0, fetchIntent,
                PendingIntent.FLAG_UPDATE_CURRENT));

        registerIntent.putExtras(extras);
        apiClient.getAppContext().startService(registerIntent);
    }

    // Converts an event to a ContentValues object that
    // can be inserted into the internal content database
    private ContentValues toEventValues(Event event) {
        // Custom fields are not part of this row. They are stored separately, keyed by the event's
        // row id.
        ContentValues result = new ContentValues();
        result.put(AnalyticsEventContract.CATEGORY, event.getCategory());
        result.put(AnalyticsEventContract.ACTION, event.getAction());
        result.put(AnalyticsEventContract.TIME, event.getTimeStamp());
        return result;
    }

    // Inserts each custom field specified with an event into the
    // database
    private void insertCustomFieldValues(Event event, int id) {
        ContentValues customFields = event.getCustomFields();

        for (String key : customFields.keySet()) {
            ContentValues fieldValues = new ContentValues();
            fieldValues.put(AnalyticsCustomFieldContract.IDENTIFIER, id);
            fieldValues.put(AnalyticsCustomFieldContract.LABEL, key);

            // Null values are skipped, so such a label gets no row.
            Object value = customFields.get(key);
            if (value == null) {
                continue;
            }

            // Long, Float and Double values are all stored as double, which holds a long exactly
            // up to 2^53. Anything else, such as a Boolean, is stored as its text form.
            try {
                fieldValues.put(AnalyticsCustomFieldContract.VALUE_FLOAT, ((Number) value).doubleValue());
            } catch (ClassCastException e) {
                fieldValues.put(AnalyticsCustomFieldContract.VALUE_TEXT, value.toString());
            }

            mContentResolver.insert(customFieldsUri, fieldValues);
        }
    }

    // Creates a unique id to distinguish this device from
    // all other devices, unless one is already stored.
    // Returns true if an id already existed.
    boolean generateUniqueId() {
        // Reads column index 1 of the first row. A null cursor, an empty result or a null value
        // there all count as no id.
        Cursor cursor = mContentResolver.query(idUri, null, null, null, null);
        try {
            String installId = (cursor != null && cursor.moveToNext()) ? cursor.getString(1) : null;
            if (installId != null) {
                return true;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // A random 36-character UUID string, hyphens included.
        String uuid = UUID.randomUUID().toString();
        ContentValues idValues = new ContentValues();
        idValues.put(AnalyticsIdContract.INSTALL_ID, uuid);

        mContentResolver.insert(idUri, idValues);
        return false;
    }

    // Checks that the meta-data in the AndroidManifest.xml contains
    // the api key. If it does not, an {@code IllegalStateException} is thrown.
    private void verifyHasApiKey(AmbientApiClient apiClient) {
        String packageName = apiClient.getAppContext().getPackageName();
        PackageManager packageManager = apiClient.getAppContext().getPackageManager();

        try {
            ApplicationInfo app = packageManager.getApplicationInfo(
                packageName, PackageManager.GET_META_DATA);
            if (app.metaData == null || !app.metaData.containsKey("com.zenralia.ambient.analytics.key")) {
                throw new IllegalStateException("The meta-data tag in your app's AndroidManifest.xml does not have a valid api key: com.zenralia.ambient.analytics.key");
            }
        } catch (PackageManager.NameNotFoundException exception) {
            // Reached only if this app's own package cannot be found.
            throw new IllegalStateException("this should never happen");
        }
    }
}
