/*
 * Reads the callable mime type that one plugin component registers and stores it in a
 * MimeTypeResult. InCallApiImpl.getCallableMimeType supplies a fresh result and the same client
 * for the base request and the token. run passes the service and the result to the helper. The
 * helper rejects a null string and maps RuntimeException or RemoteException to AmbientException
 * code 8.
 */
package com.zenralia.ambient.incall.client;

import com.zenralia.ambient.common.api.AmbientApiClient;
import com.zenralia.ambient.common.api.impl.StatusResult;
import com.zenralia.ambient.common.api.impl.ServiceApi;
import com.zenralia.ambient.incall.InCallApi;
import com.zenralia.ambient.incall.core.IInCallService;
import com.zenralia.ambient.incall.results.MimeTypeResult;

final class GetCallableMimeTypeCall extends ServiceApi<IInCallService, InCallApi.Options>.ServiceRequest<MimeTypeResult> {

    final AmbientApiClient apiClient;
    final android.content.ComponentName name;

    GetCallableMimeTypeCall(InCallApiImpl apiImpl, AmbientApiClient apiClient, MimeTypeResult statusResult, AmbientApiClient tokenClient, android.content.ComponentName componentName) {
        apiImpl.super(apiClient, statusResult);
        this.apiClient = tokenClient;
        this.name = componentName;
    }

    private void invokeGetCallableMimeType(IInCallService inCallService, MimeTypeResult statusResult) throws com.zenralia.ambient.common.api.AmbientException {
        try {
            String callableMimeType = inCallService.getCallableMimeType(this.apiClient.getToken(), this.name);
            // Null is refused with code 13 inside the try, so mimeType is assigned only a non-null
            // value.
            if (callableMimeType == null) {
                throw new com.zenralia.ambient.common.api.AmbientException(13);
            }
            statusResult.mimeType = callableMimeType;
        } catch (java.lang.RuntimeException e) {
            // The runtime and remote failure paths are identical and both discard the original
            // exception.
            throw new com.zenralia.ambient.common.api.AmbientException(8);
        } catch (android.os.RemoteException e) {
            throw new com.zenralia.ambient.common.api.AmbientException(8);
        }
    }

    @Override
    protected final void run(IInCallService service, MimeTypeResult statusResult) throws android.os.RemoteException, com.zenralia.ambient.common.api.AmbientException {
        invokeGetCallableMimeType(service, statusResult);
    }
}
