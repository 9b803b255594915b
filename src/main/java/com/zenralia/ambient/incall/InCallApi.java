/*
 * Declares the asynchronous client surface for in-call plugins, where most calls name a plugin by
 * ComponentName. Every method takes an AmbientApiClient and returns a PendingResult typed to the
 * answer it carries. The calls cover plugin status, starting calls, mime types, authentication,
 * intents, credit and listener registration. Listener methods come in add/remove pairs that take
 * the same component and listener type. The nested Options class carries a single debug flag.
 */
package com.zenralia.ambient.incall;

import android.content.ComponentName;
import android.net.Uri;

import com.zenralia.ambient.analytics.Event;
import com.zenralia.ambient.common.api.AmbientApiClient;
import com.zenralia.ambient.common.api.Api;
import com.zenralia.ambient.common.api.PendingResult;
import com.zenralia.ambient.common.api.Result;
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

public interface InCallApi {

    /**
     * This identifier is distinct from the fully qualified Binder descriptors used by the listener
     * stubs.
     */
    public static final String DESCRIPTOR = "InCallApi";

    public PendingResult<PluginStatusResult> getPluginStatus(AmbientApiClient client, ComponentName component);

    /**
     * status is a raw int. The answer comes back typed only as the generic Result, with no
     * payload.
     */
    public PendingResult<Result> setPluginStatus(AmbientApiClient client, ComponentName component, int status);

    public PendingResult<InstalledPluginsResult> getInstalledPlugins(AmbientApiClient client);

    /**
     * startVoiceCall, startVideoCall and startOutCall share one signature and the same
     * StartCallRequest. They differ only in which call the named plugin is asked to start.
     */
    public PendingResult<Result> startVoiceCall(AmbientApiClient client, ComponentName component, StartCallRequest request);

    public PendingResult<Result> startVideoCall(AmbientApiClient client, ComponentName component, StartCallRequest request);

    public PendingResult<Result> startOutCall(AmbientApiClient client, ComponentName component, StartCallRequest request);

    /**
     * Chooses the plugin through a mime type string instead of a ComponentName.
     */
    public PendingResult<Result> startVoiceCallForMimeType(AmbientApiClient client, String mimeType, StartCallRequest request);

    public PendingResult<AccountTypeResult> getAccountType(AmbientApiClient client, ComponentName component);

    public PendingResult<AccountHandleResult> getAccountHandle(AmbientApiClient client, ComponentName component);

    /**
     * The three single-plugin mime type getters share MimeTypeResult and differ in which of the
     * plugin's mime types they request.
     */
    public PendingResult<MimeTypeResult> getCallableMimeType(AmbientApiClient client, ComponentName component);

    public PendingResult<MimeTypeResult> getImMimeType(AmbientApiClient client, ComponentName component);

    public PendingResult<MimeTypeResult> getVideoCallableMimeType(AmbientApiClient client, ComponentName component);

    /**
     * The two flags choose whether default and additional mime types go into the list. The IM and
     * video list variants take no such flags.
     */
    public PendingResult<MimeTypeListResult> getCallableMimeTypeList(AmbientApiClient client, boolean allowDefaultMimeTypes, boolean allowAdditionalMimeTypes);

    public PendingResult<MimeTypeListResult> getImMimeTypeList(AmbientApiClient client);

    public PendingResult<MimeTypeListResult> getVideoCallableMimeTypeList(AmbientApiClient client);

    /**
     * Gives a one-off snapshot of the state. Later changes reach an IAuthenticationListener
     * registered through addAuthenticationListener as int states.
     */
    public PendingResult<AuthenticationStateResult> getAuthenticationState(AmbientApiClient client, ComponentName component);

    public PendingResult<PendingIntentResult> getLoginIntent(AmbientApiClient client, ComponentName component);

    public PendingResult<PendingIntentResult> getSettingsIntent(AmbientApiClient client, ComponentName component);

    /**
     * Unlike the other intent getters, this one also takes the contact the invite is for.
     */
    public PendingResult<PendingIntentResult> getInviteIntent(AmbientApiClient client, ComponentName component, InCallContactInfo info);

    /**
     * Takes a Uri in addition to the plugin component.
     */
    public PendingResult<PendingIntentResult> getDirectorySearchIntent(AmbientApiClient client, ComponentName component, Uri uri);

    public PendingResult<ComponentNameResult> getCallCreditProvider(AmbientApiClient client, ComponentName component);

    /**
     * Answers once through GetCreditInfoResultResult. A listener added with addCreditListener
     * instead receives GetCreditInfoResult objects pushed through creditInfoUpdated.
     */
    public PendingResult<GetCreditInfoResultResult> getCreditInfo(AmbientApiClient client, ComponentName component);

    public PendingResult<PendingIntentResult> getManageCreditsIntent(AmbientApiClient client, ComponentName component);

    /**
     * Both call-log actions reuse the start-call signature and its StartCallRequest.
     */
    public PendingResult<Result> executeCallLogActionOne(AmbientApiClient client, ComponentName component, StartCallRequest request);

    public PendingResult<Result> executeCallLogActionTwo(AmbientApiClient client, ComponentName component, StartCallRequest request);

    public PendingResult<InCallProviderInfoResult> getProviderInfo(AmbientApiClient client, ComponentName component);

    public PendingResult<AreDependenciesSatisfiedResult> arePluginDependenciesSatisfied(AmbientApiClient client, ComponentName component);

    /**
     * Listeners are Binder interfaces, so a listener living in another process is reached through
     * its Stub.Proxy.
     */
    public PendingResult<Result> addCreditListener(AmbientApiClient client, ComponentName component, ICallCreditListener listener);

    public PendingResult<Result> removeCreditListener(AmbientApiClient client, ComponentName component, ICallCreditListener listener);

    /**
     * The parameter is named componentName here but plays the same role as component does in the
     * other methods.
     */
    public PendingResult<Result> sendAnalyticsEventToPlugin(AmbientApiClient client, ComponentName componentName, Event event);

    public PendingResult<Result> addAuthenticationListener(AmbientApiClient client, ComponentName component, IAuthenticationListener listener);

    public PendingResult<Result> removeAuthenticationListener(AmbientApiClient client, ComponentName component, IAuthenticationListener listener);

    /**
     * Immutable: debug is set once in the constructor and read back only through isDebug.
     */
    public static final class Options implements Api.ApiOptions.NotRequiredOptions {
        private final boolean debug;

        public Options(boolean debug) {
            this.debug = debug;
        }

        public final boolean isDebug() {
            return debug;
        }
    }
}
