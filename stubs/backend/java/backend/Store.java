// Backend stand-in: the one in-memory state that every area shares, with the seed data read from stubs/backend/data.
package backend;

import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

final class Store {
    /** The host that uploaded files and placeholder pictures are served back from. */
    static final String WEB = "https://www.app-backend.example";

    static final class User {
        final int id;
        String name, email, password, gender, dob, role, deviceToken;
        String bio = "", profileImage = "", backgroundImage = "", firstName = "", lastName = "";
        String location = "", latitude = "", longitude = "";
        boolean isPrivate, geoRegion, followingOnly, emailNotification = true, pushNotification = true;
        String prefGender = "All", prefAgeRange = "All";
        /** Provider name (FACEBOOK, TWITTER) to the account id there. */
        final Map<String, String> providers = new LinkedHashMap<>();
        /** Whom this user follows, asked to follow (private accounts), has in the inner circle, has invited to it. */
        final Set<Integer> following = new LinkedHashSet<>(), followRequests = new LinkedHashSet<>();
        final Set<Integer> circle = new LinkedHashSet<>(), circleInvites = new LinkedHashSet<>();
        int spentPoints, chatCredits, chatsUsed, trialChats = 3;
        long subscriptionEnd;

        User(int id) {
            this.id = id;
        }

        boolean isStylPro() {
            return "styl_pro".equals(role);
        }
    }

    static final class Post {
        final int id, userId;
        final String created;
        String caption = "", comparisonUrl;
        int type;
        boolean isPrivate, commentsOn = true, deleted;
        final List<Item> items = new ArrayList<>();
        final Set<Integer> reportedBy = new HashSet<>();

        Post(int id, int userId, String created) {
            this.id = id;
            this.userId = userId;
            this.created = created;
        }
    }

    static final class Item {
        final int id;
        final Post post;
        String type, catalogId, productId, brand, merchant, keyword;
        final List<String> images = new ArrayList<>();
        /** Voter id to 1 (like) or 0 (dislike). */
        final Map<Integer, Integer> votes = new LinkedHashMap<>();
        /** Voter id to the voter's gender and age when the vote was cast. */
        final Map<Integer, String> voterGenders = new HashMap<>();
        final Map<Integer, Integer> voterAges = new HashMap<>();

        Item(int id, Post post) {
            this.id = id;
            this.post = post;
        }
    }

    static final class Comment {
        final int id, userId;
        final Post post;
        final String created;
        int parentId, taggedId, messageType;
        String body;
        boolean deleted;
        final Set<Integer> reportedBy = new HashSet<>();

        Comment(int id, Post post, int userId, String created) {
            this.id = id;
            this.post = post;
            this.userId = userId;
            this.created = created;
        }
    }

    /** A direct message between two users. */
    static final class Dm {
        int id, from, to;
        String body, created;
    }

    /** An entry of a user's inbox (messages/all_messages). */
    static final class Note {
        int id, owner, userId, type;
        String message, created, postId, replyId, parentId, imageUrl;
        boolean opened;
    }

    static final class Alert {
        int userId;
        String productId, keyword, created;
    }

    /** A StylPro chat between a customer and a stylist: waiting, active, ended or deleted. */
    static final class Channel {
        int id, customer, stylist;
        String state = "waiting", created;
        final List<Chat> chats = new ArrayList<>();
    }

    static final class Chat {
        int id, senderId;
        String body, type, created;
    }

    // Seed data, read by Gson from the data files (field names as in the files).
    static final class Product {
        String id, catalog_id, brand, merchant, merchant_url, affiliate_url, image_url, description, keyword, currency;
        double price, price_sale;
        boolean out_of_stock;
        List<History> pricing_histories = new ArrayList<>();
    }

    static final class History {
        double price, price_sale;
        String created_at;
    }

    static final class GiftCard {
        int id, points_need, total_remaining;
        String name, description, icon_url, giftcard_type, giftcard_type_val;
        transient Set<Integer> joined = new HashSet<>();
    }

    static final class Place {
        String place_id, description;
        double lat, lng;
    }

    static final class Stylist {
        String name, email, password, gender, date_of_birth, bio, location, latitude, longitude;
    }

    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<String, Integer> tokens = new HashMap<>();
    final Map<Integer, Post> posts = new LinkedHashMap<>();
    final Map<Integer, Item> items = new HashMap<>();
    final Map<Integer, Comment> comments = new LinkedHashMap<>();
    final List<Dm> dms = new ArrayList<>();
    final List<Note> notes = new ArrayList<>();
    final List<Alert> alerts = new ArrayList<>();
    final Map<Integer, Channel> channels = new LinkedHashMap<>();
    final Map<Integer, Chat> chats = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    final List<Map<String, Object>> ratings = new ArrayList<>(), reviews = new ArrayList<>(), purchases = new ArrayList<>(),
            reports = new ArrayList<>(), invitations = new ArrayList<>();
    /** Brand, merchant and tag names to the ids the filter screen sends back. */
    final Map<String, Integer> names = new LinkedHashMap<>();
    /** Push payloads waiting for each device token (see Backend.takePushes). */
    final Map<String, List<Map<String, String>>> pushes = new HashMap<>();
    final List<Product> products;
    final List<GiftCard> giftCards;
    final List<Place> places;

