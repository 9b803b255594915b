/*
 * Collects named content streams, and when parceled turns each into a pipe: a background thread
 * copies the stream into the write end while the read end goes into the parcel. The receiving side
 * rebuilds the map from the parcel as key and read-end pairs, wrapping each read end as a stream.
 * Writing starts the copy threads at once, so the original streams are read and closed by that
 * write.
 */
package com.zenralia.ambient.df;

import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Deep content a publisher hands out: content streams under keys. Across a binder each stream
 * travels as the read end of a pipe, filled from the publisher's stream by a thread of its own.
 */
public class DeepContentResponse implements Parcelable {
    private static final String TAG = "AmbientSDK.DataFencing";

    /**
     * Insertion order is kept, so streams are parceled and read back in the order they were put;
     * putting a key again replaces its stream.
     */
    private final Map<String, InputStream> mStreams = new LinkedHashMap<>();

    public DeepContentResponse() {
    }

    public void putContentStream(String key, InputStream stream) {
        mStreams.put(key, stream);
    }

    public Set<String> getStreamKeys() {
        return mStreams.keySet();
    }

    public InputStream getContentStream(String key) {
        return mStreams.get(key);
    }

    /** Takes over the streams of the given response. */
    public void buildFrom(DeepContentResponse response) {
        // The same stream objects are shared, not copied, and a key present in both maps ends up
        // with the given response's stream.
        mStreams.putAll(response.mStreams);
    }

    @Override
    public int describeContents() {
        // Flags the parcel as carrying file descriptors, the pipe read ends.
        return Parcelable.CONTENTS_FILE_DESCRIPTOR;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Only streams whose pipe was created land here; a failed pipe is logged and that key is
        // left out, so the count written below matches the pairs that follow.
        Map<String, ParcelFileDescriptor> readEnds = new LinkedHashMap<>();
        for (Map.Entry<String, InputStream> entry : mStreams.entrySet()) {
            try {
                ParcelFileDescriptor[] pipe = ParcelFileDescriptor.createPipe();
                // The copy thread starts before the parcel is written, so writeToParcel returns
                // without waiting for the data to flow.
                pump(entry.getValue(), new ParcelFileDescriptor.AutoCloseOutputStream(pipe[1]));
                readEnds.put(entry.getKey(), pipe[0]);
            } catch (IOException e) {
                Log.e(TAG, "Unable to open a pipe for stream " + entry.getKey(), e);
            }
        }
        // Count first, then key and descriptor pairs, the layout readFromParcel expects.
        out.writeInt(readEnds.size());
        for (Map.Entry<String, ParcelFileDescriptor> entry : readEnds.entrySet()) {
            out.writeString(entry.getKey());
            // The read end is closed here once written; the receiver holds its own copy.
            entry.getValue().writeToParcel(out, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        }
    }

    /** Fills this response from a parcel written by writeToParcel (an out parameter). */
    public void readFromParcel(Parcel in) {
        // Clearing first lets a reused response receive a fresh set of streams without leftovers.
        mStreams.clear();
        for (int count = in.readInt(); count > 0; count--) {
            String key = in.readString();
            // Closing this stream also closes the pipe descriptor it wraps.
            mStreams.put(key, new ParcelFileDescriptor.AutoCloseInputStream(
                    ParcelFileDescriptor.CREATOR.createFromParcel(in)));
        }
    }

    private static void pump(final InputStream source, final OutputStream sink) {
        // One thread per stream, never joined; it ends when the source reaches its end or fails.
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[8192];
                try {
                    // read returns -1 at end of stream; closing the sink afterwards is what lets
                    // the reader see its own end.
                    for (int n; (n = source.read(buffer)) != -1; ) {
                        sink.write(buffer, 0, n);
                    }
                } catch (IOException e) {
                    Log.w(TAG, "Deep content stream ended early", e);
                } finally {
                    try {
                        source.close();
                        sink.close();
                    } catch (IOException e) {
                        Log.w(TAG, "Unable to close deep content stream", e);
                    }
                }
            }
        }, "DeepContentStream").start();
    }

    public static final Creator<DeepContentResponse> CREATOR = new Creator<DeepContentResponse>() {
        // Builds an empty response and fills it through readFromParcel, so both paths share one
        // reading order.
        public DeepContentResponse createFromParcel(Parcel in) {
            DeepContentResponse response = new DeepContentResponse();
            response.readFromParcel(in);
            return response;
        }

        public DeepContentResponse[] newArray(int size) {
            return new DeepContentResponse[size];
        }
    };
}
