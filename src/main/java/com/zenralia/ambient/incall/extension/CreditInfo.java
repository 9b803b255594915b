/*
 * Bundles an optional balance and a list of subscriptions so they can cross Binder as a
 * Parcelable. Writing emits a presence marker for the balance and a count for the subscriptions,
 * each followed by the nested objects written inline. The private constructor consumes that exact
 * sequence through the nested CREATORs, so the write and read orders are tied together.
 */
package com.zenralia.ambient.incall.extension;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class CreditInfo implements Parcelable {
    public CreditBalance balance;
    public List<SubscriptionInfo> subscriptions;

    public CreditInfo(CreditBalance balance, List<SubscriptionInfo> subscriptions) {
        this.balance = balance;
        this.subscriptions = subscriptions;
    }

    public static final Creator<CreditInfo> CREATOR = new Creator<CreditInfo>() {
        public final CreditInfo[] newArray(int size) {
            return new CreditInfo[size];
        }

        public final CreditInfo createFromParcel(Parcel parcel) {
            return new CreditInfo(parcel);
        }
    };

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        ParcelableUtil.Writer helper = ParcelableUtil.getWriter(out);
        helper.start(0);

        // The marker is 0 for a null balance, or 1 followed by the balance's own parcel data. The
        // reader checks it before calling CreditBalance.CREATOR.
        if (balance == null) {
            out.writeInt(0);
        } else {
            out.writeInt(1);
            balance.writeToParcel(out, flags);
        }

        // A null list and an empty list both write a count of 0, so either one reads back as an
        // empty list.
        if (subscriptions == null) {
            out.writeInt(0);
        } else {
            out.writeInt(subscriptions.size());
            // Entries carry no null marker of their own, so each entry must be non-null to be
            // written.
            for (SubscriptionInfo subscription : subscriptions) {
                subscription.writeToParcel(out, flags);
            }
        }
        helper.finish();
    }

    private CreditInfo(Parcel in) {
        ParcelableUtil.Reader helper = ParcelableUtil.getReader(in);
        if (helper.start() >= 0) {
            if (in.readInt() != 0) {
                balance = CreditBalance.CREATOR.createFromParcel(in);
            } else {
                balance = null;
            }

            // The list is created before the count is read, so a count of 0 yields an empty list
            // rather than null. For example, null subscriptions on the writing side read back as
            // an empty list.
            subscriptions = new ArrayList<SubscriptionInfo>();
            int length = in.readInt();
            for (int i = 0; i < length; i++) {
                subscriptions.add(SubscriptionInfo.CREATOR.createFromParcel(in));
            }
        }
        helper.finish();
    }
}
