/*
 * Obtains an invite PendingIntent for one plugin component and an InCallContactInfo, storing it in
 * a PendingIntentResult. InCallApiImpl.getInviteIntent supplies a fresh result and the same client
 * as both the base request client and the token source. run hands off to the helper. The helper
 * makes the remote call with token, component and contact info, and maps RuntimeException or
 * RemoteException to AmbientException code 8.
 */
package com.zenralia.ambient.incall.client;

import com.zenralia.ambient.common.api.AmbientApiClient;
import com.zenralia.ambient.common.api.impl.StatusResult;
import com.zenralia.ambient.common.api.impl.ServiceApi;
import com.zenralia.ambient.incall.InCallApi;
import com.zenralia.ambient.incall.core.IInCallService;
import com.zenralia.ambient.incall.extension.InCallContactInfo;
import com.zenralia.ambient.incall.results.PendingIntentResult;

final class GetInviteIntentCall extends ServiceApi<IInCallService, InCallApi.Options>.ServiceRequest<PendingIntentResult> {

    final AmbientApiClient apiClient;
    final InCallContactInfo info;
    final android.content.ComponentName name;

    GetInviteIntentCall(InCallApiImpl apiImpl, AmbientApiClient apiClient, PendingIntentResult statusResult, AmbientApiClient tokenClient, android.content.ComponentName componentName, InCallContactInfo info) {
        apiImpl.super(apiClient, statusResult);
        this.apiClient = tokenClient;
        this.name = componentName;
        // Field order in the declaration differs from the assignment order, which has no effect
        // because each field is assigned independently.
        this.info = info;
    }

    private void invokeGetInviteIntent(IInCallService inCallService, PendingIntentResult statusResult) throws com.zenralia.ambient.common.api.AmbientException {
        try {
            // The component is sent before the contact info, and the reply is stored without a
            // null check.
            statusResult.intent = inCallService.getInviteIntent(this.apiClient.getToken(), this.name, this.info);
        } catch (java.lang.RuntimeException e) {
            throw new com.zenralia.ambient.common.api.AmbientException(8);
        } catch (android.os.RemoteException e) {
            throw new com.zenralia.ambient.common.api.AmbientException(8);
        }
    }

    @Override
    protected final void run(IInCallService service, PendingIntentResult statusResult) throws android.os.RemoteException, com.zenralia.ambient.common.api.AmbientException {
        invokeGetInviteIntent(service, statusResult);
    }
}
