/*
 * Pairs a status code with optional credit info so a credit answer can cross Binder. The status is
 * written first, then a 0/1 marker and, when the marker is 1, the nested CreditInfo. The private
 * constructor reads them back in that order.
 */
package com.zenralia.ambient.incall.extension;

import android.os.Parcel;
import android.os.Parcelable;

public class GetCreditInfoResult implements Parcelable {
    public int statusCode;
    public CreditInfo creditInfo;

    public GetCreditInfoResult(int statusCode, CreditInfo creditInfo) {
        this.statusCode = statusCode;
        this.creditInfo = creditInfo;
    }

    public static final Creator<GetCreditInfoResult> CREATOR = new Creator<GetCreditInfoResult>() {
        public final GetCreditInfoResult[] newArray(int size) {
            return new GetCreditInfoResult[size];
        }

        public final GetCreditInfoResult createFromParcel(Parcel parcel) {
            return new GetCreditInfoResult(parcel);
        }
    };

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        ParcelableUtil.Writer helper = ParcelableUtil.getWriter(out);
        helper.start(0);

        out.writeInt(statusCode);
        // A null creditInfo is written as a lone 0 and restored as null. When reading, any nonzero
        // marker means a CreditInfo follows.
        if (creditInfo == null) {
            out.writeInt(0);
        } else {
            out.writeInt(1);
            creditInfo.writeToParcel(out, flags);
        }

        helper.finish();
    }

    private GetCreditInfoResult(Parcel in) {
        ParcelableUtil.Reader helper = ParcelableUtil.getReader(in);
        // When start returns a negative value, both fields keep their defaults: statusCode 0 and
        // creditInfo null.
        if (helper.start() >= 0) {
            statusCode = in.readInt();
            if (in.readInt() != 0) {
                creditInfo = CreditInfo.CREATOR.createFromParcel(in);
            } else {
                creditInfo = null;
            }
        }
        helper.finish();
    }
}
