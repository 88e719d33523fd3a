// Backend stand-in: messages. The inbox of notifications (one entry per conversation, follow request, comment, follow
// or like), direct messages between two users, marking read and deleting entries.
package backend;

import backend.Store.Dm;
import backend.Store.Note;
import backend.Store.User;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static backend.Accounts.empty;
import static backend.Http.invalid;
import static backend.Json.obj;

/**
 * Reads and writes two shared Store lists: dms holds direct messages, and notes holds inbox
 * entries, each tagged with its owner. Sending a message replaces each side's MESSAGE entry for
 * the pair with a fresh one, opened only for the sender, so each conversation keeps a single inbox
 * row. unread counts unopened entries of any type. The inbox is sorted newest first and paged, and
 * a conversation returns at most one page of messages older than created_before.
 */
final class Messages {
    /** Inbox entry types: the ordinals of EnumConstants.MessageType, then two the app shows as plain rows. */
    static final int MESSAGE = 0, REQUEST = 1, MENTIONED_COMMENT = 2, REPLIED_COMMENT = 3, FOLLOW = 4, LIKE = 5;

    private Messages() {
    }

    static void register(Http http) {
        http.api("GET", "messages/all_messages", r -> {
            Store s = r.store;
            User u = r.user();
            List<Note> mine = new ArrayList<>();
            for (Note n : s.notes) {
                if (n.owner == u.id) {
                    mine.add(n);
                }
            }
            mine.sort((a, b) -> b.created.compareTo(a.created));
            List<Object> list = new ArrayList<>();
            for (Note n : Store.page(mine, r.page())) {
                list.add(obj("id", n.id, "type", n.type, "message", n.message, "created_on", n.created, "is_opened", n.opened,
                        "user", Accounts.summary(s, u, s.users.get(n.userId)), "post_id", n.postId, "reply_id", n.replyId,
                        "parent_id", n.parentId, "comment_image_url", n.imageUrl));
            }
            return obj("messages", list);
        });
        http.api("GET", "messages/{}", r -> {
            User u = r.user(), other = r.store.user(r.id(0));
            String before = r.p("created_before");
            List<Dm> list = new ArrayList<>();
            for (Dm m : r.store.dms) {
                if (((m.from == u.id && m.to == other.id) || (m.from == other.id && m.to == u.id))
                        && (empty(before) || m.created.compareTo(before) < 0)) {
                    list.add(0, m);
                }
            }
            List<Object> json = new ArrayList<>();
            for (Dm m : Store.page(list, 1)) {
                json.add(json(m));
            }
            return obj("messages", json);
        });
        http.api("POST", "messages", r -> {
            Store s = r.store;
            User u = r.user(), to = s.user(Http.Req.number(r.p("message[recipient_id]"), -1));
            if (empty(r.p("message[body]"))) {
                throw invalid("body", "Message can't be blank");
            }
            if (to == u) {
                throw invalid("recipient", "You can't message yourself.");
            }
            Dm m = new Dm();
            m.id = s.nextId();
            m.from = u.id;
            m.to = to.id;
            m.body = r.p("message[body]");
            m.created = s.now();
            s.dms.add(m);
            conversation(s, u, to, m.body).opened = true;
            conversation(s, to, u, m.body);
            s.push(to, "type", "Message", "message", m.body, "user_id", u.id, "user_name", u.name);
            return obj("message", json(m));
        });
        http.api("POST", "messages/mark_as_read", r -> {
            User u = r.user();
            // The conversation screen sends the other user's id, the comment screen the inbox entry's id.
            int id = Http.Req.number(r.p("id"), -1);
            for (Note n : r.store.notes) {
                if (n.owner == u.id && (n.id == id || (n.type == MESSAGE && n.userId == id))) {
                    n.opened = true;
                }
            }
            return obj("message", "Marked as read.");
        });
        http.api("POST", "messages/destroy_notifications", r -> {
            User u = r.user();
            Set<String> ids = new HashSet<>(r.all("ids"));
            r.store.notes.removeIf(n -> n.owner == u.id && ids.contains(String.valueOf(n.id)));
            return obj("message", ids.size() == 1 ? "Message deleted." : "Messages deleted.");
        });
    }

    private static Object json(Dm m) {
        return obj("id", m.id, "body", m.body, "sender_id", m.from, "recipient_id", m.to, "created_on", m.created, "chat_type", "text");
    }

    /** The owner's inbox entry for the conversation with other, moved to now with the latest text and unread. */
    private static Note conversation(Store s, User owner, User other, String text) {
        s.notes.removeIf(n -> n.owner == owner.id && n.userId == other.id && n.type == MESSAGE);
        return s.note(owner, other, MESSAGE, text);
    }

    static int unread(Store s, User u) {
        int count = 0;
        for (Note n : s.notes) {
            count += n.owner == u.id && !n.opened ? 1 : 0;
        }
        return count;
    }
}
