/*
 * Parcelable pair of a phone number and a caller name. writeToParcel and the private Parcel
 * constructor handle the two strings in the same order, and they must stay in step.
 */
package com.zenralia.ambient.callerinfo.extension;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a caller info provider knows of the caller behind a phone number.
 */
public class CallerInfo implements Parcelable {
    private final String phoneNumber;
    private final String name;

    public CallerInfo(String phoneNumber, String name) {
        this.phoneNumber = phoneNumber;
        this.name = name;
    }

    /**
     * Reads the number, then the name. Either may be null, since writeString and readString carry
     * null.
     */
    private CallerInfo(Parcel in) {
        phoneNumber = in.readString();
        name = in.readString();
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(phoneNumber);
        dest.writeString(name);
    }

    /**
     * Parcels are rebuilt only through here, because the Parcel constructor is private.
     */
    public static final Creator<CallerInfo> CREATOR = new Creator<CallerInfo>() {
        @Override
        public CallerInfo createFromParcel(Parcel in) {
            return new CallerInfo(in);
        }

        @Override
        public CallerInfo[] newArray(int size) {
            return new CallerInfo[size];
        }
    };
}
