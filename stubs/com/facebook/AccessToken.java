/*
 * Stand-in for the Facebook SDK's access token, not the real library: made from the user id that the login
 * screen returns, valid for an hour.
 */
package com.facebook;

import java.util.Date;

public class AccessToken {
    private static AccessToken current;

    private final String token;
    private final String userId;
    private final Date lastRefresh = new Date();
    private final Date expires = new Date(lastRefresh.getTime() + 3600_000L);

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public Date getLastRefresh() {
        return lastRefresh;
    }

    public Date getDataAccessExpirationTime() {
        return expires;
    }

    public boolean isExpired() {
        return new Date().after(expires);
    }
}
