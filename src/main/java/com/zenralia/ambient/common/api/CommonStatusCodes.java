/*
 * Maps the status codes shared by all APIs to readable names. Only RESOLUTION_REQUIRED is a named
 * constant; the others appear only as literals in the switch.
 */
package com.zenralia.ambient.common.api;

/**
 * Status codes shared by all APIs.
 */
public class CommonStatusCodes {
    /**
     * UserRecoverableException passes this value to its superclass as its fixed status code.
     */
    public static final int RESOLUTION_REQUIRED = 6;

    protected CommonStatusCodes() {
    }

    /**
     * Returns a readable name for a status code.
     */
    public static String getStatusCodeString(int statusCode) {
        switch (statusCode) {
            case -1:
                return "SUCCESS_CACHE";
            case 0:
                return "SUCCESS";
            case 1:
                return "SERVICE_MISSING";
            case 2:
                return "SERVICE_VERSION_UPDATE_REQUIRED";
            case RESOLUTION_REQUIRED:
                return "RESOLUTION_REQUIRED";
            case 8:
                return "INTERNAL_ERROR";
            case 10:
                return "DEVELOPER_ERROR";
            case 13:
                return "ERROR";
            case 14:
                return "INTERRUPTED";
            case 15:
                return "TIMEOUT";
            case 16:
                return "CANCELED";
            case 17:
                return "SECURITY_ERROR";
            // Gaps such as 3, 7 or 9 reach this branch too, so the method never returns null.
            default:
                return "unknown status code: " + statusCode;
        }
    }
}
