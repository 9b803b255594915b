/*
 * Parcelable request holding one phone number, written to the parcel and read back as a single
 * string that may be null.
 */
package com.zenralia.ambient.callerinfo.extension;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Asks a caller info provider about one phone number.
 */
public class LookupRequest implements Parcelable {
    private final String phoneNumber;

    public LookupRequest(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    /**
     * Private, so a request is rebuilt from a Parcel only through CREATOR.
     */
    private LookupRequest(Parcel in) {
        phoneNumber = in.readString();
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(phoneNumber);
    }

    public static final Creator<LookupRequest> CREATOR = new Creator<LookupRequest>() {
        @Override
        public LookupRequest createFromParcel(Parcel in) {
            return new LookupRequest(in);
        }

        @Override
        public LookupRequest[] newArray(int size) {
            return new LookupRequest[size];
        }
    };
}
