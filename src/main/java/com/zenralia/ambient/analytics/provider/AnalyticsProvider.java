/*
 * Exposes the analytics tables through a content provider, mapping three package-specific URIs
 * from AnalyticsContract onto the event, id and custom field tables. onCreate must run first: it
 * registers the URIs in the shared matcher, fills the projection maps and creates the database
 * helper that query, insert and delete use. Queries go through SQLiteQueryBuilder limited to each
 * table's columns. Inserts return a URI ending in the new row id, and deleting an event also
 * deletes its custom fields. Updates are refused.
 */
package com.zenralia.ambient.analytics.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;

import com.zenralia.ambient.analytics.impl.AnalyticsDatabaseHelper;
import com.zenralia.ambient.internal.AnalyticsContract;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsProvider extends ContentProvider {

    private AnalyticsDatabaseHelper dbHelper;
    private static final int eventsCode = 1000;
    private static final int idCode = 1001;
    private static final int customFieldsCode = 1002;
    /**
     * These are static, so the matcher and projection maps are shared by every instance. onCreate
     * re-adds the same entries each time it runs, and HashMap.put overwrites repeated keys.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private static final Map<String, String> eventProjectionMap = new HashMap<String, String>();
    private static final Map<String, String> idProjectionMap = new HashMap<String, String>();
    private static final Map<String, String> customFieldProjectionMap = new HashMap<String, String>();

    @Override public boolean onCreate() {
        // Authority and path are taken from contract URIs built from this app's package name, so
        // which URIs match depends on the package the provider runs in.
        uriMatcher.addURI(AnalyticsContract.AnalyticsEventContract.eventsUri(getContext().getPackageName()).getAuthority(),
                AnalyticsContract.AnalyticsEventContract.eventsUri(getContext().getPackageName()).getPath(), eventsCode);
        uriMatcher.addURI(AnalyticsContract.AnalyticsIdContract.idUri(getContext().getPackageName()).getAuthority(),
                AnalyticsContract.AnalyticsIdContract.idUri(getContext().getPackageName()).getPath(), idCode);
        uriMatcher.addURI(AnalyticsContract.AnalyticsCustomFieldContract.customFieldsUri(getContext().getPackageName()).getAuthority(),
                AnalyticsContract.AnalyticsCustomFieldContract.customFieldsUri(getContext().getPackageName()).getPath(), customFieldsCode);
        // Each map lists every column of its table under its own name, and SQLiteQueryBuilder uses
        // the map to translate the requested projection.
        eventProjectionMap.put(BaseColumns._ID, BaseColumns._ID);
        eventProjectionMap.put("event_category", "event_category");
        eventProjectionMap.put("event_action", "event_action");
        eventProjectionMap.put("event_time", "event_time");
        idProjectionMap.put(BaseColumns._ID, BaseColumns._ID);
        idProjectionMap.put("client_id", "client_id");
        customFieldProjectionMap.put(BaseColumns._ID, BaseColumns._ID);
        customFieldProjectionMap.put("event_identifier", "event_identifier");
        customFieldProjectionMap.put("event_label", "event_label");
        customFieldProjectionMap.put("event_value_text", "event_value_text");
        customFieldProjectionMap.put("event_value_float", "event_value_float");
        // Constructing the helper does not open the database; the tables are built on the first
        // getReadableDatabase or getWritableDatabase call.
        dbHelper = new AnalyticsDatabaseHelper(getContext());
        return false;
    }

    @Override public Cursor query(Uri uri, String[] projection, String selection,
                                  String[] selectionArgs, String sortOrder) {
        final int code = uriMatcher.match(uri);
        final SQLiteDatabase db = dbHelper.getReadableDatabase();
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        switch(code) {
            case eventsCode:
                queryBuilder.setProjectionMap(eventProjectionMap);
                queryBuilder.setTables(AnalyticsDatabaseHelper.eventTableName);
                break;
            case idCode:
                queryBuilder.setProjectionMap(idProjectionMap);
                queryBuilder.setTables(AnalyticsDatabaseHelper.idTableName);
                break;
            case customFieldsCode:
                queryBuilder.setProjectionMap(customFieldProjectionMap);
                queryBuilder.setTables(AnalyticsDatabaseHelper.eventCustomTableName);
                break;
        }
        // Selection, arguments and sort order pass through unchanged, with no GROUP BY, HAVING or
        // LIMIT.
        return queryBuilder.query(db, projection, selection, selectionArgs,
                    null, null, sortOrder, null);
    }

    @Override public String getType(Uri uri) {
        return null;
    }

    @Override public Uri insert(Uri uri, ContentValues values) {
        final int code = uriMatcher.match(uri);
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        Uri resultUri;
        switch(code) {
            case eventsCode:
                // The returned URI appends the new row id to the table's contract URI, so row 42
                // gives eventsUri/42. If the insert fails, db.insert returns -1, and that value is
                // appended instead. Observers of the row URI are then notified.
                long rowId = db.insert(AnalyticsDatabaseHelper.eventTableName, null, values);
                resultUri = AnalyticsContract.AnalyticsEventContract.eventsUri(getContext().getPackageName()).buildUpon().appendPath(String.valueOf(rowId)).build();
                getContext().getContentResolver().notifyChange(resultUri, null);
                return resultUri;

            case idCode:
                rowId = db.insert(AnalyticsDatabaseHelper.idTableName, null, values);
                resultUri = AnalyticsContract.AnalyticsIdContract.idUri(getContext().getPackageName()).buildUpon().appendPath(String.valueOf(rowId)).build();
                getContext().getContentResolver().notifyChange(resultUri, null);
                return resultUri;

            case customFieldsCode:
                rowId = db.insert(AnalyticsDatabaseHelper.eventCustomTableName, null, values);
                resultUri = AnalyticsContract.AnalyticsCustomFieldContract.customFieldsUri(getContext().getPackageName()).buildUpon().appendPath(String.valueOf(rowId)).build();
                getContext().getContentResolver().notifyChange(resultUri, null);
                return resultUri;

        }

        // This is reached only when the URI matched none of the three codes.
        throw new UnsupportedOperationException("Unable to insert " + uri.toString());
    }

    @Override public int delete(Uri uri, String selection, String[] selectionArgs) {
        final int code = uriMatcher.match(uri);
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        switch(code){
            case eventsCode:
                // Removes the custom field rows whose event_identifier matches, through the
                // content resolver with the custom fields URI, before deleting the event row
                // itself. The same selectionArgs fill both placeholders, so they must hold the
                // event's _id. The caller's selection string is not used.
                Uri deleteUri = AnalyticsContract.AnalyticsCustomFieldContract.customFieldsUri(getContext().getPackageName());
                getContext().getContentResolver().delete(deleteUri, "event_identifier" + "=?", selectionArgs);
                return db.delete(AnalyticsDatabaseHelper.eventTableName, BaseColumns._ID + "=?", selectionArgs);

            case idCode:
                // Removes the row whose _id equals the selection argument; the selection string
                // passed in is not used.
                return db.delete(AnalyticsDatabaseHelper.idTableName, BaseColumns._ID + "=?", selectionArgs);

            case customFieldsCode:
                // This delete is keyed on event_identifier, not _id, so one call removes every
                // custom field of one event.
                return db.delete(AnalyticsDatabaseHelper.eventCustomTableName, "event_identifier" + "=?", selectionArgs);
        }
        throw new UnsupportedOperationException("Cannot update uri for " + uri.toString());
    }

    @Override public int update(Uri uri, ContentValues values, String selection,
                                String[] selectionArgs) {
        // No URI supports updates, so every call throws.
        throw new UnsupportedOperationException("Cannot update uri for " + uri.toString());
    }

}
