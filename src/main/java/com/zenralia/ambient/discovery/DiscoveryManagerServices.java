package com.zenralia.ambient.discovery;

import com.zenralia.ambient.common.api.Api;
import com.zenralia.ambient.discovery.client.DiscoveryManagerClient;

/**
 * Used to publish and cancel {@link com.zenralia.ambient.discovery.nudge.Nudge}s.
 */
public class DiscoveryManagerServices {
    /**
     * Permission to allow application to use publishNudge in {@link
     * com.zenralia.ambient.discovery.DiscoveryManagerApi}
     */
    public static final String PUBLISH_NUDGE_PERMISSION =
            "com.zenralia.ambient.permission.PUBLISH_DISCOVERY_NUDGE";

    /**
     * A single shared client instance backs both public fields below.
     */
    private static final DiscoveryManagerClient  discoveryManagerClient =
            new DiscoveryManagerClient();

    /**
     * The same object as API, exposed through its interface type.
     */
    public static final DiscoveryManagerApi DiscoveryManagerApi = discoveryManagerClient;

    /**
     * The Discovery Manager API.
     */
    public static final Api<? extends Api.ApiOptions.NotRequiredOptions> API =
            discoveryManagerClient;

    /**
     * Private constructor: this class only holds static fields.
     */
    private DiscoveryManagerServices() {
    }
}
