/*
 * Serves three SQLite tables (events, the install id, and per-event custom fields) through content
 * URIs whose authority is the host app's package name. onCreate registers those URIs with the
 * shared matcher and fills the column maps, and query, insert and delete depend on that. Each of
 * these three methods matches the URI to pick a table. Inserts notify observers on the new row's
 * URI. Deleting an event first deletes its custom fields through this same provider.
 */
package com.zenralia.ambient.analytics.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.zenralia.ambient.analytics.internal.AnalyticsContract.AnalyticsCustomFieldContract;
import com.zenralia.ambient.analytics.internal.AnalyticsContract.AnalyticsEventContract;
import com.zenralia.ambient.analytics.internal.AnalyticsContract.AnalyticsIdContract;
import com.zenralia.ambient.analytics.internal.AnalyticsDatabaseHelper;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsProvider extends ContentProvider {
    /**
     * Match codes returned by URI_MATCHER; each one selects one of the three tables in query,
     * insert and delete.
     */
    private static final int EVENTS = 1000;
    private static final int ID = 1001;
    private static final int CUSTOM_FIELDS = 1002;

    private AnalyticsDatabaseHelper mHelper;

    /**
     * These are static but only filled in onCreate from the package name, so routing depends on
     * onCreate having run. Each projection map lists the only columns a query may name.
     */
    private static final UriMatcher URI_MATCHER;
    private static final Map<String, String> EVENTS_PROJECTION_MAP;
    private static final Map<String, String> ID_PROJECTION_MAP;
    private static final Map<String, String> CUSTOM_FIELD_PROJECTION_MAP;

    // Initialize all of the static variables
    static {
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        EVENTS_PROJECTION_MAP = new HashMap<String, String>();
        ID_PROJECTION_MAP = new HashMap<String, String>();
        CUSTOM_FIELD_PROJECTION_MAP = new HashMap<String, String>();
    }

    @Override
    public boolean onCreate() {
        Uri eventsUri = AnalyticsEventContract.eventsUri(getContext().getPackageName());
        Uri idUri = AnalyticsIdContract.idUri(getContext().getPackageName());
        Uri customFieldUri = AnalyticsCustomFieldContract.customFieldsUri(getContext().getPackageName());

        // Authority and path come from the contract, so the matcher follows its URI format. For
        // example, package com.example.app gives authority com.example.app and path
        // /analytics/events.
        URI_MATCHER.addURI(eventsUri.getAuthority(), eventsUri.getPath(), EVENTS);
        URI_MATCHER.addURI(idUri.getAuthority(), idUri.getPath(), ID);
        URI_MATCHER.addURI(customFieldUri.getAuthority(), customFieldUri.getPath(), CUSTOM_FIELDS);

        // Every column maps to itself. With a projection map set, SQLiteQueryBuilder rejects a
        // requested column that is missing from the map, and uses every mapped column when the
        // projection is null.
        EVENTS_PROJECTION_MAP.put(AnalyticsEventContract._ID, AnalyticsEventContract._ID);
        EVENTS_PROJECTION_MAP.put(AnalyticsEventContract.CATEGORY, AnalyticsEventContract.CATEGORY);
        EVENTS_PROJECTION_MAP.put(AnalyticsEventContract.ACTION, AnalyticsEventContract.ACTION);
        EVENTS_PROJECTION_MAP.put(AnalyticsEventContract.TIME, AnalyticsEventContract.TIME);

        ID_PROJECTION_MAP.put(AnalyticsIdContract._ID, AnalyticsIdContract._ID);
        ID_PROJECTION_MAP.put(AnalyticsIdContract.INSTALL_ID, AnalyticsIdContract.INSTALL_ID);

        CUSTOM_FIELD_PROJECTION_MAP.put(AnalyticsCustomFieldContract._ID,
                AnalyticsCustomFieldContract._ID);

        CUSTOM_FIELD_PROJECTION_MAP.put(AnalyticsCustomFieldContract.IDENTIFIER,
                AnalyticsCustomFieldContract.IDENTIFIER);

        CUSTOM_FIELD_PROJECTION_MAP.put(AnalyticsCustomFieldContract.LABEL,
                AnalyticsCustomFieldContract.LABEL);

        CUSTOM_FIELD_PROJECTION_MAP.put(AnalyticsCustomFieldContract.VALUE_TEXT,
                AnalyticsCustomFieldContract.VALUE_TEXT);

        CUSTOM_FIELD_PROJECTION_MAP.put(AnalyticsCustomFieldContract.VALUE_FLOAT,
                AnalyticsCustomFieldContract.VALUE_FLOAT);

        mHelper = new AnalyticsDatabaseHelper(getContext());
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int match = URI_MATCHER.match(uri);
        SQLiteDatabase db = mHelper.getReadableDatabase();

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        switch (match) {
            case EVENTS:
                qb.setProjectionMap(EVENTS_PROJECTION_MAP);
                qb.setTables("event_table");
                break;
            case ID:
                qb.setProjectionMap(ID_PROJECTION_MAP);
                qb.setTables("id_table");
                break;
            case CUSTOM_FIELDS:
                qb.setProjectionMap(CUSTOM_FIELD_PROJECTION_MAP);
                qb.setTables("event_custom_table");
                break;
        }

        // The caller's selection, arguments and sort order go straight to SQLite, and no grouping,
        // having clause or limit is applied.
        return qb.query(db, projection, selection, selectionArgs, null, null, sortOrder, null);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = URI_MATCHER.match(uri);
        SQLiteDatabase db = mHelper.getWritableDatabase();
        Uri result;

        switch (match) {
            case EVENTS:
                // SQLiteDatabase.insert returns the new row id, or -1 if the insert fails. That
                // number becomes the last path segment of the returned URI, for example
                // .../analytics/events/42.
                long eventRowId = db.insert("event_table", null, values);
                result = AnalyticsEventContract.eventsUri(getContext().getPackageName())
                        .buildUpon().appendPath(String.valueOf(eventRowId)).build();

                // Observers are notified for the single new row URI, not the table URI.
                getContext().getContentResolver().notifyChange(result, null);
                break;
            case ID:
                long idRowId = db.insert("id_table", null, values);
                result = AnalyticsIdContract.idUri(getContext().getPackageName()).buildUpon()
                        .appendPath(String.valueOf(idRowId)).build();

                getContext().getContentResolver().notifyChange(result, null);
                break;
            case CUSTOM_FIELDS:
                long customFieldRowId = db.insert("event_custom_table",
                        null, values);

                result = AnalyticsCustomFieldContract.customFieldsUri(getContext().getPackageName())
                        .buildUpon().appendPath(String.valueOf(customFieldRowId)).build();

                getContext().getContentResolver().notifyChange(result, null);
                break;
            default:
                throw new UnsupportedOperationException("Unable to insert " + uri.toString());
        }

        return result;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = URI_MATCHER.match(uri);
        SQLiteDatabase db = mHelper.getWritableDatabase();

        // Each case builds its own where clause with one placeholder and binds selectionArgs to
        // it. The caller's selection string is not used, and selectionArgs must hold exactly one
        // id.
        switch (match) {
            case EVENTS:
                // Clean up associated custom fields
                Uri customFieldsUri = AnalyticsCustomFieldContract.customFieldsUri(getContext().getPackageName());
                // This runs before the event row is deleted and goes back through this provider's
                // CUSTOM_FIELDS case. Custom field rows store the event's _ID in IDENTIFIER, so
                // the same argument removes that event's fields.
                getContext().getContentResolver().delete(customFieldsUri,
                        AnalyticsCustomFieldContract.IDENTIFIER + "=?", selectionArgs);

                return db.delete("event_table", AnalyticsEventContract._ID + "=?", selectionArgs);
            case ID:
                return db.delete("id_table", AnalyticsIdContract._ID + "=?", selectionArgs);
            case CUSTOM_FIELDS:
                // The id is compared with IDENTIFIER, so every custom field of one event is
                // deleted at once.
                return db.delete("event_custom_table", AnalyticsCustomFieldContract.IDENTIFIER + "=?", selectionArgs);
            default:
                throw new UnsupportedOperationException("Cannot update uri for " + uri.toString());
        }
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        // Every update fails, so rows change only through insert and delete.
        throw new UnsupportedOperationException("Cannot update uri for " + uri.toString());
    }
}
