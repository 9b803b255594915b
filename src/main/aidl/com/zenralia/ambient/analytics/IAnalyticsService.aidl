package com.zenralia.ambient.analytics;

import com.zenralia.ambient.analytics.Event;

/** The core's analytics service; answers 0 when it took the event. */
interface IAnalyticsService {
    int sendEvent(IBinder token, in Event event, String installId);
}
