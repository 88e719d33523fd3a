// Stand-in for twitter4j's AccessToken: a signed-in user's token and secret; as in twitter4j the token starts with the user id ("<id>-...").
package twitter4j.auth;

public class AccessToken {
    private final String token;
    private final String tokenSecret;

    public AccessToken(String token, String tokenSecret) {
        this.token = token;
        this.tokenSecret = tokenSecret;
    }

    public String getToken() {
        return token;
    }

    public String getTokenSecret() {
        return tokenSecret;
    }

    public long getUserId() {
        int dash = token.indexOf('-');
        return dash > 0 ? Long.parseLong(token.substring(0, dash)) : -1L;
    }
}
