/*
 * Carries one analytics event to the bound analytics service. run receives the service interface
 * and sends the event with the client's token and the app's install id. Any nonzero status is
 * turned into an AmbientException.
 */
package com.zenralia.ambient.analytics.impl;

import android.os.RemoteException;

import com.zenralia.ambient.analytics.AnalyticsApi;
import com.zenralia.ambient.analytics.Event;
import com.zenralia.ambient.analytics.IAnalyticsService;
import com.zenralia.ambient.common.api.AmbientApiClient;
import com.zenralia.ambient.common.api.AmbientException;
import com.zenralia.ambient.common.api.impl.StatusResult;
import com.zenralia.ambient.common.api.impl.ServiceApi;

/**
 * Request that sends a single event to the analytics service.
 */
final class EventSendTask extends ServiceApi<IAnalyticsService, AnalyticsApi.Options>.ServiceRequest<StatusResult> {

    final AmbientApiClient apiClient;
    final Event event;
    final AnalyticsClientImpl analyticsApi;

    EventSendTask(final AnalyticsClientImpl analyticsApi, final AmbientApiClient client, final StatusResult result, final AmbientApiClient apiClient, final Event event) {
        // ServiceRequest is an inner class of ServiceApi, so its constructor must be invoked on an
        // enclosing instance. client goes to the superclass, while apiClient is kept for the send.
        analyticsApi.super(client, result);
        this.analyticsApi = analyticsApi;
        this.apiClient = apiClient;
        this.event = event;
    }

    private void sendEventToService(final IAnalyticsService service) throws RemoteException, AmbientException {
        final int statusCode = service.sendEvent(apiClient.getToken(), event, analyticsApi.getInstallId(apiClient.getAppContext()));
        // Zero is success and leaves result unchanged; a status of 3, for example, throws with
        // code 3 and the string StatusCodes gives for it.
        if (statusCode != 0) {
            throw new AmbientException(AnalyticsApi.StatusCodes.getStatusCodeString(statusCode), statusCode);
        }
    }

    @Override
    protected final void run(final IAnalyticsService service, final StatusResult result)
            throws RemoteException, AmbientException {
        sendEventToService(service);
    }
}
