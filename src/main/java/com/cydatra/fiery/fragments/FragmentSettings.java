/*
 * Shows the account settings screen: it fills a profile header, a credit count and three on/off
 * switches from the current User state, then routes every tap through one onClick. Each switch
 * keeps its state as an "on"/"off" view tag and flips its icon at once. It then posts the new
 * value to the update_setting endpoint, and either flips back when the server returns an error
 * code or saves the value in Session. Other taps open the profile, purchase, notification, help,
 * legal-page or delete-account screens, and most of them are logged under "setting_menu". A static
 * instance lets other code reach the fragment, for example to push credit changes through
 * creditChanged, and isResuming re-syncs the photo and two switches when the screen returns.
 */
package com.cydatra.fiery.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.abdularis.civ.CircleImageView;
import com.cydatra.fiery.activities.BaseActivity;
import com.cydatra.fiery.activities.DashboardActivity;
import com.cydatra.fiery.activities.DeleteAccountActivity;
import com.cydatra.fiery.activities.FullscreenWebviewActivity;
import com.cydatra.fiery.activities.HelpActivity;
import com.cydatra.fiery.activities.NotificationSettingActivity;
import com.cydatra.fiery.activities.PurchaseActivity;
import com.cydatra.fiery.activities.UpdateProfileActivity;
import com.cydatra.fiery.app.Service;
import com.cydatra.fiery.custom.CustomRequest;
import com.cydatra.fiery.custom.CustomRequestCallback;
import com.cydatra.fiery.custom.RequestHandler;
import com.cydatra.fiery.device.Session;
import com.cydatra.fiery.liverandomvideochat.strangers.R;
import com.cydatra.fiery.user.User;
import com.cydatra.fiery.utility.AppUtil;
import com.cydatra.fiery.utility.Logger;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

public class FragmentSettings extends FragmentAbstract {

  /**
   * Replaced on every onCreateView and never cleared in this class, so it holds the most recently
   * created fragment and stays null until the first view is built.
   */
  public static FragmentSettings selfInstance;
  public TextView userName, userCredit;
  public Button editProfile;
  public CircleImageView userPhoto;
  /**
   * The listing, message and camera rows carry their switch state as a string tag, "on" or "off";
   * that tag is the only place the fragment keeps it.
   */
  public RelativeLayout containerHeader, actionListing, actionMessage, actionCamera, buyCoins, actionNotifications,
      actionHelp, actionTermsofUse, actionPrivacyPolicy, actionDelete;
  /**
   * Icons paired with the three switch rows; each shows the enabled or disabled drawable that
   * matches its row's tag.
   */
  public ImageView settingActionListing, settingActionMessage, settingActionCamera;
  public TextView appVersion;

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    selfInstance = FragmentSettings.this;

