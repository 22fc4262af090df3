/*
 * Shows an incoming call screen built from Intent extras, rings in a loop, and lets the user
 * accept or reject within a 60 second window. onCreate reads the caller details and closes at once
 * when no call key came in. Otherwise it builds the views, starts the ringtone and starts a
 * once-per-second timer whose ticks update the countdown and poke the server, which can end the
 * screen by answering with a false result. Accepting starts CallActivity with the caller data and
 * the seconds left, while rejecting posts a reject action for the call key. The static
 * selfInstance lets other code reach the live screen, for example to cancel it by call key, and
 * onDestroy clears it along with the sound and timer.
 */
package com.cydatra.fiery.activities;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.cydatra.fiery.app.Service;
import com.cydatra.fiery.call.CallActions;
import com.cydatra.fiery.custom.CustomRequest;
import com.cydatra.fiery.custom.CustomRequestCallback;
import com.cydatra.fiery.custom.RequestHandler;
import com.cydatra.fiery.liverandomvideochat.strangers.R;
import com.cydatra.fiery.utility.AppUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class IncomingCallActivity extends BaseActivity {

    public static String TAG = "incoming_call";
    /**
     * Set in onCreate and cleared in onDestroy, so it is null whenever no incoming call screen
     * exists; other code reads it through getInstance.
     */
    public static IncomingCallActivity selfInstance;
    protected MediaPlayer callSound;
    protected String incomingCallInfoText;
    protected String callKey;
    protected String fromUserId;
    protected String fromUsername;
    protected String fromUserLocation;
    protected String fromUserPhoto;
    protected String fromUserVideo;
    protected String fromUserVideoThumb;
    protected String callType;
    public boolean isReversed;
    protected CountDownTimer countDownTimer;
    /**
     * Seconds left to answer; the timer reads and decrements it on each tick, and accepting
     * forwards its current value to CallActivity as the time extra.
     */
    protected int time = 60;
    protected TextView connectingCountdown;
    public TextView userName;
    public ImageView userImage;
    public ImageView userImageBig;
    public TextView userLocation;
    public TextView infoText;
    public Button buttonReject;
    public Button buttonAccept;
    public TextView incomingCallInfo;
    protected LinearLayout callConnectingContainerIn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_incoming_call);

        logAcitivity(TAG);
        selfInstance = this;
        Intent intent = getIntent();
        fromUsername = AppUtil.getStringExtra(intent, "name", "");
        fromUserId = AppUtil.getStringExtra(intent, "user_id", "");
        fromUserLocation = AppUtil.getStringExtra(intent, "location", "");
        fromUserPhoto = AppUtil.getStringExtra(intent, "photo", "");
        fromUserVideo = AppUtil.getStringExtra(intent, "video", "");
        fromUserVideoThumb = AppUtil.getStringExtra(intent, "video_thumb", "");
        callKey = AppUtil.getStringExtra(intent, "call_key", "");
        callType = AppUtil.getStringExtra(intent, "call_type", "");
        isReversed = intent.getBooleanExtra("is_reversed", false);
        incomingCallInfoText = AppUtil.getStringExtra(intent, "incoming_call_info", "");

        // Without a call key there is nothing to poke, reject or accept, so the screen closes
        // before any view, sound or timer is created; the null checks in onDestroy cover this
        // early exit.
        if (callKey == null || callKey.equals("")) {
            finish();
            return;
        }

        prepareTopBottom();
        prepareViews();

        // The ringtone loops until a click or onDestroy stops and releases it.
        callSound = MediaPlayer.create(this, R.raw.ring_calling);
        callSound.setLooping(true);
        callSound.start();

        // Counts down 60000 ms in 1000 ms steps. Each tick shows time before decrementing it, so
        // the first tick shows 60 and leaves 59; when the whole period runs out unanswered, the
        // screen simply closes.
        countDownTimer = new CountDownTimer(time * 1000, 1000) {
            public void onTick(long millisUntilFinished) {
                connectingCountdown.setText(time + "");
                time--;

                // Polls the server once per tick for as long as the call is ringing.
                callPoke();
            }

            public void onFinish() {
                finish();
            }
        }.start();
    }

    /**
     * Asks the call_poke endpoint whether the call is still live. A result of false closes the
     * screen, while a response without a usable boolean result only logs the exception and leaves
     * the call ringing.
     */
    public void callPoke() {
        RequestHandler requestHandler = new RequestHandler(this);
        requestHandler.request(new CustomRequest().url(Service.getEndpoint("call_poke")), new CustomRequestCallback<JSONObject>() {
            @Override
            public void onResponse(JSONObject serverResponse) {
                System.out.println("callPokeHandler response = " + serverResponse);
                try {
                    Boolean result = serverResponse.getBoolean("result");
                    if (result == false) {
                        finish();
                    }
                } catch (Exception e) {
                    System.out.println("callPokeHandler Exception = " + e.getMessage());
                }
            }
        });
    }

    /**
     * Closes the screen only when the given key matches this call, so a cancel meant for some
     * other call is ignored.
     */
    public void cancel(String callKey) {
        if (callKey.equals(this.callKey)) {
            finish();
        }
    }

    @Override
    protected void prepareViews() {
        super.prepareViews();

        connectingCountdown = (TextView) findViewById(R.id.connectingCountdown);

        userName = (TextView) findViewById(R.id.userName);
        userName.setText(fromUsername);

        userImage = (ImageView) findViewById(R.id.userImage);
        userImageBig = (ImageView) findViewById(R.id.userImageBig);
        // The large photo starts visible; prepareVideo may later hide it once the caller's video
        // starts rendering.
        userImageBig.setVisibility(View.VISIBLE);

        if (fromUserPhoto != null && !fromUserPhoto.equals("")) {
            AppUtil.loadPicture(getInstance(), userImageBig, fromUserPhoto);
            // The small image view is loaded only when the layout provides it.
            if (userImage != null) {
                AppUtil.loadPicture(getInstance(), userImage, fromUserPhoto);
            }
        }

        // The info line stays hidden unless a non-empty text came in the Intent.
        incomingCallInfo = (TextView) findViewById(R.id.incomingCallInfo);
        incomingCallInfo.setVisibility(View.GONE);
        if (incomingCallInfoText != null && !incomingCallInfoText.equals("")) {
            incomingCallInfo.setText(incomingCallInfoText);
            incomingCallInfo.setVisibility(View.VISIBLE);
        }

        infoText = (TextView) findViewById(R.id.infoText);

        buttonReject = (Button) findViewById(R.id.buttonReject);
        buttonReject.setOnClickListener(this);
        buttonList.add(buttonReject);

        buttonAccept = (Button) findViewById(R.id.buttonAccept);
        buttonAccept.setOnClickListener(this);
        buttonList.add(buttonAccept);

        prepareVideo();
    }

    /**
     * Plays the caller's video, muted and looping, in place of the big photo. It does nothing when
     * no video URL was given or when the layout has no userVideo view.
     */
    public void prepareVideo() {
        if (fromUserVideo == null || fromUserVideo.equals("")) {
            return;
        }
        final VideoView userVideo = (VideoView) findViewById(R.id.userVideo);
        if (userVideo == null) {
            return;
        }

        // Both views get a 9:16 portrait box 280 dp wide; multiplying before dividing keeps
        // integer precision, e.g. 840 px wide gives 840 * 640 / 360 = 1493 px high.
        int pic_width = AppUtil.dpToPx(280);
        int pic_height = pic_width * 640 / 360;

        userImageBig.setVisibility(View.VISIBLE);
        userImageBig.getLayoutParams().width = pic_width;
        userImageBig.getLayoutParams().height = pic_height;
        userImageBig.invalidate();

        userVideo.getLayoutParams().width = pic_width;
        userVideo.getLayoutParams().height = pic_height;
        userVideo.invalidate();

        userVideo.setVideoURI(Uri.parse(fromUserVideo));

        userVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setLooping(true);

                mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mp, int what, int extra) {
                        // Once the first video frame is drawn, the photo covering it is hidden
                        // after 1500 ms plus 3000 ms, 4.5 seconds in all.
                        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                            final Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            userImageBig.setVisibility(View.GONE);
                                        }
                                    }, 3000);
                                }
                            }, 1500);
                        }
                        // Returning false leaves the info event otherwise unhandled.
                        return false;
                    }
                });

                // Muted so the preview does not play over the ringtone, and restarted from its
                // beginning.
                mp.setVolume(0, 0);
                mp.seekTo(0);
                mp.start();
            }
        });
        userVideo.setDrawingCacheEnabled(true);
        userVideo.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                return false;
            }
        });
    }

    /**
     * Sends call_update with this call's key and the reject action, and neither waits for nor
     * reads the response.
     */
    public void rejectCall() {
        CustomRequest request = new CustomRequest().url(Service.getEndpoint("call_update"));

        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("call_key", callKey);
        parameters.put("action", CallActions.reject.toString());
        request.parameters(parameters);

        RequestHandler requestHandler = new RequestHandler(this);
        requestHandler.request(request);
    }

    /**
     * Any click that reaches here ends the ringing screen. The clicked button is disabled against
     * repeat taps, the ringtone is stopped and released, and the timer is cancelled so it cannot
     * finish or poke later; finish runs after either branch.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v instanceof Button) {
            buttonEnableDisable(v, false);
        }

        if (callSound != null) {
            callSound.stop();
            callSound.release();
            callSound = null;
        }

        countDownTimer.cancel();

        if (v == buttonReject) {
            // A DashboardActivity is started first when none exists, so that one exists once this
            // screen closes.
            if (DashboardActivity.getInstance() == null) {
                Intent intent = new Intent(this, DashboardActivity.class);
                startActivity(intent);
            }
            rejectCall();
        } else if (v == buttonAccept) {
            if (DashboardActivity.getInstance() == null) {
                Intent intent = new Intent(this, DashboardActivity.class);
                startActivity(intent);
            }

            // The accepted flag and the remaining seconds in time hand the call on to
            // CallActivity, along with the caller details read in onCreate.
            Intent intent = new Intent(this, CallActivity.class);

            intent.putExtra("call_type", callType);
            intent.putExtra("user_id", fromUserId);
            intent.putExtra("name", fromUsername);
            intent.putExtra("location", fromUserLocation);
            intent.putExtra("photo", fromUserPhoto);
            intent.putExtra("location", fromUserLocation);
            intent.putExtra("time", time);
            intent.putExtra("is_reversed", isReversed);
            intent.putExtra("video", fromUserVideo);
            intent.putExtra("call_key", callKey);

            intent.putExtra("accepted", true);
            startActivity(intent);
        }
        finish();
    }

    public static IncomingCallActivity getInstance() {
        return selfInstance;
    }

    /**
     * Frees the ringtone and stops the timer however the screen closes, including through the
     * timer's own finish or a false poke result.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (callSound != null) {
            callSound.stop();
            callSound.release();
            callSound = null;
        }

        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        selfInstance = null;
    }

}
