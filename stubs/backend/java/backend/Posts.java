// Backend stand-in: posts and the feed. Publishing with pictures, the filtered feed, single posts, captions, deleting,
// a user's posts, votes and their percentages, vote demographics, reports, and the feed filter's brand/store/tag lookups.
package backend;

import backend.Store.Item;
import backend.Store.Post;
import backend.Store.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static backend.Accounts.empty;
import static backend.Http.failure;
import static backend.Http.invalid;
import static backend.Json.obj;

/**
 * Registers post and feed handlers on Http over the posts, items, notes and name ids in Store.
 * Publishing groups multipart fields and files into Items by the index in their item_images keys,
 * needs two Items for type 1 (a comparison) and one otherwise, and gives ids to brands, merchants
 * and caption hashtags so that the feed's tag_id and the lookup lists can resolve them. canSee
 * guards each read: deleted posts are hidden, private posts go to the author's circle, and a
 * private author's posts go to followers. Each vote stores the voter's gender and age, which
 * demographic later counts into AGE_RANGES, and a like on a comparison clears the voter's votes on
 * the other looks.
 */
final class Posts {
    /** item_images[0]brand, item_images[0][catalog_id], item_images[0]image[1], item_images[1][image]. */
    private static final Pattern ITEM_KEY = Pattern.compile("item_images\\[(\\d+)]\\[?([a-z_]+)]?(?:\\[(\\d+)])?");
    private static final Pattern TAG = Pattern.compile("#(\\w+)");
    private static final String[] AGE_RANGES = {"13-17", "18-24", "25-34", "35-44", "45-54", "55+"};

    private Posts() {
    }

    static void register(Http http) {
        http.api("GET", "posts", Posts::feed);
        http.api("POST", "posts", Posts::publish);
        http.api("GET", "posts/{}", r -> obj("post", json(r.store, r.user(), visible(r, r.store.post(r.id(0))))));
        http.api("PUT", "posts/{}", r -> {
            Post p = own(r);
            if (empty(r.p("post[caption]"))) {
                throw invalid("caption", "Caption can't be blank");
            }
            p.caption = r.p("post[caption]").trim();
            tags(r.store, p);
            return obj("message", "Caption updated successfully.", "post", json(r.store, r.user(), p));
        });
        http.api("DELETE", "posts/{}", r -> {
            own(r).deleted = true;
            return obj("message", "Your post has been deleted.");
        });
        http.api("GET", "posts/{}/user_posts", r -> {
            User viewer = r.user();
            List<Post> list = visibleOf(r.store, viewer, r.store.user(r.id(0)));
            if ("highest_rated".equals(r.p("order"))) {
                list.sort(Comparator.comparingInt(Posts::bestPercent).reversed());
            }
            return obj("posts", jsonList(r.store, viewer, Store.page(list, r.page())));
        });
        http.api("POST", "posts/{}/like_unlike/{}", Posts::vote);
        http.api("GET", "posts/{}/liked_demographic", Posts::demographic);
        http.api("POST", "report_posts", r -> {
            User u = r.user();
            Post p = r.store.post(Http.Req.number(r.p("post_id"), -1));
            if (!p.reportedBy.add(u.id)) {
                throw invalid("post", "You have already reported this post.");
            }
            r.store.reports.add(obj("post_id", p.id, "user_id", u.id, "reason", r.p("reason")));
            return obj("message", "Thank you for reporting. We will review this post.");
        });
        http.api("GET", "brands", r -> obj("brands", lookup(r, "brand")));
        http.api("GET", "merchants", r -> obj("merchants", lookup(r, "merchant")));
        http.api("GET", "tags", r -> obj("tags", lookup(r, "tag")));
    }

    private static Object feed(Http.Req r) {
        Store s = r.store;
        User viewer = r.user();
        String gender = r.p("gender"), ages = r.p("age_range"), brand = r.p("brand"), merchant = r.p("merchant");
        int tagId = Http.Req.number(r.p("tag_id"), -1);
        String tag = tagId < 0 ? null : s.nameOfId(tagId);
        List<Post> list = new ArrayList<>();
        for (Post p : newestFirst(s)) {
            User author = s.users.get(p.userId);
            if (canSee(s, viewer, p)
                    && (empty(gender) || gender.equalsIgnoreCase("All") || gender.equalsIgnoreCase(author.gender))
                    && inAgeRanges(Store.age(author), ages)
                    && (!r.flag("geo_region") || region(viewer).isEmpty() || region(viewer).equals(region(author)))
                    && (!r.flag("show_following_post_only") || author == viewer || viewer.following.contains(author.id))
                    && (empty(brand) || hasItem(p, brand, true)) && (empty(merchant) || hasItem(p, merchant, false))
                    && (tag == null || tagsOf(p).contains(tag))) {
                list.add(p);
            }
        }
        return obj("posts", jsonList(s, viewer, Store.page(list, r.page())));
    }

