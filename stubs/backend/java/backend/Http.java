// Backend stand-in: the HTTP(S) plumbing, a tiny router with request parsing (query, form, JSON, multipart) and JSON replies.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static backend.Json.obj;

/**
 * Serves every request with one handler. Req parses the method, the host (lowercased, port
 * stripped), the normalized path, the auth_token header, and parameters from the query plus a body
 * whose first non-blank bytes choose JSON, multipart or form decoding. match then picks the route
 * with the most literal segments among those with the same method, host (or none) and segment
 * count, with ties going to the earlier route, and it fills the "{}" segments into Req.args. The
 * handler runs while holding the Store's monitor, so handlers never run at the same time on it. An
 * ApiError supplies the status and body, and any other exception becomes a 500 carrying the
 * exception text. A Bin reply is sent raw with its own type, while anything else is sent as JSON;
 * an empty body is sent with length -1, so no body follows.
 */
final class Http implements HttpHandler {

    interface Handler {
        Object handle(Req r) throws Exception;
    }

    /** A reply with an error status; the body is what the app's error handling reads. */
    static final class ApiError extends RuntimeException {
        final int status;
        final Object body;

        ApiError(int status, Object body) {
            super(Json.str(body));
            this.status = status;
            this.body = body;
        }
    }

    /** 422 {"errors":{key:[message]}}, the shape Utility.checkErrorResponse shows. */
    static ApiError invalid(String key, String message) {
        return new ApiError(422, obj("errors", obj(key, Collections.singletonList(message))));
    }

    /** Any other status with {"errors":{"error":message}}. */
    static ApiError failure(int status, String message) {
        return new ApiError(status, obj("errors", obj("error", message)));
    }

    /** Binary content such as an image. */
    static final class Bin {
        final String type;
        final byte[] data;

        Bin(String type, byte[] data) {
            this.type = type;
            this.data = data;
        }
    }

    private static final class Route {
        String host, method;
        String[] segments;
        Handler handler;
        int literals;
    }

    private final List<Route> routes = new ArrayList<>();
    private final Store store;

    Http(Store store) {
        this.store = store;
    }

    /** A route for one host (null: any host); "{}" in the path matches one segment. */
    void on(String host, String method, String path, Handler handler) {
        Route route = new Route();
        route.host = host;
        route.method = method;
        route.segments = path.replaceAll("^/+|/+$", "").split("/+");
        route.handler = handler;
        for (String segment : route.segments) {
            route.literals += segment.equals("{}") ? 0 : 1;
        }
        routes.add(route);
    }

