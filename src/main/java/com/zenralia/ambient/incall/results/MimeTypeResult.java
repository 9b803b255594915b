package com.zenralia.ambient.incall.results;

import com.zenralia.ambient.common.api.impl.StatusResult;

/**
 * Result type holding a mime type
 */
public class MimeTypeResult extends StatusResult {
    /**
     * Mime type carried alongside the inherited status of this result.
     */
    public String mimeType;
}