    private static Object publish(Http.Req r) {
        Store s = r.store;
        User u = r.user();
        Post p = new Post(s.nextId(), u.id, s.now());
        p.caption = r.p("post[caption]") == null ? "" : r.p("post[caption]").trim();
        p.type = Http.Req.number(r.p("post[post_type]"), 0);
        p.isPrivate = r.flag("post[is_private]");
        p.commentsOn = !"false".equalsIgnoreCase(r.p("post[comment_status]"));
        Map<Integer, Item> byIndex = new TreeMap<>();
        for (Map.Entry<String, List<String>> e : r.params.entrySet()) {
            Matcher m = ITEM_KEY.matcher(e.getKey());
            if (m.matches()) {
                Item item = byIndex.computeIfAbsent(Integer.parseInt(m.group(1)), i -> new Item(s.nextId(), p));
                String value = e.getValue().get(0);
                switch (m.group(2)) {
                    case "catalog_id": item.catalogId = value; break;
                    case "brand": item.brand = value; break;
                    case "merchant": item.merchant = value; break;
                    case "search_keyword": item.keyword = value; break;
                    case "item_type": item.type = value; break;
                    default: break;
                }
            }
        }
        for (Map.Entry<String, byte[]> e : r.files.entrySet()) {
            Matcher m = ITEM_KEY.matcher(e.getKey());
            if (e.getKey().startsWith("post[item_image_attributes]")) {
                p.comparisonUrl = s.saveFile(e.getValue());
            } else if (m.matches()) {
                Item item = byIndex.computeIfAbsent(Integer.parseInt(m.group(1)), i -> new Item(s.nextId(), p));
                int slot = m.group(3) == null ? 0 : Integer.parseInt(m.group(3));
                while (item.images.size() <= slot) {
                    item.images.add(null);
                }
                item.images.set(slot, s.saveFile(e.getValue()));
            }
        }
        if (byIndex.size() < (p.type == 1 ? 2 : 1)) {
            throw invalid("items", p.type == 1 ? "A comparison needs two looks." : "Please add a look.");
        }
        for (Item item : byIndex.values()) {
            Store.Product product = empty(item.catalogId) ? null : s.product(item.catalogId);
            if (product != null) {
                item.productId = product.id;
                item.brand = empty(item.brand) ? product.brand : item.brand;
                item.merchant = empty(item.merchant) ? product.merchant : item.merchant;
            }
            if (p.type == 1 && item.type == null) {
                item.type = item == byIndex.values().iterator().next() ? "A" : "B";
            }
            for (String name : new String[]{item.brand, item.merchant}) {
                if (!empty(name)) {
                    s.idOfName(name);
                }
            }
            p.items.add(item);
            s.items.put(item.id, item);
        }
        s.posts.put(p.id, p);
        tags(s, p);
        if (r.flag("my_circle_feedback")) {
            for (int member : u.circle) {
                s.push(s.users.get(member), "type", "FashionAdvice", "message", u.name + " asked for your advice.",
                        "user_id", u.id, "user_name", u.name, "post_id", p.id);
            }
        }
        return obj("message", "Your Ask was succesfully posted.", "post", json(s, u, p));
    }

    private static Object vote(Http.Req r) {
        Store s = r.store;
        User u = r.user();
        Item item = s.item(r.id(0));
        int type = r.id(1);
        if (type != 0 && type != 1) {
            throw invalid("vote", "A vote is 1 (like) or 0 (dislike).");
        }
        if (empty(u.gender) || Store.age(u) < 0) {
            throw invalid("profile", "Please add your gender and date of birth to vote.");
        }
        Post p = visible(r, item.post);
        Integer before = item.votes.put(u.id, type);
        item.voterGenders.put(u.id, u.gender);
        item.voterAges.put(u.id, Store.age(u));
        if (p.type == 1 && type == 1) {
            for (Item other : p.items) {
                if (other != item) {
                    other.votes.remove(u.id);
                }
            }
        }
        User owner = s.users.get(p.userId);
        if (type == 1 && (before == null || before != 1) && owner != u) {
            Store.Note n = s.note(owner, u, Messages.LIKE, u.name + " liked your post.");
            n.postId = String.valueOf(p.id);
            s.push(owner, "type", "Like", "message", n.message, "user_id", u.id, "user_name", u.name, "post_id", p.id);
        }
        return obj("post", json(s, u, p));
    }

