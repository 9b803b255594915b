package com.zenralia.ambient.camera;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenralia.ambient.internal.ParcelBlocks;

public class VideoSettings implements Parcelable {

    /**
     * Passed as the block type, which the reader compares against 0.
     */
    protected static final int PARCELABLE_VERSION = 0;

    private int camcorderProfileQuality;

    /**
     * Builder class for building a VideoSettings object
     *
     */
    public static class Builder {
        /**
         * Stays 0 if setVideoQuality is never called.
         */
        private int videoQuality;

        /**
         * Set the desired video quality.
         *
         * @param videoQuality video quality
         * @return builder
         */
        public Builder setVideoQuality(int videoQuality) {
            this.videoQuality = videoQuality;
            return this;
        }

        /**
         * Create an immutable VideoSettings object
         *
         * @return VideoSettings object initialized with desired values
         */
        public VideoSettings build() {
            VideoSettings videoSettings = new VideoSettings();
            videoSettings.camcorderProfileQuality = videoQuality;
            return videoSettings;
        }
    }

    /**
     * Valid quality parameters from {@link android.media.CamcorderProfile}
     *
     * Can be used by {@link Builder#setVideoQuality}
     */
    public int getVideoQuality(){
        return camcorderProfileQuality;
    }

    /**
     * Instances come only from Builder and CREATOR.
     */
    private VideoSettings() {}

    private VideoSettings(Parcel source) {
        ParcelBlocks.ParcelBlockReader reader = ParcelBlocks.openReader(source, false);

        // The field is read only when the block type is 0 or higher. Otherwise
        // camcorderProfileQuality stays 0.
        if(reader.type >= 0) {
            camcorderProfileQuality = source.readInt();
        }

        // Called whether or not the field was read, so the end of the block is handled in both
        // cases.
        reader.skipBlock();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelBlocks.ParcelBlockWriter writer = ParcelBlocks.openWriter(PARCELABLE_VERSION, dest, false);
        // The write order must match the read order in the Parcel constructor. Fields added later
        // belong after this one, inside the same block.
        dest.writeInt(camcorderProfileQuality);
        writer.finish();
    }

    public static final Creator CREATOR = new Creator<VideoSettings>() {
        @Override
        public final VideoSettings createFromParcel(Parcel source) {
            return new VideoSettings(source);
        }

        @Override
        public final VideoSettings[] newArray(int size) {
            return new VideoSettings[size];
        }
    };
}
