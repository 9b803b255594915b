/*
 * Tests the deep link API against CoreStandIn and the DeepLink value type directly. The first test
 * registers a DeepLinkService with the core, adds links per URI, and connects a client holding
 * only DeepLinkServices.API. It then checks that preferred-link queries return only the links that
 * match both URI and content type. The other tests need no connection. They check that an
 * IRelationshipProvider stub answers through its proxy, and that the create*Intent helpers add
 * extras while leaving the link's own intent untouched. They also check that DeepLink builds its
 * view intent, loads its icon and survives a Parcel round trip.
 */
package com.zenralia.ambient.deeplink;

import static com.zenralia.ambient.deeplink.linkcontent.DeepLinkContentType.CALL;
import static com.zenralia.ambient.deeplink.linkcontent.DeepLinkContentType.EMAIL;
import static com.zenralia.ambient.deeplink.linkcontent.DeepLinkContentType.EVENT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;

import com.zenralia.ambient.common.api.AmbientApiClient;
import com.zenralia.ambient.core.CoreStandIn;
import com.zenralia.ambient.core.deeplink.DeepLinkService;
import com.zenralia.ambient.deeplink.applicationtype.DeepLinkApplicationType;
import com.zenralia.ambient.deeplink.linkcontent.CallDeepLinkContent;
import com.zenralia.ambient.deeplink.linkcontent.DeepLinkContentType;
import com.zenralia.ambient.deeplink.linkcontent.EmailDeepLinkContent;
import com.zenralia.ambient.deeplink.linkcontent.EventDeepLinkContent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkApiTest {
    /**
     * Two item URIs and an account URI; MAIL is the only one the provider stub below recognises.
     */
    private static final Uri MAIL = Uri.parse("content://mail/1");
    private static final Uri MAIL2 = Uri.parse("content://mail/2");
    private static final Uri ACCOUNT = Uri.parse("content://accounts/1");
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Used through a connected client in the first test and only for its intent builders
     * elsewhere.
     */
    private final DeepLinkApi api = DeepLinkServices.getInstance();

    /**
     * Builds a link with a fixed title and the NOTE application type, whose intent has action
     * com.example.NOTE aimed at pkg; pkg, type, uri and icon are what the tests vary.
     */
    private static DeepLink link(String pkg, DeepLinkContentType type, Uri uri, int icon) {
        return new DeepLink("Notes", type, DeepLinkApplicationType.NOTE, pkg, icon,
                new Intent("com.example.NOTE").setPackage(pkg), uri);
    }

    @Test
    public void preferredLinksComeFromTheCore() {
        DeepLinkService links = new DeepLinkService();
        // Installed inside this test with no @Before, because only this test needs the core.
        CoreStandIn core = CoreStandIn.install(2000000);
        // Registered before connect so the client's queries reach this DeepLinkService and its
        // links.
        core.register("deeplink.DeepLinkService", links);
        DeepLink first = link("a", EMAIL, MAIL, 1);
        DeepLink second = link("b", EMAIL, MAIL2, 2);
        links.addLink(MAIL, first);
        links.addLink(MAIL2, second);
        // A second link for MAIL but of type EVENT, so the EMAIL queries below must leave it out.
        links.addLink(MAIL, link("c", EVENT, MAIL, 3));
        AmbientApiClient client = core.connect(DeepLinkServices.API);
        // The core records, per client token, which API descriptors the client asked for; here
        // only the deep link one.
        assertEquals(Set.of(DeepLinkApi.DESCRIPTOR), core.clients.clientOf(client.getToken()).apis);

        DeepLink.DeepLinkResultList single =
                api.getPreferredLinksForSingleItem(client, EMAIL, MAIL).await();
        // The call must finish with code 0 and return only the EMAIL link added for MAIL.
        assertEquals(0, single.getStatus().getStatusCode());
        assertEquals(List.of(first), single.getResults());
        // List results follow the order of the URIs given: first for MAIL, then second for MAIL2.
        assertEquals(List.of(first, second), api.getPreferredLinksForList(
                client, EMAIL, List.of(MAIL, MAIL2)).await().getResults());
        client.disconnect();
        // Idled after disconnect so any main-looper work the disconnect posted runs inside this
        // test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void relationshipProviderAnswersThroughItsProxy() throws Exception {
        // queryLocalInterface returning null makes asInterface wrap the stub in a proxy instead of
        // handing back the stub itself. Every call below is therefore marshalled through a
        // transaction.
        IRelationshipProvider.Stub stub = new IRelationshipProvider.Stub() {
            @Override
            public boolean hasLinkForUri(Uri uri) {
                return MAIL.equals(uri);
            }

            @Override
            public Uri hasLinkInList(List<Uri> uris) {
                return uris.contains(MAIL) ? MAIL : null;
            }

            @Override
            public IInterface queryLocalInterface(String descriptor) {
                return null;
            }
        };
        IRelationshipProvider provider = IRelationshipProvider.Stub.asInterface(stub);
        assertNotSame(stub, provider);
        assertTrue(provider.hasLinkForUri(MAIL));
        // A null URI crosses the proxy and reaches the stub, which answers false.
        assertFalse(provider.hasLinkForUri(null));
        assertEquals(MAIL, provider.hasLinkInList(List.of(MAIL2, MAIL)));
        // No match in the list comes back through the proxy as null.
        assertNull(provider.hasLinkInList(List.of(MAIL2)));
    }

    @Test
    public void contentIntentsCarryTheirFieldsOnTheLinksIntent() {
        DeepLink link = link("com.example.notes", CALL, MAIL, DeepLink.DEFAULT_ICON);
        // The call intent keeps the link's action and package and adds the account URI, name and
        // number as extras.
        Intent call = api.createCallIntent("Ann", "555", ACCOUNT, link);
        assertEquals("com.example.NOTE", call.getAction());
        assertEquals("com.example.notes", call.getPackage());
        assertEquals(ACCOUNT, call.getParcelableExtra(CallDeepLinkContent.EXTRA_URI));
        assertEquals("Ann", call.getStringExtra(CallDeepLinkContent.EXTRA_NAME));
        assertEquals("555", call.getStringExtra(CallDeepLinkContent.EXTRA_NUMBER));
        // The link's own intent still has no extras, so createCallIntent did not write onto it.
        assertNull(link.getIntent().getExtras());

        // The email arguments map in order to subject, body, date-time and recipients.
        Intent email = api.createEmailIntent("s", "b", "d", "r", ACCOUNT, link);
        assertEquals(List.of("s", "b", "d", "r"), List.of(
                email.getStringExtra(EmailDeepLinkContent.EXTRA_SUBJECT),
                email.getStringExtra(EmailDeepLinkContent.EXTRA_BODY),
                email.getStringExtra(EmailDeepLinkContent.EXTRA_DATE_TIME),
                email.getStringExtra(EmailDeepLinkContent.EXTRA_RECIPIENTS)));
        // The event arguments map in order to title, attendees, date-time and description, with
        // the account URI as the URI extra.
        Intent event = api.createEventIntent("t", "a", "d", "x", ACCOUNT, link);
        assertEquals(List.of("t", "a", "d", "x"), List.of(
                event.getStringExtra(EventDeepLinkContent.EXTRA_TITLE),
                event.getStringExtra(EventDeepLinkContent.EXTRA_ATTENDEES),
                event.getStringExtra(EventDeepLinkContent.EXTRA_DATE_TIME),
                event.getStringExtra(EventDeepLinkContent.EXTRA_DESCRIPTION)));
        assertEquals(ACCOUNT, event.getParcelableExtra(EventDeepLinkContent.EXTRA_URI));
    }

    @Test
    public void viewIntentIconAndParcel() {
        DeepLink link = link("com.example.notes", EMAIL, MAIL, DeepLink.DEFAULT_ICON);
        // The view intent uses its own action and the default category, not the link's NOTE
        // action, and carries the item URI as the external-link extra.
        Intent view = link.createViewIntent();
        assertEquals("com.zenralia.intent.VIEW", view.getAction());
        assertEquals("com.example.notes", view.getPackage());
        assertEquals(MAIL, view.getParcelableExtra(
                "com.zenralia.ambient.intent.extra.EXTERNAL_LINK"));
        assertTrue(view.hasCategory(Intent.CATEGORY_DEFAULT));
        // A link whose package is NO_PACKAGE gets a view intent with no package set.
        assertNull(link(DeepLink.NO_PACKAGE, EMAIL, MAIL, 1).createViewIntent().getPackage());

        // DEFAULT_ICON yields a bitmap, while icon 7 from package com.example.missing yields null.
        assertNotNull(link.getBitmapIcon(app));
        assertNull(link("com.example.missing", EMAIL, MAIL, 7).getBitmapIcon(app));

        // Round trip: write, rewind to position 0, then read back with CREATOR. Equality and the
        // restored intent action show that the fields survive.
        Parcel parcel = Parcel.obtain();
        link.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        DeepLink copy = DeepLink.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals(link, copy);
        assertEquals("com.example.NOTE", copy.getIntent().getAction());
        // an application type holds no file descriptor, so an intent may carry it
        Intent typed = new Intent().putExtra("type", (Parcelable) DeepLinkApplicationType.TASK);
        assertFalse(typed.hasFileDescriptors());
    }
}
