/*
 * Holds the session token and two account flags in static fields, so every Auth instance reads and
 * writes the same values; prepare copies them from a JSON object, and setToken also passes the
 * token to Device.
 */
package com.cydatra.fiery.user;

import com.cydatra.fiery.app.Device;

import org.json.JSONException;
import org.json.JSONObject;

public class Auth {

    public static String token = "";

    public static boolean complete = true;

    public static boolean password_updateability = true;

    public String getToken() {
        return token;
    }

    /**
     * Updates the shared static token and forwards the same value to Device, so the two are set
     * together.
     */
    public Auth setToken(String token) {
        Auth.token = token;
        Device.setToken(token);
        return this;
    }

    public boolean isComplete() {
        return complete;
    }

    public Auth setComplete(boolean complete) {
        Auth.complete = complete;
        return this;
    }

    public boolean getPasswordUpdateability() {
        return password_updateability;
    }

    public Auth setPasswordUpdateability(boolean passwordUpdateability) {
        Auth.password_updateability = passwordUpdateability;
        return this;
    }

    public void prepare(JSONObject auth) {
        // Null or empty objects are ignored, and absent keys keep their previous values; a
        // JSONException stops the keys after it. password_updateability arrives as an int, and
        // only 1 counts as true.
        if(auth != null && !auth.toString().equals("") && !auth.toString().equals("{}") && !auth.toString().equals("[]")) {
            try {
                if(auth.has("token"))                   setToken(auth.getString("token"));

                if(auth.has("complete"))                setComplete(auth.getBoolean("complete"));

                if(auth.has("password_updateability"))  setPasswordUpdateability(auth.getInt("password_updateability") == 1);

            }
            catch (JSONException e) { e.printStackTrace(); }
        }
    }

}
