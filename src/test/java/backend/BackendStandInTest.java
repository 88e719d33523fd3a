package backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The backend stand-in reached as the app reaches it: its host names through stubs/hosts, https with its trust store. */
public class BackendStandInTest {

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    @Test
    public void accountsPostsVotesCommentsAndChat() throws Exception {
        String signUp = "{\"user\":{\"name\":\"Jane Roe\",\"email\":\"jane@example.com\",\"password\":\"secret-123\","
                + "\"gender\":\"Female\",\"date_of_birth\":\"05/20/1995\",\"address_attributes\":{\"location\":\"Paris, France\"}},"
                + "\"device_attributes\":{\"device_type\":\"android\",\"token\":\"push-jane\"},\"provider_attributes\":{}}";
        JsonObject jane = call("POST", "https://www.fashionapp.example/api/v2/registrations/", null, signUp, 200);
        assertEquals("Paris, France", jane.getAsJsonObject("user").getAsJsonObject("address").get("location").getAsString());
        assertEquals("Email has already been taken", call("POST", "https://www.fashionapp.example/api/v2/registrations/", null, signUp, 422)
                .getAsJsonObject("errors").getAsJsonArray("email").get(0).getAsString());
        String login = "{\"user\":{\"email\":\"jane@example.com\",\"password\":\"%s\"},\"device_attributes\":{\"token\":\"push-jane\"}}";
        assertEquals("Invalid email or password.", call("POST", "https://www.service.example/api/v2/sessions/login_by_email/", null,
                String.format(login, "wrong-pass"), 401).getAsJsonObject("errors").get("error").getAsString());
        String janeToken = call("POST", "https://www.service.example/api/v2/sessions/login_by_email/", null,
                String.format(login, "secret-123"), 200).get("auth_token").getAsString();
        assertEquals("Invalid authentication token.", call("GET", "https://www.feed-service.example/api/v2/posts?page=1", "nope", null, 401)
                .getAsJsonObject("errors").get("error").getAsString());

        // A solo post as PostImageActivity sends it: multipart, with a Content-Type that lacks the boundary.
        String multipart = "--b0\r\nContent-Disposition: form-data; name=\"post[caption]\"\r\n\r\nWhich shoes? #party\r\n"
                + "--b0\r\nContent-Disposition: form-data; name=\"post[post_type]\"\r\n\r\n0\r\n"
                + "--b0\r\nContent-Disposition: form-data; name=\"item_images[0]catalog_id\"\r\n\r\n500003\r\n"
                + "--b0\r\nContent-Disposition: form-data; name=\"item_images[0]image[0]\"; filename=\"a.jpg\"\r\n"
                + "Content-Type: image/jpeg\r\n\r\nJPEGDATA\r\n--b0--\r\n";
        JsonObject item = call("POST", "https://www.photo-ask.example/api/v2/posts", janeToken, multipart, 200)
                .getAsJsonObject("post").getAsJsonArray("items").get(0).getAsJsonObject();
        assertEquals("p1003", item.get("product_id").getAsString());
        HttpURLConnection image = (HttpURLConnection) new URL(item.getAsJsonObject("url").get("0").getAsString()).openConnection();
        assertEquals("JPEGDATA", new String(image.getInputStream().readAllBytes(), StandardCharsets.UTF_8));

        String bobToken = new JsonParser().parse(Backend.seedUser("Bob", "bob@example.com", "bob-pass-1")).getAsJsonObject()
                .get("auth_token").getAsString();
        int itemId = item.get("id").getAsInt();
        JsonObject voted = call("POST", "https://www.socialapp.example/api/v2/posts/" + itemId + "/like_unlike/1", bobToken, null, 200)
                .getAsJsonObject("post").getAsJsonArray("items").get(0).getAsJsonObject();
        assertEquals(100, voted.get("like_percentage").getAsInt());
        assertEquals(1, voted.get("is_liked").getAsInt());
        assertEquals(100, call("GET", "https://api.fashionapp.example/api/v2/posts/" + itemId + "/liked_demographic", janeToken, null, 200)
                .getAsJsonObject("liked_demographic").get("woman_like").getAsInt());

        int postId = call("GET", "https://www.feed-service.example/api/v2/posts?page=1&gender=Female&tag_id=", bobToken, null, 200)
                .getAsJsonArray("posts").get(0).getAsJsonObject().get("id").getAsInt();
        String comment = "{\"comment\":{\"post_id\":\"" + postId + "\",\"parent_id\":\"\",\"tagged_id\":\"\",\"body\":\"The red ones\"}}";
        assertEquals(1, call("POST", "https://www.app-server.example/api/v2/comments/", bobToken, comment, 200).get("comment_count").getAsInt());
        assertEquals("The red ones", call("GET", "https://www.app-server.example/api/v2/comments/with_reply?post_id=" + postId + "&page=1",
                janeToken, null, 200).getAsJsonArray("comments").get(0).getAsJsonObject().get("body").getAsString());
        assertEquals(3, call("GET", "https://www.app-host.example/api/v2/messages/all_messages?page=1", janeToken, null, 200)
                .getAsJsonArray("messages").get(0).getAsJsonObject().get("type").getAsInt());

        // The chat socket: a customer asks a StylPro and its connect timer starts.
        int stylist = call("GET", "https://www.app-backend.example/api/v2/users/styl_pros?page=1", janeToken, null, 200)
                .getAsJsonArray("users").get(0).getAsJsonObject().get("id").getAsInt();
        BlockingQueue<String> frames = new LinkedBlockingQueue<>();
        WebSocketClient socket = new WebSocketClient(new URI("wss://chat.example/websocket?auth_token=" + janeToken
                + "&type=styl_chat&is_reconnected=false")) {
            public void onOpen(ServerHandshake handshake) {
            }

            public void onMessage(String message) {
                frames.add(message);
            }

            public void onClose(int code, String reason, boolean remote) {
            }

            public void onError(Exception e) {
                frames.add(String.valueOf(e));
            }
        };
        assertTrue(socket.connectBlocking(10, TimeUnit.SECONDS));
        assertTrue(frames.poll(10, TimeUnit.SECONDS).contains("c1001"));
        socket.send("[\"send_notification\",{\"recipient_id\":\"" + stylist + "\"}]");
        assertTrue(frames.poll(10, TimeUnit.SECONDS).contains("\"status\":\"c1004\""));
        socket.closeBlocking();
    }

    private static JsonObject call(String method, String url, String token, String body, int status) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        if (token != null) {
            c.setRequestProperty("auth_token", token);
        }
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", body.startsWith("--") ? "multipart/form-data" : "application/json; charset=utf-8");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        assertEquals(url, status, c.getResponseCode());
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) {
            in.transferTo(data);
        }
        return new JsonParser().parse(data.toString(StandardCharsets.UTF_8)).getAsJsonObject();
    }
}
