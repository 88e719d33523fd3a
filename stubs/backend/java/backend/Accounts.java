// Backend stand-in: accounts. Sign up, log in by e-mail or provider, forgot password, sign-up pictures,
// gender and date of birth, profiles, log out; and the user JSON that every area hands out.
package backend;

import backend.Store.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static backend.Http.failure;
import static backend.Http.invalid;
import static backend.Json.obj;

final class Accounts {
    private Accounts() {
    }

    static void register(Http http) {
        http.api("POST", "registrations", Accounts::signUp);
        http.api("POST", "sessions/login_by_email", r -> {
            User u = r.store.byEmail(r.p("user[email]"));
            if (u == null || u.password == null || !u.password.equals(r.p("user[password]"))) {
                throw failure(401, "Invalid email or password.");
            }
            return login(r, u);
        });
        http.api("POST", "sessions/login_by_provider", r -> {
            String name = upper(r.p("provider_attributes[provider_name]")), id = r.p("provider_attributes[provider_id]");
            User u = byProvider(r.store, name, id);
            if (u == null) {
                throw invalid("provider", "No account is linked to this " + name + " account.");
            }
            return login(r, u);
        });
        Http.Handler logout = r -> {
            r.user();
            r.store.tokens.remove(r.token);
            return obj("message", "You have been logged out.");
        };
        http.api("DELETE", "sessions/logout", logout);
        http.api("POST", "sessions/logout", logout);
        http.api("GET", "passwords/forget_password", r -> {
            User u = r.store.byEmail(r.p("email"));
            if (u == null) {
                throw invalid("email", "Email not found.");
            }
            return obj("message", "Password reset instructions have been sent to " + u.email + ".");
        });
        http.api("PUT", "registrations/update_user_image", r -> {
            User u = r.user();
            savePictures(r, u, "profile_image[image]", "background_image[image]");
            if (r.p("user[bio]") != null) {
                u.bio = bio(r.p("user[bio]"));
            }
            return obj("profile_image", u.profileImage, "background_image", u.backgroundImage, "bio", u.bio,
                    "user", details(r.store, u, u));
        });
        http.api("PUT", "users/update_gender_dob", r -> {
            User u = r.user();
            setGenderAndBirthday(u, r.p("user[gender]"), r.p("user[date_of_birth]"));
            return obj("gender", u.gender, "date_of_birth", u.dob, "user", details(r.store, u, u));
        });
        http.api("GET", "users/{}", r -> {
            User viewer = r.user(), u = r.store.user(r.id(0));
            return u == viewer ? loginJson(r.store, u, null)
                    : obj("user", details(r.store, viewer, u), "providers", new ArrayList<>());
        });
    }

    private static Object signUp(Http.Req r) {
        Store s = r.store;
        String name = r.p("user[name]"), email = r.p("user[email]"), password = r.p("user[password]");
        String providerName = upper(r.p("provider_attributes[provider_name]"));
        String providerId = r.p("provider_attributes[provider_id]");
        boolean social = !empty(providerName) && !empty(providerId);
        if (empty(name)) {
            throw invalid("profile.name", "Username can't be blank");
        }
        if (empty(email) || !email.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw invalid("email", "Email is invalid");
        }
        if (s.byEmail(email) != null) {
            throw invalid("email", "Email has already been taken");
        }
        if (byName(s, name) != null) {
            throw invalid("profile.name", "Username has already been taken");
        }
        if (!social && (password == null || password.length() < 8)) {
            throw invalid("password", "Password is too short (minimum is 8 characters)");
        }
        if (social && byProvider(s, providerName, providerId) != null) {
            throw invalid("provider", "This " + providerName + " account is already linked to another user.");
        }
        User u = s.newUser(name.trim(), email, empty(password) ? null : password);
        try {
            setGenderAndBirthday(u, r.p("user[gender]"), r.p("user[date_of_birth]"));
        } catch (Http.ApiError e) {
            s.users.remove(u.id);
            throw e;
        }
        u.bio = bio(r.p("user[bio]"));
        setAddress(u, r, "user[address_attributes]");
        if (social) {
            u.providers.put(providerName, providerId);
        }
        return login(r, u);
    }

    static void setGenderAndBirthday(User u, String gender, String dob) {
        if (!empty(dob)) {
            User probe = new User(0);
            probe.dob = dob.trim();
            int age = Store.age(probe);
            if (age < 0) {
                throw invalid("date_of_birth", "Date of birth must be MM/dd/yyyy");
            }
            if (age < 13) {
                throw invalid("date_of_birth", "You must be at least 13 years old.");
            }
            u.dob = probe.dob;
        }
        if (!empty(gender)) {
            u.gender = gender.trim();
        }
    }

