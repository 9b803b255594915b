package com.zenralia.ambient.deeplink;

import com.zenralia.ambient.common.api.Api;

/**
 * DeepLinkServices
 *
 * Factory for generating a default instance of the client-side DeepLinkApi implementation.
 *
 * {@hide}
 */
public class DeepLinkServices {
    /**
     * Created when the class loads; getInstance() and API both hand out this one object.
     */
    private static final DeepLinkApiImpl sInstance = new DeepLinkApiImpl();

    /**
     * @return - a default instance of the {@link DeepLinkApi} implementation
     */
    public static DeepLinkApi getInstance() {
        return sInstance;
    }

    // the same instance serves as the Api descriptor
    public static final Api<? extends Api.ApiOptions.NotRequiredOptions> API = sInstance;
}
