/*
 * Stand-in for the device's call log provider (authority call_log), which is neither the SDK's nor
 * the core app's. It keeps the calls in an in-memory database: calls and calls/all hold every
 * entry, calls/plugin the entries that a plugin wrote.
 */
package com.zenralia.ambient.device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.CallLog;

import com.zenralia.ambient.incall.CallLogConstants;

public class CallLogProvider extends ContentProvider {
    private static final int CALLS = 1;
    private static final int ALL = 2;
    private static final int PLUGIN = 3;
    private static final String TABLE = "calls";

    private final UriMatcher mMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private SQLiteOpenHelper mHelper;

    @Override
    public boolean onCreate() {
        mMatcher.addURI(CallLog.AUTHORITY, "calls", CALLS);
        mMatcher.addURI(CallLog.AUTHORITY, "calls/all", ALL);
        mMatcher.addURI(CallLog.AUTHORITY, "calls/plugin", PLUGIN);
        mHelper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " number TEXT, presentation INTEGER, type INTEGER, date INTEGER,"
                        + " duration INTEGER, data_usage INTEGER, new INTEGER, is_read INTEGER,"
                        + " origin TEXT, plugin_package_name TEXT, plugin_user_handle TEXT,"
                        + " name TEXT, numbertype INTEGER, numberlabel TEXT, lookup_uri TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (mMatcher.match(uri) != CALLS) {
            throw new IllegalArgumentException("Unknown URL " + uri);
        }
        long id = mHelper.getWritableDatabase().insertOrThrow(TABLE, null, values);
        return ContentUris.withAppendedId(CallLog.Calls.CONTENT_URI, id);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        return mHelper.getReadableDatabase().query(TABLE, projection, where(uri, selection),
                selectionArgs, null, null, sortOrder);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return mHelper.getWritableDatabase().delete(TABLE, where(uri, selection), selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return mHelper.getWritableDatabase().update(TABLE, values, where(uri, selection),
                selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return CallLog.Calls.CONTENT_TYPE;
    }

    private String where(Uri uri, String selection) {
        switch (mMatcher.match(uri)) {
            case CALLS:
            case ALL:
                return selection;
            case PLUGIN:
                return DatabaseUtils.concatenateWhere(selection,
                        CallLogConstants.PLUGIN_PACKAGE_NAME + " IS NOT NULL");
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }
    }
}
