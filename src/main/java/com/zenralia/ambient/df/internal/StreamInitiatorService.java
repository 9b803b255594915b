/*
 * Runs a bound service through which other processes ask a publisher for deep content, and keeps
 * the service alive while streams from those answers are still referenced. A binder call to
 * getDeepContent checks the caller's permission, finds the publisher callback for the given
 * binder, asks it for content, registers each returned stream with the StreamTracker and copies
 * the result into the caller's response. The tracker is a Handler created on the first start
 * command. Every 30 seconds it checks whether any tracked stream is left and stops the service
 * once none are. onDestroy cancels the pending check.
 */
package com.zenralia.ambient.df.internal;

import static com.zenralia.ambient.df.DataFencingServices.DEBUGLOG;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.zenralia.ambient.df.DataFencingServices;
import com.zenralia.ambient.df.DeepContentDescriptor;
import com.zenralia.ambient.df.DeepContentResponse;
import com.zenralia.ambient.df.IStreamInitiatorService;
import com.zenralia.ambient.df.PublisherCallback;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public class StreamInitiatorService extends Service {
    private static final String TAG = "AmbientSDK.DataFencing.SIS";

    /**
     * Message code for the periodic check; StreamTracker handles no other code.
     */
    private static final int TRACK_STREAMS_MSG = 99;
    private static final long TRACK_INTERVAL_MS = 30000;

    /**
     * Null until the first onStartCommand and again after onDestroy; trackStreams reaches it from
     * binder threads.
     */
    private StreamTracker mStreamTracker;

    /**
     * Registers the stream for every key of the response, so later checks keep the service running
     * while any of them is still referenced.
     */
    private void trackStreams(DeepContentResponse deepContent) {
        for (String key : deepContent.getStreamKeys()) {
            if (DEBUGLOG) Log.d(TAG, "Tracking stream for key: " + key);
            mStreamTracker.track(deepContent.getContentStream(key));
        }
    }

    /**
     * Polls the weak stream map on the thread it was created on; a non-null mService doubles as
     * the sign that a polling loop is active.
     */
    private static class StreamTracker extends Handler {
        /**
         * Keys are weak, so a stream leaves the map once nothing else references it. An empty map
         * therefore means every tracked stream has been collected. The values are never read. The
         * map is synchronized, since binder threads track streams while the main thread checks it.
         */
        private final Map<InputStream, Object> mStreams =
                Collections.synchronizedMap(new WeakHashMap<InputStream, Object>());
        /**
         * Service to stop once the map empties; non-null only between startStreamTracking and
         * stopStreamTracking.
         */
        private Service mService;

        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case TRACK_STREAMS_MSG:
                    // An empty map means every tracked stream was collected or none was tracked,
                    // so the service stops itself and the loop ends; otherwise the check is queued
                    // for another interval.
                    if (mStreams.isEmpty()){
                        if (mService != null) {
                            mService.stopSelf();
                            stopStreamTracking();
                        }
                    } else {
                        resumeStreamTracking();
                    }
                    break;
            }
        }

        public void track(InputStream stream) {
            if (DEBUGLOG) Log.d(TAG, "track: tracking stream " + stream);
            // The value is only a placeholder; putting the same stream twice leaves one entry.
            mStreams.put(stream, Object.class);
        }

        void resumeStreamTracking() {
            if (DEBUGLOG) Log.d(TAG, "resumeStreamTracking: Map count is still " + mStreams.size());
            sendEmptyMessageDelayed(TRACK_STREAMS_MSG, TRACK_INTERVAL_MS);
        }

        public void startStreamTracking(Service service) {
            if (DEBUGLOG) Log.d(TAG, "startStreamTracking");
            // Setting mService marks the loop as running, which onStartCommand reads before
            // starting another.
            mService = service;
            sendEmptyMessageDelayed(TRACK_STREAMS_MSG, TRACK_INTERVAL_MS);
        }

        private void stopStreamTracking() {
            if (DEBUGLOG) Log.d(TAG, "stopStreamTracking");
            // Dropping queued checks and clearing mService lets a later startStreamTracking begin
            // a fresh loop.
            removeMessages(TRACK_STREAMS_MSG);
            mService = null;
        }
    }

    private IStreamInitiatorService mService = new Stub();

    private class Stub extends IStreamInitiatorService.Stub {

        @Override
        public int getDeepContent(DeepContentDescriptor descriptor, IBinder callbackBinder, DeepContentResponse response) throws RemoteException {
            int permissionCheck;
            // Checks the permission of the process on the other side of the current binder call;
            // on denial the caller's pid, uid and packages are logged and 10003 is returned
            // without contacting any publisher.
            if ((permissionCheck = checkCallingPermission("com.zenralia.ambient.core.permission.DF_READ_DEEP_CONTENT"))
                    != PackageManager.PERMISSION_GRANTED) {
                Log.w(TAG, String.format("Unable to grant permission for caller (pid=%d,uid=%d) to access deep content. " +
                        "Code=%d. Caller packages -> %s", Binder.getCallingPid(), Binder.getCallingUid(),
                        permissionCheck, Arrays.toString(getPackageManager().getPackagesForUid(
                                Binder.getCallingUid()))));
                return 10003;
            }
            // The callback binder selects which registered publisher answers; if none matches, 8
            // is returned.
            PublisherCallback callback = ((DataFencingApiImpl) DataFencingServices.DataFencingApi)
                    .getPublisherCallback(callbackBinder);
            if (callback == null) {
                Log.w(TAG, "Unable to find callback object.");
                return 8;
            }
            DeepContentResponse result = callback.getDeepContent(descriptor);
            if (result == null) {
                Log.w(TAG, "Publisher returned nothing for deep content request");
                return 10005;
            } else {
                // Streams are registered before the response is filled, so they are tracked by the
                // time the caller receives code 0.
                trackStreams(result);
                response.buildFrom(result);
                return 0;
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (DEBUGLOG) Log.d(TAG, "onBind: intent was " + intent);
        return mService.asBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        if (DEBUGLOG) Log.d(TAG, "onUnbind: intent was " + intent);
        return super.onUnbind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only the first start command creates the tracker, and only a tracker that is not
        // polling starts, so repeated starts never queue parallel polling loops. A tracker that
        // stopped the service while a client stayed bound polls again.
        if (mStreamTracker == null) {
            mStreamTracker = new StreamTracker();
        }
        if (mStreamTracker.mService == null) {
            mStreamTracker.startStreamTracking(this);
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (DEBUGLOG) Log.d(TAG, "onDestroy");
        // Pending checks are dropped, so the handler no longer holds this service.
        if (mStreamTracker != null) {
            mStreamTracker.stopStreamTracking();
        }
        mStreamTracker = null;
        super.onDestroy();
    }
}
