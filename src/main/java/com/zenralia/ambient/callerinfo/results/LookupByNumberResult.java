package com.zenralia.ambient.callerinfo.results;

import com.zenralia.ambient.callerinfo.extension.CallerInfo;
import com.zenralia.ambient.common.api.impl.StatusResult;

/**
 * Result object for looking up caller information for a number.
 */
public class LookupByNumberResult extends StatusResult {

    /**
     * Stays null until set, which is how a failed lookup or one with no information shows up to
     * callers.
     */
    private CallerInfo callerInfo;

    /**
     * Gets the result of a lookup operation.
     *
     * @return The result of a lookup operation. If there was a failure, or no information is
     * available, this can be {@code null}
     */
    public CallerInfo getCallerInfo() {
        return callerInfo;
    }

    public void setCallerInfo(CallerInfo callerInfo) {
        this.callerInfo = callerInfo;
    }
}
