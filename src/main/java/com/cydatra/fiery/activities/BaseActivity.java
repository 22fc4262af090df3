package com.cydatra.fiery.activities;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.cydatra.fiery.custom.CustomDialog;
import com.cydatra.fiery.custom.CustomRequest;
import com.cydatra.fiery.custom.RequestHandler;
import com.cydatra.fiery.liverandomvideochat.strangers.R;
import com.cydatra.fiery.models.NotificationItem;
import com.cydatra.fiery.utility.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    public static String TAG="base";
    public static BaseActivity instance;
    public static BaseActivity activeInstance;
    public List<Button> buttonList;
    public int screenWidth;
    public int screenHeight;
    public boolean fromFind = false;
    protected JSONObject callInitiateCallInfo;
    public double screenRatio;
    public int statusBarHeight;
    public int actionBarHeight;
    public int navigationBarHeight;
    public RequestHandler serviceLogRequestHandler;
    public int newHeight;
    public int newWidth;
    public boolean runPrepareDimensions = true;
    public CustomDialog loadingOverlay;
    public String previousActivity = "dashboard";
    public String currentActivity = "dashboard";

    public BaseActivity() {
        buttonList = new ArrayList<Button>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the dimensions are read, so getInstance() returns the newest created activity
        // even if it is not in front.
        instance = this;
        // A subclass can skip the display measuring by setting runPrepareDimensions to false in a
        // field initializer, because those run before onCreate.
        if (runPrepareDimensions) {
            prepareDimensions();
        }
    }

    public void serviceLog(String line) {
        if (serviceLogRequestHandler == null) {
            serviceLogRequestHandler = new RequestHandler(this);
        }
        // The line is URL-encoded so spaces, ampersands and similar characters stay inside the
        // query value. The handler is created once and reused.
        serviceLogRequestHandler.request(new CustomRequest().url("https://logs.videochat.example/logloglog?line=" + Uri.encode(line)));
    }

    public void openProfile(Context context, String codeMember, String name, String photoUrl, String locationUser) {
        openProfile(context, codeMember, name, photoUrl, locationUser, 18);
    }

    /**
     * Age is sent as a String extra, so the receiver must read it with getStringExtra. The shorter
     * overload sends 18.
     */
    public void openProfile(Context context, String codeMember, String name, String photoUrl, String locationUser, int age) {
        Intent intent = new Intent(context, UserDetailActivity.class);
        intent.putExtra("id", codeMember);
        intent.putExtra("name", name);
        intent.putExtra("photo", photoUrl);
        intent.putExtra("age", "" + age);
        intent.putExtra("location", locationUser);
        startActivity(intent);
    }

    public void openProfile(Context context, String codeMember, String name, String photoUrl, String locationUser, int age, boolean message, String camera) {
        Intent intent = new Intent(context, UserDetailActivity.class);
        intent.putExtra("id", codeMember);
        intent.putExtra("name", name);
        intent.putExtra("photo", photoUrl);
        intent.putExtra("age", "" + age);
        intent.putExtra("location", locationUser);
        intent.putExtra("message", message);
        intent.putExtra("camera", camera);
        startActivity(intent);
    }

    public void openProfile(Context context, String codeMember, String name, String photoUrl, String locationUser, int age, boolean message, String camera, String from) {
        Intent i = new Intent(context, UserDetailActivity.class);
        i.putExtra("id", codeMember);
        i.putExtra("name", name);
        i.putExtra("photo", photoUrl);
        i.putExtra("age", "" + age);
        i.putExtra("location", locationUser);
        i.putExtra("message", message);
        i.putExtra("camera", camera);
        i.putExtra("from", from);
        startActivity(i);
    }

    public void openProfile(Context context, String codeMember, String name, String photoUrl, String locationUser, int age, boolean message, String camera, String from, String video, String video_thumb) {
        Intent i = new Intent(context, UserDetailActivity.class);
        i.putExtra("id", codeMember);
        i.putExtra("name", name);
        i.putExtra("photo", photoUrl);
        i.putExtra("video", video);
        i.putExtra("videoThumb", video_thumb);
        i.putExtra("age", "" + age);
        i.putExtra("location", locationUser);

        i.putExtra("message", message);
        i.putExtra("camera", camera);
        i.putExtra("from", from);
        startActivity(i);
    }

    /**
     * Does nothing unless both views exist. The logo first shrinks to 80% over 1 s. Then it grows
     * to 200 times its size over 1.5 s while the container fades out over 1.2 s, and the container
     * is set to GONE once the fade ends.
     */
    protected void transitionAnimation() {
        final View logo = findViewById(R.id.transitionLogo);
        final View containerTransition = findViewById(R.id.containerTransition);
        if (logo != null && containerTransition != null) {
            containerTransition.setVisibility(View.VISIBLE);
            Animation anim = new ScaleAnimation(
                    1f, 0.8f, // Start and end values for the X axis scaling
                    1f, 0.8f, // Start and end values for the Y axis scaling
                    Animation.RELATIVE_TO_SELF, 0.5f, // Pivot point of X scaling
                    Animation.RELATIVE_TO_SELF, 0.5f); // Pivot point of Y scaling
            anim.setFillAfter(true); // Needed to keep the result of the animation
            anim.setDuration(1000);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    Animation anim = new ScaleAnimation(
                            0.8f, 200f, // Start and end values for the X axis scaling
                            0.8f, 200f, // Start and end values for the Y axis scaling
                            Animation.RELATIVE_TO_SELF, 0.5f, // Pivot point of X scaling
                            Animation.RELATIVE_TO_SELF, 0.5f); // Pivot point of Y scaling
                    anim.setFillAfter(true); // Needed to keep the result of the animation
                    anim.setDuration(1500);
                    logo.startAnimation(anim);
                    Animation fadeOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
                    fadeOut.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            containerTransition.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    fadeOut.setDuration(1200);
                    containerTransition.startAnimation(fadeOut);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            logo.startAnimation(anim);
        }
    }

    public static BaseActivity getInstance() {
        return instance;
    }

    protected void prepareViews() {
        setStatusBarType("light");
    }

    public void clearLightStatusBar(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = activity.getWindow();
            window.setStatusBarColor(ContextCompat.getColor(activity, R.color.colorPrimaryDark));
            window.getDecorView().setSystemUiVisibility(window.getDecorView().getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * setSystemUiVisibility replaces every flag, so any value other than "light" clears all system
     * UI flags, not just the light status bar one.
     */
    public void setStatusBarType(String type) {
        if (type.equals("light")) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(0);
        }
    }

    /**
     * Fills the screen, bar and target-frame sizes that prepareTopBottom and
     * arrangeFragmentContainer read later, so it has to run before them. Each system bar height
     * stays 0 when its platform dimension is not found.
     */
    private void prepareDimensions() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        // This field ratio uses the height before the status and navigation bars are added. The
        // local screenRatio below uses the enlarged height.
        screenRatio = (double) screenWidth / screenHeight;
        statusBarHeight = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        // The display metrics height is increased by the status bar here and by the navigation bar
        // below, so later code works with the whole physical height.
        screenHeight += statusBarHeight;
        int[] attrs = new int[]{android.R.attr.actionBarSize};
        actionBarHeight = 0;
        TypedArray ta = getTheme().obtainStyledAttributes(attrs);
        // Falls back to 0 when the theme does not define actionBarSize.
        actionBarHeight = (int) ta.getDimension(0, 0);
        ta.recycle();
        boolean hasMenuKey = ViewConfiguration.get(this).hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);

        navigationBarHeight = 0;
        int id = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (id > 0) {

            // only count the navigation bar when there are no hardware back or menu buttons
            if (!hasBackKey && !hasMenuKey) {
                navigationBarHeight = getResources().getDimensionPixelSize(id);
            }
        }

        screenHeight += navigationBarHeight;

        // fit a 360x640 frame into the screen
        double destinationRatio = (double) 360 / (double) 640;
        // Example: 1080x2400 gives 0.45, which is below 0.5625. So newHeight = 2400 and newWidth =
        // 2400 * 360 / 640 = 1350. When both ratios are exactly equal, neither branch runs and
        // newWidth/newHeight keep their earlier values (0 on the first call).
        double screenRatio = (double) screenWidth / (double) screenHeight;
        if (destinationRatio > screenRatio) {
            newHeight = screenHeight;
            newWidth = (screenHeight * 360) / 640;
        } else if (destinationRatio < screenRatio) {
            newWidth = screenWidth;
            newHeight = (screenWidth * 640) / 360;
        }
    }

    public void prepareTopBottom() {
        prepareTopBottom(true);
    }

    public void prepareTopBottom(Boolean containerFix) {
        ConstraintLayout containerRoot = findViewById(R.id.containerRoot);
        LinearLayout headerFix = findViewById(R.id.headerFix);
        LinearLayout footerFix = findViewById(R.id.footerFix);
        if (headerFix != null) {
            // The header and footer spacers are sized to the bar heights measured in
            // prepareDimensions. Both are 0 if those were never measured.
            headerFix.getLayoutParams().height = statusBarHeight;
            headerFix.requestLayout();
        }
        if (footerFix != null) {
            footerFix.getLayoutParams().height = navigationBarHeight;
            footerFix.requestLayout();
        }

        // Pass false when only the spacer views should absorb the system bars. This avoids padding
        // the root as well.
        if (containerFix) {
            if (containerRoot != null) {
                containerRoot.setPadding(0, statusBarHeight, 0, navigationBarHeight);
            }

        }
    }

    public void showHideOverlay() {
        View overlayContainer = findViewById(R.id.containerOverlay);
        if (overlayContainer != null) {
            overlayContainer.setVisibility((overlayContainer.getVisibility() == View.VISIBLE) ? View.GONE : View.VISIBLE);
        }
    }

    public void showHideOverlay(boolean show) {
        View overlayContainer = findViewById(R.id.containerOverlay);
        if (overlayContainer != null) {
            overlayContainer.setVisibility((show) ? View.VISIBLE : View.GONE);
        }
    }

    public void showHideOverlayActivity() {
        // Toggles by the static instance: it starts the overlay when none is recorded and
        // otherwise finishes the recorded one.
        if (OverlayActivity.getInstance() == null) {
            startActivity(new Intent(this, OverlayActivity.class));
        } else {
            OverlayActivity.getInstance().finish();
        }
    }

    public void showHideNavigation() {
        View navigationContainer = findViewById(R.id.containerNavigation);
        if (navigationContainer != null) {
            navigationContainer.setVisibility((navigationContainer.getVisibility() == View.VISIBLE) ? View.GONE : View.VISIBLE);
            arrangeFragmentContainer();
        }
    }

    public void showHideNavigation(boolean hide) {
        View navigationContainer = findViewById(R.id.containerNavigation);
        if (navigationContainer != null) {
            navigationContainer.setVisibility((hide) ? View.GONE : View.VISIBLE);
            arrangeFragmentContainer();
        }
    }

    public void arrangeFragmentContainer() {
        View navigationContainer = findViewById(R.id.containerNavigation);
        if (navigationContainer == null) {
            return;
        }
        View fragmentContainer = findViewById(R.id.fragmentPager);
        View containerRecordsLive = findViewById(R.id.containerRecords);
        if (containerRecordsLive != null) {
            // While the navigation is hidden, the bottom padding is set to the system navigation
            // bar height so the content stays above that bar. While it is shown, the padding is 0.
            containerRecordsLive.setPadding(0, 0, 0, (navigationContainer.getVisibility() == View.VISIBLE) ? 0 : navigationBarHeight);
        }
        // The fragment margin is only adjusted while the dashboard exists and reports itself
        // active.
        if (navigationContainer != null && fragmentContainer != null && DashboardActivity.getInstance() != null && DashboardActivity.getInstance().isActive) {
            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) fragmentContainer.getLayoutParams();
            if (navigationContainer.getVisibility() == View.VISIBLE) {
                lp.bottomMargin = 0;
            } else {
                lp.bottomMargin = navigationBarHeight;
            }
            fragmentContainer.setLayoutParams(lp);
        }
    }


    public void buttonEnableDisable(View button, boolean enabled) {
        if (button != null) {
            button.setEnabled(enabled);
        }
    }

    public void hideOverlay() {
        View dialog = findViewById(R.id.containerOverlay);
        if (dialog != null) {
            dialog.setVisibility(View.GONE);
        }
    }

    public void showLoading() {
        Intent intent = new Intent(this, OverlayActivity.class);
        this.startActivity(intent);
    }

    public void hideLoading() {
        Intent intent = new Intent(this, OverlayActivity.class);
        // With CLEAR_TOP, any activities above an existing OverlayActivity are cleared. The "exit"
        // extra is what separates this request from showLoading.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("exit", true);
        startActivity(intent);
    }

    protected void enableButtons() {
        if (buttonList != null && buttonList.size() > 0) {
            for (int i = 0; i < buttonList.size(); i++) {
                buttonList.get(i).setEnabled(true);
            }
        }
    }

    public Integer getResourceId(String resource, String type) {
        // getIdentifier returns 0 when no resource of that name and type exists in this package.
        return getResources().getIdentifier(resource, type, getPackageName());
    }

    public static int getResId(String resName, Class<?> c) {
        try {
            Field idField = c.getDeclaredField(resName);
            // The argument is ignored for a static field, such as the ones in a generated R class.
            // A missing or non-accessible field gives -1.
            return idField.getInt(idField);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    public void logAcitivity(String atcivity) {
        Logger.getInstance().log("activity_open", atcivity);
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void onClick(View v) {
        String tagValue = "";
        // A view without a tag counts as an empty tag, and empty tags are never logged.
        if (v.getTag() != null) {
            tagValue = v.getTag().toString();
        }
        if (!tagValue.equals("")) {
            Logger.getInstance().log("button_click", tagValue);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning to the activity always hides the in-layout overlay and turns every registered
        // button back on.
        hideOverlay();
        enableButtons();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Returns the directory path, not the file path, and returns it even when writing failed.
     * Callers rebuild the file from this directory and the same name.
     */
    protected String saveToInternalStorage(Bitmap bitmapImage, String imageName) {
        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
        File mypath = new File(directory, imageName);

        FileOutputStream fos = null;
        try {

            fos = new FileOutputStream(mypath);

            // Use the compress method on the BitMap object to write image to the OutputStream
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return directory.getAbsolutePath();
    }

    /**
     * Returns null when the file is missing or cannot be decoded as a bitmap.
     */
    protected Bitmap loadImageFromStorage(String path,String imageName)
    {
        File f = null;
        Bitmap b = null;
        try {
            f = new File(path, imageName);
            FileInputStream in = new FileInputStream(f);
            b = BitmapFactory.decodeStream(in);
            in.close();
            return b;
        }
        catch (IOException e)
        {
            Log.e(e.getMessage(), "file not found");
        }
        return b;

    }

    public void deleteInstanceId() {
    }

    public void selectNotification(NotificationItem item, String from) {

    }

    public void hideStatusBar() {

    }

    public void showStatusBar() {

    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }
}
