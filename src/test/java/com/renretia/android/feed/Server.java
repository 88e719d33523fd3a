package com.renretia.android.feed;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** What other users do on the backend stand-in meanwhile, through its own paths (as their apps send it). */
final class Server {

    private Server() {
    }

    /**
     * A solo look (one brand) or, with two brands, an A/B comparison, posted as PostImageActivity posts it (asking the
     * inner circle); "brand/catalog id/search keyword" links a look to a product.
     */
    static JSONObject post(String login, String caption, String... brands) throws Exception {
        String boundary = "----styltest";
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        part(body, boundary, "post[caption]", caption, false);
        part(body, boundary, "post[post_type]", brands.length > 1 ? "1" : "0", false);
        part(body, boundary, "post[comment_status]", "true", false);
        part(body, boundary, "my_circle_feedback", "true", false);
        for (int i = 0; i < brands.length; i++) {
            String[] look = brands[i].split("/");
            part(body, boundary, "item_images[" + i + "]brand", look[0], false);
            if (look.length > 1) {
                part(body, boundary, "item_images[" + i + "][catalog_id]", look[1], false);
                part(body, boundary, "item_images[" + i + "]search_keyword", look[2], false);
            }
            part(body, boundary, brands.length > 1 ? "item_images[" + i + "][image]" : "item_images[0]image[0]", "jpg" + i, true);
        }
        if (brands.length > 1) {
            part(body, boundary, "post[item_image_attributes][image]", "both", true);
        }
        body.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        return call("POST", "posts", login, "multipart/form-data; boundary=" + boundary, body.toByteArray()).getJSONObject("post");
    }

    /** A JSON request as the given login (a login response), answered as JSON. */
    static JSONObject call(String method, String path, String login, String json) throws Exception {
        return call(method, path, login, "application/json", json == null ? null : json.getBytes(StandardCharsets.UTF_8));
    }

    /** A user who has not given gender and birthday, signed up by e-mail; returns the login response. */
    static String signUp(String name, String email) throws Exception {
        return call("POST", "registrations", null, "{\"user\":{\"name\":\"" + name + "\",\"email\":\"" + email
                + "\",\"password\":\"password1\"}}").toString();
    }

    /** Logs in by e-mail from a device with the given push token; returns the login response. */
    static String login(String email, String deviceToken) throws Exception {
        return call("POST", "sessions/login_by_email", null, "{\"user\":{\"email\":\"" + email
                + "\",\"password\":\"password1\"},\"device_attributes\":{\"token\":\"" + deviceToken + "\"}}").toString();
    }

    private static JSONObject call(String method, String path, String login, String type, byte[] body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("https://www.app-backend.example/api/v2/" + path).openConnection();
        c.setRequestMethod(method);
        if (login != null) {
            c.setRequestProperty("auth_token", new JSONObject(login).getString("auth_token"));
        }
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", type);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body);
            }
        }
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    private static void part(ByteArrayOutputStream body, String boundary, String name, String value, boolean file) throws Exception {
        body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name + "\""
                + (file ? "; filename=\"" + value + ".jpg\"\r\nContent-Type: image/jpeg" : "") + "\r\n\r\n" + value + "\r\n")
                .getBytes(StandardCharsets.UTF_8));
    }
}
