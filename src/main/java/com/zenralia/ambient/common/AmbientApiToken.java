/*
 * Subclasses Binder without adding behavior, and defines the string constant EXTRA_APITOKEN for
 * use as an extra key.
 */
package com.zenralia.ambient.common;

import android.os.Binder;
import android.os.IBinder;

/**
 * Class for storing internal keys.
 */
public class AmbientApiToken extends Binder implements IBinder {

    private static final String TAG = "AmbientApiToken";

    public static final String EXTRA_APITOKEN = "AmbientApiToken.EXTRA_APITOKEN";
}
