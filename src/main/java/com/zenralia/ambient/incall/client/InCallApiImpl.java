/*
 * Client-side entry point of the in-call API. Each public API method wraps its arguments in a
 * small operation or request object and passes it to the inherited execute, returning the
 * PendingResult that call yields. Requests that produce data get a freshly constructed result
 * object, while operations that only act on the service return a PendingResult of plain Result.
 * The service is reached through an explicit intent, and getInterface turns its binder into an
 * IInCallService. Every API method that takes a client passes it twice: once to the base operation
 * and once as the source of the token sent to the service.
 */
package com.zenralia.ambient.incall.client;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import com.zenralia.ambient.analytics.Event;
import com.zenralia.ambient.common.api.AmbientApiClient;
import com.zenralia.ambient.common.api.PendingResult;
import com.zenralia.ambient.common.api.Result;
import com.zenralia.ambient.common.api.impl.ServiceApi;
import com.zenralia.ambient.incall.InCallApi;
import com.zenralia.ambient.incall.core.IInCallService;
import com.zenralia.ambient.incall.extension.IAuthenticationListener;
import com.zenralia.ambient.incall.extension.ICallCreditListener;
import com.zenralia.ambient.incall.extension.InCallContactInfo;
import com.zenralia.ambient.incall.extension.StartCallRequest;
import com.zenralia.ambient.incall.results.AccountHandleResult;
import com.zenralia.ambient.incall.results.AccountTypeResult;
import com.zenralia.ambient.incall.results.AreDependenciesSatisfiedResult;
import com.zenralia.ambient.incall.results.AuthenticationStateResult;
import com.zenralia.ambient.incall.results.ComponentNameResult;
import com.zenralia.ambient.incall.results.GetCreditInfoResultResult;
import com.zenralia.ambient.incall.results.InCallProviderInfoResult;
import com.zenralia.ambient.incall.results.InstalledPluginsResult;
import com.zenralia.ambient.incall.results.MimeTypeListResult;
import com.zenralia.ambient.incall.results.MimeTypeResult;
import com.zenralia.ambient.incall.results.PendingIntentResult;
import com.zenralia.ambient.incall.results.PluginStatusResult;

import java.util.Collections;
import java.util.Set;

public final class InCallApiImpl extends ServiceApi<IInCallService, InCallApi.Options> implements InCallApi {

    /**
     * Wraps the binder with the generated Stub.asInterface so operations can call IInCallService
     * methods on it.
     */
    @Override
    protected final IInCallService getInterface(IBinder iBinder) {
        return IInCallService.Stub.asInterface(iBinder);
    }

    /**
     * Explicit intent naming a fixed package and service class; if either string changes on the
     * service side, the intent no longer resolves to that service.
     */
    @Override
    protected final Intent getServiceIntent() {
        return new Intent().setClassName("com.zenralia.ambient.core", "com.zenralia.ambient.core.incall.InCallService");
    }

    /**
     * A single-element immutable set holding the API descriptor; Collections.singleton rejects add
     * and remove.
     */
    @Override
    public final Set<String> getDescriptor() {
        return Collections.singleton(InCallApi.DESCRIPTOR);
    }

    @Override
    public final PendingResult<PluginStatusResult> getPluginStatus(AmbientApiClient apiClient, ComponentName plugin) {
        // Each call gets its own PluginStatusResult, so two pending requests never write into the
        // same object.
        return execute(new GetPluginStatusCall(this, apiClient, new PluginStatusResult(), apiClient, plugin));
    }

    @Override
    public final PendingResult<Result> setPluginStatus(AmbientApiClient apiClient, ComponentName plugin, int status) {
        // The int status is forwarded unchanged; nothing on this side checks its range.
        return execute(new SetPluginStatusCall(this, apiClient, apiClient, plugin, status));
    }

    @Override
    public final PendingResult<InstalledPluginsResult> getInstalledPlugins(AmbientApiClient apiClient) {
        // Needs no plugin component; the request carries only the client token.
        return execute(new GetInstalledPluginsCall(this, apiClient, new InstalledPluginsResult(), apiClient));
    }

    @Override
    public final PendingResult<Result> startVoiceCall(AmbientApiClient apiClient, ComponentName plugin,
                                                      StartCallRequest request) {
        // The three start-call methods differ only in the operation class, and so in the remote
        // method they reach; each returns a plain Result with no payload.
        return execute(new StartVoiceCallAction(this, apiClient, apiClient, plugin, request));
    }

