package com.zenralia.ambient.df;

/**
 * Implemented by an app that publishes deep content; subscribed through
 * {@link DataFencingApi#subscribe}.
 */
public interface PublisherCallback {
    /** The content for the descriptor, or null if there is none. */
    DeepContentResponse getDeepContent(DeepContentDescriptor descriptor);
}
