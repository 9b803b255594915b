/*
 * Stand-in for the core app (com.zenralia.ambient.core): its AmbientClientService. It issues the
 * client tokens, remembers the package and APIs of each, and destroys them.
 */
package com.zenralia.ambient.core;

import android.os.Binder;
import android.os.IBinder;

import com.zenralia.ambient.IAmbientClientService;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AmbientClientService extends IAmbientClientService.Stub {

    /** What the core knows of a client behind its token. */
    public static final class Client {
        public final int sdkVersion;
        public final String packageName;
        public final Set<String> apis;

        Client(int sdkVersion, String packageName, String[] apis) {
            this.sdkVersion = sdkVersion;
            this.packageName = packageName;
            this.apis = new HashSet<>(Arrays.asList(apis));
        }
    }

    private final Map<IBinder, Client> mClients = new ConcurrentHashMap<>();

    @Override
    public IBinder createToken(int sdkVersion, String packageName, String[] apis,
            IBinder clientToken) {
        IBinder token = new Binder();
        mClients.put(token, new Client(sdkVersion, packageName, apis));
        return token;
    }

    @Override
    public void destroyToken(String packageName, IBinder token) {
        Client client = mClients.get(token);
        if (client != null && client.packageName.equals(packageName)) {
            mClients.remove(token);
        }
    }

    /** The client behind a live token, or null. */
    public Client clientOf(IBinder token) {
        return token == null ? null : mClients.get(token);
    }
}
