/*
 * Stand-in for the core app (com.zenralia.ambient.core): its camera plugin provider under
 * PluginContract.AUTHORITY. It keeps plugins and effects in SQLite; an effect inserted without a
 * plugin id is filed under the calling package, which registers that package as a plugin.
 * Deleting a plugin deletes its effects.
 */
package com.zenralia.ambient.core.camera;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Binder;

import com.zenralia.ambient.camera.PluginContract;
import com.zenralia.ambient.camera.PluginContract.Effects;
import com.zenralia.ambient.camera.PluginContract.Plugins;

import java.util.ArrayList;

public class PluginProvider extends ContentProvider {
    private static final int PLUGINS = 1, PLUGIN_ID = 2, EFFECTS = 3, EFFECT_ID = 4;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    /** Effects with their plugin's package and version (Effects.PROJECTION_DEFAULT). */
    private static final String EFFECTS_VIEW = "effects_view";

    static {
        MATCHER.addURI(PluginContract.AUTHORITY, Plugins.TABLE_NAME, PLUGINS);
        MATCHER.addURI(PluginContract.AUTHORITY, Plugins.TABLE_NAME + "/#", PLUGIN_ID);
        MATCHER.addURI(PluginContract.AUTHORITY, Effects.TABLE_NAME, EFFECTS);
        MATCHER.addURI(PluginContract.AUTHORITY, Effects.TABLE_NAME + "/#", EFFECT_ID);
    }

    private SQLiteOpenHelper mHelper;

    @Override
    public boolean onCreate() {
        mHelper = new SQLiteOpenHelper(getContext(), "camera_plugins.db", null, 1) {
            @Override
            public void onConfigure(SQLiteDatabase db) {
                db.setForeignKeyConstraintsEnabled(true);
            }

            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE plugins (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " package TEXT NOT NULL UNIQUE, version INTEGER)");
                db.execSQL("CREATE TABLE effects (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " unique_id INTEGER NOT NULL, plugin_id INTEGER NOT NULL"
                        + " REFERENCES plugins(_id) ON DELETE CASCADE, name TEXT, icon TEXT,"
                        + " buttons INTEGER, flow INTEGER, UNIQUE (plugin_id, unique_id))");
                db.execSQL("CREATE VIEW " + EFFECTS_VIEW + " AS SELECT effects._id AS _id,"
                        + " unique_id, plugin_id, name, icon, buttons, flow, package, version"
                        + " FROM effects JOIN plugins ON plugins._id = effects.plugin_id");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private static int match(Uri uri) {
        int match = MATCHER.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return match;
    }

    private static String table(int match) {
        return match <= PLUGIN_ID ? Plugins.TABLE_NAME : Effects.TABLE_NAME;
    }

    private static String where(int match, String selection) {
        boolean item = match == PLUGIN_ID || match == EFFECT_ID;
        return item ? DatabaseUtils.concatenateWhere(selection, "_id=?") : selection;
    }

    private static String[] args(int match, Uri uri, String[] selectionArgs) {
        boolean item = match == PLUGIN_ID || match == EFFECT_ID;
        return item ? DatabaseUtils.appendSelectionArgs(selectionArgs,
                new String[] { uri.getLastPathSegment() }) : selectionArgs;
    }

    private void notifyChange(int match) {
        getContext().getContentResolver().notifyChange(
                match <= PLUGIN_ID ? Plugins.CONTENT_URI : Effects.CONTENT_URI, null);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        int match = match(uri);
        Cursor c = mHelper.getReadableDatabase().query(
                match <= PLUGIN_ID ? Plugins.TABLE_NAME : EFFECTS_VIEW, projection,
                where(match, selection), args(match, uri, selectionArgs), null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public String getType(Uri uri) {
        switch (match(uri)) {
            case PLUGINS: return Plugins.CONTENT_DIR_TYPE;
            case PLUGIN_ID: return Plugins.CONTENT_ITEM_TYPE;
            case EFFECTS: return Effects.CONTENT_DIR_TYPE;
            default: return Effects.CONTENT_ITEM_TYPE;
        }
    }

    /** The plugin row of the calling package, made (and announced) when it has none. */
    private long pluginIdOfCaller(SQLiteDatabase db) {
        Context context = getContext();
        String pkg = context.getPackageManager().getNameForUid(Binder.getCallingUid());
        try (Cursor c = db.query(Plugins.TABLE_NAME, new String[] { Plugins._ID },
                Plugins.PACKAGE + "=?", new String[] { pkg }, null, null, null)) {
            if (c.moveToFirst()) {
                return c.getLong(0);
            }
        }
        ContentValues plugin = new ContentValues();
        plugin.put(Plugins.PACKAGE, pkg);
        try {
            plugin.put(Plugins.VERSION,
                    context.getPackageManager().getPackageInfo(pkg, 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            throw new SecurityException("Unknown caller " + pkg);
        }
        long pluginId = db.insert(Plugins.TABLE_NAME, null, plugin);
        notifyChange(PLUGINS);
        return pluginId;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = match(uri);
        SQLiteDatabase db = mHelper.getWritableDatabase();
        if (match == EFFECTS && !values.containsKey(Effects.PLUGIN_ID)) {
            values = new ContentValues(values);
            values.put(Effects.PLUGIN_ID, pluginIdOfCaller(db));
        }
        long id = db.insert(table(match), null, values);
        if (id == -1) {
            return null;
        }
        notifyChange(match);
        return ContentUris.withAppendedId(match <= PLUGIN_ID ? Plugins.CONTENT_URI
                : Effects.CONTENT_URI, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = match(uri);
        int count = mHelper.getWritableDatabase().update(table(match), values,
                where(match, selection), args(match, uri, selectionArgs));
        if (count > 0) {
            notifyChange(match);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = match(uri);
        int count = mHelper.getWritableDatabase().delete(table(match),
                where(match, selection), args(match, uri, selectionArgs));
        if (count > 0) {
            notifyChange(match);
            if (match <= PLUGIN_ID) {
                notifyChange(EFFECTS);
            }
        }
        return count;
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentProviderResult[] results = super.applyBatch(operations);
            db.setTransactionSuccessful();
            return results;
        } finally {
            db.endTransaction();
        }
    }
}
