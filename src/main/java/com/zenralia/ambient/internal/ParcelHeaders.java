/*
 * Frames a section of a parcel with an int type and an int byte length, with an optional marker
 * int in front. The writer reserves the length slot and fills it in finish(); the reader reads the
 * header so that skip() can jump past the body. finish() has to run after the body is written and
 * before anything that follows it.
 */
package com.zenralia.ambient.internal;

import android.os.Parcel;

public final class ParcelHeaders
{
    public static final class ParcelReader
    {

        private Parcel parcel;
        /**
         * Public, so callers read the section type straight from the field; it is -1 when the
         * expected marker is absent.
         */
        public int type;
        private int size;
        private int dataStart;

        public ParcelReader(Parcel source, boolean withMagic)
        {
            parcel = source;
            if (withMagic)
            {
                // If the marker is absent, type stays -1, size 0 and dataStart the position before
                // the marker read, so skip() rewinds to where reading began and undoes that read.
                type = -1;
                size = 0;
                dataStart = parcel.dataPosition();
                if (parcel.readInt() != HEADER_MAGIC)
                {
                    return;
                }
            }
            type = parcel.readInt();
            size = parcel.readInt();
            // For example, with magic at 0, data starts at 12; with a size of 20, skip() moves to
            // 32.
            dataStart = parcel.dataPosition();
        }

        private int getType()
        {
            return type;
        }

        public final void skip()
        {
            // Moves past the whole body however much of it was read, trusting the size the writer
            // recorded.
            parcel.setDataPosition(dataStart + size);
        }
    }

    public static final class ParcelWriter
    {

        private Parcel parcel;
        private int sizePosition;
        private int dataStart;

        public ParcelWriter(Parcel target, int type, boolean withMagic)
        {
            parcel = target;
            if (withMagic)
            {
                parcel.writeInt(HEADER_MAGIC);
            }
            parcel.writeInt(type);
            // Remembered so finish() can come back and overwrite the zero placeholder written
            // next.
            sizePosition = parcel.dataPosition();
            parcel.writeInt(0);
            dataStart = parcel.dataPosition();
        }

        public final void finish()
        {
            // Example without marker: type at 0, length slot at 4, body from 8; writing 16 bytes
            // leaves the position at 24, so size is 16 and goes into offset 4.
            int size = parcel.dataPosition() - dataStart;
            parcel.setDataPosition(sizePosition);
            parcel.writeInt(size);
            // Returns to the end of the body so later writes follow the section.
            parcel.setDataPosition(dataStart + size);
        }
    }


    private static final int HEADER_MAGIC = 0xbaadc0de;

    private static ParcelReader createDefaultReader(Parcel parcel)
    {
        return createReader(parcel, false);
    }

    public static ParcelReader createReader(Parcel parcel, boolean withMagic)
    {
      return new ParcelReader(parcel,withMagic);
    }

    public static ParcelWriter createWriter(Parcel parcel)
    {
        // Type 1 and no marker, so a matching reader must be created with withMagic false.
        return createTypedWriter(1, parcel, false);
    }

    public static ParcelWriter createTypedWriter(int type, Parcel parcel, boolean withMagic)
    {
        return new ParcelWriter(parcel, type, withMagic);
    }
}
