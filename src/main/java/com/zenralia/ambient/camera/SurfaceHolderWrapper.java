/*
 * Exposes a local SurfaceHolder to another process through an ISurfaceHolderProxy binder stub
 * returned by getProxy. One SurfaceHolder.Callback2 registered on the holder relays each surface
 * event to every registered remote ICallback. mCreated lets callbacks that register late receive
 * surfaceCreated at once. Size and format requests are posted to a main-looper Handler, while
 * isCreating, setKeepScreenOn and getSurfaceFrame run directly on the calling thread. mCallbacks
 * also serves as the lock for the set and mCreated, and a death link drops callbacks whose process
 * has died.
 */
package com.zenralia.ambient.camera;

import android.graphics.Rect;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.view.SurfaceHolder;

import java.util.HashSet;
import java.util.Set;

/**
 * A wrapper class that wraps the functionality of {@link SurfaceHolder}
 * inside an AIDL compatible binder interface.
 */
public class SurfaceHolderWrapper {
    private SurfaceHolder mHolder;

    /**
     * Relays holder events; a RemoteException from one remote callback is ignored so the remaining
     * ones are still notified.
     */
    private SurfaceHolder.Callback mCallback = new SurfaceHolder.Callback2() {
        @Override
        public void surfaceCreated(SurfaceHolder surfaceHolder) {
            synchronized (mCallbacks) {
                mCreated = true;
                for (ICallback callback : mCallbacks) {
                    try {
                        // The holder's Surface is parcelled into the binder call for the receiving
                        // process.
                        callback.surfaceCreated(surfaceHolder.getSurface());
                    } catch (RemoteException ignored) {
                    }
                }
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
            synchronized (mCallbacks) {
                for (ICallback callback : mCallbacks) {
                    try {
                        callback.surfaceChanged(surfaceHolder.getSurface(), format, width, height);
                    } catch (RemoteException ignored) {
                    }
                }
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
            synchronized (mCallbacks) {
                mCreated = false;
                for (ICallback callback : mCallbacks) {
                    try {
                        callback.surfaceDestroyed();
                    } catch (RemoteException ignored) {
                    }
                }
            }
        }

        @Override
        public void surfaceRedrawNeeded(SurfaceHolder surfaceHolder) {
            synchronized (mCallbacks) {
                for (ICallback callback : mCallbacks) {
                    try {
                        callback.surfaceRedrawNeeded();
                    } catch (RemoteException ignored) {
                    }
                }
            }
        }
    };

    /**
     * Targets the main thread, where the size and format calls below are run.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Binder stub handed out by getProxy; its methods are invoked on binder threads when called
     * from another process.
     */
    private ISurfaceHolderProxy mProxy = new ISurfaceHolderProxy.Stub() {
        @Override
        public void addCallback(final ICallback callback) {
            synchronized (mCallbacks) {
                // A callback arriving after creation gets surfaceCreated before it is added to the
                // set, so it does not miss the event.
                if (mCreated) {
                    try {
                        callback.surfaceCreated(mHolder.getSurface());
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }

                try {
                    // The death link removes the callback when its process dies; if the remote
                    // binder is already dead, linkToDeath throws and the callback is never added.
                    callback.asBinder().linkToDeath(new IBinder.DeathRecipient() {
                        @Override
                        public void binderDied() {
                            synchronized (mCallbacks) {
                                mCallbacks.remove(callback);
                            }
                        }
                    }, 0);
                    mCallbacks.add(callback);
                } catch (RemoteException ignored) {
                }
            }
        }

        @Override
        public void removeCallback(final ICallback callback) {
            synchronized (mCallbacks) {
                mCallbacks.remove(callback);
            }
        }

        @Override
        public boolean isCreating() {
            return mHolder.isCreating();
        }

        @Override
        public void setFixedSize(final int w, final int h) {
            // Posted to the main thread rather than run on the binder thread, so this call returns
            // before the size is applied.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mHolder.setFixedSize(w, h);
                }
            });
        }

        @Override
        public void setSizeFromLayout() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mHolder.setSizeFromLayout();
                }
            });
        }

        @Override
        public void setFormat(final int format) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mHolder.setFormat(format);
                }
            });
        }

        @Override
        public void setKeepScreenOn(boolean keepScreenOn) {
            // Unlike the three setters above, this runs directly on the calling thread.
            mHolder.setKeepScreenOn(keepScreenOn);
        }

        @Override
        public Rect getSurfaceFrame() {
            return mHolder.getSurfaceFrame();
        }
    };

    /**
     * Remote listeners; the set is also the monitor for dispatch, registration and changes to
     * mCreated.
     */
    private Set<ICallback> mCallbacks;
    /**
     * Set true on the wrapped holder's surfaceCreated and false on its surfaceDestroyed.
     */
    private volatile boolean mCreated;

    /**
     * Registers mCallback on the holder at once; mCreated stays false until the holder reports
     * surfaceCreated after this registration.
     */
    public SurfaceHolderWrapper(SurfaceHolder holder) {
        mHandler = new Handler(Looper.getMainLooper());
        mHolder = holder;
        mCallbacks = new HashSet<ICallback>();
        mHolder.addCallback(mCallback);
    }

    public ISurfaceHolderProxy getProxy() {
        return mProxy;
    }
}
