package com.zenralia.ambient.incall.results;

import com.zenralia.ambient.common.api.impl.StatusResult;

import java.util.List;

/**
 * Result type holding a list of mime types
 */
public class MimeTypeListResult extends StatusResult {
    /**
     * Mime type list carried alongside the inherited status of this result.
     */
    public List<String> mimeTypeList;
}
