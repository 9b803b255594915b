package com.zenralia.ambient.common.api;

import java.util.Set;

/**
 * An API that an {@link AmbientApiClient} connects to, with the options it takes.
 */
public abstract class Api<O extends Api.ApiOptions> {

    /**
     * Connects this API for the given client, which is told through
     * {@link AmbientApiClient#onApiConnectedOrUnavailable} once the API is ready or unavailable.
     */
    public abstract void connect(AmbientApiClient client, O options);

    public abstract void disconnect(AmbientApiClient client);

    /**
     * The names under which the core knows this API; they are sent when the client's token is made.
     */
    public abstract Set<String> getDescriptor();

    /**
     * Options an API takes when it is added to a client.
     */
    public interface ApiOptions {
        /** Options that must be given. */
        interface HasOptions extends ApiOptions {
        }

        /** Options that may be left out. */
        interface NotRequiredOptions extends ApiOptions {
        }

        /** For an API that takes no options. */
        final class NoOptions implements NotRequiredOptions {
            private NoOptions() {
            }
        }
    }
}
