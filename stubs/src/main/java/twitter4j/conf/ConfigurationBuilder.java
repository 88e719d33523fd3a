// Stand-in for twitter4j's ConfigurationBuilder. The consumer key and secret and the JSON and e-mail switches are taken but not needed, since no Twitter server is reached.
package twitter4j.conf;

public class ConfigurationBuilder {
    private String oAuthAccessToken;
    private String oAuthAccessTokenSecret;

    public ConfigurationBuilder setOAuthConsumerKey(String consumerKey) {
        return this;
    }

    public ConfigurationBuilder setOAuthConsumerSecret(String consumerSecret) {
        return this;
    }

    public ConfigurationBuilder setOAuthAccessToken(String token) {
        oAuthAccessToken = token;
        return this;
    }

    public ConfigurationBuilder setOAuthAccessTokenSecret(String tokenSecret) {
        oAuthAccessTokenSecret = tokenSecret;
        return this;
    }

    public ConfigurationBuilder setIncludeEmailEnabled(boolean enabled) {
        return this;
    }

    public ConfigurationBuilder setJSONStoreEnabled(boolean enabled) {
        return this;
    }

    public Configuration build() {
        return new Configuration(oAuthAccessToken, oAuthAccessTokenSecret);
    }
}
