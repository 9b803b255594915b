package com.zenralia.ambient.discovery;

import android.content.ComponentName;

import com.zenralia.ambient.common.api.AmbientApiClient;
import com.zenralia.ambient.common.api.Api;
import com.zenralia.ambient.common.api.PendingResult;
import com.zenralia.ambient.discovery.results.BundleResult;
import com.zenralia.ambient.discovery.results.NudgablePluginsResult;

/**
 * Used to get information about a user's available
 * {@link com.zenralia.ambient.discovery.nudge.Nudge}s.
 */
public interface NudgeApi {
    /**
     * DESCRIPTOR is the only entry in NudgeClient.getDescriptor(), so changing it changes the
     * descriptor that the client reports.
     */
    public static final String DESCRIPTOR = "NudgeApi";

    /**
     * These options may be omitted when the API is added. They carry only a debug-logging flag.
     */
    public static final class Options implements Api.ApiOptions.NotRequiredOptions {
        private final boolean debug;

        /**
         * The flag is fixed here and cannot change afterwards.
         */
        public Options(boolean enableDebugLogging) {
            debug = enableDebugLogging;
        }

        /**
         * This method is final, so no subclass can report a different debug setting than the one
         * passed in.
         */
        public final boolean isDebug() {
            return debug;
        }
    }

    /**
     * Gets all configurations available from the given component.
     *
     * @param client        The AmbientApiClient whom should be performing this action
     * @param componentName The component name for the Service that is hosting the plugins
     * @return A bundle containing the various configurations available.
     */
    public PendingResult<BundleResult> getConfigurations(AmbientApiClient client,
            ComponentName componentName);

    /**
     * Gets the components with nudges available for the given key.
     *
     * @param client The AmbientApiClient whom should be performing this action
     * @param key    The key identifying the nudge
     * @return The {@link ComponentName}s available for the key.
     */
    public PendingResult<NudgablePluginsResult> getAvailableNudgesForKey(AmbientApiClient client,
            String key);

    /**
     * Gets the configuration for the key and {@link ComponentName} given.
     *
     * @param client        The AmbientApiClient whom should be performing this action
     * @param componentName The {@link ComponentName} for the {@link android.app.Service} which is
     *                      hosting the plugins.
     * @param key           The key of the configuration.
     * @return A bundle containing the configuration available via the key.
     */
    public PendingResult<BundleResult> getConfigurationForKey(
            AmbientApiClient client,
            ComponentName componentName, String key);
}
