/*
 * Holds the data for one notification entry as public fields with non-null defaults, reached
 * through getters and setters that mostly return this for chaining. Besides the message-like
 * fields, it carries two display flags, blurred and showInfo, both false at first. It also carries
 * two status strings, video_status and messagestatus, exposed as getVideoStatus and
 * getMessageStatus. The id comes from ModelAbstract. Setters store their argument unchanged, so
 * null can be stored even though every field starts non-null.
 */
package com.cydatra.fiery.models;

public class NotificationItem extends ModelAbstract {
    public String timestamp = "";
    public String timelabel = "";
    public String time = "";
    public String date = "";
    public String text = "";
    public String username = "";
    /**
     * Defaults to "online", so the status reads online until a caller sets it.
     */
    public String userstatus = "online";
    public String type = "";
    public String photo = "";

    /**
     * video and videoThumb start empty and are set independently; nothing here ties a thumbnail to
     * its video.
     */
    public String video="";
    public String videoThumb="";

    public String userId = "";
    /**
     * Stored as a String, like MessageItem.videostatus and unlike the int video_status in
     * UserItem.
     */
    public String video_status = "";
    public String messagestatus = "";
    public String location="";

    public int giftId = 0;
    public int age = 0;
    public String recordId = "";

    public boolean read = false;
    /**
     * blurred and showInfo start false and change only through their setters or direct assignment;
     * this class never reads them itself.
     */
    public boolean blurred = false;
    public boolean showInfo = false;

    /**
     * Start true, so a fresh item is unlocked and shown until cleared.
     */
    public boolean unlocked = true;
    public boolean show = true;

    public boolean isShowInfo() {
        return showInfo;
    }

    /**
     * Returns this, as every setter here does except setUserstatus, so one expression can fill
     * several fields.
     */
    public NotificationItem setShowInfo(boolean showInfo) {
        this.showInfo = showInfo;
        return this;
    }

    public boolean isBlurred() {
        return blurred;
    }

    public NotificationItem setBlurred(boolean blurred) {
        this.blurred = blurred;
        return this;
    }

    public int getAge() {
        return age;
    }

    public NotificationItem setAge(int age) {
        this.age = age;
        return this;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public NotificationItem setTimestamp(String timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    public String getTimelabel() {
        return timelabel;
    }

    public NotificationItem setTimelabel(String timelabel) {
        this.timelabel = timelabel;
        return this;
    }

    public String getTime() {
        return time;
    }

    public NotificationItem setTime(String time) {
        this.time = time;
        return this;
    }

    public String getDate() {
        return date;
    }

    public NotificationItem setDate(String date) {
        this.date = date;
        return this;
    }

    public String getText() {
        return text;
    }

    public NotificationItem setText(String text) {
        this.text = text;
        return this;
    }

    public String getUsername() {
        return username;
    }

    public NotificationItem setUsername(String username) {
        this.username = username;
        return this;
    }

    public String getType() {
        return type;
    }

    public NotificationItem setType(String type) {
        this.type = type;
        return this;
    }

    public String getPhoto() {
        return photo;
    }

    public NotificationItem setPhoto(String photo) {
        this.photo = photo;
        return this;
    }

    public String getUserId() {
        return userId;
    }

    public NotificationItem setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public int getGiftId() {
        return giftId;
    }

    public NotificationItem setGiftId(int giftId) {
        this.giftId = giftId;
        return this;
    }

    public String getRecordId() {
        return recordId;
    }

    public NotificationItem setRecordId(String recordId) {
        this.recordId = recordId;
        return this;
    }

    public boolean isRead() {
        return read;
    }

    public NotificationItem setRead(boolean read) {
        this.read = read;
        return this;
    }

    public boolean isUnlocked() {
        return unlocked;
    }

    public NotificationItem setUnlocked(boolean unlocked) {
        this.unlocked = unlocked;
        return this;
    }

    public boolean isShow() {
        return show;
    }

    public NotificationItem setShow(boolean show) {
        this.show = show;
        return this;
    }

    public String getUserstatus() {
        return userstatus;
    }

    /**
     * Returns void, so it cannot sit inside a setter chain; because the parameter carries a
     * trailing underscore, the plain assignment reaches the field without this.
     */
    public void setUserstatus(String userstatus_) {
        userstatus = userstatus_;
    }

    public String getVideoStatus() {
        return video_status;
    }

    /**
     * Writes video_status, the field that getVideoStatus returns.
     */
    public NotificationItem setVideoStatus(String video_status_) {
        video_status = video_status_;
        return this;
    }

    public String getLocation() {
        return location;
    }

    public NotificationItem setLocation(String location_) {
        location = location_;
        return this;
    }

    public String getMessageStatus() {
        return messagestatus;
    }

    /**
     * Stores the argument unchanged; no check limits messagestatus to particular values.
     */
    public NotificationItem setMessageStatus(String messagestatuss) {
        messagestatus = messagestatuss;
        return this;
    }

    public String getVideo() {
        return video;
    }

    public NotificationItem setVideo(String video) {
        this.video = video;
        return this;
    }

    public String getVideoThumb() {
        return videoThumb;
    }

    public NotificationItem setVideoThumb(String videoThumb) {
        this.videoThumb = videoThumb;
        return this;
    }

}
