// Backend stand-in: products and sale alerts. Product details and price histories (from data/products.json), the
// user's sale alerts (with the push when an alerted product is on sale), and the ShopStyle product search that the
// capture screen calls on api.shopstyle.com.
package backend;

import backend.Store.Alert;
import backend.Store.History;
import backend.Store.Product;
import backend.Store.User;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static backend.Accounts.empty;
import static backend.Http.failure;
import static backend.Http.invalid;
import static backend.Json.obj;

/**
 * Registers product and sale-alert handlers on Http over the products and alerts lists in Store,
 * plus a search handler for api.shopstyle.com that matches each lowercase word of fts against
 * brand, merchant, description and keyword and pages the matches with offset and limit. An alert
 * is found by user and product id, so posting one again only updates its keyword, and a new alert
 * on a product whose price_sale is above zero sends a push at once. Alerts are listed newest
 * first, and after_date marks the later ones as latest offers. percentOff rounds the saving: a
 * price of 80 with a sale price of 60 gives 25.
 */
final class Products {
    private Products() {
    }

    static void register(Http http) {
        http.api("GET", "products/{}", r -> {
            User u = r.user();
            Product p = product(r, r.args.get(0));
            return obj("product", obj("id", p.id, "catalog_id", p.catalog_id, "brand", p.brand, "merchant", p.merchant,
                    "merchant_url", p.merchant_url, "affiliate_url", p.affiliate_url, "image_url", image(p),
                    "description", p.description, "keyword", p.keyword, "search_keyword", p.keyword, "price", p.price,
                    "price_sale", p.price_sale, "out_of_stock", p.out_of_stock, "subscribed_for_sale_alert", alert(r.store, u, p) != null));
        });
        http.api("GET", "products/{}/pricing_histories", r -> {
            r.user();
            Product p = product(r, r.args.get(0));
            List<Object> list = new ArrayList<>();
            for (History h : p.pricing_histories) {
                list.add(obj("price", h.price, "price_sale", h.price_sale, "percent_off", percentOff(h.price, h.price_sale),
                        "created_at", h.created_at, "currency", p.currency));
            }
            return obj("pricing_histories", list);
        });
        http.api("POST", "sale_alerts", r -> {
            User u = r.user();
            Product p = product(r, r.p("product_id"));
            Alert a = alert(r.store, u, p);
            if (a == null) {
                a = new Alert();
                a.userId = u.id;
                a.productId = p.id;
                a.created = r.store.now();
                r.store.alerts.add(a);
                // A product already on sale is told at once; the push counts the user's alerted products on sale.
                if (p.price_sale > 0) {
                    int onSale = 0;
                    for (Alert each : r.store.alerts) {
                        onSale += each.userId == u.id && r.store.product(each.productId).price_sale > 0 ? 1 : 0;
                    }
                    r.store.push(u, "type", "SaleAlert", "message", p.brand + " is on sale.", "product_count", onSale);
                }
            }
            a.keyword = empty(r.p("search_keyword")) ? a.keyword : r.p("search_keyword");
            return obj("message", "You will be alerted when " + p.brand + " goes on sale.");
        });
        http.api("POST", "sale_alerts/destroy_sale_alerts", r -> {
            User u = r.user();
            Set<String> ids = new HashSet<>(r.all("product_ids"));
            if (!r.store.alerts.removeIf(a -> a.userId == u.id && ids.contains(a.productId))) {
                throw invalid("sale_alert", "No such sale alert.");
            }
            return obj("message", ids.size() == 1 ? "The sale alert has been removed." : "The sale alerts have been removed.");
        });
        http.api("GET", "sale_alerts", r -> {
            Store s = r.store;
            User u = r.user();
            String after = r.p("after_date");
            List<Alert> mine = new ArrayList<>();
            for (Alert a : s.alerts) {
                if (a.userId == u.id) {
                    mine.add(0, a);
                }
            }
            List<Object> list = new ArrayList<>();
            for (Alert a : Store.page(mine, r.page())) {
                Product p = s.product(a.productId);
                // after_date is the newest alert the app has seen: later ones are flagged as new offers.
                list.add(obj("product_id", p.id, "catalog_id", p.catalog_id, "search_keyword", a.keyword, "brand", p.brand,
                        "merchant", p.merchant, "price", p.price_sale > 0 ? p.price_sale : p.price, "image_url", image(p),
                        "percent_off", percentOff(p.price, p.price_sale), "out_of_stock", p.out_of_stock, "created_at", a.created,
                        "latest_offer", empty(after) || a.created.compareTo(after) > 0));
            }
            return obj("sale_alerts", list, "last_alert_date", mine.isEmpty() ? (after == null ? "" : after) : mine.get(0).created);
        });
        http.on("api.shopstyle.com", "GET", "api/v2/products", Products::shopStyle);
    }

    /** ShopStyle's search: products whose text holds every word of fts, from offset, limit at a time. */
    private static Object shopStyle(Http.Req r) {
        if (empty(r.p("pid"))) {
            throw failure(403, "A pid (API key) is required.");
        }
        String[] words = (r.p("fts") == null ? "" : r.p("fts")).toLowerCase().trim().split("\\s+");
        List<Object> found = new ArrayList<>();
        for (Product p : r.store.products) {
            String text = (p.brand + " " + p.merchant + " " + p.description + " " + p.keyword).toLowerCase();
            boolean all = true;
            for (String word : words) {
                all &= text.contains(word);
            }
            if (all) {
                Map<String, Object> size = obj("url", image(p));
                found.add(obj("id", p.catalog_id, "brandedName", p.brand, "clickUrl", p.affiliate_url, "currency", p.currency,
                        "description", p.description, "image", obj("sizes", obj("Medium", size, "XLarge", size)),
                        "image_url", image(p), "price", p.price, "price_sale", p.price_sale, "keyword", p.keyword,
                        "merchant", p.merchant, "percentOff", String.valueOf(percentOff(p.price, p.price_sale))));
            }
        }
        int offset = Math.min(found.size(), Math.max(0, Http.Req.number(r.p("offset"), 0)));
        int limit = Math.max(0, Http.Req.number(r.p("limit"), 10));
        return obj("metadata", obj("total", found.size(), "offset", offset, "limit", limit),
                "products", found.subList(offset, Math.min(found.size(), offset + limit)));
    }

    private static Product product(Http.Req r, String id) {
        Product p = id == null ? null : r.store.product(id);
        if (p == null) {
            throw failure(404, "Product not found.");
        }
        return p;
    }

    private static Alert alert(Store s, User u, Product p) {
        for (Alert a : s.alerts) {
            if (a.userId == u.id && a.productId.equals(p.id)) {
                return a;
            }
        }
        return null;
    }

    private static String image(Product p) {
        return p.image_url != null ? p.image_url : Store.placeholder("product" + p.id);
    }

    private static int percentOff(double price, double sale) {
        return sale > 0 && price > 0 ? (int) Math.round((price - sale) * 100 / price) : 0;
    }
}
