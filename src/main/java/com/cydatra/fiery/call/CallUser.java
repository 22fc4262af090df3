package com.cydatra.fiery.call;

import com.cydatra.fiery.app.Setting;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The other user of a call, read from the "userInfo" object of a call payload with the keys the
 * other user payloads use.
 */
public class CallUser {

    protected String id, user_name, location, photo, video;

    /**
     * Only "id" is required: a missing one throws JSONException, which CallSession catches. The
     * other keys fall back to "", and video to the Setting default.
     */
    public CallUser(JSONObject jsonObject) throws JSONException {
        id = jsonObject.getString("id");
        user_name = jsonObject.has("user_name") ? jsonObject.getString("user_name") : "";
        location = jsonObject.has("location") ? jsonObject.getString("location") : "";
        photo = jsonObject.has("photo") ? jsonObject.getString("photo") : "";
        video = jsonObject.has("video") ? jsonObject.getString("video") : Setting.defaultVideo;
    }

    public String getId() {
        return id;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getLocation() {
        return location;
    }

    public String getPhoto() {
        return photo;
    }

    public String getVideo() {
        return video;
    }
}
