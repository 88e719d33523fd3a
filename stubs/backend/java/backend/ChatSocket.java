// Backend stand-in: the StylPro chat socket that SocketConnectionService opens (wss://chat.example/websocket?auth_token=..
// &type=styl_chat&is_reconnected=..). Frames are ["event",{..}] both ways; replies carry the status codes the service reads.
package backend;

import backend.Store.Channel;
import backend.Store.Chat;
import backend.Store.User;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.CustomSSLWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.net.URI;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.SSLContext;

import static backend.Json.obj;

final class ChatSocket extends WebSocketServer {
    /** Users with an open socket, by id. */
    private static final Map<Integer, WebSocket> ONLINE = new ConcurrentHashMap<>();
    private final Store store;

    ChatSocket(Store store, InetSocketAddress address, SSLContext ssl) {
        super(address);
        this.store = store;
        // TLS 1.2: the SSL channel of Java-WebSocket 1.3.9 does not finish TLS 1.3 handshakes.
        setWebSocketFactory(new CustomSSLWebSocketServerFactory(ssl, new String[]{"TLSv1.2"}, null));
    }

    static boolean isOnline(int userId) {
        return ONLINE.containsKey(userId);
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        synchronized (store) {
            String query = URI.create(handshake.getResourceDescriptor()).getQuery();
            String token = null;
            boolean reconnected = false;
            for (String pair : query == null ? new String[0] : query.split("&")) {
                token = pair.startsWith("auth_token=") ? pair.substring(11) : token;
                reconnected |= pair.equals("is_reconnected=true");
            }
            User u = store.byToken(token);
            if (u == null) {
                send(conn, "client_connected", "c1002", "Invalid authentication token.");
                conn.close();
                return;
            }
            conn.setAttachment(u.id);
            ONLINE.put(u.id, conn);
            Channel open = openChannel(u);
            if (reconnected && open != null) {
                send(conn, "client_connected", obj("status", "c1015", "message", "Reconnected.", "channel_id", open.id));
            } else {
                send(conn, "client_connected", "c1001", "Connected.");
            }
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        Integer id = conn.getAttachment();
        if (id != null && ONLINE.remove(id, conn)) {
            // The user is gone: the chats the user asked for and still waits on are dropped.
            synchronized (store) {
                for (Channel c : store.channels.values()) {
                    if (c.customer == id && c.state.equals("waiting")) {
                        c.state = "deleted";
                    }
                }
            }
        }
    }

    @Override
    public void onMessage(WebSocket conn, String text) {
        synchronized (store) {
            User u = store.users.get((Integer) conn.getAttachment());
            if (u == null) {
                return;
            }
            JsonArray frame = Json.parse(text).getAsJsonArray();
            String event = frame.get(0).getAsString();
            JsonObject data = frame.size() > 1 ? frame.get(1).getAsJsonObject() : new JsonObject();
            Channel c = data.has("channel_id") ? store.channels.get(Http.Req.number(data.get("channel_id").getAsString(), -1)) : null;
            boolean member = c != null && (c.customer == u.id || c.stylist == u.id);
            switch (event) {
                case "send_notification":
                    request(conn, u, store.users.get(Http.Req.number(data.get("recipient_id").getAsString(), -1)));
                    break;
                case "add_to_channel":
                    if (c == null || c.stylist != u.id || !c.state.equals("waiting")) {
                        User customer = c == null ? null : store.users.get(c.customer);
                        send(conn, "add_to_channel", "c1014", "You missed the chat" + (customer == null ? "." : " with " + customer.name + "."));
                    } else {
                        c.state = "active";
                        store.users.get(c.customer).chatsUsed++;
                        send(conn, "add_to_channel", obj("status", "c1012", "message", "Joined.", "channel_id", c.id));
                        send(ONLINE.get(c.customer), "send_notification",
                                obj("status", "c1005", "channel_id", c.id, "message", u.name + " has joined the chat."));
                    }
                    break;
                case "new_message":
                case "new_attachment":
                    Chat chat = event.equals("new_message") ? new Chat() : store.chats.get(Http.Req.number(
                            data.has("chat_id") ? data.get("chat_id").getAsString() : null, -1));
                    if (!member || !c.state.equals("active") || chat == null || (chat.id != 0 && chat.senderId != u.id)) {
                        send(conn, event, "c1011", "This chat is not active.");
                        break;
                    }
                    if (chat.id == 0) {
                        chat.id = store.nextId();
                        chat.senderId = u.id;
                        chat.type = "text";
                        chat.body = data.has("body") ? data.get("body").getAsString() : "";
                        chat.created = store.now();
                        store.chats.put(chat.id, chat);
                    }
                    c.chats.add(chat);
                    send(conn, event, obj("status", "c1010", "message", chat.body, "channel_id", c.id, "chat", StylPro.json(chat)));
                    send(ONLINE.get(other(c, u)), event, obj("status", "c1017", "message", chat.body, "channel_id", c.id,
                            "sender_id", u.id, "sender_name", u.name, "chat", StylPro.json(chat)));
                    break;
                case "end_chat":
                    if (!member || !(c.state.equals("active") || c.state.equals("waiting"))) {
                        send(conn, "end_chat", "c1002", "This chat has already ended.");
                        break;
                    }
                    User stylist = store.users.get(c.stylist);
                    if (c.state.equals("active") && stylist.subscriptionEnd < System.currentTimeMillis() && stylist.trialChats > 0) {
                        stylist.trialChats--;
                    }
                    c.state = "ended";
                    send(conn, "end_chat", "c1013", "You have ended the chat.");
                    send(ONLINE.get(other(c, u)), "end_chat", obj("status", "c1009", "channel_id", c.id, "sender_id", u.id,
                            "message", u.name + " has ended the chat."));
                    break;
                case "delete_channel":
                    if (member && c.state.equals("waiting")) {
                        c.state = "deleted";
                        send(conn, "delete_channel", "c1008", store.users.get(c.stylist).name + " is not available right now.");
                    } else {
                        send(conn, "delete_channel", "c1002", "There is no waiting chat.");
                    }
                    break;
                default:
                    send(conn, event, "c1002", "Unknown event.");
            }
        }
    }

    /** A customer asks a stylist: a waiting channel, the customer's timer starts, the stylist gets a StylChat push. */
    private void request(WebSocket conn, User customer, User stylist) {
        if (stylist == null || !stylist.isStylPro()) {
            send(conn, "send_notification", "c1006", "This StylPro was not found.");
        } else if (StylPro.consumed(customer)) {
            send(conn, "send_notification", "c1006", "Please buy a chat session first.");
        } else if (openChannel(stylist) != null || (stylist.subscriptionEnd < System.currentTimeMillis() && stylist.trialChats <= 0)) {
            send(conn, "send_notification", "c1006", stylist.name + " is not available right now. Please try again later.");
        } else {
            Channel c = openChannel(customer);
            if (c != null) {
                c.state = "deleted";
            }
            c = new Channel();
            c.id = store.nextId();
            c.customer = customer.id;
            c.stylist = stylist.id;
            c.created = store.now();
            store.channels.put(c.id, c);
            send(conn, "send_notification", obj("status", "c1004", "channel_id", c.id, "message", "Waiting for " + stylist.name + "."));
            store.push(stylist, "type", "StylChat", "message", customer.name + " wants to chat with you.", "sender_id", customer.id,
                    "sender_name", customer.name, "sender_image", customer.profileImage, "channel_id", c.id);
        }
    }

    private Channel openChannel(User u) {
        for (Channel c : store.channels.values()) {
            if ((c.customer == u.id || c.stylist == u.id) && Arrays.asList("waiting", "active").contains(c.state)) {
                return c;
            }
        }
        return null;
    }

    private static int other(Channel c, User u) {
        return c.customer == u.id ? c.stylist : c.customer;
    }

    private static void send(WebSocket conn, String event, String status, String message) {
        send(conn, event, obj("status", status, "message", message));
    }

    private static void send(WebSocket conn, String event, Object data) {
        if (conn != null && conn.isOpen()) {
            conn.send(Json.str(Arrays.asList(event, data)));
        }
    }

    @Override
    public void onError(WebSocket conn, Exception e) {
        e.printStackTrace();
    }

    @Override
    public void onStart() {
    }
}
