/*
 * Holds a credit amount and its currency code so they can cross Binder as a Parcelable.
 * writeToParcel writes the two fields between the helper's start and finish calls. The private
 * Parcel constructor reads them back in the same order, so the two field orders must stay matched.
 * Two objects are equal when both fields match, and the currency code is compared through
 * ObjectUtils.equal.
 */
package com.zenralia.ambient.incall.extension;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenralia.ambient.internal.ObjectUtils;

public class CreditBalance implements Parcelable {

    public double balance;
    public String currencyCode;

    public CreditBalance(double balance, String currencyCode) {
        this.balance = balance;
        this.currencyCode = currencyCode;
    }

    public static final Creator<CreditBalance> CREATOR = new Creator<CreditBalance>() {
        public final CreditBalance[] newArray(int size) {
            return new CreditBalance[size];
        }

        public final CreditBalance createFromParcel(Parcel parcel) {
            return new CreditBalance(parcel);
        }
    };

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        ParcelableUtil.Writer helper = ParcelableUtil.getWriter(out);
        helper.start(0);

        out.writeDouble(balance);
        out.writeString(currencyCode);

        helper.finish();
    }

    private CreditBalance(Parcel in) {
        ParcelableUtil.Reader helper = ParcelableUtil.getReader(in);
        // Fields are read only when start returns zero or more. Otherwise they keep 0.0 and null,
        // and finish is still called.
        if (helper.start() >= 0) {
            balance = in.readDouble();
            currencyCode = in.readString();
        }
        helper.finish();
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof CreditBalance) {
            CreditBalance b = (CreditBalance)o;

            // Amounts are compared with !=, so a NaN balance is never equal to anything, while 0.0
            // and -0.0 count as equal.
            if ((b.balance != balance) || (!ObjectUtils.equal(b.currencyCode, currencyCode))) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }
}
