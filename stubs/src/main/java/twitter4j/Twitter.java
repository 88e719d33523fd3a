// Stand-in for the twitter4j client (Twitter is a service that cannot be reached): sign-in, the user, followers, tweets and direct messages, for the person set in system properties.
package twitter4j;

import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * The signed-in person: standin.twitter.id (none: the user denies the sign-in),
 * standin.twitter.name, standin.twitter.profileImageUrl; their followers:
 * standin.twitter.followers, as "id:name,id:name,...". SENT keeps what the app sent, in order:
 * "status: text" (with " [media: path]" when it carries a picture) and "dm recipientId: text".
 */
public class Twitter {
    public static final List<String> SENT = Collections.synchronizedList(new ArrayList<String>());

    private static final Map<String, String> verifiers = new HashMap<>();
    private static final Set<String> issuedTokens = new HashSet<>();

    private AccessToken accessToken;

    Twitter(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    /**
     * The authentication page is the app's own callback URL, as Twitter redirects to it once the
     * user answers: with an oauth_verifier when a person is set, else with "denied".
     */
    public RequestToken getOAuthRequestToken(String callbackURL) throws TwitterException {
        String token = UUID.randomUUID().toString();
        Uri.Builder page = Uri.parse(callbackURL).buildUpon().appendQueryParameter("oauth_token", token);
        if (System.getProperty("standin.twitter.id") != null) {
            String verifier = UUID.randomUUID().toString();
            synchronized (verifiers) {
                verifiers.put(token, verifier);
            }
            page.appendQueryParameter("oauth_verifier", verifier);
        } else {
            page.appendQueryParameter("denied", token);
        }
        return new RequestToken(token, page.build().toString());
    }

    public AccessToken getOAuthAccessToken(RequestToken requestToken, String oauthVerifier) throws TwitterException {
        String expected;
        synchronized (verifiers) {
            expected = verifiers.remove(requestToken.getToken());
        }
        if (expected == null || !expected.equals(oauthVerifier)) {
            throw new TwitterException("401: Invalid request token or verifier.");
        }
        String token = myId() + "-" + UUID.randomUUID();
        synchronized (issuedTokens) {
            issuedTokens.add(token);
        }
        // As in twitter4j, this client is signed in from now on.
        accessToken = new AccessToken(token, UUID.randomUUID().toString());
        return accessToken;
    }

    public User showUser(long userId) throws TwitterException {
        checkSignedIn();
        if (userId == myId()) {
            return new User(userId, System.getProperty("standin.twitter.name"), System.getProperty("standin.twitter.profileImageUrl"));
        }
        for (User follower : followers()) {
            if (follower.getId() == userId) {
                return follower;
            }
        }
        throw new TwitterException("User not found.", 50);
    }

    /** Pages through the signed-in person's followers (others' are not known); cursor -1 is the first page. */
    public PagableResponseList<User> getFollowersList(long userId, long cursor, int count) throws TwitterException {
        checkSignedIn();
        List<User> all = userId == myId() ? followers() : new ArrayList<User>();
        int start = (int) Math.min(Math.max(cursor, 0), all.size());
        int end = Math.min(all.size(), start + count);
        return new PagableResponseList<>(all.subList(start, end), end < all.size() ? end : 0);
    }

    public Status updateStatus(StatusUpdate update) throws TwitterException {
        checkSignedIn();
        if (update.media != null && !update.media.isFile()) {
            throw new TwitterException("Media file not found: " + update.media);
        }
        SENT.add("status: " + update.status + (update.media != null ? " [media: " + update.media.getPath() + "]" : ""));
        return new Status(update.status);
    }

    /** Twitter lets a user message only their followers, and refuses the same message twice (code 151). */
    public void sendDirectMessage(long recipientId, String text) throws TwitterException {
        checkSignedIn();
        for (User follower : followers()) {
            if (follower.getId() == recipientId) {
                String message = "dm " + recipientId + ": " + text;
                if (SENT.contains(message)) {
                    throw new TwitterException("There was an error sending your message: You already said that.", 151);
                }
                SENT.add(message);
                return;
            }
        }
        throw new TwitterException("You cannot send messages to users who are not following you.", 150);
    }

    private void checkSignedIn() throws TwitterException {
        boolean issued;
        synchronized (issuedTokens) {
            issued = accessToken != null && issuedTokens.contains(accessToken.getToken());
        }
        if (!issued) {
            throw new TwitterException("Invalid or expired token.", 89);
        }
    }

    private static long myId() {
        return Long.parseLong(System.getProperty("standin.twitter.id", "-1"));
    }

    private static List<User> followers() {
        List<User> users = new ArrayList<>();
        String list = System.getProperty("standin.twitter.followers", "");
        for (String entry : list.split(",")) {
            int colon = entry.indexOf(':');
            if (colon > 0) {
                users.add(new User(Long.parseLong(entry.substring(0, colon).trim()), entry.substring(colon + 1).trim(), null));
            }
        }
        return users;
    }
}
