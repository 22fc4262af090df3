// Part of the small working replacement of the app's backend: reads the data files under
// /backend/data/ on the class path.
package backend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Data {

    public static byte[] bytes(String name) {
        InputStream in = Data.class.getResourceAsStream("/backend/data/" + name);
        if (in == null) {
            throw new IllegalStateException("missing data file /backend/data/" + name);
        }
        try {
            return readAll(in);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read /backend/data/" + name, e);
        }
    }

    public static String text(String name) {
        return new String(bytes(name), StandardCharsets.UTF_8);
    }

    public static JSONObject object(String name) {
        try {
            return new JSONObject(text(name));
        } catch (JSONException e) {
            throw new IllegalStateException("bad JSON in /backend/data/" + name, e);
        }
    }

    public static JSONArray array(String name) {
        try {
            return new JSONArray(text(name));
        } catch (JSONException e) {
            throw new IllegalStateException("bad JSON in /backend/data/" + name, e);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        try {
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        return out.toByteArray();
    }
}
