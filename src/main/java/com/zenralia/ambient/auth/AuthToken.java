package com.zenralia.ambient.auth;

/**
 * An authentication token for an account: the account name, the token and its type.
 */
public abstract class AuthToken {
    public abstract String getName();

    public abstract String getToken();

    public abstract String getType();
}
