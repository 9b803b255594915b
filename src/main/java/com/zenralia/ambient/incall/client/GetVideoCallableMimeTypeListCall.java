/*
 * Retrieves the list of video-callable mime types across plugins into a MimeTypeListResult. It
 * sends only the client token, with no component or flags. run delegates to the helper, which
 * stores the reply and maps runtime or remote failures to AmbientException code 8.
 */
package com.zenralia.ambient.incall.client;

import com.zenralia.ambient.common.api.AmbientApiClient;
import com.zenralia.ambient.common.api.impl.StatusResult;
import com.zenralia.ambient.common.api.impl.ServiceApi;
import com.zenralia.ambient.incall.InCallApi;
import com.zenralia.ambient.incall.core.IInCallService;
import com.zenralia.ambient.incall.results.MimeTypeListResult;

final class GetVideoCallableMimeTypeListCall extends ServiceApi<IInCallService, InCallApi.Options>.ServiceRequest<MimeTypeListResult> {

    final AmbientApiClient apiClient;

    GetVideoCallableMimeTypeListCall(InCallApiImpl apiImpl, AmbientApiClient apiClient, MimeTypeListResult statusResult, AmbientApiClient tokenClient) {
        apiImpl.super(apiClient, statusResult);
        this.apiClient = tokenClient;
    }

    private void invokeGetVideoCallableMimeTypeList(IInCallService inCallService, MimeTypeListResult statusResult) throws com.zenralia.ambient.common.api.AmbientException {
        try {
            // The list is stored without a null check, the same as the other list requests.
            statusResult.mimeTypeList = inCallService.getVideoCallableMimeTypeList(this.apiClient.getToken());
        } catch (java.lang.RuntimeException e) {
            throw new com.zenralia.ambient.common.api.AmbientException(8);
        } catch (android.os.RemoteException e) {
            throw new com.zenralia.ambient.common.api.AmbientException(8);
        }
    }

    @Override
    protected final void run(IInCallService service, MimeTypeListResult statusResult) throws android.os.RemoteException, com.zenralia.ambient.common.api.AmbientException {
        invokeGetVideoCallableMimeTypeList(service, statusResult);
    }
}
