package com.zenralia.ambient.auth;

/**
 * What the authenticator knows of the user behind an account.
 */
public interface UserInfo {
    boolean isEmailVerified();

    boolean isPhoneVerified();

    String getEmail();

    String getPhone();

    String getDisplayName();
}
