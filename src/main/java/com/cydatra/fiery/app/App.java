/*
 * The constructors create the device Session and User and set Setting.fixRequests before any
 * start-up request is sent. initiateApp runs three requests strictly in turn (serviceInitiate,
 * variables, loginByGuest), each sent only from the previous step's reply handler. After the third
 * reply, initiated becomes true and handOff passes control to the open start screen. The
 * class-wide attempt counter ties each reply and each retry timer to the newest send, so late
 * replies from older sends are ignored.
 */
package com.cydatra.fiery.app;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.cydatra.fiery.activities.BaseActivity;
import com.cydatra.fiery.activities.LoginActivity;
import com.cydatra.fiery.activities.StartFromNotificationActivity;
import com.cydatra.fiery.activities.TransitionActivity;
import com.cydatra.fiery.custom.CustomRequest;
import com.cydatra.fiery.custom.CustomRequestCallback;
import com.cydatra.fiery.custom.RequestHandler;
import com.cydatra.fiery.device.Session;
import com.cydatra.fiery.service.Endpoints;
import com.cydatra.fiery.user.User;
import com.cydatra.fiery.utility.AppUtil;

import java.util.Locale;

import org.json.JSONObject;

/**
 * Start-up of the app: loads the stored session, asks the server for the endpoints, the variables
 * and the returning user, then hands over to the screen that started it.
 */
public class App {

    /**
     * Chooses the handOff target: TransitionActivity when true, StartFromNotificationActivity when
     * false.
     */
    public static boolean appOn = false;
    /**
     * False from initiateApp until the third step's reply; once true, pending retries stop.
     */
    public static boolean initiated = false;
    public static JSONObject searchConfig = null;
    public static JSONObject creditConfig = null;

    /**
     * Each step is sent again when no reply came within Volley's 30 s timeout, because
     * RequestHandler does not report errors. A newer attempt makes older replies stale.
     */
    private static int attempt = 0;

    public App() {
        this(true);
    }

    public App(boolean initiate) {
        new Session();
        new User();
        Setting.fixRequests = true;
        if (initiate) initiateApp();
    }

    /**
     * Starting again from step 0 bumps attempt, so any reply still pending from an earlier run is
     * dropped.
     */
    public static void initiateApp() {
        initiated = false;
        step(0);
    }

    private static void step(final int step) {
        // Example: the first send sets attempt to 1; a retry of the same step sets it to 2, and a
        // late reply still holding current = 1 fails the check below.
        final int current = ++attempt;
        // The step number indexes this array, so only 0, 1 and 2 are valid.
        String[] urls = {Endpoints.serviceInitiate, Endpoints.variables, Endpoints.loginByGuest};
        CustomRequest request = new CustomRequest().url(urls[step]);
        request.noConnectionType = CustomRequest.NoConnectionType.ACTIVITY;
        new RequestHandler(BaseActivity.getInstance()).request(request, new CustomRequestCallback<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (current != attempt) return;
                if (step == 0) {
                    Service.setEndpoints(response.optJSONObject("endpoints"));
                } else if (step == 1) {
                    searchConfig = response.optJSONObject("searchConfig");
                    creditConfig = response.optJSONObject("creditConfig");
                    Variables.setCancellationReason(response.optJSONObject("cancellationReason"));
                    // When the key is absent the stored value is not touched.
                    if (response.has("social_club_features"))
                        Session.setKeyValue("social_club_features", response.optString("social_club_features"));
                }
                // The loginByGuest reply is not read here; its arrival alone finishes start-up.
                if (step < 2) {
                    step(step + 1);
                } else {
                    initiated = true;
                    handOff();
                }
            }
        });
        // Fires one second after Volley's timeout; when the device is offline no retry is
        // scheduled from this attempt.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            public void run() {
                if (current == attempt && !initiated && AppUtil.isConnected()) step(step);
            }
        }, 31000);
    }

    /**
     * When appOn is true but no TransitionActivity is open, nothing is handed over.
     */
    private static void handOff() {
        if (appOn) {
            if (TransitionActivity.getSelfInstance() != null) TransitionActivity.getSelfInstance().handleApp();
        } else if (StartFromNotificationActivity.getSelfInstance() != null) {
            StartFromNotificationActivity.getSelfInstance().handleApp();
        }
    }

    public static void restartApp() {
        Intent intent = new Intent(BaseActivity.getInstance(), TransitionActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        BaseActivity.getInstance().startActivity(intent);
    }

    /**
     * User, session and device token are cleared before the task is replaced by LoginActivity.
     */
    public static void logout() {
        User.reset();
        Session.reset();
        Device.setToken("");
        Intent intent = new Intent(BaseActivity.getInstance(), LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        BaseActivity.getInstance().startActivity(intent);
    }

    public static boolean isAppOn() {
        return appOn;
    }

    public static String getBuild() {
        return AppUtil.getVersionCode();
    }

    public static String getVersion() {
        return AppUtil.getVersionName();
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

}
