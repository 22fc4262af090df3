/*
 * Shows a timed banner message as its own activity, built from intent extras. The "type" extra
 * picks the call-screen or default layout, and other extras set the background, icon, text colors,
 * title, message and close time. onCreate fills the fields through reset and then the bundle;
 * showFlashMessage applies them and schedules finish. A static selfInstance exposes the live
 * instance until onDestroy.
 */
package com.cydatra.fiery.activities;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.cydatra.fiery.liverandomvideochat.strangers.R;
import com.cydatra.fiery.utility.AppUtil;

public class FlashMessageActivity extends BaseActivity {

    public static String TAG = "overlay";
    /**
     * Set at the end of onCreate and cleared in onDestroy; stays null when onCreate finishes early
     * for missing extras.
     */
    public static FlashMessageActivity selfInstance;
    public ConstraintLayout overlay;
    public ConstraintLayout bgContainer;
    public ImageView icon;
    public TextView title;
    public TextView message;
    public int backgroundResourceId;
    public int iconResourceId;
    public int titleTextColor;
    public int messageTextColor;
    /**
     * The effective default is 3000 ms, since reset runs before the bundle is read.
     */
    public int autoCloseTime = 5000;

    public Bundle opts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String type = AppUtil.getStringExtra(getIntent(), "type", "default");

        if(type.equals("call_screen")) {
            setContentView(R.layout.activity_flash_message_calling);
        } else {
            setContentView(R.layout.activity_flash_message);
        }

        prepareViews();
        hideStatusBar();

        if(getIntent().getBooleanExtra("exit", false)){
            // finish() does not stop onCreate, so the code below still runs.
            finish();
        }

        if(CallActivity.getInstance() != null){
            // Marks the running call screen, if any, as having shown its charging info.
            CallActivity.getInstance().chargingInfoShowed = true;
        }

        // Read the bundle passed to activity.
        opts = getIntent().getExtras();
        if (opts == null) {
            finish();
            return;
        }

        // Reset the configurations to default values.
        reset();

        // Assign data to global variables.
        backgroundResourceId = opts.getInt("background", R.drawable.flash_message_bg_default);
        // Extras override reset's values; a missing "icon" falls back to the warning icon here,
        // not to reset's logo, and a missing "closeTime" keeps the 3000 set by reset.
        iconResourceId = opts.getInt("icon", R.drawable.ic_flash_icon_warning);
        // Colors are resource ids, resolved later with ContextCompat.getColor.
        titleTextColor = opts.getInt("titleColor", R.color.black);
        messageTextColor = opts.getInt("messageColor", R.color.black);
        autoCloseTime = opts.getInt("closeTime", autoCloseTime);

        // Show the flash message.
        showFlashMessage();

        selfInstance = this;
    }

    @Override
    public void prepareViews(){

        bgContainer = findViewById(R.id.bgContainer);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams)bgContainer.getLayoutParams();
        // Pushes the banner 20 dp below the status bar.
        layoutParams.topMargin = AppUtil.dpToPx(20) + statusBarHeight;
        bgContainer.requestLayout();

        icon = findViewById(R.id.icon);
        title = findViewById(R.id.title);
        message = findViewById(R.id.message);

        overlay = findViewById(R.id.overlay);
        // A tap anywhere on the overlay closes the banner early.
        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void reset(){
        // Set default values to global variables.
        backgroundResourceId = R.drawable.flash_message_bg_default;
        iconResourceId = R.drawable.ic_app_logo_mark;
        titleTextColor = R.color.black;
        messageTextColor = R.color.black;
        autoCloseTime = 3000;
    }

    public void showFlashMessage(){

        // Set background drawable to background container.
        bgContainer.setBackgroundResource(backgroundResourceId);

        // Set icon.
        icon.setImageResource(iconResourceId);

        // Set text colors.
        title.setTextColor(ContextCompat.getColor(this, titleTextColor));
        message.setTextColor(ContextCompat.getColor(this, messageTextColor));

        // Set texts.
        String txtTitle = opts.getString("title", "");
        // An empty or missing title hides the view instead of leaving a blank row; the message is
        // handled the same way.
        if(txtTitle.equals("")){
            title.setVisibility(View.GONE);
        } else {
            title.setText(txtTitle);
        }

        String txtMessage = opts.getString("message", "");
        if(txtMessage.equals("")){
            message.setVisibility(View.GONE);
        } else {
            message.setText(txtMessage);
        }

        // Schedule to close.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, autoCloseTime);

    }

    public static FlashMessageActivity getInstance() {
        return selfInstance;
    }

    /**
     * The back press is ignored, so the banner closes only by tap or timer.
     */
    @Override
    public void onBackPressed() {

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        selfInstance = null;

        showStatusBar();
    }


}
