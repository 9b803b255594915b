package com.zenralia.ambient.discovery;

import com.zenralia.ambient.common.api.AmbientApiClient;
import com.zenralia.ambient.common.api.Api;
import com.zenralia.ambient.common.api.PendingResult;
import com.zenralia.ambient.discovery.nudge.Nudge;
import com.zenralia.ambient.discovery.results.BooleanResult;

/**
 * Client-side contract for publishing, checking and cancelling nudges. Every call returns a
 * PendingResult holding a boolean.
 */
public interface DiscoveryManagerApi {
    /**
     * Descriptor identifying this API.
     */
    public static final String DESCRIPTOR = "DiscoveryManagerApi";

    /**
     * These options may be omitted. They carry only a debug-logging flag fixed at construction.
     */
    public static final class Options implements Api.ApiOptions.NotRequiredOptions {
        private final boolean debug;

        public Options(boolean enableDebugLogging) {
            debug = enableDebugLogging;
        }

        public final boolean isDebug() {
            return debug;
        }
    }

    /**
     * Publishes the nudge for the given client. DiscoveryManagerServices documents that this needs
     * PUBLISH_NUDGE_PERMISSION.
     */
    public PendingResult<BooleanResult> publishNudge(AmbientApiClient client, Nudge nudge);

    /**
     * Check to see whether a nudge can be published with the client, nudge given.
     * @param client The AmbientApiClient whom should be performing this action
     * @param nudge The Nudge that is being used to see if it can be published
     * @return True if the nudge can be published, false otherwise
     */
    public PendingResult<BooleanResult> canPublishNudge(AmbientApiClient client, Nudge nudge);

    /**
     * Cancels a nudge that was previously published by the client.
     * @param client The AmbientApiClient whom should be performing this action
     * @param key    The key identifying the nudge published by the client.
     * @return Whether the nudge was canceled successfully or not.
     */
    public PendingResult<BooleanResult> cancelNudge(AmbientApiClient client, String key);
}
