/*
 * Carries the picture size a plugin should use for a photo, built through Builder and passed
 * between processes as a Parcelable. The width and height are written inside a ParcelBlocks block
 * tagged with PARCELABLE_VERSION, and the reader reads them only when the block's type is
 * non-negative.
 */
package com.zenralia.ambient.camera;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Size;

import com.zenralia.ambient.internal.ParcelBlocks;

/**
 * Settings passed to a plugin for taking a photo.
 */
public class PhotoSettings implements Parcelable {

    protected static final int PARCELABLE_VERSION = 0;

    private Size pictureSize;

    public static class Builder {
        private Size pictureSize;

        public Builder setPictureSize(Size pictureSize) {
            this.pictureSize = pictureSize;
            return this;
        }

        public PhotoSettings build() {
            PhotoSettings result = new PhotoSettings();
            if(pictureSize == null) {
                // Instances made by build therefore always have a non-null picture size.
                throw new NullPointerException("PictureSize must be set");
            }
            result.pictureSize = pictureSize;
            return result;
        }
    }

    /**
     * For use with the Builder
     */
    private PhotoSettings() {
    }

    private PhotoSettings(Parcel in) {
        ParcelBlocks.ParcelBlockReader block = ParcelBlocks.openReader(in, false);
        // With a negative block type, no fields are read and pictureSize stays null.
        if(block.type >= 0) {
            int width = in.readInt();
            int height = in.readInt();
            pictureSize = new Size(width, height);
        }
        // This is called on both paths, after the two ints or without reading them.
        block.skipBlock();
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        ParcelBlocks.ParcelBlockWriter block = ParcelBlocks.openWriter(PARCELABLE_VERSION, out, false);
        // Width then height, the same order the Parcel constructor reads them.
        out.writeInt(pictureSize.getWidth());
        out.writeInt(pictureSize.getHeight());
        block.finish();
    }

    public static final Creator CREATOR = new Creator<PhotoSettings>() {
        public final PhotoSettings createFromParcel(Parcel in) {
            return new PhotoSettings(in);
        }

        public final PhotoSettings[] newArray(int size) {
            return new PhotoSettings[size];
        }
    };

    public Size getPictureSize() {
        return pictureSize;
    }
}
