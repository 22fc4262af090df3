/*
 * Shows a user's profile card. The activity first fills its views from the Intent extras, then
 * asks the "userinfo" endpoint for fresh data. On a response that carries an id, it overwrites the
 * same fields, re-renders, grows the card and plays the user's video muted and looping on a
 * TextureView. The MediaPlayer and the SurfaceTexture are joined in whichever order they arrive,
 * through the surfaceTexture field and onSurfaceTextureAvailable. Taps close the screen, open a
 * chat, hand a call check to DashboardActivity, or show a dialog that sends a report or block
 * request and then finishes. The static selfInstance is set in onCreate before any view work and
 * cleared in onDestroy.
 */
package com.cydatra.fiery.activities;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydatra.fiery.app.Service;
import com.cydatra.fiery.app.Setting;
import com.cydatra.fiery.custom.CustomDialog;
import com.cydatra.fiery.custom.CustomDialogClickCallback;
import com.cydatra.fiery.custom.CustomRequest;
import com.cydatra.fiery.custom.CustomRequestCallback;
import com.cydatra.fiery.custom.RequestHandler;
import com.cydatra.fiery.liverandomvideochat.strangers.R;
import com.cydatra.fiery.utility.AppUtil;
import com.yqritc.scalablevideoview.ScalableType;
import com.yqritc.scalablevideoview.ScaleManager;
import com.yqritc.scalablevideoview.Size;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserDetailActivity extends BaseActivity implements TextureView.SurfaceTextureListener {
    public static String TAG = "user_detail";

    /**
     * Set in onCreate and nulled in onDestroy; renderViews and the report and block requests reach
     * the activity through getInstance(), so it must be set before prepareViews runs.
     */
    public static UserDetailActivity selfInstance;

    public FrameLayout userDetailBg;
    public ImageView userImageBig;
    public TextureView userVideo;

    public TextView userName;
    public TextView userLocation;
    public Button buttonReport;
    public Button buttonClose;

    public LinearLayout cardViewContainer;
    public LinearLayout locationContainer;
    public LinearLayout iconStatusMessage;
    public ImageView iconStatusMessageImage;
    public LinearLayout iconStatusCamera;
    public ImageView iconStatusCameraImage;

    public RelativeLayout buttonsContainer;

    /**
     * Profile fields are first filled from the Intent extras in prepareViews, then replaced from
     * the userinfo response; renderViews and the click handlers read them.
     */
    public String id;
    public String name;
    public String from;
    public String photo;
    public String video;
    public String videoThumb;
    /**
     * Message icon state: true shows ic_message_on. cameraStatus is a code string: "1" shows the
     * camera as on, "2" as busy, and any other value as off (see renderViews).
     */
    public boolean messageStatus = false;
    public String cameraStatus = "0";
    public String age;
    public String location;

    public CustomDialog userActionsDialog;

    /**
     * Kept from onSurfaceTextureAvailable so that a response arriving after the texture exists can
     * still attach the player to it; it stays null until then.
     */
    public SurfaceTexture surfaceTexture;
    /**
     * One player per activity, created with the instance and released in onDestroy, so it must not
     * be used after that.
     */
    protected MediaPlayer mediaPlayer = new MediaPlayer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_detail);

        logAcitivity(TAG);

        // Must come before prepareViews, because renderViews passes getInstance() to
        // AppUtil.loadPicture.
        selfInstance = this;

        prepareTopBottom();
        prepareViews();

        // The portrait lock is applied only below API 26 (Android O); on newer versions this code
        // leaves the orientation unchanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    protected void prepareViews() {
        super.prepareViews();

        Intent intent = getIntent();

        // Each read passes its own default: "" for the text fields, "0" (off) for camera and false
        // for message, so renderViews can call equals on the strings.
        id = AppUtil.getStringExtra(intent, "id", "");
        name = AppUtil.getStringExtra(intent, "name", "");
        from = AppUtil.getStringExtra(intent, "from", "");
        photo = AppUtil.getStringExtra(intent, "photo", "");
        video = AppUtil.getStringExtra(intent, "video", "");
        videoThumb = AppUtil.getStringExtra(intent, "videoThumb", "");
        age = AppUtil.getStringExtra(intent, "age", "");
        location = AppUtil.getStringExtra(intent, "location", "");
        messageStatus = intent.getBooleanExtra("message", false);
        cameraStatus = AppUtil.getStringExtra(intent, "camera", "0");

        cardViewContainer = findViewById(R.id.cardViewContainer);
        locationContainer = findViewById(R.id.locationContainer);
        // Hidden until renderViews finds a non-empty location.
        locationContainer.setVisibility(View.GONE);

        userName = findViewById(R.id.userName);
        iconStatusMessage = findViewById(R.id.iconStatusMessage);
        iconStatusMessage.setOnClickListener(this);
        iconStatusMessageImage = findViewById(R.id.iconStatusMessageImage);
        iconStatusCamera = findViewById(R.id.iconStatusCamera);
        iconStatusCamera.setOnClickListener(this);
        iconStatusCameraImage = findViewById(R.id.iconStatusCameraImage);
        userLocation = findViewById(R.id.userLocation);

        userImageBig = findViewById(R.id.userImageBig);
        userImageBig.setVisibility(View.VISIBLE);
        userVideo = findViewById(R.id.userVideo);
        userVideo.setSurfaceTextureListener(this);
        userDetailBg = findViewById(R.id.userDetailBg);
        buttonReport = findViewById(R.id.buttonReport);
        buttonClose = findViewById(R.id.buttonClose);

        userDetailBg.setOnClickListener(this);
        buttonClose.setOnClickListener(this);
        buttonReport.setOnClickListener(this);

        buttonList.add(buttonReport);

        // Renders the passed-in data at once, so the card is filled while the request runs;
        // getData then refreshes the same views when the server answers.
        renderViews();
        getData();
    }

    private void getData() {
        // The id from the extras is appended as a raw query value; an empty id gives "?id=".
        CustomRequest request = new CustomRequest()
                .url(Service.getEndpoint("userinfo") + "?id=" + id);

        RequestHandler handler = new RequestHandler(this);

        handler.request(request, new CustomRequestCallback<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONObject userInfo = response.getJSONObject("userInfo");

                    // A userInfo object without an id leaves every field, the card height and the
                    // player untouched. Missing keys fall back to empty strings for text,
                    // Setting.defaultVideo and Setting.defaultVideoThumb for media, and "0" for
                    // video_status.
                    if (userInfo.has("id")) {
                        id = userInfo.getString("id");
                        name = userInfo.has("user_name") ? userInfo.getString("user_name") : "";
                        photo = userInfo.has("photo") ? userInfo.getString("photo") : "";
                        video = userInfo.has("video") ? userInfo.getString("video") : Setting.defaultVideo;
                        videoThumb = userInfo.has("video_thumb") ? userInfo.getString("video_thumb") : Setting.defaultVideoThumb;
                        age = userInfo.has("age") ? userInfo.getString("age") : "";
                        location = userInfo.has("location") ? userInfo.getString("location") : "";
                        // Only the exact string "1" counts as chat enabled; a missing key or any
                        // other value gives false.
                        messageStatus = userInfo.has("chat_status") && userInfo.getString("chat_status").equals("1");
                        cameraStatus = userInfo.has("video_status") ? userInfo.getString("video_status") : "0";

                        renderViews();

                        // Grows the card from 332dp to 390dp over 400 ms. Each frame writes the
                        // animated pixel height into the layout params and requests a layout,
                        // because changing the params alone does not re-measure the view.
                        ValueAnimator anim = ValueAnimator.ofInt(AppUtil.dpToPx(332), AppUtil.dpToPx(390));
                        anim.setDuration(400);
                        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(final ValueAnimator animation) {
                                Integer value = (Integer) animation.getAnimatedValue();

                                cardViewContainer.getLayoutParams().height = value.intValue();
                                cardViewContainer.requestLayout();
                            }
                        });

                        anim.start();

                        // Playback starts once the player has prepared the video. The video is
                        // drawn on the texture as soon as one exists, now or when it becomes
                        // available.
                        if (!video.equals("")) {
                            try {
                                if (surfaceTexture != null) {
                                    Surface surface = new Surface(surfaceTexture);
                                    mediaPlayer.setSurface(surface);
                                }

                                mediaPlayer.setDataSource(video);
                                // The stream is prepared off the main thread. The video width and
                                // height are read once it is prepared, because they are not known
                                // before.
                                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                    @Override
                                    public void onPrepared(MediaPlayer mp) {
                                        // Muted, rewound to the start and set to loop before
                                        // playback begins.
                                        mediaPlayer.setVolume(0F, 0F);
                                        mediaPlayer.seekTo(0);
                                        mediaPlayer.setLooping(true);

                                        // Center-crop is computed against a fixed 285x274 dp box,
                                        // not the TextureView's measured size. For example, a
                                        // 640x480 video is wider than the box, so it is scaled to
                                        // the box height and the extra width is cropped evenly on
                                        // both sides.
                                        Size viewSize = new Size(AppUtil.dpToPx(285), AppUtil.dpToPx(274));
                                        Size videoSize = new Size(mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight());

                                        ScaleManager scaleManager = new ScaleManager(viewSize, videoSize);
                                        Matrix matrix = scaleManager.getScaleMatrix(ScalableType.CENTER_CROP);

                                        // A null matrix leaves the TextureView's current transform
                                        // in place.
                                        if (matrix != null)
                                            userVideo.setTransform(matrix);

                                        mediaPlayer.start();
                                    }
                                });
                                mediaPlayer.prepareAsync();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (JSONException e) {
                    // Malformed JSON or a missing userInfo object is only logged, leaving the
                    // views as they were rendered from the extras.
                    e.printStackTrace();
                }

            }
        });
    }

    private void renderViews() {
        // Age is appended only when it is non-empty: name "N" with age "25" shows "N, 25", and
        // with age "" just "N".
        userName.setText(name + (age.equals("") ? "" : ", " + age));

        iconStatusMessageImage.setImageResource(messageStatus ? R.drawable.ic_message_on : R.drawable.ic_message_off);
        iconStatusCameraImage.setImageResource(cameraStatus.equals("1") ? R.drawable.ic_camera_on : cameraStatus.equals("2") ? R.drawable.ic_camera_busy : R.drawable.ic_camera_off);

        userLocation.setText(location);
        locationContainer.setVisibility(location.equals("") ? View.GONE : View.VISIBLE);

        // The video thumbnail is preferred; the photo is loaded only when videoThumb is empty.
        AppUtil.loadPicture(UserDetailActivity.getInstance(), userImageBig, videoThumb.equals("") ? photo : videoThumb);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        // Any Button click, from buttonClose or buttonReport, is passed to buttonEnableDisable
        // with false before it is handled.
        if (view instanceof Button) {
            buttonEnableDisable(view, false);
        }

        // Tapping the background and tapping the close button both just finish the activity.
        if (view == userDetailBg) {
            finish();
        } else if (view == buttonClose) {
            finish();
        } else if (view == iconStatusMessage) {
            // When the screen was opened with from "chat", the message icon only finishes.
            // Otherwise a new ChatActivity is started from the DashboardActivity instance,
            // carrying the current profile fields.
            if (from.equals("chat")) {
                finish();
            } else {
                Intent intent = new Intent(DashboardActivity.getInstance(), ChatActivity.class);
                intent.putExtra("user_id", "" + id);
                intent.putExtra("user_name", name);
                intent.putExtra("user_photo", photo);
                intent.putExtra("user_video", video);
                intent.putExtra("user_video_thumb", videoThumb);
                intent.putExtra("user_location", location);
                intent.putExtra("user_status", cameraStatus);
                DashboardActivity.getInstance().startActivity(intent);
            }
        } else if (view == iconStatusCamera) {
            // The call check is handed over with the id and the from value, and this screen stays
            // open.
            DashboardActivity.getInstance().checkUserCallStatus("" + id, from);
        } else if (view == buttonReport) {
            // A new dialog is built on every tap; its callback tells the actions apart by the tag
            // of the clicked view.
            userActionsDialog = new CustomDialog(UserDetailActivity.this, R.layout.dialog_user_report_actions, "userActions");

            userActionsDialog.setClickCallback(new CustomDialogClickCallback() {
                @Override
                public void Invoke(View view) {
                    // "report" sends the name and a comment holding the id as parameters, while
                    // "block" sends only the id in the URL. Neither request has a callback, and a
                    // tap with any tag dismisses the dialog and finishes the activity.
                    if (view.getTag().equals("report")) {
                        Map<String, String> params = new HashMap<>();
                        params.put("title", name);
                        params.put("email", "support@mail.example");
                        params.put("phone", "000000000000");
                        params.put("comment", "reported user: " + id);

                        CustomRequest request = new CustomRequest()
                                .url(Service.getEndpoint("report_user") + "?id=" + id)
                                .parameters(params);

                        RequestHandler handler = new RequestHandler(UserDetailActivity.getInstance());

                        handler.request(request);
                    } else if (view.getTag().equals("block")) {
                        CustomRequest request = new CustomRequest()
                                .url(Service.getEndpoint("block_user") + "?id=" + id);

                        RequestHandler handler = new RequestHandler(UserDetailActivity.getInstance());

                        handler.request(request);
                    }

                    userActionsDialog.dismiss();
                    finish();
                }
            });

            userActionsDialog.show();
        }

    }

/**
 * get Instance
 * @return Instance
 */
    public static UserDetailActivity getInstance() {
        // Returns null before onCreate has run and after onDestroy.
        return selfInstance;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //flash_message_success
        switch (requestCode) {
            // Request code 1234 is the only code handled; it flashes the purchase success text
            // whatever the resultCode is.
            case 1234:

                AppUtil.flash_message_success(getString(R.string.purchase_success_message));

                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is released only here, once the activity is being destroyed, since no call
        // may be made on it afterwards.
        mediaPlayer.release();
        selfInstance = null;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // Stored for a "userinfo" response still to come, and given to the player, which may
        // already play the video.
        this.surfaceTexture = surfaceTexture;
        mediaPlayer.setSurface(new Surface(surfaceTexture));
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // Returning true lets the TextureView release the texture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

    }

}
