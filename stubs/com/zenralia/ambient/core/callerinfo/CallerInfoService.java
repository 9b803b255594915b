/*
 * Stand-in for the core app (com.zenralia.ambient.core): its CallerInfoService. It keeps the
 * numbers marked as spam and what it knows of callers, and marks clients authenticated once they
 * set up authentication. Only live client tokens are answered.
 */
package com.zenralia.ambient.core.callerinfo;

import android.os.IBinder;

import com.zenralia.ambient.callerinfo.core.ICallerInfoService;
import com.zenralia.ambient.callerinfo.core.PluginStatusResult;
import com.zenralia.ambient.callerinfo.core.PluginStatusResult.PluginBooleanResult;
import com.zenralia.ambient.callerinfo.core.PluginStatusResult.PluginCallerInfoResult;
import com.zenralia.ambient.callerinfo.extension.CallerInfo;
import com.zenralia.ambient.callerinfo.extension.LookupRequest;
import com.zenralia.ambient.core.AmbientClientService;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class CallerInfoService extends ICallerInfoService.Stub {
    /** The status answered for a token the core did not issue. */
    public static final int INVALID_TOKEN = 10;
    /** The status answered when a client that has not set up authentication marks spam. */
    public static final int NOT_AUTHENTICATED = 6;

    private final AmbientClientService mClients;
    private final Set<String> mAuthenticated = ConcurrentHashMap.newKeySet();
    private final Set<String> mSpam = ConcurrentHashMap.newKeySet();
    /** What the core knows of callers, by number. */
    public final Map<String, CallerInfo> callers = new ConcurrentHashMap<>();

    public CallerInfoService(AmbientClientService clients) {
        mClients = clients;
    }

    @Override
    public void setupAuthentication(IBinder token) {
        String caller = caller(token);
        if (caller == null) {
            throw new SecurityException("unknown client token");
        }
        mAuthenticated.add(caller);
    }

    @Override
    public PluginStatusResult markAsSpam(IBinder token, String phoneNumber) {
        int status = spamStatus(token);
        if (status == 0) {
            mSpam.add(phoneNumber);
        }
        return new PluginStatusResult(status);
    }

    @Override
    public PluginStatusResult unMarkAsSpam(IBinder token, String phoneNumber) {
        int status = spamStatus(token);
        if (status == 0) {
            mSpam.remove(phoneNumber);
        }
        return new PluginStatusResult(status);
    }

    @Override
    public PluginBooleanResult isSpam(IBinder token, String phoneNumber) {
        if (caller(token) == null) {
            return new PluginBooleanResult(INVALID_TOKEN, false);
        }
        return new PluginBooleanResult(0, mSpam.contains(phoneNumber));
    }

    @Override
    public PluginCallerInfoResult lookupByNumber(IBinder token, LookupRequest lookupRequest) {
        if (caller(token) == null) {
            return new PluginCallerInfoResult(INVALID_TOKEN, null);
        }
        return new PluginCallerInfoResult(0, callers.get(lookupRequest.getPhoneNumber()));
    }

    @Override
    public PluginBooleanResult isAuthenticated(IBinder token) {
        String caller = caller(token);
        if (caller == null) {
            return new PluginBooleanResult(INVALID_TOKEN, false);
        }
        return new PluginBooleanResult(0, mAuthenticated.contains(caller));
    }

    private int spamStatus(IBinder token) {
        String caller = caller(token);
        if (caller == null) {
            return INVALID_TOKEN;
        }
        return mAuthenticated.contains(caller) ? 0 : NOT_AUTHENTICATED;
    }

    /** The package behind a live token that holds the caller info API, or null. */
    private String caller(IBinder token) {
        AmbientClientService.Client client = mClients.clientOf(token);
        if (client == null || !client.apis.contains("CallerInfoApi")) {
            return null;
        }
        return client.packageName;
    }
}