    static void setAddress(User u, Http.Req r, String prefix) {
        if (!empty(r.p(prefix + "[location]"))) {
            u.location = r.p(prefix + "[location]");
            u.latitude = r.p(prefix + "[latitude]") == null ? "" : r.p(prefix + "[latitude]");
            u.longitude = r.p(prefix + "[longitude]") == null ? "" : r.p(prefix + "[longitude]");
        }
    }

    static void savePictures(Http.Req r, User u, String profileKey, String backgroundKey) {
        if (r.files.containsKey(profileKey)) {
            u.profileImage = r.store.saveFile(r.files.get(profileKey));
        }
        if (r.files.containsKey(backgroundKey)) {
            u.backgroundImage = r.store.saveFile(r.files.get(backgroundKey));
        }
    }

    static String bio(String bio) {
        return bio == null ? "" : bio.substring(0, Math.min(160, bio.length()));
    }

    /** A new session: the device's push token is kept, and the login response is returned. */
    private static Object login(Http.Req r, User u) {
        String device = r.p("device_attributes[token]");
        if (!empty(device)) {
            for (User other : r.store.users.values()) {
                if (device.equals(other.deviceToken)) {
                    other.deviceToken = null;
                }
            }
            u.deviceToken = device;
        }
        return loginJson(r.store, u, r.store.newToken(u));
    }

    /** The login response as Utility.saveUserProfileDetailsInToPreference and UserDetails read it. */
    static Map<String, Object> loginJson(Store s, User u, String token) {
        List<Object> providers = new ArrayList<>();
        for (Map.Entry<String, String> p : u.providers.entrySet()) {
            providers.add(obj("provider_name", p.getKey(), "provider_id", p.getValue()));
        }
        return obj("auth_token", token, "user", details(s, u, u), "providers", providers,
                "preferences", obj("gender", u.prefGender, "age_range", u.prefAgeRange, "geo_region", u.geoRegion,
                        "show_following_post_only", u.followingOnly),
                "notification_settings", obj("email_notification", u.emailNotification, "push_notification", u.pushNotification));
    }

    /** A user as another user (the viewer) sees it in lists, posts and comments. */
    static Map<String, Object> summary(Store s, User viewer, User u) {
        int age = Store.age(u);
        return obj("id", u.id, "name", u.name, "first_name", u.firstName, "last_name", u.lastName,
                "profile_image", u.profileImage, "background_image", u.backgroundImage, "gender", u.gender,
                "date_of_birth", u.dob, "age", age < 0 ? null : String.valueOf(age),
                "user_role", u.role == null ? "user" : u.role, "is_private", u.isPrivate,
                "is_following", viewer.following.contains(u.id),
                "has_follow_request", viewer.followRequests.contains(u.id),
                "has_got_follow_request", u.followRequests.contains(viewer.id),
                "followers_count", People.followers(s, u).size(), "following_count", u.following.size(),
                "is_in_circle", viewer == u ? null : viewer.circle.contains(u.id),
                "is_requested", viewer.circleInvites.contains(u.id),
                "rating_score", StylPro.rating(s, u),
                "address", obj("location", u.location, "latitude", u.latitude, "longitude", u.longitude));
    }

    /** A profile (GET users/{id}, the login response): the summary with counts, and private fields for oneself. */
    static Map<String, Object> details(Store s, User viewer, User u) {
        Map<String, Object> m = summary(s, viewer, u);
        m.put("bio", u.bio);
        m.put("points_count", Rewards.total(s, u));
        m.put("posts_count", Posts.visibleOf(s, viewer, u).size());
        if (viewer == u) {
            m.put("email", u.email);
            m.put("password_present", u.password != null);
            m.put("unread_messages_count", Messages.unread(s, u));
        }
        return m;
    }

    static User byName(Store s, String name) {
        for (User u : s.users.values()) {
            if (u.name.equalsIgnoreCase(name.trim())) {
                return u;
            }
        }
        return null;
    }

    static User byProvider(Store s, String name, String id) {
        for (User u : s.users.values()) {
            if (id != null && id.equals(u.providers.get(name))) {
                return u;
            }
        }
        return null;
    }

    static boolean empty(String text) {
        return text == null || text.trim().isEmpty() || text.equals("null");
    }

    private static String upper(String text) {
        return text == null ? null : text.trim().toUpperCase();
    }
}
