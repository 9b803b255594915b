/*
 * Defines the extra keys that call-log rows carry for plugins, plus the content URIs for plugin
 * calls and for all calls. The voicemail-inclusive URI is derived from the all-calls URI.
 */
package com.zenralia.ambient.incall;

import android.net.Uri;

/**
 * Keys and URIs for the call log.
 */
public class CallLogConstants {
    public static final String PLUGIN_PACKAGE_NAME = "plugin_package_name";
    public static final String PLUGIN_USER_HANDLE = "plugin_user_handle";

    private static final String ALLOW_VOICEMAILS_PARAM = "allow_voicemails";

    public static final Uri CONTENT_PLUGIN_URI = Uri.parse("content://call_log/calls/plugin");
    public static final Uri CONTENT_ALL_URI = Uri.parse("content://call_log/calls/all");
    public static final Uri CONTENT_ALL_URI_WITH_VOICEMAIL = CONTENT_ALL_URI.buildUpon()
            .appendQueryParameter(ALLOW_VOICEMAILS_PARAM, "true").build();
}
