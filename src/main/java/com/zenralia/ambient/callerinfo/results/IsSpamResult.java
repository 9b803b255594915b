package com.zenralia.ambient.callerinfo.results;

import com.zenralia.ambient.common.api.impl.StatusResult;

/**
 * Result object for determining if a number is spam.
 */
public class IsSpamResult extends StatusResult {

    /**
     * Defaults to false, so a result never given a value reads as not spam.
     */
    private boolean spam;

    /**
     * {@code true} if the specified number is a spam number according to the provider service.
     */
    public boolean isSpam() {
        return spam;
    }

    public void setIsSpam(boolean spam) {
        this.spam = spam;
    }
}
