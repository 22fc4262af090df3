/*
 * Holds four per-instance on/off flags, video, mobile_video, message and is_listed, which arrive
 * in JSON as strings; prepare passes each string to a setter that stores true only for exactly
 * "1".
 */
package com.cydatra.fiery.user;

import org.json.JSONException;
import org.json.JSONObject;

public class Status {

    public boolean video           =   false;
    public boolean mobile_video    =   false;
    public boolean message         =   false;
    public boolean is_listed       =   false;


    public boolean isVideo() {
        return video;
    }

    /**
     * The comparison is on exact text, so "1" gives true while "true", " 1" or "0" give false.
     */
    public void setVideo(String video) {
        this.video = video.equals("1");
    }

    public boolean isMobileVideo() {
        return mobile_video;
    }

    public void setMobileVideo(String mobile_video) {
        this.mobile_video = mobile_video.equals("1");
    }

    public boolean isMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message.equals("1");
    }

    public boolean isIsListed() {
        return is_listed;
    }

    public void setIsListed(String is_listed) {
        this.is_listed = is_listed.equals("1");
    }

    public void prepare(JSONObject status) {
        // Null or empty objects are ignored, and missing keys keep their earlier value, which
        // starts as false.
        if(status != null && !status.toString().equals("") && !status.toString().equals("{}") && !status.toString().equals("[]")) {
            try {
                if(status.has("video"))         setVideo(status.getString("video"));

                if(status.has("mobile_video"))  setMobileVideo(status.getString("mobile_video"));

                if(status.has("message"))       setMessage(status.getString("message"));

                if(status.has("is_listed"))     setIsListed(status.getString("is_listed"));
            }
            catch (JSONException e) { e.printStackTrace(); }
        }
    }

}