    @Override
    public final PendingResult<Result> startVideoCall(AmbientApiClient apiClient, ComponentName plugin,
                                                      StartCallRequest request) {
        return execute(new StartVideoCallAction(this, apiClient, apiClient, plugin, request));
    }

    @Override
    public final PendingResult<Result> startOutCall(AmbientApiClient apiClient, ComponentName plugin,
                                                    StartCallRequest request) {
        return execute(new StartOutCallAction(this, apiClient, apiClient, plugin, request));
    }

    @Override
    public final PendingResult<Result> startVoiceCallForMimeType(AmbientApiClient apiClient, String mimeType,
                                                                 StartCallRequest request) {
        // Selects the target by mime type string instead of by ComponentName; the mimeType is
        // forwarded unchanged.
        return execute(new StartVoiceCallForMimeTypeAction(this, apiClient, apiClient, mimeType, request));
    }

    @Override
    public final PendingResult<AccountTypeResult> getAccountType(AmbientApiClient apiClient, ComponentName plugin) {
        // The request class raises AmbientException code 13 when the service replies with a null
        // account type, and the account handle lookup below does the same.
        return execute(new GetAccountTypeCall(this, apiClient, new AccountTypeResult(), apiClient, plugin));
    }

    @Override
    public final PendingResult<AccountHandleResult> getAccountHandle(AmbientApiClient apiClient, ComponentName plugin) {
        return execute(new GetAccountHandleCall(this, apiClient, new AccountHandleResult(), apiClient, plugin));
    }

    @Override
    public final PendingResult<MimeTypeResult> getCallableMimeType(AmbientApiClient apiClient, ComponentName plugin) {
        // The three single mime-type requests (callable, IM, video) follow the same null rule and
        // raise code 13 on a null string.
        return execute(new GetCallableMimeTypeCall(this, apiClient, new MimeTypeResult(), apiClient, plugin));
    }

    @Override
    public final PendingResult<MimeTypeResult> getImMimeType(AmbientApiClient apiClient, ComponentName plugin) {
        return execute(new GetImMimeTypeCall(this, apiClient, new MimeTypeResult(), apiClient, plugin));
    }

    @Override
    public final PendingResult<MimeTypeResult> getVideoCallableMimeType(
            AmbientApiClient apiClient, ComponentName plugin) {
        return execute(new GetVideoCallableMimeTypeCall(this, apiClient, new MimeTypeResult(), apiClient, plugin));
    }

    @Override
    public final PendingResult<MimeTypeListResult> getCallableMimeTypeList(
            AmbientApiClient apiClient, boolean allowDefaultMimeTypes, boolean allowAdditionalMimeTypes) {
        // The flags keep their order all the way to the remote getCallableMimeTypeList; passing
        // them reversed compiles but asks a different question.
        return execute(new GetCallableMimeTypeListCall(this, apiClient, new MimeTypeListResult(), apiClient,
                allowDefaultMimeTypes, allowAdditionalMimeTypes));
    }

    @Override
    public final PendingResult<MimeTypeListResult> getImMimeTypeList(AmbientApiClient apiClient) {
        // Like getVideoCallableMimeTypeList, this takes only the client, and the list is stored
        // even when null.
        return execute(new GetImMimeTypeListCall(this, apiClient, new MimeTypeListResult(), apiClient));
    }

    @Override
    public final PendingResult<MimeTypeListResult> getVideoCallableMimeTypeList(AmbientApiClient apiClient) {
        return execute(new GetVideoCallableMimeTypeListCall(this, apiClient, new MimeTypeListResult(), apiClient));
    }

    @Override
    public final PendingResult<AuthenticationStateResult> getAuthenticationState(AmbientApiClient apiClient,
                                                                                 ComponentName plugin) {
        // Follows the same request pattern: a fresh result object, with the plugin passed after
        // the client.
        return execute(new GetAuthenticationStateCall(this, apiClient, new AuthenticationStateResult(), apiClient,
                plugin));
    }

    @Override
    public final PendingResult<PendingIntentResult> getLoginIntent(AmbientApiClient apiClient,
                                                                   ComponentName plugin) {
        // The login, settings, invite and directory-search requests store whatever PendingIntent
        // the service returns, null included.
        return execute(new GetLoginIntentCall(this, apiClient, new PendingIntentResult(), apiClient, plugin));
    }

    @Override
    public final PendingResult<PendingIntentResult> getSettingsIntent(AmbientApiClient apiClient,
                                                                      ComponentName plugin) {
        return execute(new GetSettingsIntentCall(this, apiClient, new PendingIntentResult(), apiClient, plugin));
    }

