/*
 * Stand-in for the core app (com.zenralia.ambient.core): its analytics service. It takes events
 * only from a live token and keeps what it received.
 */
package com.zenralia.ambient.core.analytics;

import android.os.IBinder;

import com.zenralia.ambient.analytics.Event;
import com.zenralia.ambient.analytics.IAnalyticsService;
import com.zenralia.ambient.core.AmbientClientService;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AnalyticsServiceV2 extends IAnalyticsService.Stub {
    /** The status answered for a token the core did not issue. */
    public static final int INVALID_TOKEN = 10;

    /** An event as the core received it. */
    public static final class Received {
        public final String packageName;
        public final Event event;
        public final String installId;

        Received(String packageName, Event event, String installId) {
            this.packageName = packageName;
            this.event = event;
            this.installId = installId;
        }
    }

    private final AmbientClientService mClients;
    public final List<Received> received = new CopyOnWriteArrayList<>();

    public AnalyticsServiceV2(AmbientClientService clients) {
        mClients = clients;
    }

    @Override
    public int sendEvent(IBinder token, Event event, String installId) {
        AmbientClientService.Client client = mClients.clientOf(token);
        if (client == null || !client.apis.contains("AnalyticsApi")) {
            return INVALID_TOKEN;
        }
        received.add(new Received(client.packageName, event, installId));
        return 0;
    }
}
