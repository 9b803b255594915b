/*
 * Tests the Effect and Plugin value types: the builder's checks for required fields and flag
 * combinations, and how each mode picks buttons and the intent it offers. It also checks that the
 * Plugin builder reads the installed package version and builds the permissions intent, and that
 * an effect followed by plugin settings survive one Parcel round trip.
 */
package com.zenralia.ambient.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Parcel;
import android.util.Size;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EffectTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Uri photo = Uri.parse("content://media/1");

    /**
     * Sets every required field except the mode, so build() alone fails; each test adds the mode
     * and flags it needs. Unique id 5 is the value the intents carry as EXTRA_EFFECT_ID.
     */
    private Effect.Builder builder() {
        return new Effect.Builder(app).setUniqueId(5).setNameRes("n").setIconRes("i");
    }

    @Test
    public void builderRejectsMissingPartsAndFlags() {
        // A missing unique id fails with IllegalStateException, a missing name or icon with the
        // builder's BuildException, and a missing mode with IllegalStateException. PLUGIN mode
        // refuses the pause button without the capture button, as the live effect below, which
        // sets both, shows.
        assertThrows(IllegalStateException.class, () -> new Effect.Builder(app)
                .setNameRes("n").setIconRes("i").setPostProcesses(true).build());
        assertThrows(Effect.Builder.BuildException.class, () -> new Effect.Builder(app)
                .setUniqueId(1).setIconRes("i").setPostProcesses(true).build());
        assertThrows(Effect.Builder.BuildException.class, () -> new Effect.Builder(app)
                .setUniqueId(1).setNameRes("n").setPostProcesses(true).build());
        assertThrows(IllegalStateException.class, () -> builder().build());
        assertThrows(IllegalStateException.class, () -> builder()
                .setInProcessMode(Effect.Mode.PLUGIN).setUsePauseButton(true).build());
    }

    @Test
    public void modesSetButtonsFlowAndIntents() {
        // PHOTO mode ignores the capture button and uses record, has no connection intent, and
        // without setPostProcesses still offers an ACTION_EDIT intent aimed at its own package
        // with the given media and type.
        Effect still = builder().setUseCaptureButton(true).setInProcessMode(Effect.Mode.PHOTO).build();
        assertEquals(Effect.Mode.PHOTO, still.getMode());
        assertTrue(still.isUsingRecordButton());
        assertFalse(still.isUsingCaptureButton());
        assertNull(still.getConnectionIntent());
        Intent edit = still.getPostProcessIntent(photo, "image/jpeg");
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        assertEquals(photo, edit.getData());
        assertEquals("image/jpeg", edit.getType());
        assertEquals(app.getPackageName(), edit.getPackage());
        assertTrue(edit.hasCategory(ICameraPluginManager.CATEGORY_CAMERA_PLUGIN));
        assertEquals(5L, edit.getLongExtra(ICameraPluginManager.EXTRA_EFFECT_ID, 0));

        // PLUGIN mode keeps capture and pause, drops record, offers no post-process intent and
        // instead a bind-service intent for its package.
        Effect live = builder().setInProcessMode(Effect.Mode.PLUGIN).setUseCaptureButton(true)
                .setUsePauseButton(true).build();
        assertEquals(Effect.Mode.PLUGIN, live.getMode());
        assertTrue(live.isUsingCaptureButton() && live.isUsingPauseButton());
        assertFalse(live.isUsingRecordButton());
        assertNull(live.getPostProcessIntent(photo, "image/jpeg"));
        Intent bind = live.getConnectionIntent();
        assertEquals(ICameraPluginManager.ACTION_BIND_SERVICE, bind.getAction());
        assertEquals(app.getPackageName(), bind.getPackage());
        assertEquals(5L, bind.getLongExtra(ICameraPluginManager.EXTRA_EFFECT_ID, 0));

        // VIDEO with post-processing off offers no post-process intent.
        Effect video = builder().setInProcessMode(Effect.Mode.VIDEO).setPostProcesses(false).build();
        assertEquals(Effect.Mode.VIDEO, video.getMode());
        assertNull(video.getPostProcessIntent(photo, "video/mp4"));
    }

    @Test
    public void pluginBuilderTakesTheInstalledVersion() {
        // The Plugin builder looks up the installed versionCode, so 42 comes back; without
        // setPackageName it uses the calling app's package.
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.plugin";
        info.versionCode = 42;
        shadowOf(app.getPackageManager()).installPackage(info);
        Plugin plugin = new Plugin.Builder(app).setPackageName("com.example.plugin").build();
        assertEquals(42, plugin.getPackageVersion());
        assertFalse(plugin.isRegistered());
        assertEquals(app.getPackageName(), new Plugin.Builder(app).build().getPackageName());

        // The permissions intent is aimed at the plugin's package, not the caller's.
        Intent permissions = plugin.getPermissionsIntent();
        assertEquals(ICameraPluginManager.ACTION_REQUEST_PERMISSION, permissions.getAction());
        assertEquals("com.example.plugin", permissions.getPackage());
        assertTrue(permissions.hasCategory(ICameraPluginManager.CATEGORY_CAMERA_PLUGIN));
    }

    @Test
    public void effectAndSettingsSurviveAParcel() {
        // setId 3 is the row id, kept apart from unique id 5.
        Effect effect = builder().setId(3).setInProcessMode(Effect.Mode.PLUGIN)
                .setUseRecordButton(true).build();
        PluginSettings settings = new PluginSettings.Builder()
                .setPhotoSettings(new PhotoSettings.Builder().setPictureSize(new Size(640, 480)).build())
                .setVideoSettings(new VideoSettings.Builder().setVideoQuality(5).build())
                .build();
        // Writing the effect, then the settings, then a trailing 99 and reading them back in that
        // order shows that each creator reads exactly what was written: any over- or under-read
        // would shift the 99.
        Parcel parcel = Parcel.obtain();
        effect.writeToParcel(parcel, 0);
        settings.writeToParcel(parcel, 0);
        parcel.writeInt(99);
        parcel.setDataPosition(0);

        Effect read = Effect.CREATOR.createFromParcel(parcel);
        PluginSettings readSettings = PluginSettings.CREATOR.createFromParcel(parcel);
        assertEquals(99, parcel.readInt());
        assertEquals(effect, read);
        assertEquals(3, read.getId());
        assertEquals("n", read.getNameResourceString());
        assertEquals("i", read.getIconResourceString());
        // the plugin has no resources by these names
        assertNull(read.getName(app));
        assertNull(read.getIcon(app));
        assertEquals(effect.getButtonFlags(), read.getButtonFlags());
        assertEquals(effect.getFlowFlags(), read.getFlowFlags());
        // The effect's plugin travels inside the parcel too, down to its package version.
        assertEquals(effect.getPlugin().getPackageVersion(), read.getPlugin().getPackageVersion());
        assertEquals(new Size(640, 480), readSettings.getPhotoSettings().getPictureSize());
        assertEquals(5, readSettings.getVideoSettings().getVideoQuality());
    }
}
