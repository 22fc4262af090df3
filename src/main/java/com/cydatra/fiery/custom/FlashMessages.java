/*
 * Shows an app dialog whose content layout is chosen at construction and whose setup logic is
 * picked by name at runtime. When the dialog is created, onCreate inflates the layout and sizes
 * the window from the current BaseActivity window. It then reflectively calls the no-argument
 * method of this class named by the method field. flash_message styles a banner from the data
 * JSON, rateUs wires a five-star rating form that reports the rating to a service endpoint, and
 * insufficientCoins offers a route to the purchase screen. The method name, data and callbacks
 * must be set before the dialog is first shown, because onCreate reads them once and then runs the
 * optional callback.
 */
package com.cydatra.fiery.custom;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.cydatra.fiery.activities.BaseActivity;
import com.cydatra.fiery.activities.PurchaseActivity;
import com.cydatra.fiery.app.Service;
import com.cydatra.fiery.device.Session;
import com.cydatra.fiery.liverandomvideochat.strangers.R;
import com.cydatra.fiery.utility.AppUtil;
import com.cydatra.fiery.utility.Logger;

import org.json.JSONObject;

import java.lang.reflect.Method;

public class FlashMessages extends Dialog {
    /**
     * Static slot read and written only through getInstance and setInstance; nothing in this class
     * assigns it on its own.
     */
    public static FlashMessages instance;
    public Activity activity;
    /**
     * Layout inflated by onCreate; every constructor keeps this default when passed a null layout.
     */
    public Integer layout = R.layout.dialog_custom;
    /**
     * Name of a declared no-argument method of this class that onCreate invokes by reflection; a
     * null or unknown name makes that lookup throw, so the dialog shows the bare layout.
     */
    public String method;
    public String title;
    public String content;
    /**
     * Input for flash_message, which needs at least a "type" key; other setup methods ignore it.
     */
    public JSONObject data;
    /**
     * Run at the end of onCreate, after the setup method, whether that method succeeded or not.
     */
    public CustomDialogCallback callback;
    /**
     * Only invoked by the cancel button wired in rateUs, receiving the clicked view.
     */
    public CustomDialogClickCallback clickCallback;

    /**
     * Flash state below starts at these defaults and is overwritten by flash_message from the data
     * keys; an empty title or message hides its view.
     */
    public String flashTitle = "";
    public String flashMessage = "";
    public int flashBackgroundResourceId;
    public int flashIconResourceId;
    public boolean flashAutoClose = true;
    /**
     * Auto-close delay in milliseconds, used only while flashAutoClose is true.
     */
    public int flashAutoCloseTime = 3000;
    public int flashTitleColorResourceId;
    public int flashMessageColorResourceId;
    /**
     * Rating submitted by rateUs; rateChange updates it when a star is tapped, and the initial
     * star images in rateUs must match this default.
     */
    public int selectedRate = 4; // Default 4 star
    public ImageView star1, star2, star3, star4, star5;

    /**
     * A null layout keeps the dialog_custom default; the other constructors follow the same rule
     * and differ only in which of method, data and the callbacks they set.
     */
    public FlashMessages(Activity activity, Integer layout) {
        super(activity);

        this.activity = activity;
        if (layout != null) {
            this.layout = layout;
        }
    }

    public FlashMessages(Activity activity, Integer layout, String method) {
        super(activity);

        this.activity = activity;
        if (layout != null) {
            this.layout = layout;
        }

        this.method = method;
    }

    public FlashMessages(Activity activity, Integer layout, String method, JSONObject data) {
        super(activity);

        this.activity = activity;
        if (layout != null) {
            this.layout = layout;
        }

        this.data = data;
        this.method = method;
    }

    public FlashMessages(Activity activity, Integer layout, String method, JSONObject data, CustomDialogCallback callback) {
        super(activity);

        this.activity = activity;
        if (layout != null) {
            this.layout = layout;
        }

        this.data = data;
        this.method = method;
        this.callback = callback;
    }

