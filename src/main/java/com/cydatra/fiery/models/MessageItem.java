/*
 * Holds the data for one message entry as public fields with defaults, plus getters and setters.
 * Most setters return this, so an item can be built in one chained expression such as new
 * MessageItem().setText(t).setSenderId(s).setRead(false). No field starts null: strings begin
 * empty except userstatus, numbers begin at zero, read and hasUnread begin false, and unlocked and
 * show begin true. The id comes from ModelAbstract. Because the fields are public, a direct
 * assignment and the matching setter change the same state, and no setter checks or converts its
 * argument.
 */
package com.cydatra.fiery.models;

public class MessageItem extends ModelAbstract {
    public String timestamp = "";
    public String timelabel = "";
    public String time = "";
    public String date = "";
    public String text = "";
    public String username = "";
    /**
     * Starts as "online" rather than empty, so an item whose status is never set reads as online.
     */
    public String userstatus = "online";
    /**
     * Kept as a String here, while UserItem keeps its video status as an int; getVideoStatus and
     * setVideoStatus read and write this field.
     */
    public String videostatus = "";
    public String type = "";
    public String photo = "";
    public String video="";
    public String videoThumb="";
    public String userId = "";
    public String senderId = "";
    public String location="";



    public String content = "";

    /**
     * Zero until set; setGiftId stores any int, including negatives, as given.
     */
    public int giftId = 0;
    public int age = 0;
    /**
     * Starts at zero and changes only when a caller sets it; nothing in this class recomputes it.
     */
    public int listIndex = 0;
    public String recordId = "";

    public boolean read = false;
    /**
     * unlocked and show start true, so a new item counts as unlocked and visible until a caller
     * clears them.
     */
    public boolean unlocked = true;
    public boolean show = true;

    /**
     * Independent of read: setHasUnread and setRead each change only their own flag.
     */
    public boolean hasUnread = false;

    public int getListIndex() {
        return listIndex;
    }

    /**
     * Returns this so calls can chain; every setter here follows the same pattern except
     * setUserstatus.
     */
    public MessageItem setListIndex(int listIndex) {
        this.listIndex = listIndex;
        return this;
    }


    public String getVideo() {
        return video;
    }

    public MessageItem setVideo(String video) {
        this.video = video;
        return this;
    }

    public String getVideoThumb() {
        return videoThumb;
    }

    public MessageItem setVideoThumb(String videoThumb) {
        this.videoThumb = videoThumb;
        return this;
    }

    public int getAge() {
        return age;
    }

    public MessageItem setAge(int age) {
        this.age = age;
        return this;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public MessageItem setTimestamp(String timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    public String getTimelabel() {
        return timelabel;
    }

    public MessageItem setTimelabel(String timelabel) {
        this.timelabel = timelabel;
        return this;
    }

    public String getTime() {
        return time;
    }

    public MessageItem setTime(String time) {
        this.time = time;
        return this;
    }

    public String getDate() {
        return date;
    }

    public MessageItem setDate(String date) {
        this.date = date;
        return this;
    }

    public String getText() {
        return text;
    }

    public MessageItem setText(String text) {
        this.text = text;
        return this;
    }

    public String getUsername() {
        return username;
    }

    public MessageItem setUsername(String username) {
        this.username = username;
        return this;
    }

    public String getType() {
        return type;
    }

    public MessageItem setType(String type) {
        this.type = type;
        return this;
    }

    public String getPhoto() {
        return photo;
    }

    public MessageItem setPhoto(String photo) {
        this.photo = photo;
        return this;
    }

    public String getUserId() {
        return userId;
    }

    public MessageItem setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public int getGiftId() {
        return giftId;
    }

    public MessageItem setGiftId(int giftId) {
        this.giftId = giftId;
        return this;
    }

    public String getRecordId() {
        return recordId;
    }

    public MessageItem setRecordId(String recordId) {
        this.recordId = recordId;
        return this;
    }

    public boolean isRead() {
        return read;
    }

    public MessageItem setRead(boolean read) {
        this.read = read;
        return this;
    }

    public boolean isUnlocked() {
        return unlocked;
    }

    public MessageItem setUnlocked(boolean unlocked) {
        this.unlocked = unlocked;
        return this;
    }

    public boolean isShow() {
        return show;
    }

    public MessageItem setShow(boolean show) {
        this.show = show;
        return this;
    }

    public String getSenderId() {
        return senderId;
    }

    public MessageItem setSenderId(String senderId) {
        this.senderId = senderId;
        return this;
    }

    public String getContent() {
        return content;
    }

    public MessageItem setContent(String content) {
        this.content = content;
        return this;
    }

    public String getUserstatus() {
        return userstatus;
    }

    /**
     * Returns void, unlike the other setters, so it has to be called as its own statement rather
     * than inside a chain.
     */
    public void setUserstatus(String userstatus) {
        this.userstatus = userstatus;
    }


    public boolean isHasUnread() {
        return hasUnread;
    }

    public MessageItem setHasUnread(boolean hasUnread) {
        this.hasUnread = hasUnread;
        return this;
    }

    public String getVideoStatus() {
        return videostatus;
    }

    public MessageItem setVideoStatus(String videostatus) {
        this.videostatus = videostatus;
        return this;
    }

    public String getLocation() {
        return location;
    }

    public MessageItem setLocation(String location) {
        this.location = location;
        return this;
    }
}
