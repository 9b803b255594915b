package com.zenralia.ambient.discovery;

import com.zenralia.ambient.common.api.Api;
import com.zenralia.ambient.discovery.client.NudgeClient;

/**
 * Used to get information about a user's available
 * {@link com.zenralia.ambient.discovery.nudge.Nudge}s.
 */
public class NudgeServices {
    /**
     * A single shared NudgeClient instance backs both NudgeApi and API.
     */
    private static final NudgeClient  nudgeClient =
            new NudgeClient();

    public static final NudgeApi NudgeApi = nudgeClient;

    /**
     * The Nudge API.
     */
    public static final Api<? extends Api.ApiOptions.NotRequiredOptions> API =
            nudgeClient;

    /**
     * Private constructor: this class only holds static fields.
     */
    private NudgeServices() {
    }
}
