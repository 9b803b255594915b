/*
 * Tests the plugin-side service base class through EffectPlugin: a register intent from the
 * manager reaching onRegisterRequested, and a bound plugin initialized, clicked and destroyed
 * through its binder interface. A failed start asks the camera for permissions only while CAMERA
 * is missing. Events are collected in the static heard list and the registration is signalled by
 * the static latch, because Robolectric constructs the service itself. setUp clears heard, and the
 * test that waits on the latch creates it.
 */
package com.zenralia.ambient.camera;

import static com.zenralia.ambient.camera.CameraPluginManagerTest.effect;
import static com.zenralia.ambient.camera.CameraPluginManagerTest.off;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.widget.RemoteViews;

import com.zenralia.ambient.camera.SurfaceHolderWrapperTest.HostHolder;
import com.zenralia.ambient.core.camera.PluginProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CameraPluginTest {
    /**
     * Copy-on-write so entries added on the off() worker thread are seen by the test thread.
     */
    static final List<String> heard = new CopyOnWriteArrayList<>();
    /**
     * Counted down only after registerEffects has returned, so a successful await means the effect
     * rows exist.
     */
    static CountDownLatch registered;

    /** A plugin as a plugin app writes it; effect 0 fails to start, as without the camera. */
    public static class EffectPlugin extends CameraPlugin {
        public EffectPlugin() {
            super("EffectPlugin");
        }

        @Override
        protected void onRegisterRequested(ICameraPluginManager cpm) {
            // Registers one photo effect with unique id 7 under the plugin's own package.
            cpm.registerEffects(List.of(effect((Application) getApplicationContext(), 7, "x")));
            registered.countDown();
        }

        @Override
        protected void onClick(int buttonIndex) {
            heard.add("click " + buttonIndex);
        }

        @Override
        protected RemoteViews onCreatePlugin(Effect effect, SurfaceHolder surfaceHolder) {
            // Unique id 0 makes the start fail with SecurityException; the base class then returns
            // null views and, if CAMERA is not granted, calls requestPermissions on the camera.
            if (effect.getUniqueId() == 0) {
                throw new SecurityException("camera");
            }
            // The recorder asserts every callback receives this same holder, so the holder given
            // to onCreatePlugin is the one its callbacks see.
            surfaceHolder.addCallback(SurfaceHolderWrapperTest.recorder(heard, surfaceHolder));
            return new RemoteViews(getPackageName(), android.R.layout.simple_list_item_1);
        }
    }

    /** The camera's side of the plugin connection. */
    static class Camera extends ICameraInterface.Stub {
        /**
         * Only requestPermissions records anything; the other camera callbacks are no-ops here.
         */
        @Override public void requestPermissions() { heard.add("permissions"); }
        @Override public void setViews(RemoteViews views) { }
        @Override public void onFinished(Uri media, String mimeType) { }
        @Override public void onPreviewStarted(int cameraId) { }
    }

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        heard.clear();
        Robolectric.setupContentProvider(PluginProvider.class, PluginContract.AUTHORITY);
    }

    @Test
    public void registerIntentReachesOnRegisterRequested() throws Exception {
        ICameraPluginManager cpm = ICameraPluginManager.Factory.getInstance(app);
        // requestRegistration starts a service intent for the plugin's package; replaying that
        // intent into EffectPlugin is what reaches onRegisterRequested.
        cpm.requestRegistration(new Plugin.Builder(app).build());
        Intent register = shadowOf(app).getNextStartedService();
        // Created after the intent is captured and before the service starts, the only point at
        // which onRegisterRequested can count it down.
        registered = new CountDownLatch(1);
        Robolectric.buildService(EffectPlugin.class, register).create().startCommand(0, 1);
        assertTrue(registered.await(10, TimeUnit.SECONDS));
        List<Effect> effects = off(() -> cpm.getEffects());
        assertEquals(1, effects.size());
        assertEquals(7, effects.get(0).getUniqueId());
    }

    @Test
    public void boundPluginInitializesClicksAndIsDestroyed() throws Exception {
        EffectPlugin plugin = Robolectric.buildService(EffectPlugin.class).create().get();
        // Passing the binder through remote() makes every call go through the interface proxy and
        // its parcelling.
        IPluginInterface remote = IPluginInterface.Stub.asInterface(
                SurfaceHolderWrapperTest.remote(plugin.onBind(new Intent())));
        HostHolder host = new HostHolder();
        ISurfaceHolderProxy surface = new SurfaceHolderWrapper(host).getProxy();
        Camera camera = new Camera();
        PluginSettings settings = new PluginSettings.Builder().build();
        Effect effect = new Effect.Builder(app).setUniqueId(7).setNameRes("x").setIconRes("y")
                .setInProcessMode(Effect.Mode.PLUGIN).setUseCaptureButton(true).build();

        // initializePlugin throws on the main thread; off it, it returns the plugin's RemoteViews.
        assertThrows(RuntimeException.class,
                () -> remote.initializePlugin(effect, surface, camera, settings));
        RemoteViews views = off(() -> remote.initializePlugin(effect, surface, camera, settings));
        assertEquals(android.R.layout.simple_list_item_1, views.getLayoutId());
        // Surface creation on the host reaches the plugin as created, and BUTTON_RECORD arrives as
        // click 1. After destroyPlugin the host's surfaceDestroyed no longer reaches the plugin,
        // so exactly two events are heard.
        host.callback().surfaceCreated(host);
        remote.onClick(CameraPlugin.BUTTON_RECORD);
        remote.destroyPlugin();
        host.callback().surfaceDestroyed(host);
        assertEquals(List.of("created", "click 1"), heard);
    }

    @Test
    public void failedStartAsksForTheCameraPermissionOnlyWhenMissing() throws Exception {
        EffectPlugin plugin = Robolectric.buildService(EffectPlugin.class).create().get();
        // Bound without remote(), so the stub is called directly.
        IPluginInterface remote = IPluginInterface.Stub.asInterface(plugin.onBind(new Intent()));
        ISurfaceHolderProxy surface = new SurfaceHolderWrapper(new HostHolder()).getProxy();
        Effect failing = effect(app, 0, "x");
        // Without CAMERA the failed start returns null and asks for permissions once; after
        // granting CAMERA the same failure still returns null but asks nothing more. Null settings
        // are accepted.
        assertNull(off(() -> remote.initializePlugin(failing, surface, new Camera(), null)));
        assertEquals(List.of("permissions"), heard);

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        assertNull(off(() -> remote.initializePlugin(failing, surface, new Camera(), null)));
        assertEquals(List.of("permissions"), heard);
    }
}
