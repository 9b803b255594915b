/*
 * Tests how a plugin uses the camera's SurfaceHolder across a binder. SurfaceHolderWrapper wraps
 * the host holder and exposes an ISurfaceHolderProxy, and SurfaceHolderProxy turns that back into
 * a SurfaceHolder. Host callbacks are forwarded with the proxy as the holder argument, and a
 * callback added after creation hears created at once. Keep-screen-on reaches the host during the
 * call, while size and format changes wait for the main looper. remote, HostHolder and recorder
 * are reused by CameraPluginTest.
 */
package com.zenralia.ambient.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.Surface;
import android.view.SurfaceHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SurfaceHolderWrapperTest {

    /** A binder in front of {@code local} that hides it, so callers marshal through the Proxy. */
    static IBinder remote(IBinder local) {
        // This anonymous Binder has no local interface attached, so asInterface on it returns the
        // generated proxy rather than the stub.
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                    throws RemoteException {
                return local.transact(code, data, reply, flags);
            }
        };
    }

    /** The camera's holder: records what reaches it. */
    static class HostHolder extends ShadowSurfaceView.FakeSurfaceHolder {
        /**
         * Setters are recorded in arrival order, so a test can see which reached the host
         * immediately and which waited for the looper.
         */
        final List<String> calls = new ArrayList<>();
        final Surface surface = new Surface();

        @Override public void setFixedSize(int w, int h) { calls.add("size " + w + "x" + h); }
        @Override public void setSizeFromLayout() { calls.add("layout"); }
        @Override public void setFormat(int format) { calls.add("format " + format); }
        @Override public void setKeepScreenOn(boolean on) { calls.add("keep " + on); }
        /**
         * A fixed 640x480 frame that the proxy must hand back unchanged.
         */
        @Override public Rect getSurfaceFrame() { return new Rect(0, 0, 640, 480); }
        @Override public Surface getSurface() { return surface; }

        /**
         * Returns the first callback on the host, which is the wrapper's: the wrapper adds it when
         * constructed, since lateCallbacksHearThatTheSurfaceExists fires it before any proxy
         * exists.
         */
        SurfaceHolder.Callback2 callback() {
            return (SurfaceHolder.Callback2) getCallbacks().iterator().next();
        }
    }

    /**
     * Goes through remote() so the tests exercise real marshalling between wrapper and proxy.
     */
    static SurfaceHolderProxy holderFor(SurfaceHolderWrapper wrapper) {
        return new SurfaceHolderProxy(
                ISurfaceHolderProxy.Stub.asInterface(remote(wrapper.getProxy().asBinder())));
    }

    /**
     * assertSame fails if a callback receives any holder but the expected one, such as the host's
     * holder instead of the plugin-side proxy.
     */
    static SurfaceHolder.Callback2 recorder(List<String> heard, SurfaceHolder expected) {
        return new SurfaceHolder.Callback2() {
            @Override public void surfaceCreated(SurfaceHolder h) { check(h, "created"); }
            @Override public void surfaceChanged(SurfaceHolder h, int f, int w, int ht) {
                check(h, "changed " + f + " " + w + "x" + ht);
            }
            @Override public void surfaceRedrawNeeded(SurfaceHolder h) { check(h, "redraw"); }
            @Override public void surfaceDestroyed(SurfaceHolder h) { check(h, "destroyed"); }

            private void check(SurfaceHolder h, String event) {
                assertSame(expected, h);
                heard.add(event);
            }
        };
    }

    @Test
    public void pluginCallbacksHearTheHostSurface() {
        HostHolder host = new HostHolder();
        SurfaceHolderProxy holder = holderFor(new SurfaceHolderWrapper(host));
        List<String> heard = new ArrayList<>();
        holder.addCallback(recorder(heard, holder));

        // Each host event reaches the plugin in order, with RGBA_8888 arriving as format 1.
        host.callback().surfaceCreated(host);
        host.callback().surfaceChanged(host, PixelFormat.RGBA_8888, 640, 480);
        host.callback().surfaceRedrawNeeded(host);
        host.callback().surfaceDestroyed(host);
        assertEquals(List.of("created", "changed 1 640x480", "redraw", "destroyed"), heard);

        heard.clear();
        // After release, host events no longer reach the plugin callback.
        holder.release();
        host.callback().surfaceCreated(host);
        assertEquals(List.of(), heard);
    }

    @Test
    public void lateCallbacksHearThatTheSurfaceExists() {
        HostHolder host = new HostHolder();
        SurfaceHolderWrapper wrapper = new SurfaceHolderWrapper(host);
        // The surface exists before the proxy and callback do, yet the new callback hears created
        // immediately.
        host.callback().surfaceCreated(host);
        SurfaceHolderProxy holder = holderFor(wrapper);
        List<String> heard = new ArrayList<>();
        holder.addCallback(recorder(heard, holder));
        assertEquals(List.of("created"), heard);
    }

    @Test
    public void sizeFormatAndFrameReachTheHost() {
        HostHolder host = new HostHolder();
        SurfaceHolderProxy holder = holderFor(new SurfaceHolderWrapper(host));
        holder.setFixedSize(320, 240);
        holder.setSizeFromLayout();
        holder.setFormat(PixelFormat.TRANSLUCENT);
        holder.setKeepScreenOn(true);
        // Only keep-screen-on has reached the host so far; after idling, size, layout and format
        // follow in call order, TRANSLUCENT arriving as -3.
        assertEquals(List.of("keep true"), host.calls);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("keep true", "size 320x240", "layout", "format -3"), host.calls);
        assertEquals(new Rect(0, 0, 640, 480), holder.getSurfaceFrame());
    }
}