    // rootView is inherited and must be assigned here before prepareViews runs, because most
    // lookups in prepareViews go through rootView rather than the passed view.
    rootView = inflater.inflate(R.layout.fragment_settings, container, false);
    prepareViews(rootView);
    return rootView;
  }

  @Override public void prepareViews(View v) {
    super.prepareViews(v);

    userCredit = rootView.findViewById(R.id.userCredit);
    // Concatenating with an empty string turns the credit value into text; creditChanged later
    // overwrites it the same way.
    userCredit.setText("" + User.getFinance().getCredit());
    userPhoto = rootView.findViewById(R.id.userPhoto);
    // Loads whatever photo User.getInfo() reports at creation time; isResuming reloads it with a
    // fallback to a temporary file.
    AppUtil.loadPicture(getLifecycleActivity(), userPhoto, User.getInfo().getPhoto());

    appVersion = v.findViewById(R.id.appVersion);
    appVersion.setText("Version: " + AppUtil.getVersionName());
    // Tapping the version line switches it between the version text and the user ID; see the
    // appVersion branch in onClick.
    appVersion.setOnClickListener(this);

    userName = rootView.findViewById(R.id.userName);
    userName.setText(User.getInfo().getUsername());

    containerHeader = rootView.findViewById(R.id.containerHeader);
    containerHeader.setOnClickListener(this);

    editProfile = rootView.findViewById(R.id.editProfile);
    editProfile.setOnClickListener(this);

    buyCoins = rootView.findViewById(R.id.buyCoins);
    buyCoins.setOnClickListener(this);

    actionListing = rootView.findViewById(R.id.actionListing);
    // Every later check compares the tag with "off", so any tag other than "off" is treated as
    // enabled when choosing the icon.
    actionListing.setTag(User.getStatus().isIsListed() ? "on" : "off");
    actionListing.setOnClickListener(this);
    settingActionListing = rootView.findViewById(R.id.settingActionListing);
    settingActionListing.setImageResource(actionListing.getTag().toString().equals("off")
        ? R.drawable.ic_settings_menu_item_disabled : R.drawable.ic_settings_menu_item_enabled);

    actionCamera = rootView.findViewById(R.id.actionCamera);
    actionCamera.setOnClickListener(this);
    settingActionCamera = rootView.findViewById(R.id.settingActionCamera);
    actionMessage = rootView.findViewById(R.id.actionMessage);
    actionMessage.setOnClickListener(this);
    settingActionMessage = rootView.findViewById(R.id.settingActionMessage);
    // The camera and message tags are set only after both rows and both icons have been looked up,
    // because each tag is read straight back to pick its icon.
    actionCamera.setTag(User.getStatus().isMobileVideo() ? "on" : "off");
    settingActionCamera.setImageResource(actionCamera.getTag().toString().equals("off")
        ? R.drawable.ic_settings_menu_item_disabled : R.drawable.ic_settings_menu_item_enabled);
    actionMessage.setTag(User.getStatus().isMessage() ? "on" : "off");
    settingActionMessage.setImageResource(actionMessage.getTag().toString().equals("off")
        ? R.drawable.ic_settings_menu_item_disabled : R.drawable.ic_settings_menu_item_enabled);

    actionNotifications = rootView.findViewById(R.id.actionNotifications);
    actionNotifications.setOnClickListener(this);

    actionHelp = rootView.findViewById(R.id.actionHelp);
    actionHelp.setOnClickListener(this);

    actionTermsofUse = rootView.findViewById(R.id.actionTermsofUse);
    actionTermsofUse.setOnClickListener(this);

    actionPrivacyPolicy = rootView.findViewById(R.id.actionPrivacyPolicy);
    actionPrivacyPolicy.setOnClickListener(this);

    actionDelete = rootView.findViewById(R.id.actionDelete);
    actionDelete.setOnClickListener(this);
  }

  @Override public void onClick(View view) {
    super.onClick(view);
    HashMap<String, String> params;
    // The edit button and the whole header row both lead to the same profile editor.
    if (view == editProfile || view == containerHeader) {
      startActivity(new Intent(getLifecycleActivity(), UpdateProfileActivity.class));
    } else if (view == appVersion) {
      // The tag is flipped first and then read to pick the text. With tag "version", the tag
      // becomes "user_id" and the text becomes "ID: " plus the user id. Otherwise the text becomes
      // the version name, a dot and the version code, for example name 2.1 and code 15 give
      // "Version: 2.1.15".
      appVersion.setTag(appVersion.getTag().toString().equals("version") ? "user_id" : "version");
      appVersion.setText(appVersion.getTag().toString().equals("version") ? "Version: " + AppUtil.getVersionName() + "."
          + AppUtil.getVersionCode() : "ID: " + User.getInfo().getId());
    } else if (view == buyCoins) {
      startActivity(new Intent(getLifecycleActivity(), PurchaseActivity.class));
      // Hides the shared navigation bar through BaseActivity's static instance as the purchase
      // screen opens.
      BaseActivity.getInstance().showHideNavigation(false);
      Logger.getInstance().log("setting_menu", "buy_coins");
    } else if (view == actionListing) {
      // The log name is built from the tag before it is flipped, so it names the state being
      // switched to: tag "off" logs "listing_on".
      Logger.getInstance().log("setting_menu", "listing_" + (actionListing.getTag().toString().equals("off")
          ? "on"
          : "off"));

      // The tag and icon change before the request is sent, so the UI responds immediately; the
      // callback below undoes the change if the server reports an error.
      actionListing.setTag(actionListing.getTag().toString().equals("off") ? "on" : "off");
      settingActionListing.setImageResource(actionListing.getTag().toString().equals("off")
          ? R.drawable.ic_settings_menu_item_disabled : R.drawable.ic_settings_menu_item_enabled);

      params = new HashMap<>();
      params.put("type", "is_listed");
      // The server receives "1" when the new tag is "on" and "0" otherwise.
      params.put("action", actionListing.getTag().equals("on") ? "1" : "0");
      CustomRequest request = new CustomRequest().url(Service.getEndpoint("update_setting")).parameters(params);

      new RequestHandler(getLifecycleActivity()).request(request, new CustomRequestCallback<JSONObject>() {
        @Override public void onResponse(JSONObject response) {
          // A non-null "errorcode" in the response flips the tag and icon back to their state
          // before the tap. Without one, the confirmed value is stored in Session under
          // "setting_is_listed".
          if (!response.isNull("errorcode")) {
            actionListing.setTag(actionListing.getTag().toString().equals("off") ? "on" : "off");
            settingActionListing.setImageResource(actionListing.getTag().toString().equals("off")
                ? R.drawable.ic_settings_menu_item_disabled : R.drawable.ic_settings_menu_item_enabled);
          } else {
            Session.setKeyValue("setting_is_listed", actionListing.getTag().toString());
          }
        }
      });
    } else if (view == actionCamera) {
      Logger.getInstance()
          .log("setting_menu", "camera_" + (actionCamera.getTag().toString().equals("off") ? "on" : "off"));

      // Same optimistic flip as the listing switch, here for the camera setting.
      actionCamera.setTag(actionCamera.getTag().toString().equals("off") ? "on" : "off");
      settingActionCamera.setImageResource(actionCamera.getTag().toString().equals("off")
          ? R.drawable.ic_settings_menu_item_disabled : R.drawable.ic_settings_menu_item_enabled);

      params = new HashMap<>();
      params.put("type", "mobile_video");
      // Sends the setting type "mobile_video" with "1" or "0" taken from the new tag.
      params.put("action", actionCamera.getTag().equals("on") ? "1" : "0");
      CustomRequest request = new CustomRequest().url(Service.getEndpoint("update_setting")).parameters(params);
      new RequestHandler(getLifecycleActivity()).request(request, new CustomRequestCallback<JSONObject>() {
        @Override public void onResponse(JSONObject response) {
          // Reverts on a server error code; otherwise the confirmed value goes to Session under
          // "setting_mobile_video".
          if (!response.isNull("errorcode")) {
            actionCamera.setTag(actionCamera.getTag().toString().equals("off") ? "on" : "off");
            settingActionCamera.setImageResource(actionCamera.getTag().toString().equals("off")
                ? R.drawable.ic_settings_menu_item_disabled : R.drawable.ic_settings_menu_item_enabled);
          } else {
            Session.setKeyValue("setting_mobile_video", actionCamera.getTag().toString());
          }
        }
      });
    } else if (view == actionMessage) {
      Logger.getInstance()
          .log("setting_menu", "message_" + (actionMessage.getTag().toString().equals("off") ? "on" : "off"));

      // Same optimistic flip as the listing switch, here for the message setting.
      actionMessage.setTag(actionMessage.getTag().toString().equals("off") ? "on" : "off");
      settingActionMessage.setImageResource(actionMessage.getTag().toString().equals("off")
          ? R.drawable.ic_settings_menu_item_disabled : R.drawable.ic_settings_menu_item_enabled);

      params = new HashMap<>();
      params.put("type", "message");
      params.put("action", actionMessage.getTag().equals("on") ? "1" : "0");
      CustomRequest request = new CustomRequest().url(Service.getEndpoint("update_setting")).parameters(params);

      new RequestHandler(getLifecycleActivity()).request(request, new CustomRequestCallback<JSONObject>() {
        @Override public void onResponse(JSONObject response) {
          // Reverts on a server error code; otherwise the confirmed value goes to Session under
          // "setting_message".
          if (!response.isNull("errorcode")) {
            actionMessage.setTag(actionMessage.getTag().toString().equals("off") ? "on" : "off");
            settingActionMessage.setImageResource(actionMessage.getTag().toString().equals("off")
                ? R.drawable.ic_settings_menu_item_disabled : R.drawable.ic_settings_menu_item_enabled);
          } else {
            Session.setKeyValue("setting_message", actionMessage.getTag().toString());
          }
        }
      });
    } else if (view == actionNotifications) {
      Logger.getInstance().log("setting_menu", "notifications");

      startActivity(new Intent(getLifecycleActivity(), NotificationSettingActivity.class));
    } else if (view == actionHelp) {
      Logger.getInstance().log("setting_menu", "help");

      startActivity(new Intent(getLifecycleActivity(), HelpActivity.class));
    } else if (view == actionTermsofUse) {
      Logger.getInstance().log("setting_menu", "terms_of_use");

      // The web view screen receives the endpoint URL and a localized title as the "url" and
      // "title" extras; the privacy branch below does the same with its own endpoint and title.
      Intent intent = new Intent(getLifecycleActivity(), FullscreenWebviewActivity.class);
      intent.putExtra("url", Service.getEndpoint("terms_of_use"));
      intent.putExtra("title", getResources().getString(R.string.setting_menu_item_terms_of_use));
      startActivity(intent);
    } else if (view == actionPrivacyPolicy) {
      Logger.getInstance().log("setting_menu", "privacy_policy");

      Intent intent = new Intent(getLifecycleActivity(), FullscreenWebviewActivity.class);
      intent.putExtra("url", Service.getEndpoint("privacy_policy"));
      intent.putExtra("title", getResources().getString(R.string.setting_menu_item_privacy_policy));
      startActivity(intent);
    } else if (view == actionDelete) {
      Logger.getInstance().log("setting_menu", "delete_account");
      startActivity(new Intent(getLifecycleActivity(), DeleteAccountActivity.class));
    }
  }

  /**
   * Returns the static field as it stands, so callers get null before any view has been created.
   */
  public static FragmentSettings getInstance() {
    return selfInstance;
  }

  /**
   * Refreshes what other screens may have changed: the photo, the navigation bar selection and the
   * camera and message switches. The listing switch keeps its current tag.
   */
  @Override public void isResuming() {
    super.isResuming();

    // Prefers the user's server photo when the photo count is above zero; otherwise it falls back
    // to a local file whose path is kept in Session under "tempProfileImage", and it loads nothing
    // when that path is empty.
    if (User.getInfo().getPhotoCount() > 0) {
      // When the fragment is not attached to an activity, BaseActivity's instance supplies the
      // context for loading the image.
      AppUtil.loadPicture(getLifecycleActivity() != null ? getLifecycleActivity() : BaseActivity.getInstance(),
          userPhoto, User.getInfo().getPhoto());
    } else if (!Session.getKeyValue("tempProfileImage", "").equals("")) {
      AppUtil.loadPicture(getLifecycleActivity() != null ? getLifecycleActivity() : BaseActivity.getInstance(),
          userPhoto, new File(Session.getKeyValue("tempProfileImage")));
    }

    // Marks "settings" as the selected entry in the dashboard's navigation bar.
    DashboardActivity.getInstance().updateNavigationBar("settings");

    // Re-reads the camera and message flags from User status, discarding any tag the user set here
    // that User status does not reflect.
    actionCamera.setTag(User.getStatus().isMobileVideo() ? "on" : "off");
    settingActionCamera.setImageResource(actionCamera.getTag().toString().equals("off")
        ? R.drawable.ic_settings_menu_item_disabled : R.drawable.ic_settings_menu_item_enabled);
    actionMessage.setTag(User.getStatus().isMessage() ? "on" : "off");
    settingActionMessage.setImageResource(actionMessage.getTag().toString().equals("off")
        ? R.drawable.ic_settings_menu_item_disabled : R.drawable.ic_settings_menu_item_enabled);
  }

  @Override public void onResume() {
    super.onResume();
  }

  public void creditChanged(int credit) {
    // Skips the update while the fragment is not added, so credit changes pushed from elsewhere do
    // not touch the views of a detached fragment.
    if (!FragmentSettings.this.isAdded()) {
      return;
    }
    userCredit.setText("" + credit);
  }
}
