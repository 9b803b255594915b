/*
 * Defines the content URIs and column names shared by the provider and the client, plus the names
 * of intent actions and extras. Each table's URI is the base analytics URI plus one path segment,
 * under an authority equal to the app's package name.
 */
package com.zenralia.ambient.analytics.internal;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

public final class AnalyticsContract {
    private AnalyticsContract() {}

    /**
     * ACTION_REGISTER names the intent sent to the core service. ACTION_COLLECT and EXTRA_FETCH
     * name the fetch pending intent and the extra that carries it.
     */
    public static final String ACTION_REGISTER = "com.zenralia.ambient.analytics.ACTION_REGISTER";
    public static final String EXTRA_PACKAGE = "com.zenralia.ambient.analytics.EXTRA_PACKAGE";
    public static final String ACTION_COLLECT = "com.zenralia.ambient.analytics.ACTION_COLLECT";
    public static final String EXTRA_FETCH = "com.zenralia.ambient.analytics.EXTRA_FETCH";

    public static final String ANALYTICS_PATH = "analytics";

    public static Uri analyticsUri(String packageName) {
        return Uri.parse(new StringBuilder().append(ContentResolver.SCHEME_CONTENT).append("://")
                .append(packageName).append("/")
                .append(ANALYTICS_PATH).toString());
    }

    public static final class AnalyticsEventContract implements BaseColumns {
        private AnalyticsEventContract() {}

        public static final String PATH = "events";
        public static Uri eventsUri(String packageName) {
            return Uri.withAppendedPath(analyticsUri(packageName), PATH);
        }

        public static final String CATEGORY = "event_category";
        public static final String ACTION = "event_action";
        public static final String TIME = "event_time";

        public static final String[] ALL_FIELDS = new String[] {_ID, CATEGORY, ACTION, TIME};
    }

    public static final class AnalyticsCustomFieldContract implements BaseColumns {
        private AnalyticsCustomFieldContract() {}

        public static final String PATH = "events_custom";
        public static Uri customFieldsUri(String packageName) {
            return Uri.withAppendedPath(analyticsUri(packageName), PATH);
        }

        /**
         * Holds the _ID of the owning event row, and the provider deletes custom fields by this
         * column.
         */
        public static final String IDENTIFIER = "event_identifier";
        public static final String LABEL = "event_label";
        /**
         * A stored field fills one of the two value columns: numbers go to VALUE_FLOAT and other
         * values to VALUE_TEXT.
         */
        public static final String VALUE_TEXT = "event_value_text";
        public static final String VALUE_FLOAT = "event_value_float";

        public static final String[] ALL_FIELDS = new String[] {
            _ID, IDENTIFIER, LABEL, VALUE_TEXT, VALUE_FLOAT
        };
    }

    public static final class AnalyticsIdContract implements BaseColumns {
        private AnalyticsIdContract() {}

        public static final String PATH = "id";
        public static Uri idUri(String packageName) {
            return Uri.withAppendedPath(analyticsUri(packageName), PATH);
        }

        public static final String INSTALL_ID = "client_id";

        /**
         * Lists only the install id column, without _ID.
         */
        public static final String[] ALL_FIELDS = new String[] {INSTALL_ID};
    }
}
