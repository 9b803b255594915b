package com.zenralia.ambient.df;

import com.zenralia.ambient.common.Util;
import com.zenralia.ambient.common.api.Api;
import com.zenralia.ambient.df.internal.DataFencingApiImpl;

/**
 * The main entry point for all interactions with the data fencing API
 */
public final class DataFencingServices {
    /** Whether data fencing logs its debug messages. */
    public static final boolean DEBUGLOG = Util.DEBUGLOG;

    private DataFencingServices() {
    }

    public static final DataFencingApi DataFencingApi = new DataFencingApiImpl();

    /** Same object as DataFencingApi, typed as an Api to add to a client. */
    public static final Api<? extends Api.ApiOptions.NotRequiredOptions> API
            = (DataFencingApiImpl) DataFencingApi;
}
