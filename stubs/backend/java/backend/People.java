// Backend stand-in: people. Followers, following, discover and user search lists; follow, unfollow and the follow
// requests of private accounts; e-mail invitations.
package backend;

import backend.Store.User;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import static backend.Accounts.empty;
import static backend.Http.failure;
import static backend.Http.invalid;
import static backend.Json.obj;

/**
 * Registers request handlers on Http that read and change the follow graph kept in Store, where
 * each User holds its own following and followRequests sets and follower lists are found by
 * scanning every user. Following a private account records a request, plus a REQUEST note and push
 * for its owner. accept_request and reject_request remove the requester's entry from
 * followRequests and drop that note, and only accept adds the follow. Lists go through the shared
 * paging and Accounts.summary, and follow actions answer with fresh counts for both users.
 */
final class People {
    private People() {
    }

    static void register(Http http) {
        http.api("GET", "users/{}/followers", r -> {
            User u = listed(r);
            return users(r, followers(r.store, u));
        });
        http.api("GET", "users/{}/following", r -> {
            User u = listed(r);
            List<User> list = new ArrayList<>();
            for (int id : u.following) {
                list.add(r.store.users.get(id));
            }
            return users(r, list);
        });
        http.api("GET", "users/{}/discover", r -> {
            User viewer = r.user();
            List<User> list = new ArrayList<>();
            for (User u : r.store.users.values()) {
                if (u != viewer && !viewer.following.contains(u.id)) {
                    list.add(u);
                }
            }
            list.sort((a, b) -> followers(r.store, b).size() - followers(r.store, a).size());
            return users(r, list);
        });
        http.api("GET", "users", r -> {
            User viewer = r.user();
            String search = r.p("search") == null ? "" : r.p("search").trim().toLowerCase();
            List<User> list = new ArrayList<>();
            for (User u : r.store.users.values()) {
                String names = (u.name + " " + u.firstName + " " + u.lastName).toLowerCase();
                if (u != viewer && !search.isEmpty() && names.contains(search)) {
                    list.add(u);
                }
            }
            return users(r, list);
        });
        for (String action : new String[]{"follow", "unfollow", "accept_request", "reject_request"}) {
            http.api("POST", "users/{}/" + action, r -> follow(r, action));
        }
        http.api("POST", "friend_invitations", r -> {
            User u = r.user();
            String name = r.p("user[friend_invitations_attributes][0][name]");
            String email = r.p("user[friend_invitations_attributes][0][friend_email_id]");
            if (empty(email) || !email.contains("@")) {
                throw invalid("friend_email_id", "Please give a valid e-mail address.");
            }
            r.store.invitations.add(obj("user_id", u.id, "name", name, "email", email));
            return obj("message", "Your invitation has been sent to " + (empty(name) ? email : name) + ".");
        });
    }

    static List<User> followers(Store s, User u) {
        List<User> list = new ArrayList<>();
        for (User other : s.users.values()) {
            if (other.following.contains(u.id)) {
                list.add(other);
            }
        }
        return list;
    }

    /** The user whose lists are asked for; a private account shows them to its followers only. */
    private static User listed(Http.Req r) {
        User viewer = r.user(), u = r.store.user(r.id(0));
        if (u.isPrivate && u != viewer && !viewer.following.contains(u.id)) {
            throw failure(403, "This account is private.");
        }
        return u;
    }

    private static Object users(Http.Req r, List<User> list) {
        List<Object> json = new ArrayList<>();
        for (User u : Store.page(list, r.page())) {
            json.add(Accounts.summary(r.store, r.user(), u));
        }
        return obj("users", json);
    }

    private static Object follow(Http.Req r, String action) {
        Store s = r.store;
        User viewer = r.user(), u = s.user(r.id(0));
        if (u == viewer) {
            throw invalid("user", "You can't follow yourself.");
        }
        String message;
        switch (action) {
            case "follow":
                if (viewer.following.contains(u.id) || viewer.followRequests.contains(u.id)) {
                    message = viewer.following.contains(u.id) ? "You are already following " + u.name + "." : "Follow request already sent.";
                } else if (u.isPrivate) {
                    viewer.followRequests.add(u.id);
                    Store.Note n = s.note(u, viewer, Messages.REQUEST, viewer.name + " has requested to follow you.");
                    s.push(u, "type", "Follow", "message", n.message, "user_id", viewer.id, "user_name", viewer.name, "sub_type", "Requested");
                    message = "Follow request sent to " + u.name + ".";
                } else {
                    viewer.following.add(u.id);
                    Store.Note n = s.note(u, viewer, Messages.FOLLOW, viewer.name + " started following you.");
                    s.push(u, "type", "Follow", "message", n.message, "user_id", viewer.id, "user_name", viewer.name);
                    message = "You are now following " + u.name + ".";
                }
                break;
            case "unfollow":
                viewer.following.remove(u.id);
                viewer.followRequests.remove(u.id);
                dropRequestNote(s, u, viewer);
                message = "You have unfollowed " + u.name + ".";
                break;
            default:
                if (!u.followRequests.remove(viewer.id)) {
                    throw invalid("request", "There is no follow request from " + u.name + ".");
                }
                dropRequestNote(s, viewer, u);
                if (action.equals("accept_request")) {
                    u.following.add(viewer.id);
                    s.note(u, viewer, Messages.FOLLOW, viewer.name + " accepted your follow request.");
                    s.push(u, "type", "Follow", "message", viewer.name + " accepted your follow request.",
                            "user_id", viewer.id, "user_name", viewer.name, "sub_type", "Accepted");
                    message = u.name + " now follows you.";
                } else {
                    message = "Follow request from " + u.name + " declined.";
                }
        }
        return obj("message", message, "user", obj("id", u.id, "is_following", viewer.following.contains(u.id),
                "is_requested", viewer.followRequests.contains(u.id),
                "followers_count", followers(s, u).size(), "following_count", u.following.size()),
                "current_user", obj("id", viewer.id, "followers_count", followers(s, viewer).size(),
                        "following_count", viewer.following.size()));
    }

    private static void dropRequestNote(Store s, User owner, User from) {
        for (Iterator<Store.Note> it = s.notes.iterator(); it.hasNext(); ) {
            Store.Note n = it.next();
            if (n.owner == owner.id && n.userId == from.id && n.type == Messages.REQUEST) {
                it.remove();
            }
        }
    }
}