    public FlashMessages(Activity activity, Integer layout, String method, JSONObject data, CustomDialogCallback callback, CustomDialogClickCallback clickCallback) {
        super(activity);

        this.activity = activity;
        if (layout != null) {
            this.layout = layout;
        }

        this.data = data;
        this.method = method;
        this.callback = callback;
        this.clickCallback = clickCallback;
    }

    public FlashMessages(Activity activity, Integer layout, String method, JSONObject data, CustomDialogClickCallback clickCallback) {
        super(activity);

        this.activity = activity;
        if (layout != null) {
            this.layout = layout;
        }

        this.data = data;
        this.method = method;
        this.clickCallback = clickCallback;
    }

    public void setPopupTitle(final String mTitle) {
        this.title = mTitle;
    }

    public void setPopupContent(final String mContent) {
        this.content = mContent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Android requires window features to be requested before content is set, so this must
        // stay ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(layout);

        // Copies the dialog's current window attributes so only width and height change when they
        // are applied back.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        WindowManager.LayoutParams layoutParameterPopup = getWindow().getAttributes();
        lp.copyFrom(layoutParameterPopup);
        try {
            // Takes the width and height layout values of the current BaseActivity window, so the
            // dialog follows that activity's sizing.
            lp.width = BaseActivity.getInstance().getWindow().getAttributes().width;
            lp.height = BaseActivity.getInstance().getWindow().getAttributes().height;
        } catch (Exception e) {
            lp.width = BaseActivity.getInstance().getWindow().getAttributes().width;
            lp.height = BaseActivity.getInstance().getWindow().getAttributes().height;
        }

        getWindow().setAttributes(lp);
        // Sets a transparent window background so the layout's own background shape shows without
        // the default dialog frame behind it.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);//to clear corner of the layout

        // Run the dialog setup method named by "method".
        try {
            Class<?> thisClass = getClass();
            // getDeclaredMethod searches only the runtime class itself and only parameterless
            // methods, so rateChange(int) cannot be selected and a subclass would need its own
            // declarations.
            Method method = thisClass.getDeclaredMethod(this.method);
            method.invoke(this);
        } catch (Exception e) {
            // Any lookup or invocation failure is only printed; the dialog stays open with
            // whatever the setup method did before it threw.
            System.out.println("Custom Dialog Exception = " + e.getMessage());
        }
        if (callback != null) {
            callback.Invoke();
        }
    }

