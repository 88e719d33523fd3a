package com.renretia.android.message;

import com.renretia.android.Jobs;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The message tests' users: the one signed in to the app under test, and others acting through the backend stand-in's API. */
final class Users {
    final int id;
    final String token;

    private Users(String loginJson) throws Exception {
        JSONObject login = new JSONObject(loginJson);
        token = login.getString("auth_token");
        id = login.getJSONObject("user").getInt("id");
    }

    /** The signed-in user of the app under test. */
    static Users me(String name, String email) throws Exception {
        return new Users(Jobs.login(name, email));
    }

    /** The signed-in user of the app under test, logged in as the app does with its device's push token. */
    static Users onDevice(String name, String email, String deviceToken) throws Exception {
        nilzor.ottovolley.ServiceLocator.VolleyRequestQueue.getCache().clear();
        Users u = seed(name, email);
        String login = u.api("POST", "sessions/login_by_email", "user[email]=" + email + "&user[password]=password1"
                + "&device_attributes[token]=" + deviceToken);
        com.renretia.android.utils.Utility.saveUserProfileDetailsInToPreference(login);
        return new Users(login);
    }

    static Users seed(String name, String email) throws Exception {
        return new Users(backend.Backend.seedUser(name, email, "password1"));
    }

    /** One form-encoded request as this user; returns the answer's body. */
    String api(String method, String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("https://www.app-backend.example/api/v2/" + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("auth_token", token);
        if (form != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        in.transferTo(body);
        return body.toString("UTF-8");
    }

    /** Posts a solo look; returns the post. */
    JSONObject post(String form) throws Exception {
        return new JSONObject(api("POST", "posts", "post[caption]=look&post[post_type]=0&item_images[0][brand]=Acme" + form))
                .getJSONObject("post");
    }

    void message(Users to, String body) throws Exception {
        api("POST", "messages", "message[body]=" + body + "&message[recipient_id]=" + to.id);
    }
}
