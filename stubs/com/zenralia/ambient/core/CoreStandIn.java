/*
 * Stand-in for the core app (com.zenralia.ambient.core): installs the core package in
 * Robolectric's package manager and registers the stand-in services for bindService, so the SDK
 * binds to them as it would on a device.
 */
package com.zenralia.ambient.core;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.IBinder;
import android.os.Looper;

import com.zenralia.ambient.common.api.AmbientApiClient;
import com.zenralia.ambient.common.api.Api;
import com.zenralia.ambient.core.analytics.AnalyticsServiceV2;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

public final class CoreStandIn {
    public static final String PACKAGE = "com.zenralia.ambient.core";

    public final AmbientClientService clients = new AmbientClientService();
    public final AnalyticsServiceV2 analytics = new AnalyticsServiceV2(clients);

    private CoreStandIn() {
    }

    /** Installs the core package with the given versionCode and registers its services. */
    public static CoreStandIn install(int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE;
        Shadows.shadowOf(app().getPackageManager()).installPackage(info);
        CoreStandIn core = new CoreStandIn();
        core.register("AmbientClientService", core.clients);
        core.register("analytics.AnalyticsServiceV2", core.analytics);
        return core;
    }

    /** Registers a stand-in for the core component {@code com.zenralia.ambient.core.<name>}. */
    public void register(String name, IBinder service) {
        ComponentName component = new ComponentName(PACKAGE, PACKAGE + "." + name);
        Shadows.shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent().setComponent(component), component, service);
    }

    /** Builds a client of the app with the given APIs and connects it to this core. */
    @SafeVarargs
    public final AmbientApiClient connect(
            Api<? extends Api.ApiOptions.NotRequiredOptions>... apis) {
        AmbientApiClient.Builder builder = new AmbientApiClient.Builder(app());
        for (Api<? extends Api.ApiOptions.NotRequiredOptions> api : apis) {
            builder.addApi(api);
        }
        AmbientApiClient client = builder.build();
        client.connect();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return client;
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
