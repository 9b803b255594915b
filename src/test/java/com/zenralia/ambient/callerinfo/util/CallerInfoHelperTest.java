/*
 * Exercises CallerInfoHelper against a provider package registered with Robolectric's package
 * manager. Before each test, the provider's resources are loaded from a built APK and registered
 * for its package. A service with the provider meta-data and the CALLER_INFO_PROVIDER intent
 * filter is added. The tests then check selecting the active provider, reading its ProviderInfo
 * from that XML and parcelling it, listing installed providers, and the spam-silencing and
 * hidden-number settings, which start false and can be set one at a time.
 */
package com.zenralia.ambient.callerinfo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Parcel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CallerInfoHelperTest {
    /** A provider app whose resources the build makes from src/test/provider. */
    private static final String PKG = "com.zenralia.ambient.testprovider";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The component that the intent filter below is attached to and that is set as the active
     * provider.
     */
    private final ComponentName provider = new ComponentName(PKG, PKG + ".LookupService");

    @Before
    public void installProvider() throws Exception {
        // The asset manager is built and given the APK path through reflection, so that real
        // compiled resources from the provider APK can be read.
        AssetManager assets = AssetManager.class.newInstance();
        AssetManager.class.getMethod("addAssetPath", String.class)
                .invoke(assets, new File("target/callerinfo-provider.apk").getAbsolutePath());
        Resources res = new Resources(assets, app.getResources().getDisplayMetrics(),
                app.getResources().getConfiguration());
        // Registering the Resources under the provider's package makes lookups for that package
        // resolve against the APK.
        ShadowPackageManager.resources.put(PKG, res);

        ServiceInfo service = new ServiceInfo();
        service.name = provider.getClassName();
        service.packageName = PKG;
        service.nonLocalizedLabel = "Caller ID";
        service.metaData = new Bundle();
        // The meta-data holds the resource id of the provider_info XML. getIdentifier returns 0 if
        // the APK lacks that resource, and then no ProviderInfo can be read.
        service.metaData.putInt("ambient_caller_info_provider",
                res.getIdentifier("provider_info", "xml", PKG));
        PackageInfo info = new PackageInfo();
        info.packageName = PKG;
        // The package and the service share one ApplicationInfo, so both report the same package
        // name.
        info.applicationInfo = service.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PKG;
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.installPackage(info);
        pm.addOrUpdateService(service);
        // The helper finds providers by this action, so without the filter getInstalledProviders
        // would find nothing.
        pm.addIntentFilterForService(provider,
                new IntentFilter("cyanogen.service.CALLER_INFO_PROVIDER"));
    }

    @Test
    public void activeProviderAndItsInfo() {
        // Nothing is active before setActiveProvider, so there is no info to return either.
        assertFalse(CallerInfoHelper.hasActiveProvider(app));
        assertNull(CallerInfoHelper.getActiveProviderInfo(app));
        assertTrue(CallerInfoHelper.setActiveProvider(app, provider));
        assertEquals(provider, CallerInfoHelper.getActiveProviderPackage(app));
        assertTrue(CallerInfoHelper.hasActiveProvider(app));

        // The info comes from the XML in the provider APK, including both logos and the declared
        // properties.
        ProviderInfo info = CallerInfoHelper.getActiveProviderInfo(app);
        assertNotNull(info.getBrandLogo());
        assertNotNull(info.getBadgeLogo());
        Parcel parcel = Parcel.obtain();
        info.writeToParcel(parcel, 0);
        // A marker is written after the info. Reading "next" after createFromParcel proves that
        // the copy consumed exactly what writeToParcel wrote.
        parcel.writeString("next");
        parcel.setDataPosition(0);
        ProviderInfo copy = ProviderInfo.CREATOR.createFromParcel(parcel);
        assertEquals("next", parcel.readString());
        parcel.recycle();
        // The original and the unparcelled copy must match on title, description, policy link,
        // package and each property flag.
        for (ProviderInfo p : new ProviderInfo[] {info, copy}) {
            assertEquals("Caller ID", p.getTitle());
            assertEquals("Names unknown callers", p.getDescription());
            assertEquals("https://example.com/privacy", p.getPrivacyPolicyUrl());
            assertEquals(PKG, p.getPackageName());
            assertTrue(p.hasProperty(ProviderInfo.PROPERTY_SUPPORTS_SPAM));
            assertTrue(p.hasProperty(ProviderInfo.PROPERTY_SUPPORTS_FORWARD_LOOKUP));
            assertFalse(p.hasProperty(ProviderInfo.PROPERTY_NEEDS_CONTACTS));
        }
        // A component that isn't installed yields null rather than throwing.
        assertNull(CallerInfoHelper.getProviderInfo(app, new ComponentName(PKG, PKG + ".Gone")));
    }

    @Test
    public void installedProviders() {
        // Only the one service declaring the provider intent filter is found, with its label taken
        // from nonLocalizedLabel.
        CallerInfoHelper.ResolvedProvider[] found = CallerInfoHelper.getInstalledProviders(app);
        assertEquals(1, found.length);
        assertEquals(provider, found[0].getComponent());
        assertEquals(PKG, found[0].getPackageName());
        assertEquals("Caller ID", found[0].getLabel().toString());
    }

    @Test
    public void spamAndHiddenNumberSettings() {
        // Both settings default to false.
        assertFalse(CallerInfoHelper.shouldSilenceSpamCalls(app));
        assertFalse(CallerInfoHelper.shouldBlockHiddenNumbers(app));
        CallerInfoHelper.setSilenceSpamCalls(app, true);
        assertTrue(CallerInfoHelper.shouldSilenceSpamCalls(app));
        // Turning on spam silencing leaves the hidden-number setting unchanged, so the two are
        // stored separately.
        assertFalse(CallerInfoHelper.shouldBlockHiddenNumbers(app));
        CallerInfoHelper.setBlockHiddenNumbers(app, true);
        assertTrue(CallerInfoHelper.shouldBlockHiddenNumbers(app));
    }
}
