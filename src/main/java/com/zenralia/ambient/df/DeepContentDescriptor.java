/*
 * Pairs a filter id with an item URI and makes the pair Parcelable so it can cross a binder.
 * writeToParcel writes the filter id then the URI, and the private parcel constructor reads them
 * back in that same order, which CREATOR calls.
 */
package com.zenralia.ambient.df;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the core asks a publisher for: the filter the content falls under and the item's URI.
 */
public class DeepContentDescriptor implements Parcelable {
    private final String mFilterId;
    private final Uri mUri;

    public DeepContentDescriptor(String filterId, Uri uri) {
        mFilterId = filterId;
        mUri = uri;
    }

    /**
     * Reads in the order writeToParcel writes, id first then URI; changing one order without the
     * other breaks unparceling.
     */
    private DeepContentDescriptor(Parcel in) {
        mFilterId = in.readString();
        mUri = in.readParcelable(Uri.class.getClassLoader());
    }

    public String getFilterId() {
        return mFilterId;
    }

    public Uri getUri() {
        return mUri;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(mFilterId);
        // writeParcelable also records the class, which readParcelable needs together with Uri's
        // class loader.
        out.writeParcelable(mUri, flags);
    }

    public static final Creator<DeepContentDescriptor> CREATOR = new Creator<DeepContentDescriptor>() {
        public DeepContentDescriptor createFromParcel(Parcel in) {
            return new DeepContentDescriptor(in);
        }

        public DeepContentDescriptor[] newArray(int size) {
            return new DeepContentDescriptor[size];
        }
    };
}