    private static Object demographic(Http.Req r) {
        Store s = r.store;
        User u = r.user();
        Item item = s.item(r.id(0));
        visible(r, item.post);
        // The likers' ages at their votes: all of them, and by gender under the names the tabs read.
        Map<String, List<Integer>> ages = new LinkedHashMap<>();
        for (String tab : new String[]{"all", "men", "woman", "other"}) {
            ages.put(tab, new ArrayList<>());
        }
        for (Map.Entry<Integer, Integer> v : item.votes.entrySet()) {
            if (v.getValue() == 1) {
                String gender = item.voterGenders.get(v.getKey());
                int age = item.voterAges.get(v.getKey());
                ages.get("all").add(age);
                ages.get("male".equalsIgnoreCase(gender) ? "men" : "female".equalsIgnoreCase(gender) ? "woman" : "other").add(age);
            }
        }
        Map<String, Object> demographic = new LinkedHashMap<>();
        for (Map.Entry<String, List<Integer>> tab : ages.entrySet()) {
            Map<String, Object> bars = new LinkedHashMap<>();
            for (String range : AGE_RANGES) {
                int count = 0;
                for (int age : tab.getValue()) {
                    count += inAgeRanges(age, range) ? 1 : 0;
                }
                bars.put("range_" + range.replace("-", "_").replace("+", "_plus"), percent(count, tab.getValue().size()));
            }
            demographic.put(tab.getKey(), bars);
        }
        int likes = ages.get("all").size();
        demographic.put("men_like", percent(ages.get("men").size(), likes));
        demographic.put("woman_like", percent(ages.get("woman").size(), likes));
        demographic.put("others_like", percent(ages.get("other").size(), likes));
        List<Object> items = new ArrayList<>();
        for (Item i : item.post.items) {
            items.add(obj("id", i.id, "item_type", i.type == null ? "A" : i.type, "like_percentage", likePercent(i)));
        }
        return obj("items", items, "liked_demographic", demographic);
    }

    /** A post as the feed, a user's grid, a vote or GET posts/{id} hands it out. */
    static Map<String, Object> json(Store s, User viewer, Post p) {
        List<Object> items = new ArrayList<>();
        for (Item i : p.items) {
            Map<String, String> url = new LinkedHashMap<>();
            for (int k = 0; k < i.images.size(); k++) {
                if (i.images.get(k) != null) {
                    url.put(String.valueOf(k), i.images.get(k));
                }
            }
            items.add(obj("id", i.id, "catalog_id", i.catalogId, "product_id", i.productId, "url", url, "thumb_url", url,
                    "like_percentage", likePercent(i), "is_liked", i.votes.getOrDefault(viewer.id, -1),
                    "item_type", i.type, "brand", i.brand, "merchant", i.merchant, "search_keyword", i.keyword));
        }
        return obj("id", p.id, "user", Accounts.summary(s, viewer, s.users.get(p.userId)), "caption", p.caption,
                "post_type", p.type, "is_private", p.isPrivate, "comment_status", p.commentsOn,
                "comment_count", Comments.count(s, p), "created_at", p.created, "post_url", Store.WEB + "/posts/" + p.id,
                "comparison_url", p.comparisonUrl, "comparison_thumb_url", p.comparisonUrl, "items", items);
    }

    private static List<Object> jsonList(Store s, User viewer, List<Post> posts) {
        List<Object> list = new ArrayList<>();
        for (Post p : posts) {
            list.add(json(s, viewer, p));
        }
        return list;
    }

    /** A solo look: likes among its votes; a comparison: this look's share of the post's likes. */
    static int likePercent(Item item) {
        int likes = 0, base = 0;
        for (Item i : item.post.type == 1 ? item.post.items : Collections.singletonList(item)) {
            for (int v : i.votes.values()) {
                likes += (i == item && v == 1) ? 1 : 0;
                base += (item.post.type == 1 ? v : 1);
            }
        }
        return percent(likes, base);
    }

