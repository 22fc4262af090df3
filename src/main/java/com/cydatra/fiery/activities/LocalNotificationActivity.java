/*
 * Shows an in-app notification banner with a title and text from the Intent, slides it in below
 * the status bar and closes the activity 3 seconds later. A tap on the overlay or the background
 * closes it at once, an upward swipe on the banner animates it away and hides it, and the back
 * button is ignored. selfInstance exposes the live banner to other code and is cleared when the
 * banner is destroyed.
 */
package com.cydatra.fiery.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.cydatra.fiery.custom.OnSwipeTouchListener;
import com.cydatra.fiery.liverandomvideochat.strangers.R;
import com.cydatra.fiery.utility.AppUtil;

public class LocalNotificationActivity extends BaseActivity {

    public static String TAG = "local_notification";
    public static LocalNotificationActivity selfInstance;

    public LinearLayout notificationOverlay;
    public LinearLayout notificationBackground;
    public ImageView notificationPhoto;
    public TextView notificationTitle;
    public TextView notificationText;
    public RelativeLayout notificationContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_notification);

        logAcitivity(TAG);
        Intent intent = getIntent();

        // An exit extra of true requests the activity's finish.
        if (intent.getBooleanExtra("exit", false)) {
            finish();
        }

        prepareViews();
        prepareTopBottom();

        selfInstance = this;

        // Auto-dismisses after 3000 ms, whether or not the user touched the banner.
        final Handler h = new Handler();
        h.postDelayed(new Runnable() {
            public void run() {
                finish();
            }
        }, 3000);
    }

    @Override
    protected void prepareViews() {
        super.prepareViews();

        notificationContainer = (RelativeLayout) findViewById(R.id.notificationContainer);
        {
            // Pushes the banner below the status bar; the cast needs the container to sit inside a
            // ConstraintLayout.
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) notificationContainer.getLayoutParams();
            layoutParams.topMargin = statusBarHeight;
            notificationContainer.setLayoutParams(layoutParams);


            notificationContainer
                    .setOnTouchListener(new OnSwipeTouchListener(this) {
                        @Override
                        public void onSwipeTop() {
                            super.onSwipeTop();
                            SlideToUp();
                        }
                    });
        }

        notificationPhoto = (ImageView) findViewById(R.id.notificationPhoto);
        notificationTitle = (TextView) findViewById(R.id.notificationTitle);
        notificationTitle.setText(AppUtil.getStringExtra(getIntent(), "title", ""));
        notificationText = (TextView) findViewById(R.id.notificationText);
        notificationText.setText(AppUtil.getStringExtra(getIntent(), "text", ""));

        notificationOverlay = (LinearLayout) findViewById(R.id.notificationOverlay);
        notificationOverlay.setOnClickListener(this);

        notificationBackground = (LinearLayout) findViewById(R.id.notificationBackground);
        notificationBackground.setOnClickListener(this);

        // Started here, once the container and its margin are set.
        SlideToDown();
    }

    public void SlideToDown() {
        // Moves the banner from 100 of its own heights above its place down to its place over 400
        // ms.
        Animation upToDown = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -100.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        upToDown.setDuration(400);
        upToDown.setFillAfter(true);
        upToDown.setFillEnabled(true);
        notificationContainer.startAnimation(upToDown);
        upToDown.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The end position equals the laid-out one, so clearing the animation leaves the
                // banner where it is.
                notificationContainer.clearAnimation();
            }
        });
    }

    public void SlideToUp() {
        // Reverse of SlideToDown, from its place to 100 of its own heights above over 400 ms;
        // setFillAfter keeps it there until the listener hides it.
        Animation downToUp = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -100.0f);
        downToUp.setDuration(400);
        downToUp.setFillAfter(true);
        downToUp.setFillEnabled(true);
        notificationContainer.startAnimation(downToUp);
        downToUp.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hidden first, so the banner stays out of view once the animation is removed.
                notificationContainer.setVisibility(View.GONE);
                notificationContainer.clearAnimation();
            }
        });

    }

    /**
     * Left empty so the back button cannot close the banner.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        // Both the overlay and the background close the banner; other views get nothing beyond the
        // superclass handling.
        if (v == notificationBackground) {
            finish();
        }

        if (v == notificationOverlay) {
            finish();
        }
    }

    public static LocalNotificationActivity getInstance() {
        return selfInstance;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        selfInstance = null;
    }
}
