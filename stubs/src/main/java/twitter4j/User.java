// Stand-in for twitter4j's User (Serializable, as the app passes it in an Intent).
package twitter4j;

import java.io.Serializable;

public class User implements Serializable {
    private final long id;
    private final String name;
    private final String profileImageURL;

    User(long id, String name, String profileImageURL) {
        this.id = id;
        this.name = name;
        this.profileImageURL = profileImageURL;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getProfileImageURL() {
        return profileImageURL;
    }

    /** The larger picture Twitter keeps beside the normal one ("_normal" becomes "_bigger"). */
    public String getBiggerProfileImageURL() {
        return profileImageURL == null ? null : profileImageURL.replace("_normal", "_bigger");
    }
}
