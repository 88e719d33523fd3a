// Stand-in for twitter4j's Configuration: the access token a client is built with, if any.
package twitter4j.conf;

public class Configuration {
    private final String oAuthAccessToken;
    private final String oAuthAccessTokenSecret;

    Configuration(String oAuthAccessToken, String oAuthAccessTokenSecret) {
        this.oAuthAccessToken = oAuthAccessToken;
        this.oAuthAccessTokenSecret = oAuthAccessTokenSecret;
    }

    public String getOAuthAccessToken() {
        return oAuthAccessToken;
    }

    public String getOAuthAccessTokenSecret() {
        return oAuthAccessTokenSecret;
    }
}
