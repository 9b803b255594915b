package com.zenralia.ambient.internal;

import java.util.Collection;

/**
 * These are static helper methods that provide functional style expression semantics
 * around common validation checks.
 */
public final class Checks {

    /**
     * Throws a {@link NullPointerException} if the reference is null.
     * @param reference the reference to check
     * @param <T> the type of the reference
     * @return the reference for method flow
     */
    public static <T> T checkNotNull(T reference) {
        // With no name the exception carries the generic message "Parameter must not be null".
        return checkNotNull(reference, null);
    }

    /**
     * Throws a {@link NullPointerException} if the reference is null,
     * with the included message for better description of what the reference is.
     * @param reference the reference to check
     * @param message message to describe the reference
     * @param <T> the type of the reference
     * @return the reference for method flow
     */
    public static <T> T checkNotNull(T reference, String message) {
        if (reference == null) {
            String localMessage;
            if (message == null) {
                localMessage = "Parameter must not be null";
            } else {
                // For example, checkNotNull(x, "name") fails with "parameter 'name' must not be
                // null".
                localMessage = String.format("parameter '%s' must not be null", message);
            }
            throw new NullPointerException(localMessage);
        }
        return reference;
    }

    /**
     * Throws an {@link IllegalArgumentException} if the collection is null or empty.
     * @param collection the collection to check
     * @param message message to describe the collection
     * @param <T> the type of the collection
     */
    public static <T extends Collection> void checkNotEmpty(T collection, String message) {
        // An empty collection is rejected as well as a null one. Both throw
        // IllegalArgumentException rather than NullPointerException.
        if (collection == null || collection.size() == 0) {
            // A null message leaves empty quotes in the text: "Collection '' cannot be null or
            // empty".
            String localMessage = message == null ? "" : message.trim();
            String exceptionMessage = String.format(
                    "Collection '%s' cannot be null or empty", localMessage);
            throw new IllegalArgumentException(exceptionMessage);
        }
    }

    /**
     * Prevent this utility class from being constructed
     */
    private Checks() { }
}
