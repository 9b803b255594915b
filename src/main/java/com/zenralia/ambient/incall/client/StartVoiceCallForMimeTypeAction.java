package com.zenralia.ambient.incall.client;

import com.zenralia.ambient.common.api.AmbientApiClient;
import com.zenralia.ambient.common.api.impl.ServiceApi;
import com.zenralia.ambient.incall.InCallApi;
import com.zenralia.ambient.incall.core.IInCallService;
import com.zenralia.ambient.incall.extension.StartCallRequest;

/**
 * Asks the in-call service to start a voice call chosen by mime type rather than by plugin
 * component, using a StartCallRequest. InCallApiImpl.startVoiceCallForMimeType builds it with the
 * same client for the base operation and the token. execute delegates to the helper for a single
 * remote call with no result object.
 */
final class StartVoiceCallForMimeTypeAction extends ServiceApi<IInCallService, InCallApi.Options>.ServiceOperation {

    final AmbientApiClient apiClient;
    final String mimeType;
    final StartCallRequest request;

    StartVoiceCallForMimeTypeAction(InCallApiImpl apiImpl, AmbientApiClient apiClient, AmbientApiClient tokenClient, String mimeType, StartCallRequest request) {
        apiImpl.super(apiClient);
        this.apiClient = tokenClient;
        this.mimeType = mimeType;
        this.request = request;
    }

    private void invokeStartVoiceCallForMimeType(IInCallService inCallService) throws android.os.RemoteException {
        // The mimeType string takes the place the ComponentName holds in the other start-call
        // operations, and it is sent unchanged.
        inCallService.startVoiceCallForMimeType(this.apiClient.getToken(), this.mimeType, this.request);
    }

    @Override
    protected final void execute(IInCallService service) throws android.os.RemoteException, com.zenralia.ambient.common.api.AmbientException {
        invokeStartVoiceCallForMimeType(service);
    }
}
