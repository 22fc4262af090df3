// Part of the small working replacement of the app's backend: one request as a route sees it.
package backend;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Call {

    public final Server server;
    /** The path without a trailing slash. */
    public final String path;
    /** Query string and form-encoded body in one map; body values win. */
    public final Map<String, String> params;
    /** Request headers, keys as the JDK gives them (first letter upper case). */
    public final Map<String, List<String>> headers;
    /** The raw request body. */
    public final byte[] body;
    /** The client found by the "token" field, or null. */
    public final User user;

    int rawStatus;
    String rawType;
    byte[] rawBody;

    Call(Server server, String path, Map<String, String> params,
         Map<String, List<String>> headers, byte[] body, User user) {
        this.server = server;
        this.path = path;
        this.params = params;
        this.headers = headers;
        this.body = body;
        this.user = user;
    }

    public boolean has(String key) {
        return params.containsKey(key);
    }

    /** The value, or null when absent. */
    public String param(String key) {
        return params.get(key);
    }

    public String param(String key, String def) {
        String value = params.get(key);
        return value != null ? value : def;
    }

    /** The value as an int, or def when absent or not a number. */
    public int intParam(String key, int def) {
        try {
            return Integer.parseInt(params.get(key).trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    public String header(String name) {
        for (Map.Entry<String, List<String>> e : headers.entrySet()) {
            if (e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) {
                return e.getValue().get(0);
            }
        }
        return null;
    }

    /** {"result":true} */
    public static JSONObject ok() throws JSONException {
        return new JSONObject().put("result", true);
    }

    /** {"result":true,"user":{…}} for the caller. */
    public JSONObject okWithUser() throws JSONException {
        return ok().put("user", user.toJson());
    }

    /** {"result":false,"errormsg":message} */
    public static JSONObject fail(String message) throws JSONException {
        return new JSONObject().put("result", false).put("errormsg", message);
    }

    /** {"result":false,"errorcode":code,"errormsg":message} */
    public static JSONObject fail(String code, String message) throws JSONException {
        return fail(message).put("errorcode", code);
    }

    /** Replies with these bytes instead of JSON; the route then returns null. */
    public void raw(int status, String contentType, byte[] bytes) {
        rawStatus = status;
        rawType = contentType;
        rawBody = bytes;
    }

    public void html(String page) {
        raw(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }
}
