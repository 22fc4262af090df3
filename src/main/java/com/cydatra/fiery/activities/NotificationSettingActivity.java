/*
 * Lets the user switch two notification settings, missed calls and messages. Each setting is held
 * as an "on"/"off" tag on its row, with an enabled or disabled icon to match. prepareViews seeds
 * the tags from User.getNotification(), where 1 means on. A tap flips tag and icon at once, then
 * posts update_setting with a type and an action of "1" or "0". A response with a non-null
 * errorcode flips the row back; any other response saves the new state in Session and in the
 * user's notification object. The screen calls showHideNavigation(true) on create and
 * showHideNavigation(false) on destroy.
 */
package com.cydatra.fiery.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cydatra.fiery.app.Service;
import com.cydatra.fiery.custom.CustomRequest;
import com.cydatra.fiery.custom.CustomRequestCallback;
import com.cydatra.fiery.custom.RequestHandler;
import com.cydatra.fiery.device.Session;
import com.cydatra.fiery.liverandomvideochat.strangers.R;
import com.cydatra.fiery.user.User;

import java.util.HashMap;

import org.json.JSONObject;

public class NotificationSettingActivity extends BaseActivity {

    public static String TAG = "notification_settings";

    public RelativeLayout actionMessages;
    public RelativeLayout actionMissedCalls;
    public ImageView notificationActionMessages;
    public ImageView notificationActionMissedCalls;
    public LinearLayout buttonBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_settings);
        logAcitivity(TAG);
        BaseActivity.getInstance().showHideNavigation(true);

        prepareTopBottom();
        prepareViews();
    }

    protected void prepareViews() {
        super.prepareViews();

        buttonBack = (LinearLayout) findViewById(R.id.buttonBack);
        buttonBack.setOnClickListener(this);

        actionMissedCalls = (RelativeLayout) findViewById(R.id.actionMissedCalls);
        // The tag is "on" only when the stored value is 1; any other value gives "off", and the
        // icon then mirrors the tag.
        actionMissedCalls.setTag(User.getNotification().getMissedcall() == 1 ? "on" : "off");
        actionMissedCalls.setOnClickListener(this);

        notificationActionMissedCalls = (ImageView) findViewById(R.id.notificationActionMissedCalls);
        notificationActionMissedCalls.setImageResource(actionMissedCalls.getTag().toString().equals("off") ? R.drawable.ic_settings_menu_item_disabled : R.drawable.ic_settings_menu_item_enabled);

        actionMessages = (RelativeLayout) findViewById(R.id.actionMessages);
        actionMessages.setTag(User.getNotification().getMessage() == 1 ? "on" : "off");
        actionMessages.setOnClickListener(this);

        notificationActionMessages = (ImageView) findViewById(R.id.notificationActionMessages);
        notificationActionMessages.setImageResource(actionMessages.getTag().toString().equals("off") ? R.drawable.ic_settings_menu_item_disabled : R.drawable.ic_settings_menu_item_enabled);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        boolean isButton = false;
        if(v instanceof Button) {
            isButton = true;
        }

        // The back row closes the screen; each setting row toggles at once and then sends the
        // change.
        if(v == buttonBack){
            finish();
        }else if(v == actionMissedCalls) {
            // Tag and icon flip before the request so the screen responds at once; for example,
            // tag "off" becomes "on", the enabled icon shows, and action "1" is sent.
            actionMissedCalls.setTag(actionMissedCalls.getTag().toString().equals("off") ? "on" : "off");
            notificationActionMissedCalls.setImageResource(actionMissedCalls.getTag().toString().equals("off") ? R.drawable.ic_settings_menu_item_disabled : R.drawable.ic_settings_menu_item_enabled);

            HashMap<String, String> map = new HashMap<>();
            map.put("type", "notification_missedcall");
            map.put("action", actionMissedCalls.getTag().equals("on") ? "1" : "0");

            CustomRequest request = new CustomRequest()
                    .url(Service.getEndpoint("update_setting"))
                    .parameters(map);

            // The callback reads only errorcode: isNull is true when the key is absent or JSON
            // null, and either case counts as success.
            new RequestHandler(this).request(request, new CustomRequestCallback<JSONObject>() {
                @Override
                public void onResponse(JSONObject res) {
                    // on error, revert the toggle
                    if (!res.isNull("errorcode")) {
                        // Flipping once more undoes exactly the one toggle made on tap, restoring
                        // the earlier tag and icon.
                        actionMissedCalls.setTag(actionMissedCalls.getTag().toString().equals("off") ? "on" : "off");
                        notificationActionMissedCalls.setImageResource(actionMissedCalls.getTag().toString().equals("off") ? R.drawable.ic_settings_menu_item_disabled : R.drawable.ic_settings_menu_item_enabled);
                    }else{
                        // Persisted in Session as "on"/"off" and in the user's notification object
                        // as 1 or 0; prepareViews reads that value the next time the screen opens.
                        Session.setKeyValue("setting_notification_missedcall", actionMissedCalls.getTag().toString());
                        User.getNotification().setMissedcall(actionMissedCalls.getTag().toString().equals("on") ? 1 : 0);
                    }
                }
            });

        }else if(v == actionMessages) {
            // Same immediate toggle as the missed-calls row, sent with type notification_message.
            actionMessages.setTag(actionMessages.getTag().toString().equals("off") ? "on" : "off");
            notificationActionMessages.setImageResource(actionMessages.getTag().toString().equals("off") ? R.drawable.ic_settings_menu_item_disabled : R.drawable.ic_settings_menu_item_enabled);

            HashMap<String, String> map = new HashMap<>();
            map.put("type", "notification_message");
            map.put("action", actionMessages.getTag().equals("on") ? "1" : "0");

            CustomRequest request = new CustomRequest()
                    .url(Service.getEndpoint("update_setting"))
                    .parameters(map);

            new RequestHandler(this).request(request, new CustomRequestCallback<JSONObject>() {
                @Override
                public void onResponse(JSONObject res) {
                    // on error, revert the toggle
                    if (!res.isNull("errorcode")) {
                        actionMessages.setTag(actionMessages.getTag().toString().equals("off") ? "on" : "off");
                        notificationActionMessages.setImageResource(actionMessages.getTag().toString().equals("off") ? R.drawable.ic_settings_menu_item_disabled : R.drawable.ic_settings_menu_item_enabled);
                    }else{
                        // Saved under setting_notification_message in Session and as 1 or 0 in the
                        // user's notification object.
                        Session.setKeyValue("setting_notification_message", actionMessages.getTag().toString());
                        User.getNotification().setMessage(actionMessages.getTag().toString().equals("on") ? 1 : 0);
                    }
                }
            });
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pairs with the showHideNavigation(true) call in onCreate.
        BaseActivity.getInstance().showHideNavigation(false);
    }

}
