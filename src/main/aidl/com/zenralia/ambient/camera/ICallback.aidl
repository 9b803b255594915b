package com.zenralia.ambient.camera;

import android.view.Surface;

/** Hears the events of a surface held in another process (see ISurfaceHolderProxy.addCallback). */
interface ICallback {
    void surfaceCreated(in Surface surface);
    void surfaceChanged(in Surface surface, int format, int width, int height);
    void surfaceRedrawNeeded();
    void surfaceDestroyed();
}