    @Override
    public final PendingResult<PendingIntentResult> getInviteIntent(AmbientApiClient apiClient,
                                                                    ComponentName plugin, InCallContactInfo info) {
        // The contact info is forwarded as is, and the plugin component comes before it in the
        // remote call.
        return execute(new GetInviteIntentCall(this, apiClient, new PendingIntentResult(), apiClient, plugin, info));
    }

    @Override
    public final PendingResult<PendingIntentResult> getDirectorySearchIntent(AmbientApiClient apiClient,
                                                                             ComponentName plugin, Uri uri) {
        // The Uri is forwarded unchanged after the plugin component.
        return execute(new GetDirectorySearchIntentCall(this, apiClient, new PendingIntentResult(), apiClient,
                plugin, uri));
    }

    @Override
    public final PendingResult<ComponentNameResult> getCallCreditProvider(AmbientApiClient apiClient,
                                                                          ComponentName plugin) {
        return execute(new GetCallCreditProviderCall(this, apiClient, new ComponentNameResult(), apiClient, plugin));
    }

    @Override
    public final PendingResult<GetCreditInfoResultResult> getCreditInfo(AmbientApiClient apiClient,
                                                                        ComponentName plugin) {
        return execute(new GetCreditInfoCall(this, apiClient, new GetCreditInfoResultResult(), apiClient, plugin));
    }

    @Override
    public final PendingResult<PendingIntentResult> getManageCreditsIntent(AmbientApiClient apiClient,
                                                                           ComponentName plugin) {
        return execute(new GetManageCreditsIntentCall(this, apiClient, new PendingIntentResult(), apiClient, plugin));
    }

    @Override
    public final PendingResult<Result> executeCallLogActionOne(AmbientApiClient apiClient,
                                                               ComponentName plugin, StartCallRequest request) {
        // The two call-log actions share their argument lists and differ only in the remote method
        // they reach.
        return execute(new ExecuteCallLogActionOneCall(this, apiClient, apiClient, plugin, request));
    }

    @Override
    public final PendingResult<Result> executeCallLogActionTwo(AmbientApiClient apiClient,
                                                               ComponentName plugin, StartCallRequest request) {
        return execute(new ExecuteCallLogActionTwoCall(this, apiClient, apiClient, plugin, request));
    }

    @Override
    public final PendingResult<InCallProviderInfoResult> getProviderInfo(AmbientApiClient apiClient,
                                                                         ComponentName plugin) {
        return execute(new GetProviderInfoCall(this, apiClient, new InCallProviderInfoResult(), apiClient, plugin));
    }

    @Override
    public final PendingResult<AreDependenciesSatisfiedResult> arePluginDependenciesSatisfied(
            AmbientApiClient apiClient, ComponentName plugin) {
        // The dependency answer is stored as returned, and any failure is mapped to code 8.
        return execute(new ArePluginDependenciesSatisfiedCall(this, apiClient, new AreDependenciesSatisfiedResult(),
                apiClient, plugin));
    }

    @Override
    public final PendingResult<Result> addCreditListener(AmbientApiClient apiClient,
                                                         ComponentName plugin, ICallCreditListener listener) {
        // Registration is a plain Result operation; removeCreditListener below forwards the same
        // three values to the matching remote remove method.
        return execute(new AddCreditListenerCall(this, apiClient, apiClient, plugin, listener));
    }

    @Override
    public final PendingResult<Result> removeCreditListener(AmbientApiClient apiClient,
                                                            ComponentName plugin, ICallCreditListener listener) {
        return execute(new RemoveCreditListenerCall(this, apiClient, apiClient, plugin, listener));
    }

    @Override
    public final PendingResult<Result> sendAnalyticsEventToPlugin(AmbientApiClient apiClient, ComponentName plugin,
                                                                  Event event) {
        // The Event is forwarded unchanged together with the plugin component and the token.
        return execute(new SendAnalyticsEventToPluginCall(this, apiClient, apiClient, plugin, event));
    }

    @Override
    public final PendingResult<Result> addAuthenticationListener(AmbientApiClient apiClient, ComponentName plugin,
                                                                 IAuthenticationListener listener) {
        // Authentication listeners follow the same add and remove pairing as the credit listeners,
        // each a plain Result operation.
        return execute(new AddAuthenticationListenerCall(this, apiClient, apiClient, plugin, listener));
    }

    @Override
    public final PendingResult<Result> removeAuthenticationListener(AmbientApiClient apiClient, ComponentName plugin,
                                                                    IAuthenticationListener listener) {
        return execute(new RemoveAuthenticationListenerCall(this, apiClient, apiClient, plugin, listener));
    }
}
