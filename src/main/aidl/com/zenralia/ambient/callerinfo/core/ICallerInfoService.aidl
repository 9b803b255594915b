package com.zenralia.ambient.callerinfo.core;

import com.zenralia.ambient.callerinfo.core.PluginStatusResult;
import com.zenralia.ambient.callerinfo.extension.LookupRequest;

/**
 * The core's caller info service; each answer carries a status code, 0 on success.
 */
interface ICallerInfoService {
    void setupAuthentication(IBinder token);
    PluginStatusResult markAsSpam(IBinder token, String phoneNumber);
    PluginStatusResult unMarkAsSpam(IBinder token, String phoneNumber);
    PluginStatusResult.PluginBooleanResult isSpam(IBinder token, String phoneNumber);
    PluginStatusResult.PluginCallerInfoResult lookupByNumber(IBinder token, in LookupRequest lookupRequest);
    PluginStatusResult.PluginBooleanResult isAuthenticated(IBinder token);
}
