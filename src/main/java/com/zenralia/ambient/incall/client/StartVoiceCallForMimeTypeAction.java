package com.zenralia.ambient.incall.client;

import com.zenralia.ambient.common.api.AmbientApiClient;
import com.zenralia.ambient.common.api.impl.ServiceApi;
import com.zenralia.ambient.incall.InCallApi;
import com.zenralia.ambient.incall.core.IInCallService;
import com.zenralia.ambient.incall.extension.StartCallRequest;

/**
 * One-shot operation that starts a voice call chosen by MIME type rather than by plugin component.
 * It carries no result data.
 */
final class StartVoiceCallForMimeTypeAction extends ServiceApi<IInCallService, InCallApi.Options>.ServiceOperation {

    final AmbientApiClient apiClient;
    final String mimeType;
    final StartCallRequest request;

    StartVoiceCallForMimeTypeAction(InCallApiImpl apiImpl, AmbientApiClient apiClient, AmbientApiClient apiClient2, String str, StartCallRequest startCallRequest) {
        // Qualified super call, needed because the base is an inner class of ServiceApi.
        apiImpl.super(apiClient);
        this.apiClient = apiClient2;
        this.mimeType = str;
        this.request = startCallRequest;
    }

    private void invokeStartVoiceCallForMimeType(IInCallService inCallService) throws android.os.RemoteException {
        // The token is read at run time, and a RemoteException propagates out of execute.
        inCallService.startVoiceCallForMimeType(this.apiClient.getToken(), this.mimeType, this.request);
    }

    @Override
    protected final void execute(IInCallService iInterface) throws android.os.RemoteException, com.zenralia.ambient.common.api.AmbientException {
        invokeStartVoiceCallForMimeType((IInCallService) iInterface);
    }
}
