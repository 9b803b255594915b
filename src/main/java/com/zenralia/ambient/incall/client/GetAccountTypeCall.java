/*
 * Looks up the account type string for one plugin component and records it in an
 * AccountTypeResult. InCallApiImpl.getAccountType creates the result and passes the same client
 * twice. run forwards to the helper. The helper makes the remote call, refuses a null reply, and
 * converts runtime or remote failures into AmbientException code 8.
 */
package com.zenralia.ambient.incall.client;

import com.zenralia.ambient.common.api.AmbientApiClient;
import com.zenralia.ambient.common.api.impl.StatusResult;
import com.zenralia.ambient.common.api.impl.ServiceApi;
import com.zenralia.ambient.incall.InCallApi;
import com.zenralia.ambient.incall.core.IInCallService;
import com.zenralia.ambient.incall.results.AccountTypeResult;

final class GetAccountTypeCall extends ServiceApi<IInCallService, InCallApi.Options>.ServiceRequest<AccountTypeResult> {

    final AmbientApiClient apiClient;
    final android.content.ComponentName name;

    GetAccountTypeCall(InCallApiImpl apiImpl, AmbientApiClient apiClient, AccountTypeResult statusResult, AmbientApiClient tokenClient, android.content.ComponentName componentName) {
        apiImpl.super(apiClient, statusResult);
        this.apiClient = tokenClient;
        this.name = componentName;
    }

    private void invokeGetAccountType(IInCallService inCallService, AccountTypeResult statusResult) throws com.zenralia.ambient.common.api.AmbientException {
        try {
            String accountType = inCallService.getAccountType(this.apiClient.getToken(), this.name);
            // A null reply raises code 13 before the assignment, so accountType is never set to
            // null here.
            if (accountType == null) {
                throw new com.zenralia.ambient.common.api.AmbientException(13);
            }
            statusResult.accountType = accountType;
        } catch (java.lang.RuntimeException e) {
            // Both catch blocks produce the same code 8, so the two kinds of failure are
            // indistinguishable to the caller.
            throw new com.zenralia.ambient.common.api.AmbientException(8);
        } catch (android.os.RemoteException e) {
            throw new com.zenralia.ambient.common.api.AmbientException(8);
        }
    }

    @Override
    protected final void run(IInCallService service, AccountTypeResult statusResult) throws android.os.RemoteException, com.zenralia.ambient.common.api.AmbientException {
        invokeGetAccountType(service, statusResult);
    }
}
