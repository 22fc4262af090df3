// Part of the small working replacement of the app's backend: the HTTP server that the app's
// requests reach (server contract in /work/shared/server-contract.md).
package backend;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One handler serves every path. It merges the query string and the form-encoded body into one
 * map, finds the client by its "token", runs the route registered for the path and writes the
 * reply. Routes run one at a time, so route classes need no locking of their own.
 */
public class Server {

    /** The keys of Service.getEndpoint; each maps to root + "/api/" + key, except login_guest. */
    public static final String[] KEYS = {
            "app_rate", "block_user", "call", "call_poke", "call_update", "contact", "delete_account",
            "dns", "history_delete", "history_list", "inapp_product_list", "login_guest",
            "message_delete", "message_list", "message_send", "message_session_list",
            "notification_delete", "notification_list", "privacy_policy", "purchase_product",
            "report_user", "search", "subs_product_list", "terms_of_use", "update_profile",
            "update_setting", "upload_photo", "userinfo", "userlist"
    };

    /** Values of data/settings.json. */
    public final JSONObject settings;
    /** Values of data/variables.json (searchConfig, creditConfig, cancellationReason, social_club_features). */
    public final JSONObject variables;
    public final Users users;
    /** The account routes, with the photos, contact messages and deletions they keep. */
    public Account account;
    /** The user list, reports, blocks, messages, history and notifications. */
    public Lists lists;

    private final HttpServer http;
    private final ExecutorService executor;
    private final Map<String, Entry> routes = new HashMap<>();
    private final Map<String, Entry> prefixes = new LinkedHashMap<>();

    private static class Entry {
        final Route route;
        final boolean login;

        Entry(Route route, boolean login) {
            this.route = route;
            this.login = login;
        }
    }

    private Server(HttpServer http) {
        this.http = http;
        this.settings = Data.object("settings.json");
        this.variables = Data.object("variables.json");
        this.users = new Users(settings.optInt("first_user_id", 1001),
                settings.optInt("start_credit", 100), settings.optString("currency", "USD"));
        register();
        executor = Executors.newCachedThreadPool();
        http.setExecutor(executor);
        http.createContext("/", this::handle);
    }

    /** The route classes. Each adds its paths with route/open/api/prefix. */
    private void register() {
        Startup.register(this);
        account = Account.register(this);
        Products.register(this);
        lists = Lists.register(this);
        Search.register(this, lists);
    }

    /** Binds 127.0.0.1 on the port (0 picks a free one) and starts serving. */
    public static Server start(int port) {
        try {
            Server server = new Server(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0));
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("cannot bind 127.0.0.1:" + port, e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String root() {
        return "http://127.0.0.1:" + port();
    }

    /** The absolute URL the app is given for an endpoint key. */
    public String endpoint(String key) {
        return key.equals("login_guest") ? root() + "/login/guest" : root() + "/api/" + key;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** A path that needs a known client token. */
    public void route(String path, Route route) {
        routes.put(path, new Entry(route, true));
    }

    /** A path anyone may call. */
    public void open(String path, Route route) {
        routes.put(path, new Entry(route, false));
    }

    /** The path of an endpoint key, needing a known client token. */
    public void api(String key, Route route) {
        route("/api/" + key, route);
    }

    /** Every path that starts with start (for example "/photos/"); anyone may call it. */
    public void prefix(String start, Route route) {
        prefixes.put(start, new Entry(route, false));
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            while (path.length() > 1 && path.endsWith("/")) {
                path = path.substring(0, path.length() - 1);
            }
            byte[] body = Data.readAll(exchange.getRequestBody());

            Map<String, String> params = new LinkedHashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            }

            JSONObject reply;
            Call call;
            synchronized (this) {
                call = new Call(this, path, params,
                        exchange.getRequestHeaders(), body, users.byToken(params.get("token")));
                Entry entry = routes.get(path);
                if (entry == null) {
                    for (Map.Entry<String, Entry> e : prefixes.entrySet()) {
                        if (path.startsWith(e.getKey())) {
                            entry = e.getValue();
                            break;
                        }
                    }
                }
                if (entry == null) {
                    call.raw(404, "application/json", Call.fail("Not found").toString().getBytes(StandardCharsets.UTF_8));
                    reply = null;
                } else if (entry.login && call.user == null) {
                    reply = Call.fail("401", "Your session has ended, please log in again");
                } else {
                    reply = entry.route.handle(call);
                }
            }

            if (reply != null) {
                send(exchange, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
            } else if (call.rawBody != null) {
                send(exchange, call.rawStatus, call.rawType, call.rawBody);
            } else {
                send(exchange, 500, "application/json; charset=utf-8", Call.fail("No reply").toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            byte[] bytes = "{\"result\":false,\"errormsg\":\"Server error\"}".getBytes(StandardCharsets.UTF_8);
            send(exchange, 500, "application/json; charset=utf-8", bytes);
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** Adds the pairs of a query or form body, URL-decoded; a value that does not decode is kept as sent. */
    static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(key), decode(value));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            return s;
        }
    }

    /** Runs alone on the port of -Dserver.port (8080 by default) until killed. */
    public static void main(String[] a) throws InterruptedException {
        Server server = start(Integer.parseInt(System.getProperty("server.port", "8080")));
        System.out.println(server.root());
        Thread.currentThread().join();
    }
}
