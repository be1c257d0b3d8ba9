/*
 * Immutable holder for one session's access token string.
 */
package com.brilalor.datingapp.manager.account;

public class AccessToken {

    public final String accessToken;

    public AccessToken(final String accessToken) {
        this.accessToken = accessToken;
    }
}
