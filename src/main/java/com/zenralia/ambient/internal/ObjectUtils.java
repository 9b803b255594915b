/*
 * Null-aware helpers for equality, hashing, comparison, null checks and string conversion. Only
 * equal and hashOf are public; the rest are private and are not called within this class. equal
 * and hashOf treat null as a normal value: two nulls are equal, and null hashes to 0. This keeps
 * hashCode implementations built on them in line with equals implementations built on equal.
 */
package com.zenralia.ambient.internal;

import java.util.Arrays;
import java.util.Comparator;

public final class ObjectUtils {
    private ObjectUtils() {}

    /**
     * Example: equal(null, null) is true and equal(null, "x") is false. Otherwise the first
     * argument's own equals decides.
     */
    public static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * Arrays.hashCode takes element order into account and counts a null element as 0.
     */
    private static int hashAll(Object... values) {
        return Arrays.hashCode(values);
    }

    // Hash one, while ensuring null returns 0
    public static int hashOf(Object input) {
        return input == null ? 0 : input.hashCode();
    }

    /**
     * The same reference, two nulls included, returns 0 before the comparator runs, so the
     * comparator never sees that case.
     */
    private static <T> int compareWith(T a, T b, Comparator<? super T> comparator) {
        if (a == b) {
            return 0;
        }
        return comparator.compare(a, b);
    }

    /**
     * Arrays of the same element type are compared by content, and Object arrays are compared
     * recursively. Two arrays of different types fall through to a.equals(b), which for arrays is
     * reference identity.
     */
    private static boolean deepEquals(Object a, Object b) {
        if ((a == null) || (b == null)) {
            return a == b;
        }

        if ((a instanceof Object[]) && (b instanceof Object[])) {
            return Arrays.deepEquals((Object[]) a, (Object[]) b);
        } else if ((a instanceof boolean[]) && (b instanceof boolean[])) {
            return Arrays.equals((boolean[]) a, (boolean[]) b);
        } else if ((a instanceof byte[]) && (b instanceof byte[])) {
            return Arrays.equals((byte[]) a, (byte[]) b);
        } else if ((a instanceof char[]) && (b instanceof char[])) {
            return Arrays.equals((char[]) a, (char[]) b);
        } else if ((a instanceof double[]) && (b instanceof double[])) {
            return Arrays.equals((double[]) a, (double[]) b);
        } else if ((a instanceof float[]) && (b instanceof float[])) {
            return Arrays.equals((float[]) a, (float[]) b);
        } else if ((a instanceof int[]) && (b instanceof int[])) {
            return Arrays.equals((int[]) a, (int[]) b);
        } else if ((a instanceof long[]) && (b instanceof long[])) {
            return Arrays.equals((long[]) a, (long[]) b);
        } else if ((a instanceof short[]) && (b instanceof short[])) {
            return Arrays.equals((short[]) a, (short[]) b);
        }

        return a.equals(b);
    }

    private static <T> T requireNonNull(T obj) {
        if (obj == null) {
            throw new NullPointerException();
        }
        return obj;
    }

    private static <T> T requireNonNull(T obj, String message) {
        if (obj == null) {
            throw new NullPointerException(message);
        }
        return obj;
    }

    /**
     * A null input gives the four-character text "null" rather than throwing.
     */
    private static String toStringOrNull(Object input) {
        return (input == null) ? "null" : input.toString();
    }

    private static String toStringOr(Object input, String defaultValue) {
        return (input == null) ? defaultValue : input.toString();
    }
}
