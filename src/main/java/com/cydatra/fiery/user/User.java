/*
 * Acts as a static registry for the current user's state, with one holder each for auth, counts,
 * finance, info, notification and status, plus a logged flag. prepare routes each section of a
 * JSON object to the matching holder's own prepare and creates holders on demand; the getters
 * likewise create a holder when it is null. reset replaces all holders and clears logged.
 */
package com.cydatra.fiery.user;

import com.cydatra.fiery.utility.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class User {

    public static Auth auth             =   null;
    public static Counts counts         =   null;
    public static Finance finance       =   null;
    public static Info info             =   null;
    public static Notification notification =   null;
    public static Status status         =   null;

    protected static boolean logged     =   false;

    /**
     * Creating a User only swaps the static holders for fresh ones; the object itself stores
     * nothing.
     */
    public User() {
        auth = new Auth();
        counts = new Counts();
        finance = new Finance();
        info = new Info();
        notification= new Notification();
        status = new Status();
    }

    public static void reset() {
        // Auth and Counts keep their values in static fields, so their new instances still carry
        // the previous token, flags and counts; only the other four holders start from defaults.
        auth = new Auth();
        counts = new Counts();
        finance = new Finance();
        info = new Info();
        notification= new Notification();
        status = new Status();
        logged = false;
    }

    public static boolean prepare(JSONObject object) {
        boolean result = true;
            try {
                // Each section is optional; a missing key leaves that holder untouched.
                if (object.has("auth")) {
                    if (auth == null) {
                        auth = new Auth();
                    }
                    // getJSONObject throws if the section is not an object, which jumps to the
                    // catch, skips every later section and makes prepare return false. Errors
                    // inside a holder's own prepare are caught there and do not change the result.
                    auth.prepare(object.getJSONObject("auth"));
                }

                if (object.has("counts")) {
                    if (counts == null) {
                        counts = new Counts();
                    }
                    counts.prepare(object.getJSONObject("counts"));
                }

                if (object.has("finance")) {
                    if (finance == null) {
                        finance = new Finance();
                    }
                    finance.prepare(object.getJSONObject("finance"));
                }

                if (object.has("info")) {
                    if (info == null) {
                        info = new Info();
                    }
                    // Info's prepare may also set logged to true through setLogged when it reads a
                    // positive id.
                    info.prepare(object.getJSONObject("info"));
                }

                if (object.has("notification")) {
                    if (notification == null) {
                        notification = new Notification();
                    }
                    notification.prepare(object.getJSONObject("notification"));
                }

                if (object.has("status")) {
                    if (status == null) {
                        status = new Status();
                    }
                    status.prepare(object.getJSONObject("status"));
                }

                if(object.has("analytics")) {
                    Logger.getInstance().logData(object.getJSONArray("analytics"));
                }

            } catch (JSONException e) {
                e.printStackTrace();
                result = false;
            }
        return result;
    }

    public static Auth getAuth() {
        if(auth == null) auth = new Auth();
        return auth;
    }

    public static Counts getCounts() {
        if(counts == null) counts = new Counts();
        return counts;
    }

    public static Finance getFinance() {
        if(finance == null) finance = new Finance();
        return finance;
    }

    public static Info getInfo() {
        if(info == null) info = new Info();
        return info;
    }

    public static Notification getNotification() {
        if(notification == null) notification = new Notification();
        return notification;
    }

    public static Status getStatus() {
        if(status == null) status = new Status();
        return status;
    }

    public static boolean isLogged() {
        return logged;
    }

    public static void setLogged(boolean uLogged) {
        logged = uLogged;
    }

}
