package com.zenralia.ambient.callerinfo.util;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import com.zenralia.ambient.R;
import com.zenralia.ambient.internal.ParcelBlocks;

/**
 * Static metadata about a Caller Info provider.
 */
public final class ProviderInfo implements Parcelable {

    /**
     * Flag indicating the CallerInfoService supports marking numbers as spam.
     */
    public static final int PROPERTY_SUPPORTS_SPAM = 1 << 0;

    /**
     * Flag indicating the CallerInfoService requires permission to read the contact list.
     */
    public static final int PROPERTY_NEEDS_CONTACTS = 1 << 1;

    /**
     * Flag indicating this CallerInfoService supports the forward lookup service
     */
    public static final int PROPERTY_SUPPORTS_FORWARD_LOOKUP = 1 << 2;

    /**
     * Only title, description, properties, privacy policy URL and package name cross a parcel. The
     * logos stay null on the receiving side.
     */
    private String title;
    private String description;
    private int properties;
    private String privacyPolicyUrl;

    private Drawable brandLogo;
    private Drawable badgeLogo;

    private final String packageName;

    public ProviderInfo(Resources res, TypedArray a, String packageName) {
        title = a.getString(R.styleable.CallerInfoService_pluginTitle);
        description = a.getString(R.styleable.CallerInfoService_pluginDescription);
        brandLogo = a.getDrawable(R.styleable.CallerInfoService_pluginBrandLogoLight);
        badgeLogo = a.getDrawable(R.styleable.CallerInfoService_pluginBadgeLogo);
        privacyPolicyUrl = a.getString(R.styleable.CallerInfoService_pluginPrivacyPolicyUrl);
        this.packageName = packageName;

        // The properties attribute refers to an integer array resource in the provider package. A
        // value of 0 means none was given, so properties stays 0 and hasProperty is false for
        // every flag.
        final int propertiesId = a.getResourceId(R.styleable.CallerInfoService_pluginProperties, 0);
        if (propertiesId != 0) {
            parseProperties(res.getIntArray(propertiesId));
        }
    }

    /**
     * ORs every entry together, so {1, 4} gives 5, meaning spam support plus forward lookup.
     * Repeated entries have no further effect.
     */
    private void parseProperties(int[] propertyFlags) {
        properties = 0;
        for (int property : propertyFlags) {
            properties |= property;
        }
    }

    /**
     * Must read fields in exactly the order writeToParcel writes them. The trailing block is
     * consumed with skipBlock so the parcel position ends after it.
     */
    private ProviderInfo(Parcel in) {
        title = in.readString();
        description = in.readString();
        properties = in.readInt();
        privacyPolicyUrl = in.readString();
        packageName = in.readString();
        ParcelBlocks.openReader(in, true).skipBlock();
    }

    /**
     * Test if this provider has a specific capability
     *
     * @param property One of the PROPERTY_* constants
     * @return true if this provider has the corresponding capability
     */
    public final boolean hasProperty(int property) {
        // True if any bit of property is set, so a combined mask asks whether at least one of
        // those capabilities is present.
        return (properties & property) != 0;
    }

    /**
     * Get the title/name of this provider.
     * @return The plugin title
     */
    public final String getTitle() {
        return title;
    }

    /**
     * Get the description of this provider.
     */
    public final String getDescription() {
        return description;
    }

    /**
     * Get the url to the plugin's privacy policy webpage.
     */
    public final String getPrivacyPolicyUrl() {
        return privacyPolicyUrl;
    }

    /**
     * Get the brand logo of this provider
     * @return The plugin icon
     */
    public final Drawable getBrandLogo() {
        return brandLogo;
    }

    /**
     * Get the small badge logo of this provider
     * @return The plugin small icon
     */
    public final Drawable getBadgeLogo() {
        return badgeLogo;
    }

    public final String getPackageName() {
        return packageName;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(description);
        dest.writeInt(properties);
        dest.writeString(privacyPolicyUrl);
        dest.writeString(packageName);
        // Closes a block with nothing written into it. It must stay paired with skipBlock in the
        // Parcel constructor.
        ParcelBlocks.openWriter(0, dest, true).finish();
    }

    public static final Parcelable.Creator<ProviderInfo> CREATOR
            = new Parcelable.Creator<ProviderInfo>() {

        private ProviderInfo fromParcel(Parcel in) {
            return new ProviderInfo(in);
        }

        private ProviderInfo[] newArrayOf(int length) {
            return new ProviderInfo[length];
        }

        @Override
        public final ProviderInfo[] newArray(int length) {
            return newArrayOf(length);
        }

        @Override
        public final ProviderInfo createFromParcel(Parcel in) {
            return fromParcel(in);
        }
    };
}
