/*
 * Holds one message exchanged during a call, built from a JSONObject whose missing keys fall back
 * to defaults; when the id is absent, a fresh random UUID is used.
 */
package com.cydatra.fiery.models;

import com.cydatra.fiery.utility.AppUtil;

import java.util.UUID;

import org.json.JSONObject;

public class CallMessage {

    private static String TAG = "CallMessage";

    public String sender = "";
    public String type = "sent";
    public String id = "0";
    public String content = "";
    public Boolean isFile = false;
    public GiftItem gift = null;

    public CallMessage(JSONObject data) {

        // The setters run in order, so if one throws, the earlier fields keep their values and the
        // later ones keep their defaults. For example, getBoolean on a non-boolean isFile leaves
        // type and sender unset. The error is only logged.
        try {
            this.setId(data.has("id") ? data.getString("id") : UUID.randomUUID().toString());
            this.setContent(data.has("content") ? data.getString("content") : "");
            this.setFile(data.has("isFile") ? data.getBoolean("isFile") : false);
            this.setType(data.has("type") ? data.getString("type") : "sent");
            this.setSender(data.has("sender") ? data.getString("sender") : "");

            if (data.has("gift")) {
                // The value under "gift" must be an actual GiftItem object; a nested JSONObject
                // fails the cast and is logged like any other error.
                this.setGift((GiftItem) data.get("gift"));
            }
        } catch (Exception e) {
            AppUtil.Log(CallMessage.TAG, e.getMessage());
        }
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Boolean getFile() {
        return isFile;
    }

    public void setFile(Boolean file) {
        isFile = file;
    }

    public GiftItem getGift() {
        return gift;
    }

    public void setGift(GiftItem gift) {
        this.gift = gift;
    }
}
