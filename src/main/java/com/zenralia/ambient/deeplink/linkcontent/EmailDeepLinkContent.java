/*
 * Holds the fields of an email and, through build(), copies the given deep link's intent and adds
 * each field as a string or Uri extra under its key. The setters may be called in any order and
 * any number of times before build(), since each only replaces one field. Build can be called
 * repeatedly and each call returns a new intent.
 */
package com.zenralia.ambient.deeplink.linkcontent;

import android.content.Intent;
import android.net.Uri;

import com.zenralia.ambient.deeplink.DeepLink;

/**
 * An email to open through a deep link: build() gives the link's intent with the email's fields.
 */
public class EmailDeepLinkContent {
    /**
     * Reuses the call content's URI key, so a receiver finds the URI under one key whatever the
     * content type.
     */
    public static final String EXTRA_URI = CallDeepLinkContent.EXTRA_URI;
    public static final String EXTRA_SUBJECT = "com.zenralia.ambient.intent.extra.deeplink.SUBJECT";
    public static final String EXTRA_BODY = "com.zenralia.ambient.intent.extra.deeplink.BODY";
    /**
     * The date and time travel as a plain string, not as a timestamp.
     */
    public static final String EXTRA_DATE_TIME = "com.zenralia.ambient.intent.extra.deeplink.DATE_TIME";
    public static final String EXTRA_RECIPIENTS = "com.zenralia.ambient.intent.extra.deeplink.RECIPIENTS";

    private final DeepLink mDeepLink;
    private Uri mUri;
    private String mSubject;
    private String mBody;
    private String mDateTime;
    private String mRecipients;

    public EmailDeepLinkContent(DeepLink deepLink) {
        mDeepLink = deepLink;
    }

    public void setUri(Uri uri) {
        mUri = uri;
    }

    public void setSubject(String subject) {
        mSubject = subject;
    }

    public void setBody(String body) {
        mBody = body;
    }

    public void setDateTime(String dateTime) {
        mDateTime = dateTime;
    }

    public void setRecipients(String recipients) {
        mRecipients = recipients;
    }

    /** A copy of the link's intent, so the link itself is left unchanged. */
    public Intent build() {
        // Every key is added, including for fields never set, which are put with a null value.
        return new Intent(mDeepLink.getIntent())
                .putExtra(EXTRA_URI, mUri)
                .putExtra(EXTRA_SUBJECT, mSubject)
                .putExtra(EXTRA_BODY, mBody)
                .putExtra(EXTRA_DATE_TIME, mDateTime)
                .putExtra(EXTRA_RECIPIENTS, mRecipients);
    }
}