    /** A route under /api/v2/ on any of the app's host names. */
    void api(String method, String path, Handler handler) {
        on(null, method, "api/v2/" + path, handler);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        Object reply;
        try {
            Req r = new Req(store, exchange);
            Route route = match(r);
            if (route == null) {
                throw failure(404, "No route for " + r.method + " " + r.path);
            }
            synchronized (store) {
                reply = route.handler.handle(r);
            }
        } catch (ApiError e) {
            status = e.status;
            reply = e.body;
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            reply = obj("errors", obj("error", String.valueOf(e)));
        }
        byte[] data;
        String type = "application/json; charset=utf-8";
        if (reply instanceof Bin) {
            data = ((Bin) reply).data;
            type = ((Bin) reply).type;
        } else {
            data = Json.str(reply).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    private Route match(Req r) {
        String[] segments = r.path.replaceAll("^/+", "").split("/+");
        Route best = null;
        List<String> bestArgs = null;
        for (Route route : routes) {
            if (!route.method.equals(r.method) || (route.host != null && !route.host.equals(r.host))
                    || route.segments.length != segments.length || (best != null && route.literals <= best.literals)) {
                continue;
            }
            List<String> args = new ArrayList<>();
            boolean same = true;
            for (int i = 0; i < segments.length && same; i++) {
                if (route.segments[i].equals("{}")) {
                    args.add(segments[i]);
                } else {
                    same = route.segments[i].equals(segments[i]);
                }
            }
            if (same) {
                best = route;
                bestArgs = args;
            }
        }
        if (best != null) {
            r.args.addAll(bestArgs);
        }
        return best;
    }

    /** One request: its path arguments, its parameters from the query and any body, its files and its token. */
    static final class Req {
        private static final Pattern ATTRIBUTE = Pattern.compile("[;\\s](\\w+)=\"([^\"]*)\"");
        final Store store;
        final String method, host, path, token;
        final List<String> args = new ArrayList<>();
        final Map<String, List<String>> params = new LinkedHashMap<>();
        final Map<String, byte[]> files = new LinkedHashMap<>();

        Req(Store store, HttpExchange exchange) throws IOException {
            this.store = store;
            method = exchange.getRequestMethod();
            String hostHeader = exchange.getRequestHeaders().getFirst("Host");
            host = hostHeader == null ? "" : hostHeader.replaceAll(":\\d+$", "").toLowerCase();
            path = "/" + exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "").replaceAll("/+", "/");
            token = exchange.getRequestHeaders().getFirst("auth_token");
            form(exchange.getRequestURI().getRawQuery());
            byte[] body = exchange.getRequestBody().readAllBytes();
            // Volley keeps a Content-Type header set by the caller, so the body's own form tells its kind.
            String head = new String(body, 0, Math.min(body.length, 100), StandardCharsets.ISO_8859_1).trim();
            if (head.startsWith("{") || head.startsWith("[")) {
                Json.flatten(null, Json.parse(new String(body, StandardCharsets.UTF_8)), params);
            } else if (head.startsWith("--")) {
                multipart(body);
            } else if (body.length > 0) {
                form(new String(body, StandardCharsets.UTF_8));
            }
        }

        private void form(String encoded) {
            if (encoded == null) {
                return;
            }
            for (String pair : encoded.split("&")) {
                if (!pair.isEmpty()) {
                    int eq = pair.indexOf('=');
                    add(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
                }
            }
        }

        private static String decode(String text) {
            return URLDecoder.decode(text, StandardCharsets.UTF_8);
        }

        private void add(String key, String value) {
            params.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
        }

        private void multipart(byte[] body) {
            String text = new String(body, StandardCharsets.ISO_8859_1);
            String boundary = text.substring(0, text.indexOf("\r\n"));
            int pos = 0;
            while ((pos = text.indexOf(boundary, pos)) >= 0 && !text.startsWith("--", pos + boundary.length())) {
                int start = pos + boundary.length();
                int headersEnd = text.indexOf("\r\n\r\n", start);
                int next = text.indexOf("\r\n" + boundary, Math.max(headersEnd, start));
                if (headersEnd < 0 || next < 0) {
                    break;
                }
                Map<String, String> attributes = new LinkedHashMap<>();
                Matcher m = ATTRIBUTE.matcher(text.substring(start, headersEnd));
                while (m.find()) {
                    attributes.put(m.group(1), m.group(2));
                }
                byte[] content = Arrays.copyOfRange(body, headersEnd + 4, next);
                String name = new String(attributes.getOrDefault("name", "").getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                if (attributes.containsKey("filename")) {
                    files.put(name, content);
                } else {
                    add(name, new String(content, StandardCharsets.UTF_8));
                }
                pos = next + 2;
            }
        }

        /** The first value under the first of the names that has one. */
        String p(String... names) {
            for (String name : names) {
                List<String> values = params.get(name);
                if (values != null && !values.isEmpty()) {
                    return values.get(0);
                }
            }
            return null;
        }

        /** Every value of a list parameter, sent as name[] or as name. */
        List<String> all(String name) {
            List<String> values = params.containsKey(name + "[]") ? params.get(name + "[]") : params.get(name);
            return values == null ? Collections.emptyList() : values;
        }

        boolean flag(String name) {
            String value = p(name);
            return "true".equalsIgnoreCase(value) || "1".equals(value);
        }

        int page() {
            return Math.max(1, number(p("page"), 1));
        }

        int id(int index) {
            return number(args.get(index), -1);
        }

        static int number(String text, int fallback) {
            try {
                return text == null ? fallback : (int) Double.parseDouble(text.trim());
            } catch (NumberFormatException e) {
                return fallback;
            }
        }

        /** The user the auth_token header names, else the 401 that makes the app log out. */
        Store.User user() {
            Store.User user = store.byToken(token);
            if (user == null) {
                throw failure(401, "Invalid authentication token.");
            }
            return user;
        }
    }
}
