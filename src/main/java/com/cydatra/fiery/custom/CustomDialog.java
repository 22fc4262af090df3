/*
 * Builds the app's popups on one Dialog subclass. A constructor stores the activity, an optional
 * layout resource, the name of a setup method, optional JSON data and two callbacks. On show(),
 * onCreate inflates the layout, sizes the window like BaseActivity's, then calls the named setup
 * method by reflection. That method finds views in its own layout and wires their clicks from data
 * and clickCallback. The method name and the layout must match, and data, callbacks and method
 * must be set before show(). Some setups send network calls by building a CustomRequest and
 * passing it to RequestHandler.
 */
package com.cydatra.fiery.custom;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.cydatra.fiery.activities.BaseActivity;
import com.cydatra.fiery.activities.CallActivity;
import com.cydatra.fiery.activities.DashboardActivity;
import com.cydatra.fiery.app.Service;
import com.cydatra.fiery.device.Session;
import com.cydatra.fiery.liverandomvideochat.strangers.R;
import com.cydatra.fiery.utility.AppUtil;
import com.cydatra.fiery.utility.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomDialog extends Dialog {

    /**
     * Shared static slot; within this class it changes only through setInstance.
     */
    public static CustomDialog instance;

    public Activity activity;
    /**
     * Default layout, kept whenever a constructor receives a null layout.
     */
    public Integer layout = R.layout.dialog_custom;
    /**
     * Name of a no-argument method of this class that onCreate invokes by reflection to wire the
     * inflated layout, for example "confirm" or "rateUs".
     */
    public String method;
    public String title, content;
    /**
     * Input for the setup method; confirm, userDetail and flash_message read their keys from it.
     */
    public JSONObject data;
    /**
     * Run once at the end of onCreate, after the setup method, so it sees views that are already
     * wired.
     */
    public CustomDialogCallback callback;
    /**
     * Receives clicks forwarded by userActions, confirm and the rateUs cancel button; userActions
     * and confirm call it without a null check, so dialogs using those setups need it set before
     * show().
     */
    public CustomDialogClickCallback clickCallback;
    /**
     * Flash state filled by flash_message: the texts start empty and stay hidden while empty, and
     * the four resource ids stay 0 unless the type or data sets them.
     */
    public String flashTitle = "", flashMessage = "";
    public int flashBackgroundResourceId, flashIconResourceId, flashTitleColorResourceId, flashMessageColorResourceId;
    /**
     * Auto-close is on by default and fires after flashAutoCloseTime milliseconds, 3000 unless
     * data supplies close_time.
     */
    public boolean flashAutoClose = true;
    public int flashAutoCloseTime = 3000;

    /**
     * Secondary report/block dialog opened from userDetail, held in a field so its own click
     * handler can dismiss it.
     */
    public CustomDialog userActionsDialog;

    /**
     * Current star rating; starts at 4 to match the four yellow stars that rateUs shows at first.
     */
    public int selectedRate = 4;
    public ImageView star1, star2, star3, star4, star5;

    /**
     * Minimal constructor that leaves method null, so the reflective lookup in onCreate fails, the
     * error is only printed, and the bare layout is shown.
     */
    public CustomDialog(Activity activity, @Nullable Integer layout) {

        super(activity);
        this.activity = activity;
        if ( layout != null)
            this.layout = layout;

    }

    /**
     * setPopupTitle and setTitle write the same field; this class reads title and content only in
     * their getters.
     */
    public void setPopupTitle(String pTitle){
        this.title = pTitle;
    }

    public void setPopupContent(String pContent){
        this.content = pContent;
    }

    public CustomDialog(Activity activity, @Nullable Integer layout, @Nullable String method) {

        super(activity);
        this.activity = activity;

        if ( layout != null)
            this.layout = layout;

        this.method = method;

    }

    /**
     * Passes theme to Dialog; the other overloads use the default dialog theme.
     */
    public CustomDialog(Activity activity, @Nullable Integer layout, @Nullable String method, int theme) {

        super(activity, theme);
        this.activity = activity;

        if ( layout != null)
            this.layout = layout;

        this.method = method;

    }

    /**
     * The remaining overloads differ only in which of data, callback and clickCallback they set;
     * the ones not passed stay null.
     */
    public CustomDialog(Activity activity, @Nullable Integer layout, @Nullable String method, @Nullable JSONObject data) {

        super(activity);
        this.activity = activity;

        if ( layout != null)
            this.layout = layout;

        this.data = data;
        this.method = method;

    }

    public CustomDialog(Activity activity, @Nullable Integer layout, @Nullable String method, @Nullable JSONObject data, @Nullable CustomDialogCallback callback) {

        super(activity);
        this.activity = activity;

        if ( layout != null)
            this.layout = layout;

        this.data = data;
        this.method = method;
        this.callback = callback;

    }

    public CustomDialog(Activity activity, @Nullable Integer layout, @Nullable String method, @Nullable JSONObject data, @Nullable CustomDialogCallback callback, @Nullable CustomDialogClickCallback clickCallback) {

        super(activity);
        this.activity = activity;

        if ( layout != null)
            this.layout = layout;

        this.data = data;
        this.method = method;
        this.callback = callback;
        this.clickCallback = clickCallback;

    }

    public CustomDialog(Activity activity, @Nullable Integer layout, @Nullable String method, @Nullable JSONObject data, @Nullable CustomDialogClickCallback clickCallback) {

        super(activity);
        this.activity = activity;

        if ( layout != null)
            this.layout = layout;

        this.data = data;
        this.method = method;
        this.clickCallback = clickCallback;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(this.layout);
        // Starts from the dialog window's current attributes and replaces only width and height
        // with those of BaseActivity's window, so the popup follows the same size rule as that
        // activity.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(getWindow().getAttributes());

        try {
            lp.width = BaseActivity.getInstance().getWindow().getAttributes().width;
            lp.height = BaseActivity.getInstance().getWindow().getAttributes().height;
        } catch (Exception e) {
            lp.width = BaseActivity.getInstance().getWindow().getAttributes().width;
            lp.height = BaseActivity.getInstance().getWindow().getAttributes().height;
        }

        getWindow().setAttributes(lp);
        // A transparent window background leaves all visible styling to the layout, such as the
        // drawable that flash_message puts on bgContainer.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        // The setup method for the chosen layout is called by name
        try {
            // Must follow setContentView, since every setup method calls findViewById.
            // getDeclaredMethod looks up a no-argument method declared on the runtime class. A
            // null or unknown name, or an exception thrown inside the setup, lands in the catch,
            // which only prints the message, so the callback below still runs.
            getClass().getDeclaredMethod(this.method).invoke(this);
        } catch (Exception e) {
            System.out.println("Custom Dialog Exception = " + e.getMessage());
        }

        // Lets the caller adjust views after the setup method has configured them.
        if ( this.callback != null )
            this.callback.Invoke();

    }

    /**
     * Padding the container by BaseActivity's navigationBarHeight keeps the three buttons clear of
     * the navigation bar. Report, block and cancel all forward the tapped view to clickCallback,
     * which tells them apart by the view's tag, as userDetail does.
     */
    public void userActions() {

        findViewById(R.id.containerPopup).setPadding(0, 0, 0, BaseActivity.getInstance().navigationBarHeight);
        View report = findViewById(R.id.actionReport);
        View block = findViewById(R.id.actionBlock);
        View cancel = findViewById(R.id.actionCancel);

        report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                clickCallback.Invoke(view);

            }
        });

        block.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                clickCallback.Invoke(view);

            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                clickCallback.Invoke(view);

            }
        });

    }

    /**
     * Fills the confirm layout from data and hands both buttons to clickCallback, which tells
     * cancel from confirm by the view it receives.
     */
    public void confirm() {

        TextView confirmTitle = (TextView) findViewById(R.id.confirmTitle);
        TextView confirmText = (TextView) findViewById(R.id.confirmText);

        JSONObject confirmData = getData();

        // With null data the layout's own texts stay. Both keys are read before either setText, so
        // if "title" exists but "text" is missing, getString throws and neither text changes.
        if ( confirmData != null ) {

            try {

                String title = confirmData.getString("title");
                String text = confirmData.getString("text");
                confirmTitle.setText(title);
                confirmText.setText(text);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        View cancel = findViewById(R.id.buttonCancel);
        View confirm = findViewById(R.id.buttonConfirm);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                clickCallback.Invoke(view); // Cancel

            }
        });

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                clickCallback.Invoke(view); // Confirm

            }
        });

    }

    /**
     * Shows a profile from the data keys id, name, photo and location, each read through
     * AppUtil.getString with an empty string as the fallback argument.
     */
    public void userDetail() {

        final String id = AppUtil.getString(data, "id", "");
        final String name = AppUtil.getString(data, "name", "");
        final String picture = AppUtil.getString(data, "photo", "");
        final String city = AppUtil.getString(data, "location", "");

        // The location row is hidden first and shown only for a non-empty city, so an empty
        // location leaves no blank row.
        View locationContainer = findViewById(R.id.locationContainer);
        locationContainer.setVisibility(View.GONE);
        if ( !city.equals("")) {
            locationContainer.setVisibility(View.VISIBLE);
        }

        TextView userName = (TextView) findViewById(R.id.userName);
        TextView userLocation = (TextView) findViewById(R.id.userLocation);
        userName.setText(name);
        userLocation.setText(city);

        ImageView img = (ImageView) findViewById(R.id.userImageBig);
        AppUtil.loadPicture(activity, img, picture);

        FrameLayout userDetailBg = (FrameLayout) findViewById(R.id.userDetailBg);
        // Tapping the backdrop closes the profile.
        userDetailBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dismiss();

            }
        });

        Button buttonReport = (Button) findViewById(R.id.buttonReport);
        buttonReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Opens a second dialog whose setup method is userActions. Its buttons forward
                // here, and the tag of the tapped view picks the action.
                userActionsDialog = new CustomDialog(activity, R.layout.dialog_user_report_actions, "userActions");
                userActionsDialog.setClickCallback(new CustomDialogClickCallback() {
                    @Override
                    public void Invoke(View view) {

                        // A "report" tag posts the user id both in the query string and in the
                        // comment text, and "block" sends only the id. Any other tag sends nothing
                        // and just closes both dialogs.
                        if (view.getTag().equals("report")) {

                            Map<String, String> parameters = new HashMap<>();

                            parameters.put("title", name); // Kişinin adı
                            parameters.put("email", "contact@mail.example"); // E-Posta adresi
                            parameters.put("phone", "900000000000"); // Cep Telefonu
                            parameters.put("comment", "reported user: " + id); // Yorum

                            CustomRequest customRequest = new CustomRequest()
                                    .url(Service.getEndpoint("report_user") + "?id=" + id)
                                    .parameters(parameters);
                            RequestHandler requestHandler = new RequestHandler(activity);
                            requestHandler.request(customRequest);

                        } else if (view.getTag().equals("block")) {

                            CustomRequest customRequest = new CustomRequest()
                                    .url(Service.getEndpoint("block_user") + "?id=" + id);
                            RequestHandler requestHandler = new RequestHandler(activity);
                            requestHandler.request(customRequest);

                        }

                        // Both the action dialog and the profile close after every choice,
                        // including the cancel button, which also forwards here.
                        userActionsDialog.dismiss();
                        dismiss();

                    }
                });
                userActionsDialog.show();

            }
        });

    }

    /**
     * Builds a flash banner from data. The required "type" key picks default background, icon and
     * text colours, optional keys then override them, and empty texts hide their views. A missing
     * "type" makes getString throw, and the catch only prints the trace, leaving the layout
     * unconfigured.
     */
    public void flash_message() {

        try {

            String type = data.getString("type");

            if ( data.has("title") )
                this.flashTitle = data.getString("title");

            if ( data.has("message") )
                this.flashMessage = data.getString("message");

            // An unlisted type matches no case and leaves all four resource ids at 0; without an
            // "icon" override the icon is then hidden by the check below.
            switch (type) {
                case "no_member": {

                    this.flashBackgroundResourceId = R.drawable.flash_message_bg_warning;
                    this.flashIconResourceId = R.drawable.ic_no_member_found;
                    this.flashTitleColorResourceId = R.color.black;
                    this.flashMessageColorResourceId = R.color.black;
                    break;

                }

                case "call_charging": {

                    this.flashBackgroundResourceId = R.drawable.flash_message_bg_info;
                    this.flashIconResourceId = R.drawable.ic_call_charging_info;
                    this.flashTitleColorResourceId = R.color.white;
                    this.flashMessageColorResourceId = R.color.white;
                    break;
                }

                case "user_busy": {
                    this.flashBackgroundResourceId = R.drawable.flash_message_bg_error;
                    this.flashIconResourceId = R.drawable.ic_flash_icon_busy_user;
                    this.flashTitleColorResourceId = R.color.white;
                    this.flashMessageColorResourceId = R.color.white;
                    break;
                }

                case "no_internet": {

                    this.flashBackgroundResourceId = R.drawable.flash_message_bg_warning;
                    this.flashIconResourceId = R.drawable.ic_flash_icon_no_internet;
                    this.flashTitleColorResourceId = R.color.black;
                    this.flashMessageColorResourceId = R.color.black;
                    break;
                }

                case "success": {
                    this.flashBackgroundResourceId = R.drawable.flash_message_bg_success;
                    this.flashIconResourceId = R.drawable.ic_flash_icon_success;
                    this.flashTitleColorResourceId = R.color.white;
                    this.flashMessageColorResourceId = R.color.white;
                    break;
                }

                case "warning" : {
                    this.flashBackgroundResourceId = R.drawable.flash_message_bg_warning;
                    this.flashIconResourceId = R.drawable.ic_flash_icon_warning;
                    this.flashTitleColorResourceId = R.color.black;
                    this.flashMessageColorResourceId = R.color.black;
                    break;
                }

                case "error" : {
                    this.flashBackgroundResourceId = R.drawable.flash_message_bg_error;
                    this.flashIconResourceId = R.drawable.ic_flash_icon_error;
                    this.flashTitleColorResourceId = R.color.white;
                    this.flashMessageColorResourceId = R.color.white;
                    break;
                }

                case "info" : {
                    this.flashBackgroundResourceId = R.drawable.flash_message_bg_info;
                    this.flashIconResourceId = R.drawable.ic_flash_icon_warning_white;
                    this.flashTitleColorResourceId = R.color.white;
                    this.flashMessageColorResourceId = R.color.white;
                    break;
                }
            }

            // Overrides are applied after the switch so a caller can keep a type's defaults and
            // replace one piece, for example type "error" with its own icon id. With close_time
            // 5000, the banner closes after five seconds.
            if ( data.has("background") )
                this.flashBackgroundResourceId = data.getInt("background");

            if ( data.has("icon") )
                this.flashIconResourceId = data.getInt("icon");

            if ( data.has("titleColor") )
                this.flashTitleColorResourceId = data.getInt("titleColor");

            if ( data.has("messageColor") )
                this.flashMessageColorResourceId = data.getInt("messageColor");

            if ( data.has("auto_close") )
                this.flashAutoClose = data.getBoolean("auto_close");

            if ( data.has("close_time") )
                this.flashAutoCloseTime = data.getInt("close_time");

            // Icon ids below 1, such as the 0 left by an unknown type, hide the icon view.
            View imageView = findViewById(R.id.icon);
            if ( flashIconResourceId < 1 )
                imageView.setVisibility(View.GONE);

            TextView titleTextView = (TextView) findViewById(R.id.title);
            titleTextView.setText(this.flashTitle);
            if ( this.flashTitle.equals("") ) {
                titleTextView.setVisibility(View.GONE);
            }

            TextView messageTextView = (TextView) findViewById(R.id.message);
            messageTextView.setText(this.flashMessage);
            if ( this.flashMessage.equals("") ) {
                messageTextView.setVisibility(View.GONE);
            }

            View bgContainer = findViewById(R.id.bgContainer);
            bgContainer.setBackgroundResource(this.flashBackgroundResourceId);

            ImageView iconView = (ImageView) findViewById(R.id.icon);
            iconView.setImageResource(this.flashIconResourceId);

            titleTextView.setTextColor(ContextCompat.getColor(BaseActivity.instance, this.flashTitleColorResourceId));
            messageTextView.setTextColor(ContextCompat.getColor(BaseActivity.instance, this.flashMessageColorResourceId));

            // new Handler() binds to the looper of the calling thread, here the main thread
            // running onCreate, so dismiss runs on the UI thread after the delay. A tap on the
            // banner can close it sooner.
            if ( this.flashAutoClose == true ) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        dismiss();

                    }
                }, this.flashAutoCloseTime);

            }

            bgContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dismiss();

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks the rate popup as shown as soon as setup runs, before any choice, so the flag is
     * stored even if the user cancels.
     */
    public void rateUs() {

        Session.setKeyValue("rate_popup_showed", "yes");

        Button sendRateBtn = (Button) findViewById(R.id.sendRate);
        sendRateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Logs and sends the chosen rating, and ratings above 3 also call
                // AppUtil.openMarket. For example, tapping star 3 and then send posts rate=3,
                // skips openMarket and still shows the thank-you flash.
                Logger
                        .getInstance()
                        .analyticsLog( "after_first_call_rate", "rate", selectedRate + "" );

                CustomRequest customRequest = new CustomRequest()
                        .url(Service.getEndpoint("app_rate") + "?rate=" + selectedRate);
                RequestHandler requestHandler = new RequestHandler(activity);
                requestHandler.request(customRequest);

                if (selectedRate > 3) {
                    AppUtil.openMarket(activity);
                }

                AppUtil.flash_message_success(activity.getResources().getString(R.string.popup_rate_after));

                dismiss();

            }
        });

        star1 = (ImageView) findViewById(R.id.star1);
        star2 = (ImageView) findViewById(R.id.star2);
        star3 = (ImageView) findViewById(R.id.star3);
        star4 = (ImageView) findViewById(R.id.star4);
        star5 = (ImageView) findViewById(R.id.star5);

        // Initial stars match selectedRate 4: four yellow, the fifth gray.
        star1.setImageResource(R.drawable.ic_star_yellow);
        star2.setImageResource(R.drawable.ic_star_yellow);
        star3.setImageResource(R.drawable.ic_star_yellow);
        star4.setImageResource(R.drawable.ic_star_yellow);
        star5.setImageResource(R.drawable.ic_star_gray);

        star1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                rateChange(1);

            }
        });

        star2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                rateChange(2);

            }
        });

        star3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                rateChange(3);

            }
        });

        star4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                rateChange(4);

            }
        });

        star5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                rateChange(5);

            }
        });

        // Cancel logs "no" as the rating and, unlike userActions and confirm, forwards to
        // clickCallback only when one is set.
        View cancelBtn = findViewById(R.id.buttonCancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dismiss();
                Logger.getInstance().analyticsLog("after_first_call_rate", "rate", "no");
                if (clickCallback != null) {
                    clickCallback.Invoke(view);
                }

            }
        });

    }

    /**
     * Get coins closes this dialog and opens the purchase screen when a DashboardActivity instance
     * exists. Cancel finishes CallActivity when one exists, so declining also ends the call
     * screen.
     */
    public void insufficientCoins() {

        Button getCoinsBtn = (Button) findViewById(R.id.getCoins);
        getCoinsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dismiss();

                if ( DashboardActivity.getInstance() != null )
                    DashboardActivity.getInstance().openPurchase();

            }
        });

        View cancelBtn = findViewById(R.id.buttonCancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if ( CallActivity.getInstance() != null )
                    CallActivity.getInstance().finish();

                dismiss();

            }
        });

    }

    /**
     * Paints every star yellow, then grays those above number. For example, 2 leaves stars 1 and 2
     * yellow and 3 to 5 gray, while 5 matches no branch and keeps all five yellow. Any number
     * outside 1 to 4 also leaves all yellow, yet selectedRate still takes that value.
     */
    private void rateChange(int number) {

        selectedRate = number;

        star1.setImageResource(R.drawable.ic_star_yellow);
        star2.setImageResource(R.drawable.ic_star_yellow);
        star3.setImageResource(R.drawable.ic_star_yellow);
        star4.setImageResource(R.drawable.ic_star_yellow);
        star5.setImageResource(R.drawable.ic_star_yellow);

        if ( number == 1 ) {
            star2.setImageResource(R.drawable.ic_star_gray);
            star3.setImageResource(R.drawable.ic_star_gray);
            star4.setImageResource(R.drawable.ic_star_gray);
            star5.setImageResource(R.drawable.ic_star_gray);
        } else if ( number == 2 ) {
            star3.setImageResource(R.drawable.ic_star_gray);
            star4.setImageResource(R.drawable.ic_star_gray);
            star5.setImageResource(R.drawable.ic_star_gray);
        } else if ( number == 3 ) {
            star4.setImageResource(R.drawable.ic_star_gray);
            star5.setImageResource(R.drawable.ic_star_gray);
        } else if ( number == 4 ) {
            star5.setImageResource(R.drawable.ic_star_gray);
        }

    }

    /**
     * Both overloads pass only the message to AppUtil.flash_message and build no CustomDialog
     * here.
     */
    public static void alert(Context context, String message) {

        AppUtil.flash_message( message );

    }

    public static void alert(String message) {

        AppUtil.flash_message( message );

    }

    @Override
    public void dismiss() {

        super.dismiss();

    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public Integer getLayout() {
        return layout;
    }

    public void setLayout(Integer layout) {
        this.layout = layout;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getTitle() {
        return title;
    }

    /**
     * With a String argument Java picks this overload over Dialog's setTitle(CharSequence), so it
     * only stores the field and leaves the window title untouched.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public JSONObject getData() {
        return data;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }

    public CustomDialogCallback getCallback() {
        return callback;
    }

    public void setCallback(CustomDialogCallback callback) {
        this.callback = callback;
    }

    public CustomDialogClickCallback getClickCallback() {
        return clickCallback;
    }

    public void setClickCallback(CustomDialogClickCallback clickCallback) {
        this.clickCallback = clickCallback;
    }

    public static CustomDialog getInstance() {
        return instance;
    }

    public static void setInstance(CustomDialog instance) {
        CustomDialog.instance = instance;
    }

}
