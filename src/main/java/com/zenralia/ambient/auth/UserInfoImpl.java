/*
 * Carries a user's email, phone, their verification flags, a display name and an id, and lets them
 * be passed through an Android Parcel. writeToParcel wraps the fields between a ParcelHeaders
 * writer and its finish call, and the private Parcel constructor reads them back through a
 * ParcelHeaders reader, so both must keep the same field order.
 */
package com.zenralia.ambient.auth;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenralia.ambient.internal.ParcelHeaders;

public class UserInfoImpl implements Parcelable, UserInfo {

    private boolean emailVerified;
    private boolean phoneVerified;

    private String email;
    private String phone;
    private String displayName;
    private String id;

    public UserInfoImpl(boolean emailVerified, String email, boolean phoneVerified, String phone,
                        String displayName, String id) {
        this.emailVerified = emailVerified;
        this.phoneVerified = phoneVerified;
        this.email = email;
        this.phone = phone;
        this.displayName = displayName;
        this.id = id;
    }

    public static final Creator<UserInfoImpl> CREATOR = new
            Creator<UserInfoImpl>() {
                @Override
                public UserInfoImpl createFromParcel(Parcel in) {
                    return new UserInfoImpl(in);
                }

                @Override
                public UserInfoImpl[] newArray(int size) {
                    return new UserInfoImpl[size];
                }
            };

    @Override
    public boolean isEmailVerified() {
        return emailVerified;
    }

    @Override
    public boolean isPhoneVerified() {
        return phoneVerified;
    }

    @Override
    public String getEmail() {
        return email;
    }

    @Override
    public String getPhone() {
        return phone;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    public String getID(){
        return id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The writer is created before the first field and finished after the last, so the field
        // writes below stay between those two calls.
        ParcelHeaders.ParcelWriter writer = ParcelHeaders.createWriter(dest);
        // Each boolean is stored as one byte, 1 for true and 0 for false, and is read back as true
        // only when the byte equals 1.
        dest.writeByte((byte) (emailVerified ? 1 : 0));
        dest.writeByte((byte) (phoneVerified ? 1 : 0));
        dest.writeString(email);
        dest.writeString(phone);
        dest.writeString(displayName);
        dest.writeString(id);
        writer.finish();
    }

    private UserInfoImpl(Parcel in) {
        // Fields are read only when the header's type is positive; otherwise both flags stay false
        // and every string stays null. In either case reader.skip() is still called afterwards.
        ParcelHeaders.ParcelReader reader = ParcelHeaders.createReader(in, false);
        if (reader.type > 0) {
            emailVerified = in.readByte() == 1;
            phoneVerified = in.readByte() == 1;
            email = in.readString();
            phone = in.readString();
            displayName = in.readString();
            id = in.readString();
        }
        reader.skip();
    }
}
