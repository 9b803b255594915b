package com.zenralia.ambient.incall.util;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.CallLog;
import android.provider.ContactsContract;

import com.zenralia.ambient.common.api.AmbientApiClient;
import com.zenralia.ambient.incall.CallLogConstants;
import com.zenralia.ambient.incall.CallableConstants;
import com.zenralia.ambient.incall.InCallServices;

import java.lang.ref.WeakReference;

/**
 * Utility classes for some InCall helper methods
 */
public class InCallHelper {

    private static final String TAG = InCallHelper.class.getSimpleName();

    // Value representing no color
    public static int NO_COLOR = -1;

    /**
     * Presentation value used for call log entries
     */
    private final static int PRESENTATION_ALLOWED = 1;

    /**
     * Call log column and query parameter names
     */
    private final static String PRESENTATION_COLUMN = "presentation";
    private final static String DATA_USAGE_COLUMN = "data_usage";
    private final static String REMOVE_DUPLICATE_ENTRIES_PARAM = "remove_duplicate_entries";
    private final static String LOOKUP_URI_COLUMN = "lookup_uri";
    private final static String ORIGIN_COLUMN = "origin";

    /**
     * Interface to define callbacks used for changing capability status
     */
    public interface IInCallEnabledStateCallback {
        /**
         * status is the value that was requested when the task ran, not a value read back from the
         * service.
         */
        void onChanged(Integer status, ComponentName componentName);
    }

    /**
     * A quick utility to change the plugin status of an InCallProvider.
     * NOTE:  This does the change in the background
     */
    public static class ChangeInCallProviderStateAsyncTask extends AsyncTask<Integer, Void,
            Integer> {
        private Context appContext;
        private WeakReference<IInCallEnabledStateCallback> callbackRef;
        private ComponentName componentName;

        /**
         * Constructs an asynctask to change the plugin status of an InCallProvider
         * @param context - The context of the invoking object
         * @param callback - The callback to be invoked when the status changes
         * @param componentName - ComponentName of the plugin whose status is changed
         */
        public ChangeInCallProviderStateAsyncTask(Context context,
                                                  IInCallEnabledStateCallback callback, ComponentName componentName) {
            // Only the application context is kept, so a pending task does not hold on to the
            // caller's component.
            this.appContext = context.getApplicationContext();
            // A weak reference lets the callback be collected while the task runs. If it has been
            // collected, no notification is sent.
            this.callbackRef = new WeakReference<>(callback);
            this.componentName = componentName;
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            // Only the first argument is used. execute must be given at least one status, or this
            // index fails.
            Integer status = params[0];

            AmbientApiClient client = new AmbientApiClient.Builder(appContext).addApi(InCallServices
                    .API).build();
            // connect and await both block, which is acceptable only because this runs on the
            // background thread.
            client.connect();
            InCallServices.getInstance().setPluginStatus(client,
                    componentName, status).await();
            // The client is disconnected only after await returns, so the status request has
            // finished first.
            client.disconnect();
            // This returns the requested status. The result of setPluginStatus is not examined.
            return status;
        }

        @Override
        protected void onPostExecute(Integer status) {
            super.onPostExecute(status);
            if (callbackRef != null) {
                IInCallEnabledStateCallback callback = callbackRef.get();
                if (callback != null) {
                    callback.onChanged(status, componentName);
                }
            }
        }
    }

    /**
     * Utility class to make it easy to interface with the call log database
     * for adding and removing entries.
     */
    public static class CallLogHelper {

