// Backend stand-in: rewards. Points earned from a user's votes, comments and posts, the gift cards of data/giftcards.json
// and redeeming them (entries and offers) with those points.
package backend;

import backend.Store.GiftCard;
import backend.Store.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static backend.Http.invalid;
import static backend.Json.obj;

final class Rewards {
    static final int VOTE_POINTS = 5, COMMENT_POINTS = 10, POST_POINTS = 25;

    private Rewards() {
    }

    static void register(Http http) {
        http.api("GET", "rewards", r -> obj("rewards", json(r.store, r.user())));
        http.api("GET", "rewards/giftcards", r -> {
            User u = r.user();
            List<Object> list = new ArrayList<>();
            for (GiftCard c : Store.page(r.store.giftCards, r.page())) {
                list.add(obj("id", c.id, "name", c.name, "description", c.description, "icon_url", c.icon_url,
                        "points_need", c.points_need, "total_remaining", c.total_remaining, "joined", c.joined.contains(u.id) ? 1 : 0,
                        "giftcard_type", c.giftcard_type, "giftcard_type_val", c.giftcard_type_val));
            }
            return obj("giftcards", list);
        });
        http.api("POST", "rewards/redeem_giftcard", r -> {
            User u = r.user();
            int id = Http.Req.number(r.p("giftcard_id"), -1);
            GiftCard card = null;
            for (GiftCard c : r.store.giftCards) {
                card = c.id == id ? c : card;
            }
            if (card == null) {
                throw invalid("giftcard", "Gift card not found.");
            }
            if (card.joined.contains(u.id)) {
                throw invalid("giftcard", "You have already redeemed " + card.name + ".");
            }
            if (card.total_remaining <= 0) {
                throw invalid("giftcard", card.name + " is no longer available.");
            }
            if (total(r.store, u) < card.points_need) {
                throw invalid("points", "You need " + card.points_need + " points for " + card.name + ".");
            }
            card.joined.add(u.id);
            card.total_remaining--;
            u.spentPoints += card.points_need;
            return obj("message", "You have redeemed " + card.name + ".", "rewards_points", obj("rewards", json(r.store, u)));
        });
    }

    /** Earned points by kind: votes held, comments and posts standing. */
    private static int[] earned(Store s, User u) {
        int votes = 0, comments = 0, posts = 0;
        for (Store.Post p : s.posts.values()) {
            posts += !p.deleted && p.userId == u.id ? 1 : 0;
            for (Store.Item i : p.items) {
                votes += !p.deleted && i.votes.containsKey(u.id) ? 1 : 0;
            }
        }
        for (Store.Comment c : s.comments.values()) {
            comments += !c.deleted && c.userId == u.id ? 1 : 0;
        }
        return new int[]{votes * VOTE_POINTS, comments * COMMENT_POINTS, posts * POST_POINTS};
    }

    static int total(Store s, User u) {
        int[] e = earned(s, u);
        return Math.max(0, e[0] + e[1] + e[2] - u.spentPoints);
    }

    private static Map<String, Object> json(Store s, User u) {
        int[] e = earned(s, u);
        int sum = e[0] + e[1] + e[2];
        return obj("total_points", total(s, u), "vote_points", e[0], "comment_points", e[1], "post_points", e[2],
                "vote_pct", pct(e[0], sum), "comment_pct", pct(e[1], sum), "post_pct", pct(e[2], sum));
    }

    private static double pct(int part, int sum) {
        return sum == 0 ? 0 : Math.round(part * 1000.0 / sum) / 10.0;
    }
}
