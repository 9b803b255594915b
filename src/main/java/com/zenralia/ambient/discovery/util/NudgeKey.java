/*
 * Holds string constants with no state or methods. One group names nudge, notification and in-call
 * parameters, and the other group names individual notification and in-call nudges. Every value in
 * the class is distinct, so no two constants collide even when they are used as keys in a single
 * shared map. Any string that producers and consumers match on is the literal value here, so
 * changing a value changes the key on both sides.
 */
package com.zenralia.ambient.discovery.util;

public class NudgeKey {

    // Nudge parameters
    public static final String NUDGE_PARAM_ENABLED = "enabled";
    public static final String NUDGE_PARAM_TITLE = "title";
    public static final String NUDGE_PARAM_SUBTITLE = "subtitle";
    public static final String NUDGE_PARAM_ACTION_TEXT = "actionText";

    // NOTIFICATION Parameters
    public static final String NOTIFICATION_PARAM_BODY = "body";
    /**
     * Notification parameters extend the generic nudge parameters above. They add a body, the
     * attached actions, a nudge count and two event thresholds, one for the first nudge and one
     * for the second.
     */
    public static final String NOTIFICATION_PARAM_NUDGE_ACTIONS = "nudgeActions";
    public static final String NOTIFICATION_PARAM_NUM_NUDGES = "numNudges";
    public static final String NOTIFICATION_PARAM_EVENTS_FIRST_NUDGE = "eventsToFirstNudge";
    public static final String NOTIFICATION_PARAM_EVENTS_SECOND_NUDGE = "eventsToSecondNudge";

    // INCALL Parameters
    public static final String INCALL_PARAM_RIGHT_BUTTON_TEXT = "rightButtonText";
    public static final String INCALL_PARAM_CREDIT_WARN = "creditWarn";


    // Notification nudge keys
    public static final String NOTIFICATION_INTERNATIONAL_CALL = "internationalCallNotification";
    /**
     * Lookups match on the string value, which is roamingWifiNotification, not on the constant's
     * name.
     */
    public static final String NOTIFICATION_ROAMING = "roamingWifiNotification";
    public static final String NOTIFICATION_ENABLE = "enableNotification";

    // InCall nudge keys
    public static final String INCALL_T9_LIST_LOGIN = "t9ListItemLogin";
    /**
     * The three T9 list-item keys differ only by their suffix (Login, Enable, Download). This
     * matches the three contact-card keys further down.
     */
    public static final String INCALL_T9_LIST_ENABLE = "t9ListItemEnable";
    public static final String INCALL_T9_LIST_DOWNLOAD = "t9ListItemDownload";
    public static final String INCALL_T9_LOGIN = "t9Login";
    public static final String INCALL_CREDIT_NUDGE = "creditNudge";
    public static final String INCALL_CONTACT_FRAGMENT_LOGIN = "contactFragmentLogin";
    public static final String INCALL_CONTACT_CARD_ENABLE = "contactCardEnable";
    public static final String INCALL_CONTACT_CARD_LOGIN = "contactCardLogin";
    public static final String INCALL_CONTACT_CARD_DOWNLOAD = "contactCardDownload";

}
