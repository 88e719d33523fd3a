// Stand-in for twitter4j's TwitterFactory: makes the stand-in Twitter client, signed in when given an access token.
package twitter4j;

import twitter4j.auth.AccessToken;
import twitter4j.conf.Configuration;

public class TwitterFactory {
    private final Configuration configuration;

    public TwitterFactory(Configuration configuration) {
        this.configuration = configuration;
    }

    public Twitter getInstance() {
        if (configuration.getOAuthAccessToken() == null) {
            return new Twitter(null);
        }
        return new Twitter(new AccessToken(configuration.getOAuthAccessToken(), configuration.getOAuthAccessTokenSecret()));
    }

    public Twitter getInstance(AccessToken accessToken) {
        return new Twitter(accessToken);
    }
}