    private int lastId;
    private long lastTime;
    private final SecureRandom random = new SecureRandom();

    Store() {
        products = load("products.json", new TypeToken<List<Product>>() { });
        giftCards = load("giftcards.json", new TypeToken<List<GiftCard>>() { });
        places = load("places.json", new TypeToken<List<Place>>() { });
        for (GiftCard card : giftCards) {
            card.joined = new HashSet<>();
        }
        List<Stylist> stylists = load("stylists.json", new TypeToken<List<Stylist>>() { });
        for (Stylist s : stylists) {
            User u = newUser(s.name, s.email, s.password);
            u.role = "styl_pro";
            u.gender = s.gender;
            u.dob = s.date_of_birth;
            u.bio = s.bio;
            u.location = s.location;
            u.latitude = s.latitude;
            u.longitude = s.longitude;
            u.profileImage = placeholder("stylist" + u.id);
        }
    }

    private static <T> T load(String name, TypeToken<T> type) {
        try (InputStream in = Store.class.getResourceAsStream("/backend/" + name)) {
            return Json.GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), type.getType());
        } catch (IOException | NullPointerException e) {
            throw new IllegalStateException("backend data file " + name + " not on the class path", e);
        }
    }

    /** One sequence for every id, so no two things share one. */
    int nextId() {
        return ++lastId;
    }

    /** The current UTC time in the app's format, strictly later than the last one handed out. */
    String now() {
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        return format(lastTime);
    }

    static String format(long time) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(time));
    }

    User newUser(String name, String email, String password) {
        User u = new User(nextId());
        u.name = name;
        u.email = email == null ? null : email.trim().toLowerCase();
        u.password = password;
        users.put(u.id, u);
        return u;
    }

    String newToken(User u) {
        String token = String.format("%032x", new java.math.BigInteger(128, random));
        tokens.put(token, u.id);
        return token;
    }

    User byToken(String token) {
        Integer id = token == null ? null : tokens.get(token);
        return id == null ? null : users.get(id);
    }

    User byEmail(String email) {
        for (User u : users.values()) {
            if (u.email != null && u.email.equalsIgnoreCase(email == null ? "" : email.trim())) {
                return u;
            }
        }
        return null;
    }

    User user(int id) {
        User u = users.get(id);
        if (u == null) {
            throw Http.failure(404, "User not found.");
        }
        return u;
    }

    /** A post by id; a deleted one gives the 404 + {message, is_deleted} that the app reads. */
    Post post(int id) {
        Post p = posts.get(id);
        if (p == null) {
            throw Http.failure(404, "Post not found.");
        }
        if (p.deleted) {
            throw new Http.ApiError(404, Json.obj("message", "This post has been deleted.", "is_deleted", true));
        }
        return p;
    }

    Item item(int id) {
        Item item = items.get(id);
        if (item == null) {
            throw Http.failure(404, "Post not found.");
        }
        post(item.post.id);
        return item;
    }

    Product product(String id) {
        for (Product p : products) {
            if (p.id.equals(id) || p.catalog_id.equals(id)) {
                return p;
            }
        }
        return null;
    }

    /** Years since a MM/dd/yyyy date of birth, or -1. */
    static int age(User u) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
            f.setLenient(false);
            Calendar birth = Calendar.getInstance();
            birth.setTime(f.parse(u.dob));
            Calendar today = Calendar.getInstance();
            int years = today.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
            return today.get(Calendar.DAY_OF_YEAR) < birth.get(Calendar.DAY_OF_YEAR) ? years - 1 : years;
        } catch (ParseException | RuntimeException e) {
            return -1;
        }
    }

    int idOfName(String name) {
        return names.computeIfAbsent(name.toLowerCase(), k -> nextId());
    }

    String nameOfId(int id) {
        for (Map.Entry<String, Integer> e : names.entrySet()) {
            if (e.getValue() == id) {
                return e.getKey();
            }
        }
        return null;
    }

    /** Keeps uploaded bytes and gives the URL they are served back from. */
    String saveFile(byte[] data) {
        String name = nextId() + ".jpg";
        files.put(name, data);
        return WEB + "/uploads/" + name;
    }

    static String placeholder(String key) {
        return WEB + "/placeholder/" + key + ".png";
    }

    /** Queues a push for the user's device, as the app's FCM service receives it (data keys). */
    void push(User to, Object... keyValues) {
        if (to.deviceToken == null || !to.pushNotification) {
            return;
        }
        Map<String, String> data = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            data.put((String) keyValues[i], String.valueOf(keyValues[i + 1]));
        }
        pushes.computeIfAbsent(to.deviceToken, k -> new ArrayList<>()).add(data);
    }

    /** Adds an inbox entry for owner about user (see Messages for the types). */
    Note note(User owner, User from, int type, String message) {
        Note n = new Note();
        n.id = nextId();
        n.owner = owner.id;
        n.userId = from.id;
        n.type = type;
        n.message = message;
        n.created = now();
        notes.add(n);
        return n;
    }

    static <T> List<T> page(List<T> all, int page) {
        int from = Math.min(all.size(), (page - 1) * 10);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + 10)));
    }
}
