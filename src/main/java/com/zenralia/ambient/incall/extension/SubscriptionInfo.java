package com.zenralia.ambient.incall.extension;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenralia.ambient.internal.ObjectUtils;

/**
 * Represents the user's 'subscription' settings.
 */
public class SubscriptionInfo implements Parcelable {
    /**
     * Constructor to represent the Subscription info
     *
     * @param regionCode - The user's regioncode (ISO country code)
     */
    public SubscriptionInfo(String regionCode) {
        // Field initializers run before this body, even when declared further down, so the null
        // default does not overwrite this value.
        this.regionCode = regionCode;
    }

    /**
     * The region code for the subscription.
     */
    public String regionCode = null;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelableUtil.Writer writer = ParcelableUtil.getWriter(dest);
        // Version 0 block. Add any new fields after regionCode so that older readers can skip
        // them.
        writer.start(0);
        dest.writeString(regionCode);
        writer.finish();
    }

    /**
     * Generate SubscriptionInfo instance from a parcel.
     * @param in - The parcel containing bytes required to generate an instance
     */
    private SubscriptionInfo(Parcel in) {
        ParcelableUtil.Reader reader = ParcelableUtil.getReader(in);
        int version = reader.start();
        // A negative version leaves regionCode null, and the block is still skipped by finish.
        if (version >= 0) {
            regionCode = in.readString();
        }
        // This skips any trailing data a newer writer appended after regionCode.
        reader.finish();
    }

    /**
     * Typesafe parcelable creator for instances
     */
    public static final Parcelable.Creator<SubscriptionInfo> CREATOR =
            new Parcelable.Creator<SubscriptionInfo>() {

                /**
                 * @see android.os.Parcelable.Creator#createFromParcel(android.os.Parcel)
                 */
                @Override
                public final SubscriptionInfo createFromParcel(Parcel source) {
                    return new SubscriptionInfo(source);
                }

                /**
                 * @see android.os.Parcelable.Creator#newArray(int)
                 */
                @Override
                public final SubscriptionInfo[] newArray(int size) {
                    return new SubscriptionInfo[size];
                }
            };

    @Override
    public boolean equals(Object o) {
        if (o instanceof SubscriptionInfo) {
            // The comparison is null-tolerant, so two instances with null region codes are equal.
            return ObjectUtils.equal(((SubscriptionInfo)o).regionCode, this.regionCode);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return ObjectUtils.hashOf(regionCode);
    }
}
