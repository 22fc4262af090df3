// Part of the small working replacement of the app's backend: one account as the server keeps it.
package backend;

import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields are public so every route class can read and change them. toJson() gives the "user"
 * object of the replies (server contract §2).
 */
public class User {

    public final int id;
    public final String token;

    // info
    public String userName;
    public String name;
    public String about = "";
    /** "1" male, "2" female. */
    public String gender = "1";
    public String genderPref = "2";
    /** "yyyy-MM-dd" or "". */
    public String birthday = "";
    public String location = "";
    /** URL of the profile photo, "" when none. */
    public String photo = "";
    /** URLs of the uploaded photos, oldest first; the last one is the profile photo. */
    public final List<String> photos = new ArrayList<>();
    public String pushToken = "";

    // finance
    public int credit;
    public String currency = "USD";
    public boolean subscription;
    public String subscriptionProduct = "";

    // status, "1" on and "0" off
    public String video = "1";
    public String mobileVideo = "1";
    public String message = "1";
    public String isListed = "1";

    // notification settings, 1 on and 0 off
    public int notificationAll = 1;
    public int notificationLike = 1;
    public int notificationMissedcall = 1;
    public int notificationGift = 1;
    public int notificationMessage = 1;

    // counts shown on the badges
    public int countMessage;
    public int countHistory;
    public int countNotification;
    public int countBadge;
    public int countFriend;

    /** The data of the pushes that would have been sent to this user, oldest first (contract §8). */
    public final List<JSONObject> pushes = new ArrayList<>();

    public User(int id, String token) {
        this.id = id;
        this.token = token;
    }

    public int photoCount() {
        return photos.size();
    }

    /** Whole years since the birthday, 0 when no birthday is set. */
    public int age() {
        if (birthday.isEmpty()) {
            return 0;
        }
        return Period.between(LocalDate.parse(birthday), LocalDate.now()).getYears();
    }

    public JSONObject authJson() throws JSONException {
        return new JSONObject()
                .put("token", token)
                .put("complete", true)
                .put("password_updateability", 0);
    }

    public JSONObject countsJson() throws JSONException {
        return new JSONObject()
                .put("message", countMessage)
                .put("history", countHistory)
                .put("notification", countNotification)
                .put("badge", countBadge)
                .put("friend", countFriend);
    }

    public JSONObject financeJson() throws JSONException {
        return new JSONObject()
                .put("credit", String.valueOf(credit))
                .put("currency", currency)
                .put("subscription", subscription)
                .put("force_subscription", false)
                .put("discount_popup", false);
    }

    public JSONObject infoJson() throws JSONException {
        JSONArray album = new JSONArray();
        for (int i = 0; i < photos.size(); i++) {
            album.put(new JSONObject()
                    .put("id", i + 1)
                    .put("url", photos.get(i))
                    .put("is_profile", photos.get(i).equals(photo)));
        }
        return new JSONObject()
                .put("id", id)
                .put("user_name", userName)
                .put("name", name)
                .put("about", about)
                .put("photo", photo)
                .put("photo_count", photoCount())
                .put("location", location)
                .put("birthday", birthday)
                .put("gender", gender)
                .put("gender_pref", genderPref)
                .put("album", album)
                .put("force_photo_upload", 0);
    }

    public JSONObject notificationJson() throws JSONException {
        return new JSONObject()
                .put("notification_all", notificationAll)
                .put("notification_like", notificationLike)
                .put("notification_missedcall", notificationMissedcall)
                .put("notification_gift", notificationGift)
                .put("notification_message", notificationMessage);
    }

    public JSONObject statusJson() throws JSONException {
        return new JSONObject()
                .put("video", video)
                .put("mobile_video", mobileVideo)
                .put("message", message)
                .put("is_listed", isListed);
    }

    public JSONObject toJson() throws JSONException {
        return new JSONObject()
                .put("auth", authJson())
                .put("counts", countsJson())
                .put("finance", financeJson())
                .put("info", infoJson())
                .put("notification", notificationJson())
                .put("status", statusJson());
    }
}
