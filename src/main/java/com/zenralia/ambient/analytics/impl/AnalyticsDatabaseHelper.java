/*
 * Defines the SQLite schema for locally stored analytics: an event table, a table of custom fields
 * tied to events by event_identifier, and a table holding a client id. The Android open helper
 * calls onCreate once to build all three tables on a fresh database, and calls onUpgrade to step
 * through versions, which currently accepts only version 1.
 */
package com.zenralia.ambient.analytics.impl;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

public final class AnalyticsDatabaseHelper extends SQLiteOpenHelper {
    private static final String databaseName = "analytics.db";
    /**
     * Raising this number makes the helper call onUpgrade on existing databases, and each new
     * value needs its own case there or the upgrade throws.
     */
    private static final int databaseVersion = 1;


    public static final String eventTableName = "event_table";
    /**
     * event_time is declared LONG, which SQLite's affinity rules treat as NUMERIC because the name
     * does not contain INT.
     */
    private static final String createEventTableSql = new StringBuilder()
            .append("CREATE TABLE ").append(eventTableName).append("(")
            .append(BaseColumns._ID).append(" INTEGER PRIMARY KEY NOT NULL,")
            .append("event_category").append(" " + "TEXT DEFAULT NULL,")
            .append("event_action").append(" " + "TEXT DEFAULT NULL,")
            .append("event_time").append(" LONG);")
            .toString();

    public static final String eventCustomTableName = "event_custom_table";
    private static final String createEventCustomTableSql = new StringBuilder()
            .append("CREATE TABLE ").append(eventCustomTableName).append("(")
            .append(BaseColumns._ID).append(" INTEGER PRIMARY KEY NOT NULL,").append("event_identifier").append(" INTEGER, ")
            .append("event_label").append(" TEXT,")
            .append("event_value_float").append(" REAL, ")
            .append("event_value_text").append(" TEXT,")
            .append("FOREIGN KEY (event_identifier) REFERENCES event_table (_id));")
            .toString();

    public static final String idTableName = "id_table";
    private static final String createIdTableSql = new StringBuilder()
            .append("CREATE TABLE ").append(idTableName).append("(")
            .append(BaseColumns._ID).append(" INTEGER PRIMARY KEY NOT NULL,")
            .append("client_id").append(" TEXT DEFAULT NULL);")
            .toString();

    public AnalyticsDatabaseHelper(final Context context) {
        super(context, databaseName, null, databaseVersion);
    }

    /**
     * Called when the database is created for the first time. This is where the
     * creation of tables and the initial population of the tables should happen.
     *
     * @param db The database.
     */
    public void onCreate(final SQLiteDatabase db) {
        // event_table is created before event_custom_table, whose event_identifier column refers
        // to event_table's _id.
        db.execSQL(createEventTableSql);
        db.execSQL(createEventCustomTableSql);
        db.execSQL(createIdTableSql);
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        // Applies each version step in turn: going from 1 to 2 runs only i = 2, which reaches the
        // default branch and throws, so no version past 1 is supported.
        for (int i = oldVersion + 1; i <= newVersion; i++) {
            switch (i) {
                case 1:
                    // Database changes covered in create statements. Nothing to do here.
                    break;

                default:
                    throw new IllegalStateException(
                            "Attempting upgrade to unsupported version: " + i);
            }
        }
    }
}
