/*
 * Holds the fields of a calendar event and, through build(), copies the given deep link's intent
 * and adds each field as an extra. Setters only replace one field each, so they can run in any
 * order before build(), and each build() call gives a fresh intent carrying the fields set so far.
 */
package com.zenralia.ambient.deeplink.linkcontent;

import android.content.Intent;
import android.net.Uri;

import com.zenralia.ambient.deeplink.DeepLink;

/**
 * A calendar event to open through a deep link: build() gives the link's intent with the event's
 * fields.
 */
public class EventDeepLinkContent {
    /**
     * Same URI key as call and email content, so the URI is read the same way for every type.
     */
    public static final String EXTRA_URI = CallDeepLinkContent.EXTRA_URI;
    public static final String EXTRA_TITLE = "com.zenralia.ambient.intent.extra.deeplink.TITLE";
    public static final String EXTRA_ATTENDEES = "com.zenralia.ambient.intent.extra.deeplink.ATTENDEES";
    /**
     * Shares the email key, so an event's date string and an email's date string arrive under one
     * name.
     */
    public static final String EXTRA_DATE_TIME = EmailDeepLinkContent.EXTRA_DATE_TIME;
    public static final String EXTRA_DESCRIPTION = "com.zenralia.ambient.intent.extra.deeplink.DESCRIPTION";

    private final DeepLink mDeepLink;
    private Uri mUri;
    private String mEventTitle;
    private String mAttendees;
    /**
     * Stored as given and sent under EXTRA_DATE_TIME; the class does not parse or format it.
     */
    private String mPrettyDateTime;
    private String mEventDescription;

    public EventDeepLinkContent(DeepLink deepLink) {
        mDeepLink = deepLink;
    }

    public void setUri(Uri uri) {
        mUri = uri;
    }

    public void setEventTitle(String eventTitle) {
        mEventTitle = eventTitle;
    }

    public void setAttendees(String attendees) {
        mAttendees = attendees;
    }

    public void setPrettyDateTime(String prettyDateTime) {
        mPrettyDateTime = prettyDateTime;
    }

    public void setEventDescription(String eventDescription) {
        mEventDescription = eventDescription;
    }

    /** A copy of the link's intent, so the link itself is left unchanged. */
    public Intent build() {
        // Fields never set are still put, with a null value under their key.
        return new Intent(mDeepLink.getIntent())
                .putExtra(EXTRA_URI, mUri)
                .putExtra(EXTRA_TITLE, mEventTitle)
                .putExtra(EXTRA_ATTENDEES, mAttendees)
                .putExtra(EXTRA_DATE_TIME, mPrettyDateTime)
                .putExtra(EXTRA_DESCRIPTION, mEventDescription);
    }
}
