/*
 * Presents a remote ISurfaceHolderProxy as a local SurfaceHolder. The constructor registers an
 * ICallback stub with the remote side. When that stub hears that a surface was created or changed,
 * it loads the received Surface into the single long-lived mSurface and replays the event to each
 * locally added SurfaceHolder.Callback. Size, format and frame calls go straight to the remote
 * proxy, while canvas locking works on the local mSurface. mCallbacks is also the lock guarding
 * the callback set and mCreated, and release unregisters the stub.
 */
package com.zenralia.ambient.camera;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.RemoteException;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * An implementation of {@link SurfaceHolder} backed by a remote
 * {@link ISurfaceHolderProxy}.
 */
public class SurfaceHolderProxy implements SurfaceHolder {
    private static final String TAG = SurfaceHolderProxy.class.getSimpleName();

    private ISurfaceHolderProxy mProxy;
    private Surface mSurface;
    /**
     * Local listeners; the set is also the monitor held during every dispatch and during add and
     * remove, so mCreated and the listener set change together.
     */
    private Set<SurfaceHolder.Callback> mCallbacks;
    /**
     * Reused for each getSurfaceFrame result, so callers get the same Rect instance back each
     * time.
     */
    private Rect mRect;

    /**
     * True between remote surfaceCreated and surfaceDestroyed; addCallback reads it to replay
     * creation to late listeners.
     */
    private volatile boolean mCreated = false;

    /**
     * Receives surface events from the remote holder and fans them out to local listeners while
     * holding the mCallbacks lock.
     */
    private ICallback mCallback = new ICallback.Stub() {
        // Moves the received surface into mSurface instead of replacing the field, so a Surface
        // already returned by getSurface keeps referring to the current one.
        private void transferSurface(Surface surface) {
            try {
                sSurfaceTransferFrom.invoke(mSurface, surface);
            } catch (IllegalAccessException | InvocationTargetException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void surfaceCreated(Surface surface) {

            synchronized (mCallbacks) {
                // The surface is loaded before listeners are told, so a listener calling
                // getSurface or lockCanvas inside surfaceCreated reads the new surface.
                transferSurface(surface);

                mCreated = true;
                for (Iterator<Callback> iter = mCallbacks.iterator(); iter.hasNext();) {
                    SurfaceHolder.Callback callback = iter.next();
                    callback.surfaceCreated(SurfaceHolderProxy.this);
                }
            }
        }

        @Override
        public void surfaceChanged(Surface surface, int format, int width, int height) {
            synchronized (mCallbacks) {
                transferSurface(surface);

                for (Iterator<Callback> iter = mCallbacks.iterator(); iter.hasNext();) {
                    SurfaceHolder.Callback callback = iter.next();
                    callback.surfaceChanged(SurfaceHolderProxy.this, format,width, height);
                }
            }
        }

        @Override
        public void surfaceRedrawNeeded() {
            synchronized (mCallbacks) {
                for (Iterator<Callback> iter = mCallbacks.iterator(); iter.hasNext();) {
                    SurfaceHolder.Callback callback = iter.next();

                    // Only Callback2 listeners have surfaceRedrawNeeded; plain callbacks are
                    // skipped.
                    if (callback instanceof SurfaceHolder.Callback2) {
                        ((SurfaceHolder.Callback2) callback).surfaceRedrawNeeded(SurfaceHolderProxy.this);

                    }
                }
            }
        }

        @Override
        public void surfaceDestroyed() {
            synchronized (mCallbacks) {
                // Cleared so that later addCallback calls no longer replay surfaceCreated.
                mCreated = false;
                for (Iterator<Callback> iter = mCallbacks.iterator(); iter.hasNext();) {
                    SurfaceHolder.Callback callback = iter.next();
                    callback.surfaceDestroyed(SurfaceHolderProxy.this);
                }
            }
        }
    };

    /**
     * Surface.transferFrom, looked up once by reflection; it stays null if the method is not
     * found.
     */
    private static final Method sSurfaceTransferFrom;

    static {
        Method method = null;

        try {
            method = Surface.class.getMethod("transferFrom", Surface.class);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        sSurfaceTransferFrom = method;
    }

    /**
     * Creates an empty Surface by reflection to serve as the permanent target for transferred
     * surfaces, then subscribes to the remote side; if that subscription throws, this holder
     * receives no events.
     */
    SurfaceHolderProxy(ISurfaceHolderProxy proxy) {
        try {
            mSurface = Surface.class.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            e.printStackTrace();
        }
        mRect = new Rect();
        mProxy = proxy;
        mCallbacks = new HashSet<SurfaceHolder.Callback>();

        try {
            mProxy.addCallback(mCallback);
        } catch (RemoteException e) {
        }
    }

    /**
     * A HashSet, so adding the same listener twice keeps one entry; if the surface already exists,
     * the new listener gets surfaceCreated immediately on the caller's thread.
     */
    public void addCallback(SurfaceHolder.Callback callback) {
        synchronized (mCallbacks) {
            mCallbacks.add(callback);

            if (mCreated) {
                callback.surfaceCreated(this);
            }
        }
    }

    public void removeCallback(SurfaceHolder.Callback callback) {
        synchronized (mCallbacks) {
            mCallbacks.remove(callback);
        }
    }

    /**
     * Reports false when the remote call fails.
     */
    public boolean isCreating() {
        try {
            return mProxy.isCreating();
        } catch (RemoteException e) {
            return false;
        }
    }

    @Override
    public void setType(int type) {
        // No op
    }

    @Override
    public void setFixedSize(int width, int height) {
        try {
            mProxy.setFixedSize(width, height);
        } catch (RemoteException e) {
        }
    }

    @Override
    public void setSizeFromLayout() {
        try {
            mProxy.setSizeFromLayout();
        } catch (RemoteException e) {
        }
    }

    @Override
    public void setFormat(int format) {
        try {
            mProxy.setFormat(format);
        } catch (RemoteException e) {
        }
    }

    @Override
    public void setKeepScreenOn(boolean keepScreenOn) {
        try {
            mProxy.setKeepScreenOn(keepScreenOn);
        } catch (RemoteException e) {
        }
    }

    @Override
    public Canvas lockCanvas() {
        // A null dirty rect asks Surface to lock the whole surface.
        return lockCanvas(null);
    }

    @Override
    public Canvas lockCanvas(Rect dirty) {
        return getSurface().lockCanvas(dirty);
    }

    @Override
    public void unlockCanvasAndPost(Canvas canvas) {
        // Skips posting when mSurface could not be created in the constructor.
        if (getSurface() != null) {
            getSurface().unlockCanvasAndPost(canvas);
        }
    }

    @Override
    public Rect getSurfaceFrame() {
        try {
            // If the remote call fails, mRect keeps the previous frame, or the empty 0,0,0,0 rect
            // if none was ever fetched.
            mRect.set(mProxy.getSurfaceFrame());
        } catch (RemoteException e) {
        }
        return mRect;
    }

    @Override
    public Surface getSurface() {
        return mSurface;
    }

    /**
     * Unregisters the stub from the remote side; local listeners stay in mCallbacks but receive no
     * further events.
     */
    void release() {
        try {
            mProxy.removeCallback(mCallback);
        } catch (RemoteException e) {
        }
    }
}
