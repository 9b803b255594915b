package com.zenralia.ambient.deeplink.linkcontent;

import android.content.Intent;
import android.net.Uri;

import com.zenralia.ambient.deeplink.DeepLink;

/**
 * A call to place through a deep link: build() gives the link's intent with the call's fields.
 */
public class CallDeepLinkContent {
    public static final String EXTRA_URI = "com.zenralia.ambient.intent.extra.deeplink.URI";
    public static final String EXTRA_NAME = "com.zenralia.ambient.intent.extra.deeplink.NAME";
    public static final String EXTRA_NUMBER = "com.zenralia.ambient.intent.extra.deeplink.NUMBER";

    private final DeepLink mDeepLink;
    private Uri mUri;
    private String mName;
    private String mNumber;

    public CallDeepLinkContent(DeepLink deepLink) {
        mDeepLink = deepLink;
    }

    public void setUri(Uri uri) {
        mUri = uri;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setNumber(String number) {
        mNumber = number;
    }

    /** A copy of the link's intent, so the link itself is left unchanged. */
    public Intent build() {
        return new Intent(mDeepLink.getIntent())
                .putExtra(EXTRA_URI, mUri)
                .putExtra(EXTRA_NAME, mName)
                .putExtra(EXTRA_NUMBER, mNumber);
    }
}
