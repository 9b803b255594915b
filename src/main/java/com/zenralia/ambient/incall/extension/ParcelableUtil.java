package com.zenralia.ambient.incall.extension;

import android.os.Parcel;

/**
 * Convenience helpers for constructing versioned, size-prefixed data blocks in
 * Parcel instances for inclusion in Parcelable implementations.
 */
public class ParcelableUtil {
    /**
     * Contains methods for reading data from parcels that have
     * size-prefixed data blocks within them.
     */
    public static class Reader {
        private Parcel in;
        private int blockSize;
        private int dataStart;

        public Reader(Parcel source) {
            in = source;
        }

        /**
         * The block layout is an int version, then an int payload size in bytes, then the payload.
         * The caller reads the payload and then calls finish.
         */
        public int start() {
            int version = in.readInt();
            blockSize = in.readInt();
            dataStart = in.dataPosition();
            return version;
        }

        public void finish() {
           // This moves past the block however much was read. For example, dataStart 8 and
           // blockSize 24 leave the position at 32.
           in.setDataPosition(dataStart + blockSize);
        }
    }

    /**
     * Contains methods for writing data to a size-prefixed data block within
     * a parcel.
     */
    public static class Writer {
        private Parcel out;
        private int sizePosition;
        private int dataStart;

        public Writer(Parcel dest) {
            out = dest;
        }

        public void start(int version) {
            // Write parcel format version number
            out.writeInt(version);
            // Write placeholder int for block size.
            sizePosition = out.dataPosition();
            // This is a placeholder for the payload size, which finish overwrites.
            out.writeInt(0);
            dataStart = out.dataPosition();
        }

        public void finish() {
            // Figure out how big the parcel data block was and overwrite the
            // stub placeholder int with it.
            int dataSize = out.dataPosition() - dataStart;
            // finish must run once, after every payload write on this parcel, or the stored size
            // will be wrong.
            out.setDataPosition(sizePosition);
            out.writeInt(dataSize);

            // Reset the parcel to the end of this block
            out.setDataPosition(dataStart + dataSize);
        }
    }

    public static Reader getReader(Parcel in) {
        return new Reader(in);
    }

    public static Writer getWriter(Parcel out) {
        return new Writer(out);
    }
}
