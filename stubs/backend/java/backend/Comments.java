// Backend stand-in: comments. Threads with replies (newest first, paged by date), posting and replying with mentions,
// deleting (author or post owner), and reports.
package backend;

import backend.Store.Comment;
import backend.Store.Post;
import backend.Store.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static backend.Accounts.empty;
import static backend.Http.failure;
import static backend.Http.invalid;
import static backend.Json.obj;

/**
 * Registers handlers on Http for listing, posting, deleting and reporting comments, each working
 * on the shared Store while Http holds its lock for the request. Replies stay one level deep: a
 * reply to a reply takes the top-level comment's id as parentId, and json nests replies only under
 * top-level comments. Deleting sets a flag instead of removing the entry, and also flags direct
 * replies; count and the listings skip flagged ones. Posting notifies the tagged user and then the
 * post owner through inform, which stores an inbox note and a push, never notifying the author and
 * never notifying the owner twice.
 */
final class Comments {
    private Comments() {
    }

    static void register(Http http) {
        http.api("GET", "comments/with_reply", r -> {
            Store s = r.store;
            Post p = Posts.visible(r, s.post(Http.Req.number(r.p("post_id"), -1)));
            String before = r.p("before_created_date");
            List<Comment> top = new ArrayList<>();
            for (Comment c : s.comments.values()) {
                if (c.post == p && !c.deleted && c.parentId == 0 && (empty(before) || c.created.compareTo(before) < 0)) {
                    top.add(0, c);
                }
            }
            List<Object> list = new ArrayList<>();
            for (Comment c : Store.page(top, empty(before) ? r.page() : 1)) {
                list.add(json(s, c));
            }
            return obj("comment_count", count(s, p), "comments", list);
        });
        http.api("POST", "comments", Comments::create);
        http.api("DELETE", "comments/{}", r -> {
            Store s = r.store;
            User u = r.user();
            Comment c = comment(s, r.id(0));
            if (c.userId != u.id && c.post.userId != u.id) {
                throw failure(403, "You can only delete your own comments or comments on your posts.");
            }
            c.deleted = true;
            for (Comment reply : s.comments.values()) {
                reply.deleted |= reply.parentId == c.id;
            }
            return obj("message", "Comment deleted successfully.", "comment_count", count(s, c.post));
        });
        http.api("POST", "report_comments", r -> {
            User u = r.user();
            Comment c = comment(r.store, Http.Req.number(r.p("comment_id"), -1));
            if (!c.reportedBy.add(u.id)) {
                throw invalid("comment", "You have already reported this comment.");
            }
            r.store.reports.add(obj("comment_id", c.id, "user_id", u.id, "reason", r.p("reason")));
            return obj("message", "Thank you for reporting. We will review this comment.");
        });
    }

    private static Object create(Http.Req r) {
        Store s = r.store;
        User u = r.user();
        Post p = Posts.visible(r, s.post(Http.Req.number(r.p("comment[post_id]"), -1)));
        if (!p.commentsOn) {
            throw invalid("comment", "Comments are turned off for this post.");
        }
        if (empty(r.p("comment[body]"))) {
            throw invalid("body", "Comment can't be blank");
        }
        Comment c = new Comment(s.nextId(), p, u.id, s.now());
        c.body = r.p("comment[body]").trim();
        String parentId = r.p("comment[parent_id]");
        if (!empty(parentId)) {
            Comment parent = comment(s, Http.Req.number(parentId, -1));
            c.parentId = parent.parentId == 0 ? parent.id : parent.parentId;
            c.taggedId = Http.Req.number(r.p("comment[tagged_id]"), parent.userId);
            c.messageType = Http.Req.number(r.p("comment[message_type]"), Messages.REPLIED_COMMENT);
        }
        s.comments.put(c.id, c);
        User owner = s.users.get(p.userId), tagged = s.users.get(c.taggedId);
        if (tagged != null && tagged != u) {
            inform(s, tagged, u, c, c.messageType == Messages.MENTIONED_COMMENT ? Messages.MENTIONED_COMMENT : Messages.REPLIED_COMMENT,
                    c.messageType == Messages.MENTIONED_COMMENT ? " mentioned you: " : " replied to your comment: ");
        }
        if (owner != u && owner != tagged) {
            inform(s, owner, u, c, Messages.REPLIED_COMMENT, " commented on your post: ");
        }
        return obj("message", "Comment posted.", "comment", json(s, c), "comment_count", count(s, p));
    }

    private static void inform(Store s, User to, User from, Comment c, int type, String text) {
        Store.Note n = s.note(to, from, type, from.name + text + c.body);
        n.postId = String.valueOf(c.post.id);
        n.replyId = String.valueOf(c.id);
        n.parentId = String.valueOf(c.parentId == 0 ? c.id : c.parentId);
        Store.Item first = c.post.items.isEmpty() ? null : c.post.items.get(0);
        n.imageUrl = c.post.comparisonUrl != null ? c.post.comparisonUrl
                : first != null && !first.images.isEmpty() ? first.images.get(0) : null;
        Object[] push = {"type", "Comment", "message", n.message, "user_id", from.id, "user_name", from.name, "post_id", c.post.id,
                "sub_type", type == Messages.MENTIONED_COMMENT ? "MentionedComment" : "RepliedComment",
                "reply_id", n.replyId, "parent_id", n.parentId, "message_type_", type};
        // A top-level comment has no reply to open at; the comment screen then shows the newest comments.
        s.push(to, c.parentId == 0 ? Arrays.copyOf(push, push.length - 2) : push);
    }

    /** A comment by id; a deleted one (or one of a deleted post) gives the 404 the app tells apart. */
    private static Comment comment(Store s, int id) {
        Comment c = s.comments.get(id);
        if (c == null) {
            throw failure(404, "Comment not found.");
        }
        s.post(c.post.id);
        if (c.deleted) {
            throw new Http.ApiError(404, obj("message", "This comment has been deleted.", "is_deleted", false));
        }
        return c;
    }

    /** The number of comments on a post, not counting replies (the app compares it with its top-level list). */
    static int count(Store s, Post p) {
        int count = 0;
        for (Comment c : s.comments.values()) {
            count += c.post == p && !c.deleted && c.parentId == 0 ? 1 : 0;
        }
        return count;
    }

    /** A comment as CommentsBean reads it; a top-level one carries its replies, oldest first. */
    private static Map<String, Object> json(Store s, Comment c) {
        User author = s.users.get(c.userId), tagged = s.users.get(c.taggedId);
        Map<String, Object> m = obj("id", c.id, "post_id", c.post.id, "parent_id", c.parentId == 0 ? null : c.parentId,
                "body", c.body, "user_id", c.userId, "user_name", author.name, "image", author.profileImage,
                "created_on", c.created, "message_type", c.messageType,
                "tagged_id", c.parentId == 0 ? "" : String.valueOf(c.taggedId),
                "tagged_user_name", tagged == null ? null : tagged.name);
        if (c.parentId == 0) {
            List<Object> replies = new ArrayList<>();
            for (Comment reply : s.comments.values()) {
                if (reply.parentId == c.id && !reply.deleted) {
                    replies.add(json(s, reply));
                }
            }
            m.put("replies", replies);
        }
        return m;
    }
}
