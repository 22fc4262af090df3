/*
 * Holds the profile data for one user as public fields with chainable setters. Most status values,
 * such as video_status, chat_status, is_friend, is_blocked and is_liked, are ints that start at 0.
 * The photo album is an org.json JSONArray that the constructor creates empty. coverphoto is the
 * only string field that starts null, and album becomes null only if a caller passes null to
 * setAlbum. The class declares its own id field, separate from the one ModelAbstract holds.
 */
package com.cydatra.fiery.models;

import org.json.JSONArray;

public class UserItem extends ModelAbstract {
    /**
     * Hides ModelAbstract.id: the inherited getId and setId read and write the inherited field, so
     * a value assigned here directly is not what getId returns.
     */
    public String id = "";
    public String user_name = "";
    public int age = 0;
    public String gender = "";
    public String photo = "";
    /**
     * Starts null, unlike the other strings, so callers reading getCoverphoto must handle null
     * until it is set.
     */
    public String coverphoto = null;
    public String content = "";
    public int photo_count = 0;
    public String location = "";

    public String video="";
    public String videoThumb="";


    /**
     * These flags are plain ints with 0 as the starting value; the setters store any int without
     * range checks.
     */
    public int video_status = 0;
    public int voice_status = 0;
    public int chat_status = 0;
    public int is_friend = 0;
    public int is_blocked = 0;
    public int is_liked = 0;
    public int position = 0;

    /**
     * Never null after construction unless setAlbum receives null.
     */
    public JSONArray album;

    public int is_available_notification = 0;

    public String content_header = "";

    public boolean blurred = false;
    /**
     * blurred and showInfo start false and change only when a caller sets them.
     */
    public boolean showInfo = false;

    public JSONArray getAlbum() {
        return album;
    }

    public boolean isShowInfo() {
        return showInfo;
    }

    public UserItem setShowInfo(boolean showInfo) {
        this.showInfo = showInfo;
        return this;
    }

    /**
     * Keeps the caller's array object itself, so later changes to that array show through
     * getAlbum.
     */
    public UserItem setAlbum(JSONArray albums) {
        album = albums;
        return this;
    }

    public int getPosition() {
        return position;
    }

    public UserItem setPosition(int position) {
        this.position = position;
        return this;
    }

    public boolean isBlurred() {
        return blurred;
    }

    public UserItem setBlurred(boolean blurred) {
        this.blurred = blurred;
        return this;
    }



    /**
     * Creates the empty album so getAlbum gives a usable array on a new item.
     */
    public UserItem() {
        album = new JSONArray();
    }

    public String getUserName() {
        return user_name;
    }

    public UserItem setUserName(String user_name) {
        this.user_name = user_name;
        return this;
    }

    public int getAge() {
        return age;
    }

    public UserItem setAge(int age) {
        this.age = age;
        return this;
    }

    public String getGender() {
        return gender;
    }

    public UserItem setGender(String gender) {
        this.gender = gender;
        return this;
    }

    public String getPhoto() {
        return photo;
    }

    public UserItem setPhoto(String photo) {
        this.photo = photo;
        return this;
    }

    public String getCoverphoto() {
        return coverphoto;
    }

    public UserItem setCoverphoto(String coverphoto) {
        this.coverphoto = coverphoto;
        return this;
    }

    public String getContent() {
        return content;
    }

    public UserItem setContent(String content) {
        this.content = content;
        return this;
    }

    /**
     * photo_count is stored on its own: setting the album does not update it, and setting it does
     * not touch the album.
     */
    public int getPhotoCount() {
        return photo_count;
    }

    public UserItem setPhotoCount(int photo_count) {
        this.photo_count = photo_count;
        return this;
    }

    public String getLocation() {
        return location;
    }

    public UserItem setLocation(String location) {
        this.location = location;
        return this;
    }

    public int getVideoStatus() {
        return video_status;
    }

    public UserItem setVideoStatus(int video_status) {
        this.video_status = video_status;
        return this;
    }

    public int getVoiceStatus() {
        return voice_status;
    }

    public UserItem setVoiceStatus(int voice_status) {
        this.voice_status = voice_status;
        return this;
    }

    public int getChatStatus() {
        return chat_status;
    }

    public UserItem setChatStatus(int chat_status) {
        this.chat_status = chat_status;
        return this;
    }

    public int getIsSriend() {
        return is_friend;
    }

    public UserItem setIsSriend(int is_friend) {
        this.is_friend = is_friend;
        return this;
    }

    public int getIsBlocked() {
        return is_blocked;
    }

    public UserItem setIsBlocked(int is_blocked) {
        this.is_blocked = is_blocked;
        return this;
    }

    public int getIsLiked() {
        return is_liked;
    }

    public UserItem setIsLiked(int is_liked) {
        this.is_liked = is_liked;
        return this;
    }

    public int getIsAvailableNotification() {
        return is_available_notification;
    }

    public UserItem setIsAvailableNotification(int is_available_notification) {
        this.is_available_notification = is_available_notification;
        return this;
    }

    public String getContentHeader() {
        return content_header;
    }

    public UserItem setContentHeader(String content_header) {
        this.content_header = content_header;
        return this;
    }
    public String getVideo() {
        return video;
    }

    public UserItem setVideo(String video) {
        this.video = video;
        return this;
    }

    public String getVideoThumb() {
        return videoThumb;
    }

    public UserItem setVideoThumb(String videoThumb) {
        this.videoThumb = videoThumb;
        return this;
    }

}
