// Backend stand-in for the app's own server and the outside web APIs it calls (ShopStyle search, Google Places, the
// Facebook picture): HTTP on 127.0.0.1:80, HTTPS on 127.0.0.1:443 and the chat socket on 127.0.0.2:443, reached
// through stubs/hosts. Tests and the start command call Backend.start() (once per JVM).
package backend;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class Backend {
    /** The password of data/keystore.p12 and data/truststore.p12. */
    static final String STORE_PASSWORD = "styl-backend";
    private static Store store;

    private Backend() {
    }

    /**
     * Robolectric loads this class again in each of its sandboxes; the servers and their state live once, in the
     * copy of the JVM's own class loader, and a sandbox's copy hands each call on to it.
     */
    private static Object inJvmCopy(String method, Object... args) {
        try {
            Class<?> home = Class.forName(Backend.class.getName(), true, ClassLoader.getSystemClassLoader());
            if (home == Backend.class) {
                return Backend.class;
            }
            for (java.lang.reflect.Method m : home.getMethods()) {
                if (m.getName().equals(method)) {
                    return m.invoke(null, args);
                }
            }
            throw new NoSuchMethodException(method);
        } catch (java.lang.reflect.InvocationTargetException e) {
            throw new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the servers once per JVM; their threads are daemons. */
    public static synchronized void start() {
        if (store != null || inJvmCopy("start") != Backend.class) {
            return;
        }
        Store s = new Store();
        Http http = new Http(s);
        Accounts.register(http);
        Settings.register(http);
        Posts.register(http);
        Comments.register(http);
        People.register(http);
        InnerCircles.register(http);
        Messages.register(http);
        Products.register(http);
        StylPro.register(http);
        Rewards.register(http);
        Outside.register(http);
        RuntimeException[] failure = new RuntimeException[1];
        // Threads inherit being a daemon from the thread that starts them.
        Thread starter = new Thread(() -> {
            try {
                SSLContext ssl = sslContext();
                HttpServer plain = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
                HttpsServer secure = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
                secure.setHttpsConfigurator(new HttpsConfigurator(ssl));
                for (HttpServer server : new HttpServer[]{plain, secure}) {
                    server.createContext("/", http);
                    server.setExecutor(Executors.newFixedThreadPool(8, r -> {
                        Thread t = new Thread(r, "backend-http");
                        t.setDaemon(true);
                        return t;
                    }));
                    server.start();
                }
                ChatSocket chat = new ChatSocket(s, new InetSocketAddress("127.0.0.2", 443), ssl);
                chat.setReuseAddr(true);
                chat.start();
            } catch (Exception e) {
                failure[0] = new IllegalStateException("backend stand-in could not start (ports 80/443 taken?)", e);
            }
        }, "backend-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (failure[0] != null) {
            throw failure[0];
        }
        store = s;
    }

    private static SSLContext sslContext() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Backend.class.getResourceAsStream("/backend/keystore.p12")) {
            keys.load(in, STORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, STORE_PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        return ssl;
    }

    /**
     * Registers a user with a complete profile (gender, date of birth, location) and returns the login response,
     * as POST sessions/login_by_email answers it (Utility.saveUserProfileDetailsInToPreference takes it as is).
     */
    public static String seedUser(String name, String email, String password) {
        Object answer = inJvmCopy("seedUser", name, email, password);
        if (answer != Backend.class) {
            return (String) answer;
        }
        start();
        synchronized (store) {
            Store.User u = store.newUser(name, email, password);
            u.gender = "Female";
            u.dob = "01/15/1990";
            u.location = "New York, NY, USA";
            u.latitude = "40.7128";
            u.longitude = "-74.0060";
            return Json.str(Accounts.loginJson(store, u, store.newToken(u)));
        }
    }

    /** The pushes queued for a device token (the FCM data payloads), oldest first; the queue is emptied. */
    @SuppressWarnings("unchecked")
    public static List<Map<String, String>> takePushes(String deviceToken) {
        Object answer = inJvmCopy("takePushes", deviceToken);
        if (answer != Backend.class) {
            return (List<Map<String, String>>) answer;
        }
        start();
        synchronized (store) {
            List<Map<String, String>> list = store.pushes.remove(deviceToken);
            return list == null ? new ArrayList<>() : list;
        }
    }
}
