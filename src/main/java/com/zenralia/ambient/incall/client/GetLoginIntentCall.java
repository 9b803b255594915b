/*
 * Obtains a login PendingIntent for one plugin component and stores it in a PendingIntentResult.
 * InCallApiImpl.getLoginIntent creates the result and passes the same client twice. run delegates
 * to the helper. The helper makes the remote call and converts runtime or remote failures into
 * AmbientException code 8.
 */
package com.zenralia.ambient.incall.client;

import com.zenralia.ambient.common.api.AmbientApiClient;
import com.zenralia.ambient.common.api.impl.StatusResult;
import com.zenralia.ambient.common.api.impl.ServiceApi;
import com.zenralia.ambient.incall.InCallApi;
import com.zenralia.ambient.incall.core.IInCallService;
import com.zenralia.ambient.incall.results.PendingIntentResult;

final class GetLoginIntentCall extends ServiceApi<IInCallService, InCallApi.Options>.ServiceRequest<PendingIntentResult> {

    final AmbientApiClient apiClient;
    final android.content.ComponentName name;

    GetLoginIntentCall(InCallApiImpl apiImpl, AmbientApiClient apiClient, PendingIntentResult statusResult, AmbientApiClient tokenClient, android.content.ComponentName componentName) {
        apiImpl.super(apiClient, statusResult);
        this.apiClient = tokenClient;
        this.name = componentName;
    }

    private void invokeGetLoginIntent(IInCallService inCallService, PendingIntentResult statusResult) throws com.zenralia.ambient.common.api.AmbientException {
        try {
            // The intent is stored as returned; there is no null check, unlike the mime-type
            // requests.
            statusResult.intent = inCallService.getLoginIntent(this.apiClient.getToken(), this.name);
        } catch (java.lang.RuntimeException e) {
            throw new com.zenralia.ambient.common.api.AmbientException(8);
        } catch (android.os.RemoteException e) {
            throw new com.zenralia.ambient.common.api.AmbientException(8);
        }
    }

    @Override
    protected final void run(IInCallService service, PendingIntentResult statusResult) throws android.os.RemoteException, com.zenralia.ambient.common.api.AmbientException {
        invokeGetLoginIntent(service, statusResult);
    }
}
