/*
 * Carries a request to start a call to a target handle, with an origin code, a flags bit set and
 * an optional ResultReceiver callback, across a Parcel. writeToParcel wraps all fields in a
 * ParcelableUtil.Writer block that begins with version 0 and the block's byte size. The Parcel
 * constructor reads the fields back in the same order inside a Reader block. The Reader's finish
 * moves the position to the end of the block, so any data left unread inside it is skipped. equals
 * and hashCode use the same four fields.
 */
package com.zenralia.ambient.incall.extension;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.ResultReceiver;

import com.zenralia.ambient.internal.ObjectUtils;

public class StartCallRequest implements Parcelable {

    public String targetHandle;

    public String originCode;

    public int flags;

    public static final int FLAG_CALL_TRANSFER = 1;

    public ResultReceiver callback;

    public StartCallRequest(String targetHandle, String originCode, int flags, ResultReceiver callback) {
        this.targetHandle = targetHandle;
        this.originCode = originCode;
        this.flags = flags;
        this.callback = callback;
    }

    private StartCallRequest(Parcel in) {
        ParcelableUtil.Reader reader = ParcelableUtil.getReader(in);
        int version = reader.start();
        // A negative version reads no fields, so they stay null or zero, but finish still moves
        // past the whole block.
        if (version >= 0) {
            targetHandle = in.readString();
            originCode = in.readString();
            flags = in.readInt();
            // An int marker comes before the callback: writeToParcel writes 1 when a callback is
            // present and 0 when it is null.
            if (in.readInt() != 0) {
                callback = ResultReceiver.CREATOR.createFromParcel(in);
            } else {
                callback = null;
            }
        }
        reader.finish();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelableUtil.Writer writer = ParcelableUtil.getWriter(dest);
        writer.start(0);
        dest.writeString(targetHandle);
        dest.writeString(originCode);
        // this.flags is needed here because the parameter named flags holds the Parcel write
        // flags, which are passed on to the callback below.
        dest.writeInt(this.flags);
        if (callback != null) {
            dest.writeInt(1);
            callback.writeToParcel(dest, flags);
        } else {
            dest.writeInt(0);
        }
        writer.finish();
    }

    public static final Creator<StartCallRequest> CREATOR =
            new Creator<StartCallRequest>() {

                /**
                 * @see Creator#createFromParcel(Parcel)
                 */
                @Override
                public final StartCallRequest createFromParcel(Parcel source) {
                    return new StartCallRequest(source);
                }

                /**
                 * @see Creator#newArray(int)
                 */
                @Override
                public final StartCallRequest[] newArray(int size) {
                    return new StartCallRequest[size];
                }

            };

    @Override
    public boolean equals(Object o) {
        if(o instanceof StartCallRequest) {
            StartCallRequest request = (StartCallRequest) o;
            // The requests are equal only when handle, callback, flags and origin code all match.
            // All are compared in a null-tolerant way.
            return ObjectUtils.equal(request.targetHandle, this.targetHandle)
                    && ObjectUtils.equal(request.callback, this.callback)
                    && request.flags == this.flags
                    && ObjectUtils.equal(request.originCode, this.originCode);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Folds the fields with multiplier 31 in the order handle, callback, flags, origin code;
        // flags is added as a plain int.
        return 31 * (31 * (31 * ObjectUtils.hashOf(targetHandle) + ObjectUtils.hashOf(callback))
                + flags) + ObjectUtils.hashOf(originCode);
    }

}
