package com.zenralia.ambient;

/** The core's client service: issues and destroys the token that identifies a client. */
interface IAmbientClientService {
    IBinder createToken(int sdkVersion, String packageName, in String[] apis, IBinder clientToken);
    void destroyToken(String packageName, IBinder token);
}
