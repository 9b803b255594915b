/*
 * Tests the camera plugin manager against a fresh PluginProvider that setUp registers under the
 * contract's authority. It covers registering effects for the calling package and merging a
 * re-registration by unique id, disabling and re-enabling a plugin, finding packages that declare
 * the plugin service, and the thread rules. Manager queries and registrations go through off(),
 * because they throw IllegalThreadStateException on the main thread. Observers must be registered
 * on the main thread, and they are heard only after the main looper is idled.
 */
package com.zenralia.ambient.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.zenralia.ambient.core.camera.PluginProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class CameraPluginManagerTest {
    private Application app;
    private ICameraPluginManager cpm;

    /** Runs a manager call off the main thread, as the manager requires. */
    static <T> T off(Callable<T> call) throws Exception {
        // Each call gets its own single-thread executor and blocks on get(), so an exception
        // thrown inside the call comes back wrapped in ExecutionException with the original as its
        // cause; mainThreadRules relies on that cause.
        return Executors.newSingleThreadExecutor().submit(call).get();
    }

    /**
     * Builds a photo-mode effect owned by the calling app's package, varying only the unique id
     * and name, so two effects built with the same id stand for the same effect when registered
     * again.
     */
    static Effect effect(Application app, long uniqueId, String name) {
        return new Effect.Builder(app).setUniqueId(uniqueId).setNameRes(name)
                .setIconRes("effect_icon").setInProcessMode(Effect.Mode.PHOTO).build();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The provider is set up before the manager is obtained, so every manager query reads and
        // writes this provider's rows.
        Robolectric.setupContentProvider(PluginProvider.class, PluginContract.AUTHORITY);
        cpm = ICameraPluginManager.Factory.getInstance(app);
    }

    @Test
    public void registerEffectsAddsUpdatesAndRemovesByUniqueId() throws Exception {
        List<String> heard = new ArrayList<>();
        cpm.registerEffectsObserver(() -> heard.add("effects"));
        cpm.registerPluginsObserver(() -> heard.add("plugins"));
        off(() -> { cpm.registerEffects(List.of(effect(app, 1, "a"), effect(app, 2, "b"))); return null; });
        // Observer calls arrive through the main looper, so nothing is heard until it is idled;
        // both the effects and plugins observers fire for one registration.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(heard.contains("effects") && heard.contains("plugins"));

        Plugin plugin = off(() -> cpm.getPluginForPackage(app.getPackageName()));
        assertTrue(plugin.isRegistered());
        assertEquals(List.of(plugin), off(() -> cpm.getPlugins()));
        assertEquals(2, off(() -> cpm.getEffects()).size());
        // Keeps effect 2's row id so the later re-registration can be shown to update that row in
        // place.
        long idOf2 = off(() -> cpm.getEffectByUniqueIdAndPackage(app.getPackageName(), "2")).getId();
        // A second installed package gets its own plugin and effect rows, written straight through
        // the content resolver instead of the manager, so the test can check that a registration
        // from this app leaves them alone.
        PackageInfo info = new PackageInfo();
        info.packageName = "other.pkg";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = "other.pkg";
        shadowOf(app.getPackageManager()).installPackage(info);
        ContentValues otherPlugin = new ContentValues();
        otherPlugin.put(PluginContract.Plugins.PACKAGE, "other.pkg");
        ContentValues otherEffect = new ContentValues();
        otherEffect.put(PluginContract.Effects.UNIQUE_ID, 4);
        otherEffect.put(PluginContract.Effects.NAME, "x");
        otherEffect.put(PluginContract.Effects.ICON, "effect_icon");
        // The flow value is taken from a photo-mode effect built the same way, since the raw
        // effect row needs flow flags.
        otherEffect.put(PluginContract.Effects.FLOW, effect(app, 4, "x").getFlowFlags());
        otherEffect.put(PluginContract.Effects.PLUGIN_ID, ContentUris.parseId(app.getContentResolver()
                .insert(PluginContract.Plugins.CONTENT_URI, otherPlugin)));
        long idOfOther = ContentUris.parseId(app.getContentResolver()
                .insert(PluginContract.Effects.CONTENT_URI, otherEffect));

        // Registering ids 2 and 3 drops 1, renames 2 from b to c on the same row, and adds 3, so
        // there are 3 effects: 2 and 3 of this package plus the other package's 4, unchanged.
        off(() -> { cpm.registerEffects(List.of(effect(app, 2, "c"), effect(app, 3, "d"))); return null; });
        assertEquals(3, off(() -> cpm.getEffects()).size());
        Effect other = off(() -> cpm.getEffectByUniqueIdAndPackage("other.pkg", "4"));
        assertEquals("x", other.getNameResourceString());
        assertEquals(idOfOther, other.getId());
        Effect two = off(() -> cpm.getEffectByUniqueIdAndPackage(app.getPackageName(), "2"));
        assertEquals("c", two.getNameResourceString());
        assertEquals(idOf2, two.getId());
        assertEquals(plugin, two.getPlugin());
        // Unique ids are scoped per package: id 1 is gone here, and id 3 was never registered
        // under the other package.
        assertNull(off(() -> cpm.getEffectByUniqueIdAndPackage(app.getPackageName(), "1")));
        assertNull(off(() -> cpm.getEffectByUniqueIdAndPackage("other.pkg", "3")));
    }

    @Test
    public void disablingDropsThePluginAndEnablingAsksItToRegister() throws Exception {
        off(() -> { cpm.registerEffects(List.of(effect(app, 1, "a"))); return null; });
        Plugin plugin = off(() -> cpm.getPluginForPackage(app.getPackageName()));
        List<String> heard = new ArrayList<>();
        ICameraPluginManager.Observer observer = () -> heard.add("plugins");
        cpm.registerPluginsObserver(observer);

        // Disabling removes the plugin and its effects and notifies the plugins observer exactly
        // once.
        off(() -> { cpm.setPluginEnabled(plugin, false); return null; });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("plugins"), heard);
        assertNull(off(() -> cpm.getPluginForPackage(app.getPackageName())));
        assertTrue(off(() -> cpm.getEffects()).isEmpty());

        // Enabling is called directly on the main thread and starts a register intent aimed at
        // this package; the plugin answers by registering again, and the unchanged heard list
        // shows the removed observer is no longer called.
        cpm.unregisterPluginsObserver(observer);
        cpm.setPluginEnabled(plugin, true);
        Intent register = shadowOf(app).getNextStartedService();
        assertEquals(ICameraPluginManager.ACTION_REGISTER, register.getAction());
        assertTrue(register.hasCategory(ICameraPluginManager.CATEGORY_CAMERA_PLUGIN));
        assertEquals(app.getPackageName(), register.getPackage());
        off(() -> { cpm.registerEffects(List.of(effect(app, 1, "a"))); return null; });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("plugins"), heard);
        assertTrue(off(() -> cpm.getPluginForPackage(app.getPackageName())).isRegistered());

        // without the provider no cursor comes back, and no plugin is found
        ShadowContentResolver.reset();
        assertNull(off(() -> cpm.getPluginForPackage(app.getPackageName())));
    }

    @Test
    public void findsPackagesDeclaringThePluginService() throws Exception {
        // A service in this app gets a filter with the register action and the default and
        // camera-plugin categories; the manager finds the package through it and reports it
        // unregistered, since this test registers no effects.
        ComponentName service = new ComponentName(app, "com.example.EffectService");
        IntentFilter filter = new IntentFilter(ICameraPluginManager.ACTION_REGISTER);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(ICameraPluginManager.CATEGORY_CAMERA_PLUGIN);
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(app.getPackageManager()).addIntentFilterForService(service, filter);

        List<Plugin> declared = off(() -> cpm.getPackagesDeclaredAsPlugins());
        assertEquals(1, declared.size());
        assertEquals(app.getPackageName(), declared.get(0).getPackageName());
        assertTrue(!declared.get(0).isRegistered());
    }

    @Test
    public void mainThreadRules() throws Exception {
        // Queries and registration throw IllegalThreadStateException on the main thread, while
        // observer registration throws it off the main thread; an empty effect list is refused
        // with IllegalArgumentException. Failures from off() arrive wrapped, so their causes are
        // checked.
        assertThrows(IllegalThreadStateException.class, () -> cpm.getPlugins());
        assertThrows(IllegalThreadStateException.class, () -> cpm.getEffects());
        assertThrows(IllegalThreadStateException.class,
                () -> cpm.registerEffects(List.of(effect(app, 1, "a"))));
        Exception e = assertThrows(Exception.class,
                () -> off(() -> { cpm.registerPluginsObserver(() -> { }); return null; }));
        assertTrue(e.getCause() instanceof IllegalThreadStateException);
        e = assertThrows(Exception.class, () -> off(() -> { cpm.registerEffects(List.of()); return null; }));
        assertTrue(e.getCause() instanceof IllegalArgumentException);
    }
}
