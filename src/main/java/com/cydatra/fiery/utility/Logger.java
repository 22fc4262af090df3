/*
 * Routes app logging two ways. Plain messages go to the Android log with a level prefix on the
 * tag. Analytics events fan out to Firebase Analytics, the Facebook app-events logger and
 * AppsFlyer. One shared instance holds the Firebase and Facebook loggers, which setLoggers creates
 * lazily on each analyticsLog call. Every analytics path, including the batched JSON events of
 * logData, ends in the Bundle overload, which adds platform and user fields before sending.
 */
package com.cydatra.fiery.utility;

import android.os.Bundle;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.cydatra.fiery.activities.BaseActivity;
import com.cydatra.fiery.user.User;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Logger {
    private static final Logger lInstance = new Logger();
    private FirebaseAnalytics firebaseAnalytics;
    private AppEventsLogger facebookAnalytics;

    public static Logger getInstance() {
        return lInstance;
    }

    protected void setFirebaseAnalytics(){
        if (firebaseAnalytics==null) {
            // The logger is created only once, but the user id below is set again on every call,
            // so a login after the first event is still picked up.
            firebaseAnalytics = FirebaseAnalytics.getInstance(BaseActivity.instance);
        }
        if(User.getInfo() !=null) {
            firebaseAnalytics.setUserId("" + User.getInfo().getId());
        }
    }

    protected void setLoggers(){
        setFirebaseAnalytics();
        setFacebookAnalytics();
    }

    protected void setFacebookAnalytics(){
        if (facebookAnalytics==null) {
            facebookAnalytics = AppEventsLogger.newLogger(BaseActivity.getInstance());
        }
    }

    public void log(String tag, String message){
        Log.v("VERBOSE_LOG|" +tag,  message);
    }

    public void error(String tag, String message){
        Log.e("ERROR_LOG|" +tag,  message);
    }

    public void debug(String tag, String message){
        Log.d("DEBUG_LOG|" +tag,  message);
    }

    public void info(String tag, String message){
        // Logged at debug priority; only the tag prefix marks it as info.
        Log.d("INFO_LOG|" +tag,  message);
    }

    public void warn(String tag, String message){
        // Logged at debug priority; only the tag prefix marks it as a warning.
        Log.d("WARN_LOG|" +tag,  message);
    }

    /**
     * Expects objects like {"name":"purchase","params":[{"key":"item","value":"gem"}]}, each sent
     * as one event with item=gem.
     */
    public void logData(JSONArray data){
        if(data.length() > 0) {
            for (int index=0;index<data.length();index++) {
                // Each element is its own event with its own parameters.
                Bundle params = new Bundle();
                String event = "";
                try {
                    JSONObject element = data.getJSONObject(index);
                    if (element.has("name")) {
                        try {
                            event = element.getString("name");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            event = "";
                        }
                    }
                    // Elements with no name, or with a name that fails to read, send nothing.
                    if (!event.equals("")) {
                        if (element.has("params")) {
                            // If one param fails to parse, the params after it are skipped, but
                            // the event is still sent with those read so far.
                            try {
                                JSONArray elementParams = element.getJSONArray("params");
                                if (elementParams.length() > 0) {
                                    for (int paramIndex = 0; paramIndex < elementParams.length(); paramIndex++) {
                                        JSONObject elementParam = (JSONObject) elementParams.get(paramIndex);
                                        params.putString(elementParam.getString("key"), elementParam.getString("value"));
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        analyticsLog(event, params);
                    }
                } catch (JSONException e) {
                    // An element that is not an object is skipped and the loop moves on to the
                    // next.
                    e.printStackTrace();
                }
            }
        }
    }

    public void analyticsLog(String event){
        analyticsLog(event, new Bundle());
    }

    public void analyticsLog(String event, String key, String value){
        Bundle params = new Bundle();
        // The pair is added only when both key and value are non-empty; otherwise the event goes
        // out with just the standard fields.
        if(!key.equals("") && !value.equals("")){
            params.putString(key, value);
        }
        analyticsLog(event, params);
    }

    public void analyticsLog(String event, Bundle params){
        setLoggers();
        Map<String, Object> eventValue = new HashMap<String, Object>();
        // These fields are written into the caller's Bundle itself.
        params.putString("platform_id", AppUtil.getPlatformId());
        params.putString("platform", "Android");
        int userId = 0;
        // The user field is added only for a positive id, so with no user or an id of 0 it is left
        // out.
        if(User.getInfo() != null && User.getInfo().getId() > 0){
            userId = User.getInfo().getId();
        }
        if(userId > 0){
            params.putString("user", userId + "");
        }
        firebaseAnalytics.logEvent(event, params);
        facebookAnalytics.logEvent(event, params);
        // AppsFlyer takes a Map, so the Bundle, including the added platform and user fields, is
        // copied key by key.
        for (String key : params.keySet()) {
            eventValue.put(key, params.get(key));
        }
        AppsFlyerLib.getInstance().logEvent(BaseActivity.getInstance(), event, eventValue);
    }
}
