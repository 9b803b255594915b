package com.zenralia.ambient.camera;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * The interface which defines the Content Provider semantics for the Ambient Core Camera Services.
 *
 */
public interface PluginContract {

    /**
     * The authority for the plugin provider.
     */
    String AUTHORITY = "com.zenralia.ambient.core.camera.plugin";

    /**
     * The content:// style URL for this provider.
     */
    Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    /**
     * Table contract for plugins in the Content Provider.
     */
    class Plugins implements PluginsColumns {

        /**
         * Appended to the authority URI to form Plugins.CONTENT_URI.
         */
        public static final String TABLE_NAME = "plugins";

        /**
         * The constructor is private because the class only holds constants.
         */
        private Plugins() {
        }

        /**
         * The content:// style URL for this table.
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(PluginContract.CONTENT_URI, TABLE_NAME);

        /**
         * The MIME type of a single plugin.
         *
         * @see #PROJECTION_DEFAULT
         */
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/com.zenralia.ambient.core.camera.plugin";

        /**
         * A MIME type used for accessing a list of plugins.
         * Note that every plugin entry in the result set will contain the columns
         * as defined by {@link PluginsColumns}.
         *
         * @see #PROJECTION_DEFAULT
         */
        public static final String CONTENT_DIR_TYPE = "vnd.android.cursor.dir/com.zenralia.ambient.core.camera.plugin";

        /**
         * The default sort order for this table
         */
        public static final String SORT_ORDER_DEFAULT = _ID + " ASC";

        /**
         * Alternate sort order for this table ordered by package
         */
        public static final String SORT_ORDER_PACKAGE = PACKAGE + " ASC";



        /**
         * The PROJECTION_DEFAULT_* indexes below are positions in this array, so reordering or
         * inserting a column requires renumbering them.
         */
        public static final String[] PROJECTION_DEFAULT = {
                _ID,
                PACKAGE,
                VERSION
        };

        /**
         * These cursor column indexes hold only for queries made with Plugins.PROJECTION_DEFAULT.
         */
        public static final int PROJECTION_DEFAULT_ID = 0,
                PROJECTION_DEFAULT_PACKAGE = 1,
                PROJECTION_DEFAULT_VERSION = 2;
    }

    /**
     * Column definitions for a Plugin
     */
    interface PluginsColumns extends BaseColumns {

        /**
         * Constant String defining the package column category
         */
        String PACKAGE = "package";

        /**
         * Constant String defining the version column category
         */
        String VERSION = "version";

    }

    /**
     * Table contract for Effects in the Content Provider.
     */
    class Effects implements EffectsColumns, PluginsColumns {

        /**
         * Effects also implements PluginsColumns so that its projection can carry the owning
         * plugin's PACKAGE and VERSION columns.
         */
        public static final String TABLE_NAME = "effects";

        private Effects() {
        }

        /**
         * The content:// style URL for this table.
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(PluginContract.CONTENT_URI, TABLE_NAME);

        /**
         * The MIME type of a single effect.
         *
         * @see #PROJECTION_DEFAULT
         */
        public static final String CONTENT_ITEM_TYPE =
                "vnd.android.cursor.item/com.zenralia.ambient.core.camera.effect";

        /**
         * The MIME type of a list of effects.
         */
        public static final String CONTENT_DIR_TYPE = "vnd.android.cursor.dir/com.zenralia.ambient.core.camera.effect";

        /**
         * The default sort order for this table
         */
        public static final String SORT_ORDER_DEFAULT = _ID + " ASC";

        /**
         * Alternate sort order for this table ordered by name
         */
        public static final String SORT_ORDER_NAME = NAME + " COLLATE NOCASE ASC";

        /**
         * The default columns of an effect query.
         */
        public static final String[] PROJECTION_DEFAULT = {
                _ID,
                UNIQUE_ID,
                PLUGIN_ID,
                NAME,
                ICON,
                BUTTONS,
                FLOW,
                PACKAGE,
                VERSION
        };

        /**
         * These are positions 0 through 8 in Effects.PROJECTION_DEFAULT and must be renumbered if
         * that array changes.
         */
        public static final int PROJECTION_DEFAULT_ID = 0,
                PROJECTION_DEFAULT_UNIQUE_ID = 1,
                PROJECTION_DEFAULT_PLUGIN_ID = 2,
                PROJECTION_DEFAULT_NAME = 3,
                PROJECTION_DEFAULT_ICON = 4,
                PROJECTION_DEFAULT_BUTTONS = 5,
                PROJECTION_DEFAULT_FLOW = 6,
                PROJECTION_DEFAULT_PACKAGE = 7,
                PROJECTION_DEFAULT_VERSION = 8;
    }

    /**
     * Column definitions for an Effect
     */
    interface EffectsColumns extends BaseColumns {

        /**
         * The unique ID of the Effect
         */
        String UNIQUE_ID = "unique_id";

        /**
         * The ID of the plugin
         */
        String PLUGIN_ID = "plugin_id";

        /**
         * The name of the Effect
         */
        String NAME = "name";

        /**
         * The icon of the Effect
         */
        String ICON = "icon";

        /**
         * Bit mask of the buttons of the Effect
         */
        String BUTTONS = "buttons";

        /**
         * Button flags stored in {@link #BUTTONS}.
         */
        int BUTTON_RECORD = (1 << 0),
            BUTTON_PAUSE = (1 << 1),
            BUTTON_CAPTURE = (1 << 2),
            BUTTON_START_STOP = (1 << 3),
            BUTTON_DEFAULTS = BUTTON_CAPTURE,
            BUTTON_ALL = 0xF;

        /**
         * Bit mask of the processing flow of the Effect
         */
        String FLOW = "flow";

        /**
         * Flow flags stored in {@link #FLOW}.
         */
        int FLOW_POST_PROCESSING = (1 << 0),
            FLOW_REALTIME_PROCESSING = (1 << 1),
            FLOW_HAS_UI = (1 << 2),
            FLOW_SURFACE_OVERLAY = (1 << 3),
            FLOW_DEFAULTS = FLOW_POST_PROCESSING,
            FLOW_ALL = 0xF;
    }

}
