/*
 * Holds an immutable name, token and type triple and lets it cross process boundaries as a
 * Parcelable. writeToParcel puts each field behind a presence byte, the Parcel constructor reads
 * them back in the same order, and CREATOR rebuilds instances on the receiving side.
 */
package com.zenralia.ambient.auth;

import android.os.Parcel;
import android.os.Parcelable;

public final class AuthTokenImpl extends AuthToken implements Parcelable {
    private final String mName;
    private final String mToken;
    private final String mType;

    public AuthTokenImpl(String name, String token, String type) {
        mName = name;
        mToken = token;
        mType = type;
    }

    /**
     * Reads the layout writeToParcel produces: for name, token and type in turn, a byte of 1 means
     * a string follows and any other value gives null; reordering either side corrupts every later
     * field.
     */
    AuthTokenImpl(Parcel source) {
        if (source.readByte() == 1) {
            mName = source.readString();
        } else {
            mName = null;
        }
        if (source.readByte() == 1) {
            mToken = source.readString();
        } else {
            mToken = null;
        }
        if (source.readByte() == 1) {
            mType = source.readString();
        } else {
            mType = null;
        }
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public String getToken() {
        return mToken;
    }

    @Override
    public String getType() {
        return mType;
    }

    /**
     * Parcel.readParcelable and Bundle.getParcelable use this to recreate instances; Android
     * requires the static field to be named CREATOR.
     */
    public static final Parcelable.Creator<AuthTokenImpl> CREATOR =
            new Parcelable.Creator<AuthTokenImpl>() {

        public AuthTokenImpl createFromParcel(Parcel source) {
            return new AuthTokenImpl(source);
        }

        public AuthTokenImpl[] newArray(int size) {
            return new AuthTokenImpl[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (mName != null ? 1 : 0));
        if (mName != null) {
            dest.writeString(mName);
        }
        dest.writeByte((byte) (mToken != null ? 1 : 0));
        if (mToken != null) {
            dest.writeString(mToken);
        }
        dest.writeByte((byte) (mType != null ? 1 : 0));
        if (mType != null) {
            dest.writeString(mType);
        }
    }
}
