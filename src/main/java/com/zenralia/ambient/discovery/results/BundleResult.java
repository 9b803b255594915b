/*
 * Carries an Android Bundle alongside the status that StatusResult holds.
 */
package com.zenralia.ambient.discovery.results;

import android.os.Bundle;

import com.zenralia.ambient.common.api.impl.StatusResult;

public class BundleResult extends StatusResult {
    public Bundle bundle;
}
