/*
 * Holds five per-instance integer counters, all, like, missedcall, gift and message, and prepare
 * fills each from a JSON key of the same name prefixed with notification_, e.g. notification_gift
 * sets gift.
 */
package com.cydatra.fiery.user;

import org.json.JSONException;
import org.json.JSONObject;

public class Notification {

    /**
     * All counters start at 0 and stay unchanged when their key is missing from the JSON.
     */
    public int all             =   0;
    public int like            =   0;
    public int missedcall      =   0;
    public int gift            =   0;
    public int message         =   0;

    public int getAll() {
        return all;
    }

    /**
     * These setters return nothing, unlike the chained setters of the other user holders.
     */
    public void setAll(int all) {
        this.all = all;
    }

    public int getLike() {
        return like;
    }

    public void setLike(int like) {
        this.like = like;
    }

    public int getMissedcall() {
        return missedcall;
    }

    public void setMissedcall(int missedcall) {
        this.missedcall = missedcall;
    }

    public int getGift() {
        return gift;
    }

    public void setGift(int gift) {
        this.gift = gift;
    }

    public int getMessage() {
        return message;
    }

    public void setMessage(int message) {
        this.message = message;
    }


    public void prepare(JSONObject notification) {
        // Null or empty objects are ignored; a JSONException, such as one from a non-numeric
        // value, stops reading the keys after it.
        if(notification != null && !notification.toString().equals("") && !notification.toString().equals("{}") && !notification.toString().equals("[]")) {
            try {
                if(notification.has("notification_all"))         setAll(notification.getInt("notification_all"));

                if(notification.has("notification_like"))       setLike(notification.getInt("notification_like"));

                if(notification.has("notification_missedcall")) setMissedcall(notification.getInt("notification_missedcall"));

                if(notification.has("notification_gift"))       setGift(notification.getInt("notification_gift"));

                if(notification.has("notification_message"))    setMessage(notification.getInt("notification_message"));
            }
            catch (JSONException e) { e.printStackTrace(); }
        }
    }

}
