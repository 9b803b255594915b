/*
 * Exercises the in-call API end to end under Robolectric. Before each test, setUp installs a fresh
 * core with CoreStandIn, registers an InCallService under the core's incall.InCallService
 * component, adds two plugins and connects a client. Each call goes through InCallApi with the
 * client and a plugin's ComponentName, and the service forwards it to the plugin registered under
 * that name. Results come back as PendingResults, awaited for up to five seconds. The talk plugin
 * records calls and builds its answers from its name. The nameless plugin answers null, throws on
 * getAccountType and reports unmet dependencies, so the tests can compare answering, silent and
 * failing plugins.
 */
package com.zenralia.ambient.incall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;

import com.zenralia.ambient.R;
import com.zenralia.ambient.analytics.Event;
import com.zenralia.ambient.common.api.AmbientApiClient;
import com.zenralia.ambient.common.api.PendingResult;
import com.zenralia.ambient.common.api.Result;
import com.zenralia.ambient.core.CoreStandIn;
import com.zenralia.ambient.core.incall.InCallService;
import com.zenralia.ambient.incall.extension.CreditBalance;
import com.zenralia.ambient.incall.extension.CreditInfo;
import com.zenralia.ambient.incall.extension.GetCreditInfoResult;
import com.zenralia.ambient.incall.extension.IAuthenticationListener;
import com.zenralia.ambient.incall.extension.ICallCreditListener;
import com.zenralia.ambient.incall.extension.IInCallPlugin;
import com.zenralia.ambient.incall.extension.InCallContactInfo;
import com.zenralia.ambient.incall.extension.StartCallRequest;
import com.zenralia.ambient.incall.util.InCallProviderInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class InCallTest {
    /**
     * The key under which the talk plugin is registered and by which calls pick it; its package
     * also names the credit provider component that Plugin returns.
     */
    private static final ComponentName TALK = new ComponentName("com.example.talk", "talk.Plugin");
    /**
     * The key for the nameless plugin, which answers nulls and fails getAccountType.
     */
    private static final ComponentName MUTE = new ComponentName("com.example.mute", "mute.Plugin");
    /**
     * Static because Plugin is a static class whose intent() needs a Context; setUp assigns it,
     * and it must be set before intent() runs.
     */
    private static Application app;

    /** A plugin as a plugin app writes it; a null name answers nothing. */
    public static final class Plugin extends IInCallPlugin.Stub {
        /**
         * Records the call-starting and call-log methods in call order, each as the method's word
         * and the request's targetHandle, e.g. "voice +4930123".
         */
        public final List<String> calls = new ArrayList<>();
        /**
         * Holds the listeners passed through the API, so the test can see that add and remove
         * reach the plugin.
         */
        public final List<IAuthenticationListener> listeners = new ArrayList<>();
        private final String name;

        public Plugin(String name) {
            this.name = name;
        }

        /**
         * Appends a suffix to the name, so "talk" plus ".account" gives "talk.account"; with a
         * null name every answer built here is null.
         */
        private String of(String what) {
            return name == null ? null : name + what;
        }

        /**
         * Builds an immutable activity PendingIntent whose action is of(what), so a test can read
         * the answer back from the saved intent's action; all use request code 0, and their
         * distinct actions keep them apart.
         */
        private PendingIntent intent(String what) {
            return name == null ? null : PendingIntent.getActivity(app, 0, new Intent(of(what)),
                    PendingIntent.FLAG_IMMUTABLE);
        }

        public void startVoiceCall(StartCallRequest r) { calls.add("voice " + r.targetHandle); }
        public void startVideoCall(StartCallRequest r) { calls.add("video " + r.targetHandle); }
        public void startOutCall(StartCallRequest r) { calls.add("out " + r.targetHandle); }
        /**
         * The nameless plugin fails here by throwing RemoteException rather than returning null,
         * so a test can compare how a failing call and a silent one are reported.
         */
        public String getAccountType() throws android.os.RemoteException {
            if (name == null) {
                throw new android.os.RemoteException("down");
            }
            return of(".account");
        }
        public String getCallableMimeType() { return of("/voice"); }
        public String getImMimeType() { return of("/im"); }
        public String getVideoCallableMimeType() { return of("/video"); }
        public PendingIntent getLoginIntent() { return intent(".login"); }
        /**
         * Returns 1 for a named plugin and 0 otherwise; the first test expects the 1 to come back
         * through the API unchanged.
         */
        public int getAuthenticationState() { return name == null ? 0 : 1; }
        public PendingIntent getSettingsIntent() { return intent(".settings"); }
        public PendingIntent getInviteIntent(InCallContactInfo i) {
            return intent(".invite " + i.mPhoneNumber);
        }
        public PendingIntent getDirectorySearchIntent(Uri uri) { return intent(".search " + uri); }
        public ComponentName getCallCreditProvider() {
            return new ComponentName(TALK.getPackageName(), of(".Credit"));
        }
        public void executeCallLogActionOne(StartCallRequest r) { calls.add("one " + r.targetHandle); }
        public void executeCallLogActionTwo(StartCallRequest r) { calls.add("two " + r.targetHandle); }
        public void pluginEnabled(boolean enabled) { }
        /**
         * Returns false for the nameless plugin, which the first test reads back as MUTE's unmet
         * dependencies.
         */
        public boolean areDependenciesSatisified() { return name != null; }
        public String getAccountHandle() { return of("@handle"); }
        public ComponentName getAnalyticsConsumer() { return null; }
        public void addAuthenticationListener(IAuthenticationListener l) { listeners.add(l); }
        public void removeAuthenticationListener(IAuthenticationListener l) {
            listeners.remove(l);
        }
    }

    private InCallService inCall;
    private Plugin talk;
    private AmbientApiClient client;
    private final InCallApi api = InCallServices.getInstance();
    /**
     * The target handle is +4930123 with origin "dialpad"; the call-starting checks expect this
     * handle to reach the plugin.
     */
    private final StartCallRequest request = new StartCallRequest("+4930123", "dialpad", 0, null);

    /**
     * Order matters here. The static app must be set before any plugin builds an intent, and the
     * services must be registered before connect binds to them. Both plugins are added before the
     * client connects. TALK gets the title and credit-button attributes that getProviderInfo later
     * reports; MUTE gets none.
     */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        CoreStandIn core = CoreStandIn.install(2000000);
        inCall = new InCallService(core.clients);
        core.register("incall.InCallService", inCall);
        talk = new Plugin("talk");
        inCall.addPlugin(TALK, talk, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.inCallPluginTitle, "Talk")
                .addAttribute(R.attr.pluginCreditsButtonText, "Buy credit").build());
        inCall.addPlugin(MUTE, new Plugin(null), Robolectric.buildAttributeSet().build());
        client = core.connect(InCallServices.API);
    }

    @After
    public void tearDown() {
        client.disconnect();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the status code of a result awaited for up to five seconds, for calls that are
     * expected to fail.
     */
    private static int code(PendingResult<?> pending) {
        return pending.await(5, TimeUnit.SECONDS).getStatus().getStatusCode();
    }

    /**
     * Awaits the result, fails the test unless its status code is 0, and returns it so the caller
     * can read its fields.
     */
    private static <R extends Result> R ok(PendingResult<R> pending) {
        R result = pending.await(5, TimeUnit.SECONDS);
        assertEquals(0, result.getStatus().getStatusCode());
        return result;
    }

    /**
     * Reads, through Robolectric's shadow, the action of the Intent the PendingIntent was made
     * from; for Plugin's intents that is the name plus a suffix, e.g. "talk.login".
     */
    private static String action(PendingIntent intent) {
        return shadowOf(intent).getSavedIntent().getAction();
    }

    @Test
    public void everyCallReachesTheNamedPlugin() throws Exception {
        // Sets TALK's status first, because getProviderInfo at the end of this test expects the
        // same 2. MUTE was never set and reports 0.
        ok(api.setPluginStatus(client, TALK, 2));
        assertEquals(2, ok(api.getPluginStatus(client, TALK)).status);
        assertEquals(0, ok(api.getPluginStatus(client, MUTE)).status);
        // Both registered plugins are listed, the nameless one included.
        assertEquals(2, ok(api.getInstalledPlugins(client)).components.size());

        ok(api.startVoiceCall(client, TALK, request));
        ok(api.startVideoCall(client, TALK, request));
        ok(api.startOutCall(client, TALK, request));
        // This call picks the plugin by MIME type, not by component. "talk/voice" is what the talk
        // plugin's getCallableMimeType returns, and the call lands in its startVoiceCall, hence
        // the second "voice" entry below.
        ok(api.startVoiceCallForMimeType(client, "talk/voice", request));
        ok(api.executeCallLogActionOne(client, TALK, request));
        ok(api.executeCallLogActionTwo(client, TALK, request));
        assertEquals(List.of("voice +4930123", "video +4930123", "out +4930123",
                "voice +4930123", "one +4930123", "two +4930123"), talk.calls);
        // the origin code is optional
        StartCallRequest noOrigin = new StartCallRequest("+4930123", null, 0, null);
        // A request that differs only by a null origin is equal in neither direction, and two
        // null-origin requests are equal, so equals compares the origin and accepts null there.
        assertFalse(noOrigin.equals(request) || request.equals(noOrigin));
        assertTrue(noOrigin.equals(new StartCallRequest("+4930123", null, 0, null)));

        assertEquals("talk.account", ok(api.getAccountType(client, TALK)).accountType);
        assertEquals("talk@handle", ok(api.getAccountHandle(client, TALK)).accountHandle);
        assertEquals("talk/voice", ok(api.getCallableMimeType(client, TALK)).mimeType);
        assertEquals("talk/im", ok(api.getImMimeType(client, TALK)).mimeType);
        assertEquals("talk/video", ok(api.getVideoCallableMimeType(client, TALK)).mimeType);
        // Each list holds only talk's type, because MUTE answers null for every MIME type and adds
        // nothing.
        assertEquals(List.of("talk/im"), ok(api.getImMimeTypeList(client)).mimeTypeList);
        assertEquals(List.of("talk/video"),
                ok(api.getVideoCallableMimeTypeList(client)).mimeTypeList);
        // The two flag settings give different lists. (false, true) gives the talk plugin's
        // callable type; (true, false) gives the platform phone and SIP address item types and no
        // plugin type.
        assertEquals(List.of("talk/voice"),
                ok(api.getCallableMimeTypeList(client, false, true)).mimeTypeList);
        assertEquals(List.of(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
                ContactsContract.CommonDataKinds.SipAddress.CONTENT_ITEM_TYPE),
                ok(api.getCallableMimeTypeList(client, true, false)).mimeTypeList);
        assertEquals(1, ok(api.getAuthenticationState(client, TALK)).result);

        assertEquals("talk.login", action(ok(api.getLoginIntent(client, TALK)).intent));
        assertEquals("talk.settings", action(ok(api.getSettingsIntent(client, TALK)).intent));
        // The invite action carries the contact's phone number "555" after the plugin name, which
        // shows that the InCallContactInfo reached the plugin.
        assertEquals("talk.invite 555", action(ok(api.getInviteIntent(client, TALK,
                new InCallContactInfo("Ann", "555", null))).intent));
        assertEquals("talk.search content://x", action(ok(api.getDirectorySearchIntent(client,
                TALK, Uri.parse("content://x"))).intent));
        assertEquals("talk.Credit",
                ok(api.getCallCreditProvider(client, TALK)).component.getClassName());
        assertTrue(ok(api.arePluginDependenciesSatisfied(client, TALK)).areDependenciesSatisfied);
        assertFalse(ok(api.arePluginDependenciesSatisfied(client, MUTE)).areDependenciesSatisfied);

        // Combines what setUp passed to addPlugin (the title and credit button text) with the
        // plugin's account type and the status set at the start of this test.
        InCallProviderInfo info = ok(api.getProviderInfo(client, TALK)).inCallProviderInfo;
        assertEquals("Talk", info.getTitle());
        assertEquals("Buy credit", info.getCreditsButtonText());
        assertEquals("talk.account", info.getAccountType());
        assertEquals(2, info.getStatus());

        Event event = new Event.Builder("call", "started").build();
        // The check goes through InCallService's sentEvents record, whose first entry keeps the
        // target plugin and the event.
        ok(api.sendAnalyticsEventToPlugin(client, TALK, event));
        assertEquals(TALK, inCall.sentEvents.get(0).plugin);
        assertEquals("started", inCall.sentEvents.get(0).event.getAction());
    }

    @Test
    public void creditAndAuthenticationListeners() throws Exception {
        List<GetCreditInfoResult> heard = new ArrayList<>();
        ICallCreditListener listener = new ICallCreditListener.Stub() {
            @Override
            public void creditInfoUpdated(GetCreditInfoResult result) {
                heard.add(result);
            }
        };
        GetCreditInfoResult credit = new GetCreditInfoResult(0,
                new CreditInfo(new CreditBalance(4.5, "EUR"), null));
        PendingIntent manage = PendingIntent.getActivity(app, 0, new Intent("manage"),
                PendingIntent.FLAG_IMMUTABLE);
        // The listener is registered before the update, and the assertion right after updateCredit
        // expects it to have been called by the time updateCredit returns.
        ok(api.addCreditListener(client, TALK, listener));
        inCall.updateCredit(TALK, credit, manage);
        assertEquals(List.of(credit), heard);
        assertEquals(credit, ok(api.getCreditInfo(client, TALK)).result);
        assertEquals("manage", action(ok(api.getManageCreditsIntent(client, TALK)).intent));
        // After removal, clearing the credit with nulls must not reach the listener, so heard
        // keeps its one entry; getCreditInfo then answers status 0 with a null result.
        ok(api.removeCreditListener(client, TALK, listener));
        inCall.updateCredit(TALK, null, null);
        assertEquals(1, heard.size());
        assertNull(ok(api.getCreditInfo(client, TALK)).result);

        IAuthenticationListener auth = new IAuthenticationListener.Stub() {
            @Override
            public void authenticationStateUpdated(int state) {
            }
        };
        // The add and the remove are checked on the plugin's own listeners list, so both must be
        // passed through to the plugin.
        ok(api.addAuthenticationListener(client, TALK, auth));
        assertEquals(List.of(auth), talk.listeners);
        ok(api.removeAuthenticationListener(client, TALK, auth));
        assertTrue(talk.listeners.isEmpty());
    }

    @Test
    public void failingOrSilentPluginsGiveTheirCodes() {
        // the plugin's call fails
        assertEquals(8, code(api.getAccountType(client, MUTE)));
        // the plugin answers nothing
        assertEquals(13, code(api.getAccountHandle(client, MUTE)));
        assertEquals(13, code(api.getCallableMimeType(client, MUTE)));
        assertEquals(13, code(api.getImMimeType(client, MUTE)));
        assertEquals(13, code(api.getVideoCallableMimeType(client, MUTE)));
        // A null login intent, unlike a null string answer, comes back with status 0 and a null
        // intent field.
        assertNull(ok(api.getLoginIntent(client, MUTE)).intent);
        // no such plugin: a request fails, an operation ends like a failed remote call
        ComponentName none = new ComponentName("com.example.none", "none.Plugin");
        assertEquals(8, code(api.getPluginStatus(client, none)));
        assertEquals(13, code(api.startVoiceCall(client, none, request)));
        // A MIME type that no plugin answers with gives the same 13 as an unknown component.
        assertEquals(13, code(api.startVoiceCallForMimeType(client, "none/voice", request)));
        // the worker goes on after failures
        assertEquals("talk.account", ok(api.getAccountType(client, TALK)).accountType);
    }
}
