/*
 * Holds counters in static fields shared by every Counts instance and fills them from a JSON
 * object in prepare. The message and history setters push the new value to the dashboard screen,
 * and the notification setter pushes it to the home fragment, each only when that screen's
 * instance exists. The other setters only store the value.
 */
package com.cydatra.fiery.user;

import com.cydatra.fiery.activities.DashboardActivity;
import com.cydatra.fiery.fragments.FragmentHome;

import org.json.JSONException;
import org.json.JSONObject;

public class Counts {

    public static int friend       = 0;

    public static int message      = 0;

    public static int notification = 0;

    public static int badge        = 0;

    public static int history      = 0;

    public static int getFriend() {
        return friend;
    }

    public Counts setFriend(int friend) {
        Counts.friend = friend;
        return this;
    }

    public int getMessage() {
        return message;
    }

    public Counts setMessage(int message) {
        Counts.message = message;
        // The dashboard may not exist at this moment, so the null check lets the count be stored
        // without a screen to refresh.
        if(DashboardActivity.getInstance() != null)
            DashboardActivity.getInstance().valueChanged("message", message);
        return this;
    }

    public int getNotification() {
        return notification;
    }

    public Counts setNotification(int notification) {
        Counts.notification = notification;
        if(FragmentHome.getInstance() != null)
            FragmentHome.getInstance().valueChanged("notification", notification);
        return this;
    }

    public int getBadge() {
        return badge;
    }

    public Counts setBadge(int badge) {
        Counts.badge = badge;
        return this;
    }

    public int getHistory() {
        return history;
    }

    public Counts setHistory(int history) {
        Counts.history = history;
        if(DashboardActivity.getInstance() != null)
            DashboardActivity.getInstance().valueChanged("history", history);
        return this;
    }

    public void prepare(JSONObject counts) {
        // Null or empty objects are ignored; absent keys keep their values, and a JSONException
        // skips every key after the failing one.
        if(counts != null && !counts.toString().equals("") && !counts.toString().equals("{}") && !counts.toString().equals("[]")) {
            try {
                if(counts.has("token"))         setFriend(counts.getInt("friend"));

                if(counts.has("message"))       setMessage(counts.getInt("message"));

                if(counts.has("notification"))  setNotification(counts.getInt("notification"));

                if(counts.has("badge"))         setBadge(counts.getInt("badge"));

                if(counts.has("history"))       setHistory(counts.getInt("history"));

                // Sets friend from the friend key, so friend is updated whenever that key is
                // present.
                if(counts.has("friend"))        setFriend(counts.getInt("friend"));
            }
            catch (JSONException e) { e.printStackTrace(); }
        }
    }

}
