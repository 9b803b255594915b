package com.zenralia.ambient.common.api;

/**
 * Purely here for source compatibility; see {@link AmbientApiClient.Builder#addScope(Scope)}.
 */
public final class Scope {
}
