/*
 * Holds a user's profile per instance: identity, photos and album, location, contact details and
 * tokens, and fills it from a JSON object in prepare. prepare also marks the user as logged in
 * through User when it reads a positive id. Gender values arrive as strings where "1" means male.
 * The nested AlbumItem class carries one album photo with its id, URL and profile flag.
 */
package com.cydatra.fiery.user;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Info {

    /**
     * prepare only ever produces male or female; both is never set from JSON here.
     */
    public enum Gender { male, female, both }

    public int id              =   0;

    public String name         =   "";

    public String about        =   "";

    public String user_name    =   "";

    public String birthday     =   "";

    public Gender gender       =   Gender.male;

    public String photo        =   "";

    /**
     * prepare never touches this image, so it holds only what other code assigns directly.
     */
    public Bitmap photoCaptured;

    /**
     * Starts as an empty list; prepare replaces the whole list rather than merging into it.
     */
    public List<AlbumItem> album = new ArrayList<>();

    /**
     * One album photo as read from the album array in prepare; its setters return the item so it
     * can be built in a single chained expression.
     */
    public static class AlbumItem {

        public int id;

        public String url;

        public boolean isProfile;

        public int getId() {
            return id;
        }

        public AlbumItem setId(int id) {
            this.id = id;
            return this;
        }

        public String getUrl() {
            return url;
        }

        public AlbumItem setUrl(String url) {
            this.url = url;
            return this;
        }

        public boolean isProfile() {
            return isProfile;
        }

        public AlbumItem setProfile(boolean profile) {
            isProfile = profile;
            return this;
        }

    }

    public int photo_count     =   0;

    public boolean force_photo_upload = false;

    public String country_id   =   "";

    public String location     =   "";

    public String email        =   "";

    public Gender gender_pref  =   Gender.female;

    public String phone        =   "";

    public String pushToken    =   "";

    public String voipToken    =   "";

    public String aid          =   "";

    public int getId() {
        return id;
    }

    public Info setId(int id) {
        this.id = id;
        return this;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAbout() {
        return about;
    }

    public void setAbout(String about) {
        this.about = about;
    }

    public String getUsername() {
        return user_name;
    }

    public Info setUsername(String user_name) {
        this.user_name = user_name;
        return this;
    }

    public String getBirthday() {
        return birthday;
    }

    public Info setBirthday(String birthday) {
        this.birthday = birthday;
        return this;
    }

    public Gender getGender() {
        return gender;
    }

    public Info setGender(Gender gender) {
        this.gender = gender;
        return this;
    }

    public String getPhoto() {
        return photo;
    }

    public Info setPhoto(String photo) {
        this.photo = photo;
        return this;
    }

    public List<AlbumItem> getAlbum() {
        return album;
    }

    /**
     * Stores the given list reference as is, so later changes to that list show through getAlbum.
     */
    public Info setAlbum(List<AlbumItem> album) {
        this.album = album;
        return this;
    }

    public int getPhotoCount() {
        return photo_count;
    }

    public Info setPhotoCount(int photo_count) {
        this.photo_count = photo_count;
        return this;
    }

    public boolean isForcePhotoUpload() {
        return force_photo_upload;
    }

    public Info setForcePhotoUpload(boolean force_photo_upload) {
        this.force_photo_upload = force_photo_upload;
        return this;
    }

    public String getCountryId() {
        return country_id;
    }

    public Info setCountryId(String country_id) {
        this.country_id = country_id;
        return this;
    }

    public String getLocation() {
        return location;
    }

    public Info setLocation(String location) {
        this.location = location;
        return this;
    }

    public String getEmail() {
        return email;
    }

    public Info setEmail(String email) {
        this.email = email;
        return this;
    }

    public Gender getGenderPref() {
        return gender_pref;
    }

    public Info setGenderPref(Gender gender_pref) {
        this.gender_pref = gender_pref;
        return this;
    }

    public String getPhone() {
        return phone;
    }

    public Info setPhone(String phone) {
        this.phone = phone;
        return this;
    }

    public String getPushToken() {
        return pushToken;
    }

    public Info setPushToken(String pushToken) {
        this.pushToken = pushToken;
        return this;
    }

    public String getVoipToken() {
        return voipToken;
    }

    public Info setVoipToken(String voipToken) {
        this.voipToken = voipToken;
        return this;
    }

    public String getAid() {
        return aid;
    }

    public Info setAid(String aid) {
        this.aid = aid;
        return this;
    }


    public void prepare(JSONObject info) {
        // Null or empty objects are ignored, and absent keys keep their previous values. A
        // JSONException ends the try block, so keys after the failing one are left unchanged.
        if(info != null && !info.toString().equals("") && !info.toString().equals("{}") && !info.toString().equals("[]")) {
            try {
                if(info.has("id")) {
                    setId(info.getInt("id"));
                    // Only a positive id switches logged on; an id of 0 or less leaves the logged
                    // flag as it was.
                    if(getId() > 0) User.setLogged(true);
                }

                if(info.has("user_name"))           setUsername(info.getString("user_name"));

                if(info.has("birthday"))            setBirthday(info.getString("birthday"));

                if(info.has("name"))                setName(info.getString("name"));

                if(info.has("about"))               setAbout(info.getString("about"));

                // Any value other than "1" maps to female, e.g. "0" and "2" both give female.
                if(info.has("gender"))              setGender(info.getString("gender").equals("1") ? Gender.male : Gender.female);

                if(info.has("photo"))               setPhoto(info.getString("photo"));

                if(info.has("album")) {
                    // The list is built fully before setAlbum, so if any item fails to parse, the
                    // previous album stays in place.
                    List<AlbumItem> list    = new ArrayList<>();
                    JSONArray array         = info.getJSONArray("album");

                    for(int i = 0; i < array.length(); i++){
                        JSONObject obj = array.getJSONObject(i);
                        // Each item's id arrives as a string and is parsed to an int, e.g. "42"
                        // gives 42; url and is_profile are read directly.
                        list.add(new AlbumItem().setId(Integer.parseInt(obj.getString("id"))).setUrl(obj.getString("url")).setProfile(obj.getBoolean("is_profile")));
                    }

                    setAlbum(list);
                }

                if(info.has("photo_count"))             setPhotoCount(info.getInt("photo_count"));

                // Sent as an int where only 1 means true; 0 or any other number gives false.
                if(info.has("force_photo_upload"))      setForcePhotoUpload(info.getInt("force_photo_upload") == 1);

                if(info.has("country_id"))              setCountryId(info.getString("country_id"));

                if(info.has("location"))                setLocation(info.getString("location"));

                if(info.has("email"))                   setEmail(info.getString("email"));

                // Uses the same "1"-is-male rule as gender, so the preference is never both from
                // this path.
                if(info.has("gender_pref"))             setGenderPref(info.getString("gender_pref").equals("1") ? Gender.male : Gender.female);

                if(info.has("phone"))                   setPhone(info.getString("phone"));

                if(info.has("pushToken"))               setPushToken(info.getString("pushToken"));

                if(info.has("voipToken"))               setVoipToken(info.getString("voipToken"));

                // Token and id strings are stored as received, with no checks on their content.
                if(info.has("aid"))                     setAid(info.getString("aid"));

            }
            catch (JSONException e) { e.printStackTrace(); }
        }
    }

}
