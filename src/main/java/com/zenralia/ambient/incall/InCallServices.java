/*
 * Hands out a single InCallApiImpl, created at class load, both as the InCallApi instance and as
 * the Api token.
 */
package com.zenralia.ambient.incall;

import com.zenralia.ambient.common.api.Api;
import com.zenralia.ambient.incall.client.InCallApiImpl;

public class InCallServices {

    private static final InCallApiImpl INSTANCE = new InCallApiImpl();

    private InCallServices() {
    }

    public static InCallApi getInstance() {
        return INSTANCE;
    }

    /**
     * Static fields initialize in textual order, so INSTANCE is already set here. Moving this line
     * above INSTANCE would leave API null.
     */
    public static final Api<? extends Api.ApiOptions.NotRequiredOptions> API = INSTANCE;
}
