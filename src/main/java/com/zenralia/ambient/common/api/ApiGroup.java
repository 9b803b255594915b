package com.zenralia.ambient.common.api;

import java.util.Set;

/**
 * An API that stands for several others: adding it to a client adds its children.
 */
public abstract class ApiGroup<O extends Api.ApiOptions.NotRequiredOptions> extends Api<O> {
    public abstract Set<AmbientApiClient.ApiWithOptions> getChildren();
}