    private static int bestPercent(Post p) {
        int best = 0;
        for (Item i : p.items) {
            best = Math.max(best, likePercent(i));
        }
        return best;
    }

    private static int percent(int part, int whole) {
        return whole == 0 ? 0 : Math.round(part * 100f / whole);
    }

    static List<Post> newestFirst(Store s) {
        List<Post> list = new ArrayList<>(s.posts.values());
        Collections.reverse(list);
        return list;
    }

    /** Posts by author that viewer may see, newest first. */
    static List<Post> visibleOf(Store s, User viewer, User author) {
        List<Post> list = new ArrayList<>();
        for (Post p : newestFirst(s)) {
            if (p.userId == author.id && canSee(s, viewer, p)) {
                list.add(p);
            }
        }
        return list;
    }

    /** Own posts; a private post goes to the author's inner circle, a private account's posts to its followers. */
    static boolean canSee(Store s, User viewer, Post p) {
        User author = s.users.get(p.userId);
        return !p.deleted && (author == viewer || (p.isPrivate ? author.circle.contains(viewer.id)
                : !author.isPrivate || viewer.following.contains(author.id)));
    }

    static Post visible(Http.Req r, Post p) {
        if (!canSee(r.store, r.user(), p)) {
            throw failure(403, "This post is private.");
        }
        return p;
    }

    private static Post own(Http.Req r) {
        Post p = r.store.post(r.id(0));
        if (p.userId != r.user().id) {
            throw failure(403, "Only the author can change this post.");
        }
        return p;
    }

    static boolean inAgeRanges(int age, String ranges) {
        if (empty(ranges) || ranges.toLowerCase().contains("all")) {
            return true;
        }
        for (String range : ranges.split(",")) {
            String[] bounds = range.trim().replace("+", "-200").split("-");
            if (bounds.length == 2 && age >= Http.Req.number(bounds[0], 0) && age <= Http.Req.number(bounds[1], 0)) {
                return true;
            }
        }
        return false;
    }

    /** The last part of the location ("New York, NY, USA" gives "usa"). */
    private static String region(User u) {
        String location = u.location == null ? "" : u.location;
        return location.substring(location.lastIndexOf(',') + 1).trim().toLowerCase();
    }

    private static boolean hasItem(Post p, String name, boolean brand) {
        for (Item i : p.items) {
            if (name.equalsIgnoreCase(brand ? i.brand : i.merchant)) {
                return true;
            }
        }
        return false;
    }

    private static Set<String> tagsOf(Post p) {
        Set<String> tags = new LinkedHashSet<>();
        Matcher m = TAG.matcher(p.caption);
        while (m.find()) {
            tags.add(m.group(1).toLowerCase());
        }
        return tags;
    }

    private static void tags(Store s, Post p) {
        for (String tag : tagsOf(p)) {
            s.idOfName(tag);
        }
    }

    /** Brands (of a store, with merchant_id), stores or tags whose name holds the search text. */
    private static List<Object> lookup(Http.Req r, String kind) {
        Store s = r.store;
        r.user();
        Set<String> names = new LinkedHashSet<>();
        String store = r.p("merchant_id") == null ? null : s.nameOfId(Http.Req.number(r.p("merchant_id"), -1));
        for (Store.Product p : s.products) {
            if (kind.equals("merchant") || (kind.equals("brand") && (store == null || store.equalsIgnoreCase(p.merchant)))) {
                names.add(kind.equals("brand") ? p.brand : p.merchant);
            }
        }
        for (Post p : s.posts.values()) {
            if (p.deleted) {
                continue;
            }
            if (kind.equals("tag")) {
                names.addAll(tagsOf(p));
            }
            for (Item i : p.items) {
                String name = kind.equals("brand") ? i.brand : kind.equals("merchant") ? i.merchant : null;
                if (name != null && (!kind.equals("brand") || store == null || store.equalsIgnoreCase(i.merchant))) {
                    names.add(name);
                }
            }
        }
        String search = r.p("search") == null ? "" : r.p("search").trim().toLowerCase();
        List<Object> list = new ArrayList<>();
        for (String name : names) {
            if (!empty(name) && name.toLowerCase().contains(search)) {
                list.add(obj("id", s.idOfName(name), kind.equals("merchant") ? "merchant" : "name", name));
            }
        }
        return list;
    }
}
