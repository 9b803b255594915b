/*
 * Bundles optional photo and video settings for a plugin so they can cross process boundaries as
 * one Parcelable. Builder copies whichever settings were given, and either may be left null.
 * writeToParcel nests both inside a ParcelBlocks block, photo first and then video, and the Parcel
 * constructor reads them back in that same order.
 */
package com.zenralia.ambient.camera;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenralia.ambient.internal.ParcelBlocks;

/**
 * Photo and video settings for a plugin.
 */
public class PluginSettings implements Parcelable {

    /**
     * Version written with the parcel.
     */
    protected static final int PARCELABLE_VERSION = 0;

    private VideoSettings mVideoSettings;

    private PhotoSettings mPhotoSettings;

    public static class Builder {

        private VideoSettings mVideoSettings;

        private PhotoSettings mPhotoSettings;

        public Builder setVideoSettings(VideoSettings settings) {
            mVideoSettings = settings;
            return this;
        }

        public Builder setPhotoSettings(PhotoSettings settings) {
            mPhotoSettings = settings;
            return this;
        }

        public PluginSettings build() {
            // No field is required, so build never throws and can produce settings with both parts
            // null.
            PluginSettings result = new PluginSettings();
            result.mVideoSettings = mVideoSettings;
            result.mPhotoSettings = mPhotoSettings;
            return result;
        }
    }

    public static final Creator<PluginSettings> CREATOR = new Creator<PluginSettings>() {
        public final PluginSettings createFromParcel(Parcel in) {
            return new PluginSettings(in);
        }

        public final PluginSettings[] newArray(int size) {
            return new PluginSettings[size];
        }
    };

    /**
     * Used by {@link Builder#build()}.
     */
    private PluginSettings() {
    }

    private PluginSettings(Parcel in) {
        ParcelBlocks.ParcelBlockReader block = ParcelBlocks.openReader(in, false);
        // Both nested settings are read only for a non-negative block type; otherwise both stay
        // null.
        if (block.type >= 0) {
            // The class loaders let readParcelable find each nested type's CREATOR. The photo
            // settings must be read before the video settings because writeToParcel writes them in
            // that order.
            mPhotoSettings = in.readParcelable(PhotoSettings.class.getClassLoader());
            mVideoSettings = in.readParcelable(VideoSettings.class.getClassLoader());
        }
        // This is called whether or not the nested settings were read.
        block.skipBlock();
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        ParcelBlocks.ParcelBlockWriter block = ParcelBlocks.openWriter(PARCELABLE_VERSION, out, false);
        // A null field is written as the null marker of writeParcelable, and readParcelable turns
        // it back into null.
        out.writeParcelable(mPhotoSettings, flags);
        out.writeParcelable(mVideoSettings, flags);
        block.finish();
    }

    public PhotoSettings getPhotoSettings() {
        return mPhotoSettings;
    }

    public VideoSettings getVideoSettings() {
        return mVideoSettings;
    }
}
