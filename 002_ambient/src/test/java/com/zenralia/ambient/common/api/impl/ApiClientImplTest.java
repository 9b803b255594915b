package com.zenralia.ambient.common.api.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import com.zenralia.ambient.analytics.AnalyticsServices;
import com.zenralia.ambient.common.ConnectionResult;
import com.zenralia.ambient.common.api.AmbientApiClient;
import com.zenralia.ambient.core.CoreStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ApiClientImplTest {
    private Application app;
    private CoreStandIn core;
    private final List<String> events = new ArrayList<>();

    private final AmbientApiClient.ConnectionCallbacks callbacks =
            new AmbientApiClient.ConnectionCallbacks() {
                @Override
                public void onConnected(Bundle hint) {
                    events.add("connected");
                }

                @Override
                public void onConnectionSuspended(int cause) {
                    events.add("suspended " + cause);
                }
            };

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        core = CoreStandIn.install(2000000);
    }

    @Test
    public void connectGetsTokenAndDisconnectDestroysIt() {
        AmbientApiClient client = new AmbientApiClient.Builder(app)
                .addApi(AnalyticsServices.API)
                .addConnectionCallbacks(callbacks)
                .build();
        client.connect();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(client.isConnected());
        assertEquals(List.of("connected"), events);
        assertNotNull(core.clients.clientOf(client.getToken()));
        assertEquals(app.getPackageName(), core.clients.clientOf(client.getToken()).packageName);

        android.os.IBinder token = client.getToken();
        client.disconnect();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(client.isConnected());
        assertNull(client.getToken());
        assertNull(core.clients.clientOf(token));
    }
}
