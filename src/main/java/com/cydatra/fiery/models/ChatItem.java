/*
 * Plain data holder for one chat line: text, timing strings, user, sender and record ids, media
 * links, a gift id and display flags. Every setter except setUserstatus returns the item so calls
 * can be chained. Values are stored as given, with no parsing or checks, and the public fields can
 * also be written directly.
 */
package com.cydatra.fiery.models;

public class ChatItem extends ModelAbstract {
    public String timestamp = "";
    /**
     * timestamp, timelabel, time and date are separate strings; setting one never updates the
     * others.
     */
    public String timelabel = "";
    public String time = "";
    public String date = "";
    public String text = "";
    public String username = "";
    /**
     * Starts as "online". Unlike the other setters, setUserstatus returns nothing, so it has to
     * end a chain.
     */
    public String userstatus = "online";
    /**
     * New items default to outgoing; an incoming item must be set explicitly through setType.
     */
    public Type type = Type.outgoing;
    public String photo = "";
    public String video = "";
    public String videoThumb = "";
    public String userId = "";
    public String senderId = "";
    public String content = "";
    /**
     * 0 is the default when no gift is attached.
     */
    public int giftId = 0;
    public String recordId = "";
    public boolean read = false;
    /**
     * unlocked and show both start true, so a new item counts as unlocked and shown until a setter
     * clears them.
     */
    public boolean unlocked = true;
    public boolean show = true;

    public enum Type {incoming, outgoing}

    public String getTimestamp() {
        return timestamp;
    }

    public ChatItem setTimestamp(String timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    public String getTimelabel() {
        return timelabel;
    }

    public ChatItem setTimelabel(String timelabel) {
        this.timelabel = timelabel;
        return this;
    }

    public String getTime() {
        return time;
    }

    public ChatItem setTime(String time) {
        this.time = time;
        return this;
    }

    public String getDate() {
        return date;
    }

    public ChatItem setDate(String date) {
        this.date = date;
        return this;
    }

    public String getText() {
        return text;
    }

    public ChatItem setText(String text) {
        this.text = text;
        return this;
    }

    public String getUsername() {
        return username;
    }

    public ChatItem setUsername(String username) {
        this.username = username;
        return this;
    }

    public Type getType() {
        return type;
    }

    public ChatItem setType(Type type) {
        this.type = type;
        return this;
    }

    public String getPhoto() {
        return photo;
    }

    public ChatItem setPhoto(String photo) {
        this.photo = photo;
        return this;
    }

    public String getUserId() {
        return userId;
    }

    public ChatItem setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public int getGiftId() {
        return giftId;
    }

    public ChatItem setGiftId(int giftId) {
        this.giftId = giftId;
        return this;
    }

    public String getRecordId() {
        return recordId;
    }

    public ChatItem setRecordId(String recordId) {
        this.recordId = recordId;
        return this;
    }

    public boolean isRead() {
        return read;
    }

    public ChatItem setRead(boolean read) {
        this.read = read;
        return this;
    }

    public boolean isUnlocked() {
        return unlocked;
    }

    public ChatItem setUnlocked(boolean unlocked) {
        this.unlocked = unlocked;
        return this;
    }

    public boolean isShow() {
        return show;
    }

    public ChatItem setShow(boolean show) {
        this.show = show;
        return this;
    }

    public String getSenderId() {
        return senderId;
    }

    public ChatItem setSenderId(String senderId) {
        this.senderId = senderId;
        return this;
    }

    public String getContent() {
        return content;
    }

    public ChatItem setContent(String content) {
        this.content = content;
        return this;
    }

    public String getUserstatus() {
        return userstatus;
    }

    public void setUserstatus(String userstatus) {
        this.userstatus = userstatus;
    }

    public String getVideo() {
        return video;
    }

    public ChatItem setVideo(String video) {
        this.video = video;
        return this;
    }

    public String getVideoThumb() {
        return videoThumb;
    }

    public ChatItem setVideoThumb(String videoThumb) {
        this.videoThumb = videoThumb;
        return this;
    }
}
