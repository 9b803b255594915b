package com.zenralia.ambient.common.api;

/**
 * A failure that nothing on the device can resolve.
 */
public class UnrecoverableException extends AmbientException {
    public UnrecoverableException(String message, int statusCode) {
        super(message, statusCode);
    }
}
