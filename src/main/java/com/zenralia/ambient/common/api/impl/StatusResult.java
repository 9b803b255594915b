/*
 * Keeps a call's Status, which starts null and can be set once.
 */
package com.zenralia.ambient.common.api.impl;

import com.zenralia.ambient.common.api.Result;
import com.zenralia.ambient.common.api.Status;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Result holding a Status which can be set only once.
 */
public class StatusResult implements Result {

    private final AtomicReference<Status> mStatus = new AtomicReference<>();

    final boolean setStatus(Status status) {
        // Only the first set succeeds and returns true; later ones leave it unchanged and return
        // false.
        return mStatus.compareAndSet(null, status);
    }

    @Override
    public final Status getStatus() {
        return mStatus.get();
    }
}
