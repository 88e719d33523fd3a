// Backend stand-in: settings. The profile update (multipart PUT users/{id}) and setting or changing the password.
package backend;

import backend.Store.User;

import java.util.List;

import static backend.Accounts.empty;
import static backend.Http.failure;
import static backend.Http.invalid;
import static backend.Json.obj;

final class Settings {
    private Settings() {
    }

    static void register(Http http) {
        http.api("PUT", "users/{}", Settings::update);
        http.api("PUT", "passwords/set_password", r -> {
            User u = r.user();
            u.password = newPassword(r.p("password"));
            return obj("message", "Your password has been set.");
        });
        http.api("PUT", "passwords/reset_password", r -> {
            User u = r.user();
            if (u.password == null || !u.password.equals(r.p("user[current_password]"))) {
                throw invalid("current_password", "Current password is invalid.");
            }
            u.password = newPassword(r.p("user[password]"));
            return obj("message", "Your password has been changed.");
        });
    }

    private static String newPassword(String password) {
        if (password == null || password.length() < 8) {
            throw invalid("password", "Password is too short (minimum is 8 characters)");
        }
        return password;
    }

    private static Object update(Http.Req r) {
        Store s = r.store;
        User u = r.user();
        if (r.id(0) != u.id) {
            throw failure(403, "You can only change your own profile.");
        }
        String email = r.p("user[email]"), name = r.p("user[name]");
        if (!empty(email) && s.byEmail(email) != null && s.byEmail(email) != u) {
            throw invalid("email", "Email has already been taken");
        }
        if (!empty(name) && Accounts.byName(s, name) != null && Accounts.byName(s, name) != u) {
            throw invalid("profile.name", "Username has already been taken");
        }
        Accounts.setGenderAndBirthday(u, r.p("user[gender]"), r.p("user[date_of_birth]"));
        if (!empty(email)) {
            u.email = email.trim().toLowerCase();
        }
        if (!empty(name)) {
            u.name = name.trim();
        }
        if (r.p("user[bio]") != null) {
            u.bio = Accounts.bio(r.p("user[bio]"));
        }
        u.firstName = value(r.p("user[first_name]"), u.firstName);
        u.lastName = value(r.p("user[last_name]"), u.lastName);
        if (r.p("user[is_private]") != null) {
            u.isPrivate = r.flag("user[is_private]");
        }
        Accounts.setAddress(u, r, "user[address_attributes]");
        // The linked networks are the ones sent; one left out is unlinked.
        List<String> providerNames = r.all("provider_attributes[][provider_name]");
        List<String> providerIds = r.all("provider_attributes[][provider_id]");
        u.providers.clear();
        for (int i = 0; i < Math.min(providerNames.size(), providerIds.size()); i++) {
            u.providers.put(providerNames.get(i).toUpperCase(), providerIds.get(i));
        }
        u.prefGender = value(r.p("preference_attributes[gender]"), u.prefGender);
        u.prefAgeRange = value(r.p("preference_attributes[age_range]"), u.prefAgeRange);
        if (r.p("preference_attributes[geo_region]") != null) {
            u.geoRegion = r.flag("preference_attributes[geo_region]");
        }
        if (r.p("preference_attributes[show_following_post_only]") != null) {
            u.followingOnly = r.flag("preference_attributes[show_following_post_only]");
        }
        if (r.p("notification_settings[email_notification]") != null) {
            u.emailNotification = r.flag("notification_settings[email_notification]");
        }
        if (r.p("notification_settings[push_notification]") != null) {
            u.pushNotification = r.flag("notification_settings[push_notification]");
        }
        Accounts.savePictures(r, u, "user[profile_image][image]", "user[background_image][image]");
        return Accounts.loginJson(s, u, r.token);
    }

    private static String value(String sent, String old) {
        return sent == null ? old : sent;
    }
}
