package com.zenralia.ambient.incall.extension;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.zenralia.ambient.internal.ObjectUtils;

/**
 * Representation of a contact's information: display name, phone number
 * and lookup uri.
 */
public class InCallContactInfo implements Parcelable {

    /**
     * Contact display name
     */
    public String mDisplayName;

    /**
     * Contact phone number
     */
    public String mPhoneNumber;

    /**
     * Contact lookup uri
     */
    public Uri mLookupUri;

    /**
     * Constructor for InCallContactInfo
     * @param displayName - Contact display name
     * @param phoneNumber - Contact phone number
     * @param lookupUri - Contact database lookup uri
     */
    public InCallContactInfo(String displayName, String phoneNumber, Uri lookupUri) {
        this.mDisplayName = displayName;
        this.mPhoneNumber = phoneNumber;
        this.mLookupUri = lookupUri;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelableUtil.Writer writer = ParcelableUtil.getWriter(dest);
        // Version 0 is written here. The reader accepts any version >= 0 and then skips to the end
        // of the block, so new fields must be written after these three, never before them.
        writer.start(0);
        dest.writeString(mDisplayName);
        dest.writeString(mPhoneNumber);
        // The Uri is sent as its string form. A null Uri becomes a null string, which the reader
        // keeps as a null mLookupUri.
        dest.writeString(mLookupUri != null ? mLookupUri.toString() : null);
        writer.finish();
    }

    /**
     * Generate InCallContactInfo instance from a parcel.
     * @param in - The parcel containing bytes required to generate an instance
     */
    private InCallContactInfo(Parcel in) {
        ParcelableUtil.Reader reader = ParcelableUtil.getReader(in);
        int version = reader.start();
        // A negative version leaves all three fields null, but finish still skips the whole block.
        if (version >= 0) {
            mDisplayName = in.readString();
            mPhoneNumber = in.readString();
            String uriStr = in.readString();
            if (uriStr != null) {
                mLookupUri = Uri.parse(uriStr);
            }
        }
        // This jumps to the end of the block, so any extra trailing fields from a newer writer are
        // skipped unread.
        reader.finish();
    }

    /**
     * Parcelable creator used for inflating instances
     */
    public static final Parcelable.Creator<InCallContactInfo> CREATOR =
            new Parcelable.Creator<InCallContactInfo>() {

                /**
                 * @see android.os.Parcelable.Creator#createFromParcel(android.os.Parcel)
                 */
                @Override
                public final InCallContactInfo createFromParcel(Parcel source) {
                    return new InCallContactInfo(source);
                }

                /**
                 * @see android.os.Parcelable.Creator#newArray(int)
                 */
                @Override
                public final InCallContactInfo[] newArray(int size) {
                    return new InCallContactInfo[size];
                }
            };

    @Override
    public boolean equals(Object o) {
        if (o instanceof InCallContactInfo) {
            InCallContactInfo other = (InCallContactInfo) o;
            // All three fields are compared in a null-tolerant way, so two instances with only
            // null fields are equal.
            return ObjectUtils.equal(other.mDisplayName, this.mDisplayName)
                    && ObjectUtils.equal(other.mPhoneNumber, this.mPhoneNumber)
                    && ObjectUtils.equal(other.mLookupUri, this.mLookupUri);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return 31 * (31 * ObjectUtils.hashOf(mDisplayName) + ObjectUtils.hashOf(mPhoneNumber))
                + ObjectUtils.hashOf(mLookupUri);
    }
}
