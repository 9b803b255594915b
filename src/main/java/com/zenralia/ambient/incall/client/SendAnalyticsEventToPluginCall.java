/*
 * Delivers an analytics Event to one plugin component through the in-call service.
 * InCallApiImpl.sendAnalyticsEventToPlugin builds it with the same client for the base operation
 * and the token. execute delegates to the helper, which makes one remote call. No result object is
 * involved.
 */
package com.zenralia.ambient.incall.client;

import com.zenralia.ambient.analytics.Event;
import com.zenralia.ambient.common.api.AmbientApiClient;
import com.zenralia.ambient.common.api.impl.ServiceApi;
import com.zenralia.ambient.incall.InCallApi;
import com.zenralia.ambient.incall.core.IInCallService;

final class SendAnalyticsEventToPluginCall extends ServiceApi<IInCallService, InCallApi.Options>.ServiceOperation {

    final AmbientApiClient apiClient;
    final Event event;
    final android.content.ComponentName name;

    SendAnalyticsEventToPluginCall(InCallApiImpl apiImpl, AmbientApiClient apiClient, AmbientApiClient tokenClient, android.content.ComponentName componentName, Event event) {
        apiImpl.super(apiClient);
        this.apiClient = tokenClient;
        this.name = componentName;
        this.event = event;
    }

    private void invokeSendAnalyticsEventToPlugin(IInCallService inCallService) throws android.os.RemoteException, com.zenralia.ambient.common.api.AmbientException {
        // The event is passed through unchanged, after the component; the helper's throws clause
        // also lists AmbientException, although no such exception is raised here.
        inCallService.sendAnalyticsEventToPlugin(this.apiClient.getToken(), this.name, this.event);
    }

    @Override
    protected final void execute(IInCallService service) throws android.os.RemoteException, com.zenralia.ambient.common.api.AmbientException {
        invokeSendAnalyticsEventToPlugin(service);
    }
}
