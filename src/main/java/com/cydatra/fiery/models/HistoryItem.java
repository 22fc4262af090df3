/*
 * Data holder for one history entry: a peer's id, name, photo, video, thumbnail, location and age,
 * together with timing strings, a type and status strings. Setters return the item for chaining,
 * except setUserstatus, and values are stored without checks.
 */
package com.cydatra.fiery.models;

public class HistoryItem extends ModelAbstract {
    /**
     * timestamp and timelabel are independent strings; nothing derives one from the other.
     */
    public String timestamp = "";
    public String timelabel = "";
    public String userId = "";
    public String username = "";
    public String type = "";
    /**
     * Defaults to "online"; setUserstatus returns nothing and so has to end a chain.
     */
    public String userstatus = "online";
    /**
     * videostatus and messagestatus are strings, read through getVideoStatus and getMessageStatus,
     * and stay empty until set.
     */
    public String videostatus = "";
    public String messagestatus = "";
    public String photo = "";
    public String video = "";
    public String videoThumb = "";
    public String location = "";
    /**
     * age is 0 until setAge is called, and show starts true.
     */
    public int age = 0;
    public boolean show = true;

    public int getAge() {
        return age;
    }

    public HistoryItem setAge(int age) {
        this.age = age;
        return this;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public HistoryItem setTimestamp(String timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    public String getTimelabel() {
        return timelabel;
    }

    public HistoryItem setTimelabel(String timelabel) {
        this.timelabel = timelabel;
        return this;
    }

    public String getUsername() {
        return username;
    }

    public HistoryItem setUsername(String username) {
        this.username = username;
        return this;
    }

    public String getUserId() {
        return userId;
    }

    public HistoryItem setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public boolean isShow() {
        return show;
    }

    public HistoryItem setShow(boolean show) {
        this.show = show;
        return this;
    }

    public String getPhoto() {
        return photo;
    }

    public HistoryItem setPhoto(String photo) {
        this.photo = photo;
        return this;
    }

    public String getType() {
        return type;
    }

    public HistoryItem setType(String type) {
        this.type = type;
        return this;
    }

    public String getUserstatus() {
        return userstatus;
    }

    public void setUserstatus(String userstatus) {
        this.userstatus = userstatus;
    }

    public String getVideoStatus() {
        return videostatus;
    }

    public HistoryItem setVideoStatus(String videostatus) {
        this.videostatus = videostatus;
        return this;
    }

    public String getLocation() {
        return location;
    }

    public HistoryItem setLocation(String location) {
        this.location = location;
        return this;
    }

    public String getVideo() {
        return video;
    }

    public HistoryItem setVideo(String video) {
        this.video = video;
        return this;
    }

    public String getVideoThumb() {
        return videoThumb;
    }

    public HistoryItem setVideoThumb(String videoThumb) {
        this.videoThumb = videoThumb;
        return this;
    }

    public String getMessageStatus() {
        return messagestatus;
    }

    public HistoryItem setMessageStatus(String messagestatus) {
        this.messagestatus = messagestatus;
        return this;
    }
}
