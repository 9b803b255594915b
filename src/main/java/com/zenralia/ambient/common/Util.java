package com.zenralia.ambient.common;

import com.zenralia.ambient.BuildConfig;

/**
 * Internal switches shared by the SDK.
 */
public final class Util {
    /** Whether the SDK logs its debug messages. */
    public static final boolean DEBUGLOG = BuildConfig.DEBUG;

    private Util() {
    }
}
