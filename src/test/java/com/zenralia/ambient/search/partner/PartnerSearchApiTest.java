/*
 * Registers a SearchPartnerService with codes for two partners in a freshly installed core and
 * connects a client with the search API. It then checks the supported partners, one partner's code
 * and the status returned for an unsupported partner.
 */
package com.zenralia.ambient.search.partner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zenralia.ambient.common.api.AmbientApiClient;
import com.zenralia.ambient.core.CoreStandIn;
import com.zenralia.ambient.core.search.SearchPartnerService;
import com.zenralia.ambient.search.SearchApi;
import com.zenralia.ambient.search.SearchServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PartnerSearchApiTest {

    @Test
    public void partnersAndTheirCodes() {
        CoreStandIn core = CoreStandIn.install(2000000);
        SearchPartnerService service = new SearchPartnerService(core.clients);
        // Codes are stored under the SearchServices key constants but looked up below by the name
        // "yahoo", and the test expects that lookup to find "Y-7".
        service.partnerCodes.put(SearchServices.BING_SEARCH_PARTNER_KEY, "B-42");
        service.partnerCodes.put(SearchServices.YAHOO_SEARCH_PARTNER_KEY, "Y-7");
        core.register("search.SearchPartnerService", service);
        AmbientApiClient client = core.connect(SearchServices.API);
        SearchApi api = SearchServices.SearchApi;

        // assertArrayEquals is order-sensitive, so bing must be listed before yahoo.
        assertArrayEquals(new String[] {"bing", "yahoo"},
                api.getSupportedSearchPartners(client).await().getSupportedSearchPartners());
        assertEquals("Y-7", api.getSearchProviderPartnerCode(client, "yahoo").await().getPartnerCode());
        // the service refuses a partner it does not support
        assertEquals(8, api.getSearchProviderPartnerCode(client, "other").await().getStatus()
                .getStatusCode());
        client.disconnect();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
