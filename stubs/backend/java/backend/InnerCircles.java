// Backend stand-in: inner circles. A user's circle (up to 10), the friends not in it, the circles one is in, and the
// circle requests sent and received, with add, remove, revoke, accept, reject and leave.
package backend;

import backend.Store.User;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import static backend.Http.invalid;
import static backend.Json.obj;

/**
 * Keeps two id collections on each User: circle holds members and circleInvites holds pending
 * requests. An id moves from circleInvites to circle only when the invited user accepts. MAX caps
 * members plus pending invites together, but re-sending an existing invite is exempt from the cap.
 * List endpoints map ids to Accounts.summary entries, paging only the lists built from friends and
 * from other users' circles.
 */
final class InnerCircles {
    static final int MAX = 10;

    private InnerCircles() {
    }

    static void register(Http http) {
        http.api("GET", "inner_circles/inner_circle_friend_list", r -> users(r, r.user().circle, false));
        http.api("GET", "inner_circles/requested_inner_circle_friends", r -> users(r, r.user().circleInvites, false));
        http.api("GET", "inner_circles/friends_not_in_circle", r -> {
            User u = r.user();
            Set<Integer> friends = new LinkedHashSet<>(u.following);
            for (User follower : People.followers(r.store, u)) {
                friends.add(follower.id);
            }
            friends.removeAll(u.circle);
            return users(r, friends, true);
        });
        http.api("GET", "inner_circles/my_inner_circles", r -> users(r, owners(r, true), true));
        http.api("GET", "inner_circles/request_received", r -> users(r, owners(r, false), true));
        http.api("POST", "inner_circles", r -> {
            User u = r.user(), friend = r.store.user(Http.Req.number(r.p("friend_id"), -1));
            if (friend == u || u.circle.contains(friend.id)) {
                throw invalid("inner_circle", friend.name + " is already in your inner circle.");
            }
            if (!u.circleInvites.contains(friend.id) && u.circle.size() + u.circleInvites.size() >= MAX) {
                throw invalid("inner_circle", "Your inner circle is full.");
            }
            u.circleInvites.add(friend.id);
            r.store.push(friend, "type", "AddInCircle", "sub_type", "Requested", "message",
                    u.name + " wants to add you to the inner circle.", "user_id", u.id, "user_name", u.name);
            return obj("message", "Inner circle request sent to " + friend.name + ".");
        });
        http.api("DELETE", "inner_circles/{}", r -> {
            User u = r.user(), other = r.store.user(r.id(0));
            require(u.circle.remove(other.id), other.name + " is not in your inner circle.");
            return obj("message", other.name + " has been removed from your inner circle.");
        });
        http.api("DELETE", "inner_circles/{}/revoke", r -> {
            User u = r.user(), other = r.store.user(r.id(0));
            require(u.circleInvites.remove(other.id), "There is no request to " + other.name + ".");
            return obj("message", "Your request to " + other.name + " has been revoked.");
        });
        http.api("POST", "inner_circles/{}/add_to_circle", r -> {
            User u = r.user(), owner = r.store.user(r.id(0));
            require(owner.circleInvites.remove(u.id), "There is no request from " + owner.name + ".");
            owner.circle.add(u.id);
            r.store.push(owner, "type", "AddInCircle", "sub_type", "Accepted", "message",
                    u.name + " joined your inner circle.", "user_id", u.id, "user_name", u.name);
            return obj("message", "You are now in " + owner.name + "'s inner circle.");
        });
        http.api("DELETE", "inner_circles/{}/reject", r -> {
            User u = r.user(), owner = r.store.user(r.id(0));
            require(owner.circleInvites.remove(u.id), "There is no request from " + owner.name + ".");
            return obj("message", "You declined " + owner.name + "'s request.");
        });
        http.api("DELETE", "inner_circles/{}/removed_from_others_circle", r -> {
            User u = r.user(), owner = r.store.user(r.id(0));
            require(owner.circle.remove(u.id), "You are not in " + owner.name + "'s inner circle.");
            return obj("message", "You have left " + owner.name + "'s inner circle.");
        });
    }

    private static void require(boolean done, String message) {
        if (!done) {
            throw invalid("inner_circle", message);
        }
    }

    /** The users whose circle the viewer is in (members) or has been invited to. */
    private static List<Integer> owners(Http.Req r, boolean members) {
        User u = r.user();
        List<Integer> list = new ArrayList<>();
        for (User owner : r.store.users.values()) {
            if ((members ? owner.circle : owner.circleInvites).contains(u.id)) {
                list.add(owner.id);
            }
        }
        return list;
    }

    private static Object users(Http.Req r, Collection<Integer> ids, boolean paged) {
        List<User> list = new ArrayList<>();
        for (int id : ids) {
            list.add(r.store.users.get(id));
        }
        List<Object> json = new ArrayList<>();
        for (User u : paged ? Store.page(list, r.page()) : list) {
            json.add(Accounts.summary(r.store, r.user(), u));
        }
        return obj("users", json);
    }
}
