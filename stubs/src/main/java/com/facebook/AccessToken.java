// Stand-in for the Facebook SDK's AccessToken: the signed-in person's token and the permissions granted with it.
package com.facebook;

import java.util.Set;

public class AccessToken {
    /**
     * Held only in memory; the real SDK also caches the current token across restarts and
     * broadcasts each change.
     */
    private static AccessToken currentAccessToken;

    private final String token;
    private final String userId;
    private final Set<String> permissions;

    public AccessToken(String token, String userId, Set<String> permissions) {
        this.token = token;
        this.userId = userId;
        this.permissions = permissions;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public Set<String> getPermissions() {
        return permissions;
    }
}
