/*
 * Fetches the account handle string for one plugin component and stores it in an
 * AccountHandleResult. InCallApiImpl.getAccountHandle supplies a new result and the same client
 * for the base request and the token. run hands the service and the result to the helper. The
 * helper calls the service, rejects a null reply, and maps remote or runtime failures to
 * AmbientException code 8.
 */
package com.zenralia.ambient.incall.client;

import com.zenralia.ambient.common.api.AmbientApiClient;
import com.zenralia.ambient.common.api.impl.StatusResult;
import com.zenralia.ambient.common.api.impl.ServiceApi;
import com.zenralia.ambient.incall.InCallApi;
import com.zenralia.ambient.incall.core.IInCallService;
import com.zenralia.ambient.incall.results.AccountHandleResult;

final class GetAccountHandleCall extends ServiceApi<IInCallService, InCallApi.Options>.ServiceRequest<AccountHandleResult> {

    final AmbientApiClient apiClient;
    final android.content.ComponentName name;

    GetAccountHandleCall(InCallApiImpl apiImpl, AmbientApiClient apiClient, AccountHandleResult statusResult, AmbientApiClient tokenClient, android.content.ComponentName componentName) {
        apiImpl.super(apiClient, statusResult);
        this.apiClient = tokenClient;
        this.name = componentName;
    }

    private void invokeGetAccountHandle(IInCallService inCallService, AccountHandleResult statusResult) throws com.zenralia.ambient.common.api.AmbientException {
        try {
            String accountHandle = inCallService.getAccountHandle(this.apiClient.getToken(), this.name);
            // A null handle raises AmbientException code 13 inside the try, so accountHandle is
            // only ever assigned a non-null string.
            if (accountHandle == null) {
                throw new com.zenralia.ambient.common.api.AmbientException(13);
            }
            statusResult.accountHandle = accountHandle;
        } catch (java.lang.RuntimeException e) {
            throw new com.zenralia.ambient.common.api.AmbientException(8);
        } catch (android.os.RemoteException e) {
            throw new com.zenralia.ambient.common.api.AmbientException(8);
        }
    }

    @Override
    protected final void run(IInCallService service, AccountHandleResult statusResult) throws android.os.RemoteException, com.zenralia.ambient.common.api.AmbientException {
        invokeGetAccountHandle(service, statusResult);
    }
}
