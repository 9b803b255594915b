/*
 * An exception for a failed API call that keeps an int status code alongside its message or cause.
 */
package com.zenralia.ambient.common.api;

/**
 * A failed API call, with the status code it ends with.
 */
public class AmbientException extends Exception {
    private final int mStatusCode;

    public AmbientException(int statusCode) {
        // The message comes from the status code: 15 gives "TIMEOUT", and an unlisted 99 gives
        // "unknown status code: 99".
        this(CommonStatusCodes.getStatusCodeString(statusCode), statusCode);
    }

    public AmbientException(String message, int statusCode) {
        super(message);
        mStatusCode = statusCode;
    }

    public AmbientException(Throwable cause, int statusCode) {
        super(cause);
        mStatusCode = statusCode;
    }

    public int getStatusCode() {
        return mStatusCode;
    }
}
