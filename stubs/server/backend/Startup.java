// Part of the small working replacement of the app's backend: the start-up calls (service
// initiate, variables, guest login) and the pictures they name.
package backend;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Startup {

    private final Server server;

    private Startup(Server server) {
        this.server = server;
    }

    public static void register(Server server) {
        Startup s = new Startup(server);
        server.open("/service/initiate", s::initiate);
        server.open("/service/variables", s::variables);
        server.open("/login/guest", s::loginGuest);
        server.prefix("/images/", s::image);
    }

    /** {"result":true,"endpoints":{key: absolute URL}} for every key of Service.getEndpoint. */
    JSONObject initiate(Call c) throws JSONException {
        JSONObject endpoints = new JSONObject();
        for (String key : Server.KEYS) {
            endpoints.put(key, server.endpoint(key));
        }
        return Call.ok().put("endpoints", endpoints);
    }

    /** The data/variables.json values; an image path starting with "/" gets the server root. */
    JSONObject variables(Call c) throws JSONException {
        JSONObject reply = Call.ok();
        Iterator<String> keys = server.variables.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            reply.put(key, server.variables.get(key));
        }
        JSONArray features = new JSONArray();
        JSONArray source = server.variables.getJSONArray("social_club_features");
        for (int i = 0; i < source.length(); i++) {
            JSONObject feature = source.getJSONObject(i);
            String image = feature.getString("image");
            features.put(new JSONObject()
                    .put("image", image.startsWith("/") ? server.root() + image : image)
                    .put("title", feature.getString("title")));
        }
        return reply.put("social_club_features", features);
    }

    /**
     * A known token (or guest_id) gets its user back, with username and gender updated when sent.
     * An unknown one with a username gets a new guest account. An empty username, or neither a
     * known token nor a username, is refused.
     */
    JSONObject loginGuest(Call c) throws JSONException {
        User user = c.user;
        if (user == null) {
            user = server.users.byToken(c.param("guest_id"));
        }
        String userName = c.param("username");
        String gender = Users.gender(c.param("gender"));

        if (userName != null) {
            userName = userName.trim();
            if (userName.isEmpty()) {
                return Call.fail("Please choose a nickname");
            }
            if (user == null) {
                user = server.users.create(userName, gender != null ? gender : "1");
            } else {
                user.userName = userName;
                if (gender != null) {
                    user.gender = gender;
                }
            }
        } else if (user == null) {
            return Call.fail("Please sign up first");
        }
        return Call.ok().put("user", user.toJson());
    }

    /** The pictures under data/images/. */
    JSONObject image(Call c) {
        String name = c.path.substring("/images/".length());
        if (Data.class.getResource("/backend/data/images/" + name) == null) {
            c.raw(404, "text/plain", "Not found".getBytes());
            return null;
        }
        c.raw(200, "image/png", Data.bytes("images/" + name));
        return null;
    }
}
