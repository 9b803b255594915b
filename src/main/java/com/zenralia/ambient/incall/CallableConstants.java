/*
 * Builds the callable-contacts content URI by appending two path segments to the contacts Data
 * URI. It also names the query-parameter key for extra callable mime types.
 */
package com.zenralia.ambient.incall;

import android.net.Uri;
import android.provider.ContactsContract;

/**
 * Keys and URIs for callable contacts.
 */
public class CallableConstants {
    private static final Uri CALLABLES_URI = Uri.withAppendedPath(ContactsContract.Data.CONTENT_URI, "callables");
    /**
     * Appends "contacts" to the private base URI, giving Data.CONTENT_URI/callables/contacts.
     */
    public static final Uri CONTENT_URI = Uri.withAppendedPath(CALLABLES_URI, "contacts");

    public static final String ADDITIONAL_CALLABLE_MIMETYPES_PARAM_KEY = "additional_callable_mimetypes";
}
