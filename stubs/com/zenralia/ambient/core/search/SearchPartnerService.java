/*
 * Stand-in for the core app (com.zenralia.ambient.core): its SearchPartnerService. It answers the
 * search partners it supports and the partner code for each, to live client tokens only.
 */
package com.zenralia.ambient.core.search;

import android.os.IBinder;

import com.zenralia.ambient.core.AmbientClientService;
import com.zenralia.ambient.search.core.ISearchPartnerService;

import java.util.LinkedHashMap;
import java.util.Map;

public class SearchPartnerService extends ISearchPartnerService.Stub {
    private final AmbientClientService mClients;
    /** The partner code for each supported partner key. */
    public final Map<String, String> partnerCodes = new LinkedHashMap<>();

    public SearchPartnerService(AmbientClientService clients) {
        mClients = clients;
    }

    @Override
    public String[] getSupportedSearchPartners(IBinder authToken) {
        checkClient(authToken);
        return partnerCodes.keySet().toArray(new String[0]);
    }

    /** The code for a supported partner; an unsupported partner is a caller's error. */
    @Override
    public String getSearchProviderPartnerCode(IBinder authToken, String partner) {
        checkClient(authToken);
        String code = partnerCodes.get(partner);
        if (code == null) {
            throw new IllegalArgumentException("unsupported search partner: " + partner);
        }
        return code;
    }

    private void checkClient(IBinder token) {
        AmbientClientService.Client client = mClients.clientOf(token);
        if (client == null || !client.apis.contains("SearchPartnerApi")) {
            throw new SecurityException("unknown client token");
        }
    }
}
