package com.zenralia.ambient.internal;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Defines the contract for writing to the Analytics ContentProvider.
 */
public final class AnalyticsContract {
    /**
     * Private primary contract constructor as this class should not be instantiated.
     */
    private AnalyticsContract() { }

    /** Intent constants for communicating over binder */
    public static final String ACTION_REGISTER = "com.zenralia.ambient.analytics.ACTION_REGISTER";
    /**
     * Keys for intent extras, paired with the action strings above.
     */
    public static final String EXTRA_PACKAGE = "com.zenralia.ambient.analytics.EXTRA_PACKAGE";
    public static final String ACTION_COLLECT = "com.zenralia.ambient.analytics.ACTION_COLLECT";
    public static final String EXTRA_FETCH = "com.zenralia.ambient.analytics.EXTRA_FETCH";

    /**
     * Shared first path segment of every table URI below.
     */
    public static final String ANALYTICS_PATH = "analytics";

    /**
     * Retrieve a reference to this content provider
     * @param authority unique identifier for an analytics path
     * @return a Uri for use in ContentProvider methods.
     */
    public static Uri analyticsUri(String authority) {
        return Uri.parse("content://" + authority + "/" + ANALYTICS_PATH);
    }

    /**
     * A contract outlining the database structure for analytics events to be written.
     */
    public static final class AnalyticsEventContract implements BaseColumns {
        /**
         * Private contract constructor
         */
        private AnalyticsEventContract() { }

        /**
         * The path fragment for when accessing the event table
         */
        public static final String PATH = "events";

        /**
         * The column identifier for a given events category
         */
        public static final String CATEGORY = "event_category";

        /**
         * The column identifier for a given events action
         */
        public static final String ACTION = "event_action";

        /**
         * The column identifier for a given events time.
         */
        public static final String TIME = "event_time";

        /**
         * Uri representing the event table in a given context
         * @param authority unique identifier for an analytics path
         * @return a Uri for use in ContentProvider methods.
         */
        public static Uri eventsUri(String authority) {
            return Uri.withAppendedPath(analyticsUri(authority), PATH);
        }

        /**
         * String array of all the fields in this contract
         */
        public static final String[] ALL_FIELDS = {
                _ID, CATEGORY, ACTION, TIME
        };
    }

    /**
     * A contract outlining the database structure for analytics custom field events
     */
    public static final class AnalyticsCustomFieldContract implements BaseColumns {
        /**
         * Private contract constructor
         */
        private AnalyticsCustomFieldContract() { }

        /**
         * The path fragment for when accessing the event custom fields table
         */
        public static final String PATH = "events_custom";

        /**
         * The column identifier for a given events identifier
         */
        public static final String IDENTIFIER = "event_identifier";

        /**
         * The column identifier for a given events custom field label
         */
        public static final String LABEL = "event_label";

        /**
         * The column identifier for a given events custom string value
         */
        public static final String VALUE_TEXT = "event_value_text";

        /**
         * The column identifier for a given events float value
         */
        public static final String VALUE_FLOAT = "event_value_float";

        /**
         * Uri representing the custom fields table in a given context
         * @param authority unique identifier for an analytics path
         * @return a Uri for use in ContentProvider methods.
         */
        public static Uri customFieldsUri(String authority) {
            return Uri.withAppendedPath(analyticsUri(authority), PATH);
        }

        /**
         * String array of all the fields in this contract
         */
        public static final String[] ALL_FIELDS = {
                _ID, IDENTIFIER, LABEL, VALUE_TEXT, VALUE_FLOAT
        };
    }

    /**
     * A contract outlining the database structure for storing the client id
     */
    public static final class AnalyticsIdContract implements BaseColumns {
        /**
         * Private contract constructor
         */
        private AnalyticsIdContract() { }

        /**
         * The path fragment for when accessing the client id table
         */
        public static final String PATH = "id";

        /**
         * The column identifier for a client id value
         */
        public static final String INSTALL_ID = "client_id";

        /**
         * Uri representing the id table in a given context
         * @param authority unique identifier for an analytics path
         * @return a Uri for use in ContentProvider methods.
         */
        public static Uri idUri(String authority) {
            return Uri.withAppendedPath(analyticsUri(authority), PATH);
        }

        /**
         * String array of all the fields in this contract
         */
        public static final String[] ALL_FIELDS = {
                INSTALL_ID
        };
    }
}
