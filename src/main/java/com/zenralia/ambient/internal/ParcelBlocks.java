/*
 * Writes and reads length-prefixed blocks in an android.os.Parcel. A writer optionally puts a
 * marker int first, then a type int and a size int, and the caller then writes the payload. finish
 * goes back to fill in the size and returns to the end of the payload. A reader consumes the same
 * header and remembers where the payload starts. skipBlock then jumps past the payload however
 * much of it the caller actually read.
 */
package com.zenralia.ambient.internal;

import android.os.Parcel;

public final class ParcelBlocks {
    public static final class ParcelBlockReader {
        /**
         * Stays -1, with size 0, when a marker was expected but the first int did not match.
         */
        public int type = -1;
        private int size = 0;
        private int payloadStart = 0;
        private Parcel parcel;

        public ParcelBlockReader(Parcel source, boolean withMagic) {
            parcel = source;

            if (withMagic) {
                // without a matching marker the block is empty and skipping rewinds to here
                payloadStart = parcel.dataPosition();
                // Example: the position is 100 and the marker does not match; the read moves to
                // 104, but payloadStart stays 100, so skipBlock returns to 100 + 0.
                if (parcel.readInt() != BLOCK_MAGIC) {
                    return;
                }
            }

            type = parcel.readInt();
            size = parcel.readInt();
            payloadStart = parcel.dataPosition();
        }

        private int getType(){
            return type;
        }

        public final void skipBlock(){
            // Depends on the size taken from the header, so it works only on a block written with
            // a completed finish.
            parcel.setDataPosition(payloadStart + size);
        }
    }

    public static final class ParcelBlockWriter {
        private int sizePosition = 0;
        private int payloadStart = 0;
        private Parcel parcel;

        public ParcelBlockWriter(Parcel target, int type, boolean withMagic) {
            parcel = target;

            if(withMagic){
                parcel.writeInt(BLOCK_MAGIC);
            }

            parcel.writeInt(type);
            sizePosition = parcel.dataPosition();
            // This placeholder is overwritten by finish; if finish is never called, a reader sees
            // size 0.
            parcel.writeInt(0);

            payloadStart = parcel.dataPosition();
        }

        public final void finish() {
            int position = parcel.dataPosition();
            // Example: payloadStart 12 and position 40 give size 28, which is written at
            // sizePosition; the position is then set to 12 + 28 = 40.
            int size = position - payloadStart;
            parcel.setDataPosition(sizePosition);
            parcel.writeInt(size);
            parcel.setDataPosition(payloadStart + size);
        }
    }

    /**
     * The writer puts this int before the type when withMagic is set, and the reader compares the
     * block's first int against it.
     */
    private static final int BLOCK_MAGIC = 0xBAADC0DE;

    public static ParcelBlockReader openReader(Parcel source, boolean withMagic) {
        return new ParcelBlocks.ParcelBlockReader(source, withMagic);
    }

    private static ParcelBlockReader openReader(Parcel source) {
        return openReader(source, false);
    }

    public static ParcelBlockWriter openWriter(int type, Parcel target, boolean withMagic) {
        return new ParcelBlockWriter(target, type, withMagic);
    }

    private static ParcelBlockWriter openWriter(Parcel target) {
        return new ParcelBlockWriter(target, 1, false);
    }

}