    /**
     * Reads the styling from data, applies it to the icon, title, message and bgContainer views,
     * and sets up auto-close and tap-to-close; any exception aborts the remaining steps.
     */
    public void flash_message() {
        try {
            // A missing "type" throws JSONException here, so the catch at the end skips every step
            // and the layout stays unstyled.
            String type = data.getString("type");
            if (data.has("title")) {
                flashTitle = data.getString("title");
            }
            if (data.has("message")) {
                flashMessage = data.getString("message");
            }

            // Each type picks a preset background, icon and text colours; for example "info" pairs
            // the info background with the warning icon and white text. An unlisted type leaves
            // the ids at 0 unless the keys below supply them.
            switch (type) {
                case "success":
                    flashBackgroundResourceId = R.drawable.flash_message_bg_success;
                    flashIconResourceId = R.drawable.ic_flash_icon_success;
                    flashTitleColorResourceId = R.color.white;
                    flashMessageColorResourceId = R.color.white;
                    break;
                case "warning":
                    flashBackgroundResourceId = R.drawable.flash_message_bg_warning;
                    flashIconResourceId = R.drawable.ic_flash_icon_warning;
                    flashTitleColorResourceId = R.color.black;
                    flashMessageColorResourceId = R.color.black;
                    break;
                case "error":
                    flashBackgroundResourceId = R.drawable.flash_message_bg_error;
                    flashIconResourceId = R.drawable.ic_flash_icon_error;
                    flashTitleColorResourceId = R.color.white;
                    flashMessageColorResourceId = R.color.white;
                    break;
                case "info":
                    flashBackgroundResourceId = R.drawable.flash_message_bg_info;
                    flashIconResourceId = R.drawable.ic_flash_icon_warning;
                    flashTitleColorResourceId = R.color.white;
                    flashMessageColorResourceId = R.color.white;
                    break;
                case "no_internet":
                    flashBackgroundResourceId = R.drawable.flash_message_bg_warning;
                    flashIconResourceId = R.drawable.ic_flash_icon_no_internet;
                    flashTitleColorResourceId = R.color.black;
                    flashMessageColorResourceId = R.color.black;
                    break;
                case "user_busy":
                    flashBackgroundResourceId = R.drawable.flash_message_bg_error;
                    flashIconResourceId = R.drawable.ic_flash_icon_busy_user;
                    flashTitleColorResourceId = R.color.white;
                    flashMessageColorResourceId = R.color.white;
                    break;
                case "call_charging":
                    flashBackgroundResourceId = R.drawable.flash_message_bg_info;
                    flashIconResourceId = R.drawable.ic_call_charging_info;
                    flashTitleColorResourceId = R.color.white;
                    flashMessageColorResourceId = R.color.white;
                    break;
            }

            // Explicit resource ids in data override the preset, e.g. {"type":"error","icon":0}
            // keeps the error background but sets the icon id to 0, which then hides the icon
            // view.
            if (data.has("background")) {
                flashBackgroundResourceId = data.getInt("background");
            }
            if (data.has("icon")) {
                flashIconResourceId = data.getInt("icon");
            }
            if (data.has("titleColor")) {
                flashTitleColorResourceId = data.getInt("titleColor");
            }
            if (data.has("messageColor")) {
                flashMessageColorResourceId = data.getInt("messageColor");
            }

            // auto_close false keeps the banner open until tapped; close_time is in milliseconds,
            // e.g. 5000 closes it after five seconds.
            if (data.has("auto_close")) {
                flashAutoClose = data.getBoolean("auto_close");
            }

            if (data.has("close_time")) {
                flashAutoCloseTime = data.getInt("close_time");
            }


            final View popupIcon = findViewById(R.id.icon);
            // An id below 1 means no icon, so the view is removed from the layout.
            if (flashIconResourceId < 1) {
                popupIcon.setVisibility(View.GONE);
            }

            TextView popupTitle = (TextView) findViewById(R.id.title);
            popupTitle.setText(flashTitle);
            if (flashTitle.equals("")) {
                popupTitle.setVisibility(View.GONE);
            }

            TextView popupMessage = (TextView) findViewById(R.id.message);
            popupMessage.setText(flashMessage);
            if (flashMessage.equals("")) {
                popupMessage.setVisibility(View.GONE);
            }

            this.findViewById(R.id.bgContainer).setBackgroundResource(flashBackgroundResourceId);
            ((ImageView) findViewById(R.id.icon)).setImageResource(flashIconResourceId);
            // Colours are resolved through BaseActivity.instance; a colour id of 0, such as an
            // unknown type with no titleColor, makes getColor throw, and the catch then skips the
            // auto-close and click setup below.
            popupTitle.setTextColor(ContextCompat.getColor(BaseActivity.instance, flashTitleColorResourceId));
            popupMessage.setTextColor(ContextCompat.getColor(BaseActivity.instance, flashMessageColorResourceId));

            if (flashAutoClose) {
                // The Handler is bound to the thread running onCreate, the UI thread, so dismiss
                // runs there after flashAutoCloseTime milliseconds.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        dismiss();
                    }
                }, flashAutoCloseTime);
            }

            // Tapping anywhere on the banner closes it before the timer fires.
            this.findViewById(R.id.bgContainer).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dismiss();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wires the rating form: star taps update selectedRate through rateChange, sendRate reports
     * the rating and closes the dialog, and buttonCancel closes it without reporting.
     */
    public void rateUs() {
        // Marks the popup as shown as soon as setup runs, before the user picks or cancels.
        Session.setKeyValue("rate_popup_showed", "yes");
        Button sendRate = (Button) this.findViewById(R.id.sendRate);
        sendRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger.getInstance().analyticsLog("after_first_call_rate", "rate", selectedRate + "");
                // The rating goes as a rate query parameter on the app_rate endpoint; with no
                // callback the response only reaches RequestHandler.handle, and the dialog closes
                // without waiting for it.
                CustomRequest request = (new CustomRequest()).url(Service.getEndpoint("app_rate") + "?rate=" + selectedRate);
                (new RequestHandler(BaseActivity.getInstance())).request(request);
                // Ratings of 4 or 5 open the market page; submitting without tapping a star sends
                // the default 4 and also opens it.
                if (selectedRate > 3) {
                    // If rate bigger than 3 then open the market page.
                    AppUtil.openMarket(BaseActivity.getInstance());
                }
                AppUtil.flash_message_success(BaseActivity.getInstance().getResources().getString(R.string.popup_rate_after));
                dismiss();
            }
        });

        star1 = (ImageView) this.findViewById(R.id.star1);
        star2 = (ImageView) this.findViewById(R.id.star2);
        star3 = (ImageView) this.findViewById(R.id.star3);
        star4 = (ImageView) this.findViewById(R.id.star4);
        star5 = (ImageView) this.findViewById(R.id.star5);

        // Default 4 star.
        star1.setImageResource(R.drawable.ic_star_yellow);
        star2.setImageResource(R.drawable.ic_star_yellow);
        star3.setImageResource(R.drawable.ic_star_yellow);
        star4.setImageResource(R.drawable.ic_star_yellow);
        star5.setImageResource(R.drawable.ic_star_gray);

        // Each star sets the rating to its own position, from 1 to 5.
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

        // Cancel logs "no" as the rating, sends no request, and only then hands the view to
        // clickCallback.
        View buttonCancel = this.findViewById(R.id.buttonCancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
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
     * Wires the two buttons of the coin prompt: getCoins opens PurchaseActivity and buttonCancel
     * just closes the dialog.
     */
    public void insufficientCoins() {
        Button getCoins = (Button) this.findViewById(R.id.getCoins);
        getCoins.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                // The intent uses the dialog's own activity as context but is started from the
                // current BaseActivity.
                BaseActivity.getInstance().startActivity(new Intent(getActivity(), PurchaseActivity.class));
            }
        });
        View buttonCancel = this.findViewById(R.id.buttonCancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * Paints all stars yellow, then greys those above the selection; e.g. 2 leaves stars 1–2
     * yellow and 3–5 grey, while 5 matches no branch and leaves all five yellow.
     */
    private void rateChange(int selected) {
        selectedRate = selected;

        // Default yellow stars.
        star1.setImageResource(R.drawable.ic_star_yellow);
        star2.setImageResource(R.drawable.ic_star_yellow);
        star3.setImageResource(R.drawable.ic_star_yellow);
        star4.setImageResource(R.drawable.ic_star_yellow);
        star5.setImageResource(R.drawable.ic_star_yellow);

        if (selected == 1) {
            star2.setImageResource(R.drawable.ic_star_gray);
            star3.setImageResource(R.drawable.ic_star_gray);
            star4.setImageResource(R.drawable.ic_star_gray);
            star5.setImageResource(R.drawable.ic_star_gray);
        } else if (selected == 2) {
            star3.setImageResource(R.drawable.ic_star_gray);
            star4.setImageResource(R.drawable.ic_star_gray);
            star5.setImageResource(R.drawable.ic_star_gray);
        } else if (selected == 3) {
            star4.setImageResource(R.drawable.ic_star_gray);
            star5.setImageResource(R.drawable.ic_star_gray);
        } else if (selected == 4) {
            star5.setImageResource(R.drawable.ic_star_gray);
        }
    }

    /**
     * Both overloads pass the message straight to AppUtil.flash_message.
     */
    public static void alert(Context context, String message) {
        AppUtil.flash_message(message);
    }

    public static void alert(String message) {
        AppUtil.flash_message(message);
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

    public static FlashMessages getInstance() {
        return instance;
    }

    public static void setInstance(FlashMessages instance) {
        FlashMessages.instance = instance;
    }
}
