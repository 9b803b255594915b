/*
 * Declares the caller-info calls an app can make through an AmbientApiClient: authentication
 * setup, marking or unmarking a number as spam, checking spam status, looking up a number and
 * checking authentication. Each call returns a PendingResult instead of a value. DESCRIPTOR names
 * the API, and Options carries a debug flag as options a caller need not supply.
 */
package com.zenralia.ambient.callerinfo;

import com.zenralia.ambient.callerinfo.extension.LookupRequest;
import com.zenralia.ambient.callerinfo.results.IsAuthenticatedResult;
import com.zenralia.ambient.callerinfo.results.IsSpamResult;
import com.zenralia.ambient.callerinfo.results.LookupByNumberResult;
import com.zenralia.ambient.common.api.AmbientApiClient;
import com.zenralia.ambient.common.api.Api;
import com.zenralia.ambient.common.api.PendingResult;
import com.zenralia.ambient.common.api.Result;

public interface CallerInfoApi  {
    /**
     * CallerInfoClient.getDescriptor returns this string as its only element.
     */
    String DESCRIPTOR = "CallerInfoApi";

    /**
     * Handle Ambient and applicable Plugin authentication
     */
    PendingResult<Result> setupAuthentication(AmbientApiClient client);

    /**
     * In the shown client, a nonzero plugin status code from the service makes this call fail with
     * that code.
     */
    PendingResult<Result> markAsSpam(AmbientApiClient client, String phoneNumber);

    PendingResult<Result> unMarkAsSpam(AmbientApiClient client, String phoneNumber);

    PendingResult<IsSpamResult> isSpam(AmbientApiClient client, String phoneNumber);

    PendingResult<LookupByNumberResult> lookupByNumber(AmbientApiClient client, LookupRequest lookupRequest);

    PendingResult<IsAuthenticatedResult> isAuthenticated(AmbientApiClient client);

    /**
     * Implements NotRequiredOptions, so this type is declared as options a caller need not supply;
     * the only setting is the debug flag fixed at construction.
     */
    final class Options implements Api.ApiOptions.NotRequiredOptions {
        private final boolean debug;

        public Options(boolean debug) {
            this.debug = debug;
        }

        public final boolean isDebug() {
            return debug;
        }
    }
}
