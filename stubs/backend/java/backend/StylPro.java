// Backend stand-in: StylPro. The stylists (seeded from data/stylists.json), purchases (one-time chats, stylist
// subscriptions), ratings and reviews after a chat, the stylist's subscription status, archived chats and chat
// pictures. The live chat itself is ChatSocket.
package backend;

import backend.Store.Channel;
import backend.Store.Chat;
import backend.Store.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static backend.Accounts.empty;
import static backend.Http.failure;
import static backend.Http.invalid;
import static backend.Json.obj;

final class StylPro {
    static final long DAY = 24L * 60 * 60 * 1000;

    private StylPro() {
    }

    static void register(Http http) {
        http.api("GET", "users/styl_pros", r -> {
            User u = r.user();
            List<Object> list = new ArrayList<>();
            List<User> stylists = new ArrayList<>();
            for (User other : r.store.users.values()) {
                if (other.isStylPro() && other != u) {
                    stylists.add(other);
                }
            }
            for (User stylist : Store.page(stylists, r.page())) {
                list.add(Accounts.summary(r.store, u, stylist));
            }
            return obj("users", list, "archive_chat", !archive(r.store, u).isEmpty(), "is_consumed", consumed(u));
        });
        http.api("POST", "purchase_histories", r -> {
            User u = r.user();
            String order = r.p("purchase_json[orderId]");
            if (empty(order) || empty(r.p("purchase_json[productId]"))) {
                throw invalid("purchase", "The purchase data is incomplete.");
            }
            for (Map<String, Object> p : r.store.purchases) {
                if (order.equals(p.get("order_id"))) {
                    throw invalid("purchase", "This purchase has already been recorded.");
                }
            }
            int days = Http.Req.number(r.p("subscription_days"), 0);
            r.store.purchases.add(obj("user_id", u.id, "order_id", order, "product_id", r.p("purchase_json[productId]"),
                    "price", r.p("price"), "days", days));
            if (u.isStylPro() && days > 0) {
                u.subscriptionEnd = Math.max(System.currentTimeMillis(), u.subscriptionEnd) + days * DAY;
                return obj("message", "Your subscription runs for " + daysLeft(u) + " days.");
            }
            u.chatCredits++;
            return obj("message", "Your chat session is ready.");
        });
        http.api("POST", "ratings", r -> {
            User u = r.user(), stylist = r.store.user(Http.Req.number(r.p("rating[user_id]"), -1));
            double score;
            try {
                score = Double.parseDouble(r.p("rating[score]"));
            } catch (RuntimeException e) {
                score = 0;
            }
            if (score < 1 || score > 5) {
                throw invalid("score", "Please rate from 1 to 5 stars.");
            }
            r.store.ratings.add(obj("from", u.id, "to", stylist.id, "score", score, "comment", r.p("rating[comment]")));
            return obj("message", "Thank you for rating " + stylist.name + ".");
        });
        http.api("POST", "users/{}/review_user", r -> {
            User u = r.user(), customer = r.store.user(r.id(0));
            String comment = r.p("[comment]", "comment", "review[comment]");
            if (empty(comment)) {
                throw invalid("comment", "Please write your feedback.");
            }
            r.store.reviews.add(obj("from", u.id, "to", customer.id, "comment", comment));
            return obj("message", "Thank you for your feedback.");
        });
        http.api("GET", "users/get_subscription_detail", r -> {
            User u = r.user();
            if (!u.isStylPro()) {
                throw failure(403, "Only StylPros have a subscription.");
            }
            boolean trial = u.subscriptionEnd == 0 && u.trialChats > 0;
            return obj("archive_chat", !archive(r.store, u).isEmpty(), "is_chat_trail", trial, "is_online", ChatSocket.isOnline(u.id),
                    "subscription_days_left", daysLeft(u), "trail_count", u.subscriptionEnd == 0 ? u.trialChats : 0,
                    "subscription_expire_date", u.subscriptionEnd == 0 ? "" : Store.format(u.subscriptionEnd));
        });
        http.api("GET", "archive_chats", r -> {
            User u = r.user();
            List<Object> list = new ArrayList<>();
            for (Channel c : Store.page(archive(r.store, u), r.page())) {
                User other = r.store.users.get(c.customer == u.id ? c.stylist : c.customer);
                int age = Store.age(other);
                list.add(obj("id", c.id, "created_on", c.created, "user", obj("id", other.id, "name", other.name,
                        "profile_image", other.profileImage, "sex", other.gender, "age", age < 0 ? "" : String.valueOf(age),
                        "address", other.location)));
            }
            return obj("messages", list);
        });
        http.api("GET", "archive_chats/{}", r -> {
            User u = r.user();
            Channel c = r.store.channels.get(r.id(0));
            // Also the live chat's transcript: ChatActivity shows the channel through the same fragment.
            if (c == null || (c.customer != u.id && c.stylist != u.id)) {
                throw failure(404, "Chat not found.");
            }
            List<Chat> newestFirst = new ArrayList<>();
            for (Chat chat : c.chats) {
                newestFirst.add(0, chat);
            }
            List<Object> list = new ArrayList<>();
            for (Chat chat : Store.page(newestFirst, r.page())) {
                list.add(json(chat));
            }
            return obj("messages", list);
        });
        // A chat picture: uploaded here, then announced on the socket as new_attachment with its chat_id.
        http.api("POST", "chat", r -> {
            User u = r.user();
            if (r.files.isEmpty()) {
                throw invalid("image", "Please attach a picture.");
            }
            Chat chat = new Chat();
            chat.id = r.store.nextId();
            chat.senderId = u.id;
            chat.type = "image";
            chat.body = r.store.saveFile(r.files.values().iterator().next());
            chat.created = r.store.now();
            r.store.chats.put(chat.id, chat);
            return obj("message", "Picture uploaded.", "chat", json(chat));
        });
    }

    static Map<String, Object> json(Chat chat) {
        return obj("id", chat.id, "body", chat.body, "sender_id", chat.senderId, "created_on", chat.created,
                "chat_type", chat.type, "thumb_image", "image".equals(chat.type) ? chat.body : null);
    }

    /** The user's ended chats that have messages, newest first. */
    static List<Channel> archive(Store s, User u) {
        List<Channel> list = new ArrayList<>();
        for (Channel c : s.channels.values()) {
            if ((c.customer == u.id || c.stylist == u.id) && c.state.equals("ended") && !c.chats.isEmpty()) {
                list.add(0, c);
            }
        }
        return list;
    }

    /** A customer's first chat is free; each one-time purchase pays for one more. */
    static boolean consumed(User u) {
        return u.chatsUsed >= 1 + u.chatCredits;
    }

    static int daysLeft(User u) {
        return (int) Math.max(0, (u.subscriptionEnd - System.currentTimeMillis() + DAY - 1) / DAY);
    }

    static double rating(Store s, User u) {
        double sum = 0;
        int count = 0;
        for (Map<String, Object> rating : s.ratings) {
            if (rating.get("to").equals(u.id)) {
                sum += (Double) rating.get("score");
                count++;
            }
        }
        return count == 0 ? 0 : Math.round(sum * 10 / count) / 10.0;
    }
}
