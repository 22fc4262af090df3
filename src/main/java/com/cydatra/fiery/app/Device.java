package com.cydatra.fiery.app;

import com.cydatra.fiery.activities.BaseActivity;
import com.cydatra.fiery.device.Session;
import com.cydatra.fiery.utility.AppUtil;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

/**
 * The device fields sent with every request. The tokens live in Session's static fields and in
 * its stored keys "token" and "pushToken"; the keys are written only while an activity exists.
 */
public class Device {

    public static String getPlatform() {
        return "android";
    }

    public static String getPlatformid() {
        return AppUtil.getPlatformId();
    }

    public static String getToken() {
        return Session.token != null ? Session.token : "";
    }

    public static void setToken(String token) {
        Session.token = token;
        if (BaseActivity.getInstance() != null) Session.setKeyValue("token", token);
    }

    public static String getPushToken() {
        return Session.pushToken != null ? Session.pushToken : "";
    }

    public static void setPushToken(String pushToken) {
        Session.pushToken = pushToken;
        if (BaseActivity.getInstance() != null) Session.setKeyValue("pushToken", pushToken);
    }

    public static FirebaseUser getFirebaseUser() {
        return FirebaseAuth.getInstance().getCurrentUser();
    }

    /**
     * Guests do not sign in with Firebase, so there is no id token to send.
     */
    public static String getIdToken() {
        return "";
    }

}