        /**
         * Utility method to add a call to the call log database.
         * @param context - Context of the invoking object
         * @param number - The formatted version of the number
         * @param type - The call type from android.provider.CallLog.Calls class
         * @param date - The date of the call logging
         * @param duration - The call duration
         * @param dataUsage - The amount of data used by this call
         * @param packageName - Package name of the plugin origin
         * @param userHandle - User handle of the plugin
         * @param additionalMimetypes - Additional mimetypes that the plugin is
         *                                        using for callable columns
         * @param origin - The origin for the plugin
         * @return A URI instance to the call-log entry inserted
         */
        public static Uri addCall(Context context, String number, int type, long date, long
                duration, Long dataUsage, String packageName, String userHandle, String
                additionalMimetypes, String origin) {
            final ContentResolver resolver = context.getContentResolver();

            // The 6 is only an initial capacity. More than six values are put, and ContentValues
            // grows to hold them.
            ContentValues values = new ContentValues(6);
            values.put(CallLog.Calls.NUMBER, number);
            // Every entry is stored with the allowed presentation value, whatever the call type.
            values.put(PRESENTATION_COLUMN, PRESENTATION_ALLOWED);
            values.put(CallLog.Calls.TYPE, type);
            values.put(CallLog.Calls.DATE, date);
            values.put(CallLog.Calls.DURATION, duration);

            // A null dataUsage leaves the column unset, so the provider's default applies.
            if (dataUsage != null) {
                values.put(DATA_USAGE_COLUMN, dataUsage);
            }

            values.put(CallLog.Calls.NEW, Integer.valueOf(1));

            // Only missed calls are explicitly stored as unread. Other types leave IS_READ unset.
            if (type == CallLog.Calls.MISSED_TYPE) {
                values.put(CallLog.Calls.IS_READ, Integer.valueOf(0));
            }

            values.put(ORIGIN_COLUMN, origin);
            values.put(CallLogConstants.PLUGIN_PACKAGE_NAME, packageName);
            values.put(CallLogConstants.PLUGIN_USER_HANDLE, userHandle);

            Uri uri = CallableConstants.CONTENT_URI;
            // The callable lookup asks the provider to drop duplicate rows and to include the
            // plugin's extra mimetypes.
            uri = uri.buildUpon()
                    .appendQueryParameter(REMOVE_DUPLICATE_ENTRIES_PARAM, "true")
                    .appendQueryParameter(CallableConstants.ADDITIONAL_CALLABLE_MIMETYPES_PARAM_KEY,
                            additionalMimetypes).build();

            String[] projection = new String[]{
                    "_id",
                    "lookup",
                    "display_name",
                    "data2",
                    "data3",
            };
            // Matches rows whose data1 is exactly equal to number. No number normalization is done
            // here.
            String selection = "data1" +
                    "=?";
            String[] selectionArgs = new String[]{ number };
            Cursor cursor = resolver.query(uri, projection, selection, selectionArgs, null);

            if (cursor != null) {
                try {
                    // When several contacts match, only the first row supplies the cached name,
                    // type, label and lookup uri.
                    if (cursor.getCount() > 0) {
                        if (cursor.moveToFirst()) {
                            long id = cursor.getLong(cursor.getColumnIndex("_id"));
                            String key = cursor.getString(cursor
                                    .getColumnIndex("lookup"));
                            Uri lookupUri = ContentUris.withAppendedId(
                                    Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI,
                                            key),
                                    id);
                            // number is reused for the display name. The NUMBER value was already
                            // put into values, so only CACHED_NAME gets the name.
                            number = cursor.getString(cursor
                                    .getColumnIndex("display_name"));
                            int numberType = cursor.getInt(cursor.getColumnIndex("data2"));
                            String label = cursor.getString(cursor
                                    .getColumnIndex("data3"));
                            values.put(CallLog.Calls.CACHED_NAME, number);
                            values.put(CallLog.Calls.CACHED_NUMBER_TYPE, numberType);
                            values.put(CallLog.Calls.CACHED_NUMBER_LABEL, label);
                            values.put(LOOKUP_URI_COLUMN, lookupUri.toString());

                            Uri feedbackUri = ContactsContract.DataUsageFeedback.FEEDBACK_URI
                                    .buildUpon()
                                    .appendPath(String.valueOf(id))
                                    .appendQueryParameter("type", "call")
                                    .build();
                            // An empty update on the feedback uri records a call usage for this
                            // data row id.
                            resolver.update(feedbackUri, new ContentValues(), null, null);
                        }
                    }
                } finally {
                    // The cursor is closed even if reading a column throws.
                    cursor.close();
                }
            }


            // The insert happens whether or not a contact matched. Without a match, the cached
            // name, type, label and lookup uri are simply absent.
            return resolver.insert(CallLog.Calls.CONTENT_URI, values);
        }

        /**
         * Utility method to remove all instances of a single plug-in from the call log.
         * @param context - Context of the plugin instance
         * @param componentName - ComponentName instance for the plugin
         */
        public static void removeAllEntriesFromCallLog(Context context,
                                                       ComponentName componentName) {


            // A plugin may only remove its own entries. A package mismatch throws before anything
            // is deleted.
            if (!context.getPackageName().equals(componentName.getPackageName())) {
                throw new IllegalArgumentException("Context package must match ComponentName of plugin");
            }
            ContentResolver cr = context.getContentResolver();
            StringBuilder whereClause = new StringBuilder();

            // Entries may store either flattened form, so both are matched, for example
            // "com.example/.Foo" and "com.example/com.example.Foo". sqlEscapeString quotes each
            // value so that quotes inside names cannot break the clause.
            whereClause.append(CallLogConstants.PLUGIN_PACKAGE_NAME).append("=")
                    .append(DatabaseUtils.sqlEscapeString(componentName.flattenToShortString()));
            whereClause.append(" OR ").append(CallLogConstants.PLUGIN_PACKAGE_NAME).append("=")
                    .append(DatabaseUtils.sqlEscapeString(componentName.flattenToString()));

            // Deletes through the all-entries uri, which has no selection arguments, because the
            // values are already inlined and escaped.
            cr.delete(CallLogConstants.CONTENT_ALL_URI, whereClause.toString(), null);
        }
    }
}
