/*
 * Parcelable answers from a caller info provider. The base class writes only the status code, and
 * each subclass writes its payload after it. Each Parcel constructor calls super first, so fields
 * are read back in the order writeToParcel wrote them.
 */
package com.zenralia.ambient.callerinfo.core;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenralia.ambient.callerinfo.extension.CallerInfo;

/**
 * A caller info provider's answer: a status code (0 on success) and, in the subclasses, the object
 * it found.
 */
public class PluginStatusResult implements Parcelable {
    private final int statusCode;

    public PluginStatusResult(int statusCode) {
        this.statusCode = statusCode;
    }

    /**
     * Package-private, so outside this package a parcel is read only through CREATOR. It must read
     * exactly what writeToParcel writes, in the same order.
     */
    PluginStatusResult(Parcel in) {
        statusCode = in.readInt();
    }

    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(statusCode);
    }

    public static final Creator<PluginStatusResult> CREATOR = new Creator<PluginStatusResult>() {
        @Override
        public PluginStatusResult createFromParcel(Parcel in) {
            return new PluginStatusResult(in);
        }

        @Override
        public PluginStatusResult[] newArray(int size) {
            return new PluginStatusResult[size];
        }
    };

    /**
     * A status with a yes/no answer.
     */
    public static class PluginBooleanResult extends PluginStatusResult {
        private final boolean object;

        public PluginBooleanResult(int statusCode, boolean object) {
            super(statusCode);
            this.object = object;
        }

        PluginBooleanResult(Parcel in) {
            super(in);
            // The boolean travels as an int, and any value other than 1 reads back as false.
            object = in.readInt() == 1;
        }

        public boolean getObject() {
            return object;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            // true is written as 1 and false as 0, which is what the Parcel constructor expects.
            dest.writeInt(object ? 1 : 0);
        }

        /**
         * This class needs its own CREATOR, because the inherited one would build a plain
         * PluginStatusResult and leave the boolean unread.
         */
        public static final Creator<PluginBooleanResult> CREATOR =
                new Creator<PluginBooleanResult>() {
            @Override
            public PluginBooleanResult createFromParcel(Parcel in) {
                return new PluginBooleanResult(in);
            }

            @Override
            public PluginBooleanResult[] newArray(int size) {
                return new PluginBooleanResult[size];
            }
        };
    }

    /**
     * A status with the caller info found for a number, or null.
     */
    public static class PluginCallerInfoResult extends PluginStatusResult {
        private final CallerInfo object;

        public PluginCallerInfoResult(int statusCode, CallerInfo object) {
            super(statusCode);
            this.object = object;
        }

        PluginCallerInfoResult(Parcel in) {
            super(in);
            // Uses CallerInfo's class loader so the nested Parcelable can be found. A null object
            // written by writeParcelable reads back as null.
            object = in.readParcelable(CallerInfo.class.getClassLoader());
        }

        public CallerInfo getObject() {
            return object;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            // The CallerInfo goes after the status code, matching the read order in the Parcel
            // constructor.
            dest.writeParcelable(object, flags);
        }

        /**
         * A CREATOR of its own, so the CallerInfo payload is read rather than dropped by the base
         * CREATOR.
         */
        public static final Creator<PluginCallerInfoResult> CREATOR =
                new Creator<PluginCallerInfoResult>() {
            @Override
            public PluginCallerInfoResult createFromParcel(Parcel in) {
                return new PluginCallerInfoResult(in);
            }

            @Override
            public PluginCallerInfoResult[] newArray(int size) {
                return new PluginCallerInfoResult[size];
            }
        };
    }
}
