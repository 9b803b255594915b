/*
 * Exposes a single shared CallerInfoClient under two types: as CallerInfoApi for the calls and as
 * Api for the platform client.
 */
package com.zenralia.ambient.callerinfo;

import com.zenralia.ambient.callerinfo.impl.CallerInfoClient;
import com.zenralia.ambient.common.api.Api;

/**
 * The CallerInfo API utilizing the Ambient platform service client.
 */
public class CallerInfoServices {
    private CallerInfoServices() {}
    /**
     * Created once per class load, so both public fields refer to the same instance.
     */
    private static final CallerInfoClient impl = new CallerInfoClient();
    public static final CallerInfoApi CallerInfoApi = impl;
    public static final Api<? extends Api.ApiOptions.NotRequiredOptions> API = impl;
}
