/*
 * Shows the entry screen: a muted, looping background video, a register button and a terms line
 * with two links. A still image covers the video until its first frame renders. onCreate stores
 * the static selfInstance, finishes at once when asked to exit, then runs prepareTopBottom and
 * prepareViews; onDestroy clears selfInstance. Tapping any button disables it, and onResume
 * re-enables register, so it can be tapped once per visit. Each terms link opens
 * FullscreenWebviewActivity with a service endpoint URL and the link label as title.
 */
package com.cydatra.fiery.activities;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.cydatra.fiery.app.Service;
import com.cydatra.fiery.liverandomvideochat.strangers.R;
import com.cydatra.fiery.utility.Logger;

public class LoginActivity extends BaseActivity {

    public static String TAG = "login";

    /**
     * Static handle to the live instance, set in onCreate and reset to null in onDestroy;
     * getInstance returns it, and setTerms uses it as the Intent's context.
     */
    public static LoginActivity selfInstance;

    public Button buttonRegister;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        logAcitivity(TAG);

        selfInstance = this;

        Intent intent = getIntent();
        // A launch with the boolean extra "exit" set to true makes the activity finish itself; a
        // missing extra defaults to false.
        if(intent.getBooleanExtra("exit", false)) {
            this.finish();
        }

        prepareTopBottom();
        prepareViews();
    }

    @Override
    protected void prepareViews() {
        super.prepareViews();

        transitionAnimation();
        prepareVideo();

        buttonRegister = (Button)findViewById(R.id.buttonRegister);
        buttonRegister.setOnClickListener(this);
        buttonList.add(buttonRegister);

        setTerms();
    }

    public void prepareVideo() {
        final VideoView videoView = (VideoView)findViewById(R.id.videoView);
        final ImageView bgImage = (ImageView)findViewById(R.id.bgImage);

        // The still image is shown and sized to the same inherited newWidth by newHeight as the
        // video, so it fully covers the video view until playback draws a frame.
        bgImage.setVisibility(View.VISIBLE);
        bgImage.getLayoutParams().width = newWidth;
        bgImage.getLayoutParams().height = newHeight;
        bgImage.invalidate();

        videoView.getLayoutParams().width = newWidth;
        videoView.getLayoutParams().height = newHeight;
        videoView.invalidate();

        Uri uriPath_1 = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.login_video);

        videoView.setVideoURI(uriPath_1);
        // Once prepared, the player loops, plays muted from position 0, and hides the still image
        // on MEDIA_INFO_VIDEO_RENDERING_START, so no empty frame shows before the video appears.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
                mp.setLooping(true);
                mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mp, int what, int extra) {
                        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                            bgImage.setVisibility(View.GONE);
                        }
                        return false;
                    }
                });
                mp.setVolume(0, 0);
                mp.seekTo(0);
                mp.start();
            }
        });

        videoView.setDrawingCacheEnabled(true);

        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                return false;
            }
        });
    }

    /**
     * Turns the two link labels inside terms_text into clickable, sky-blue, non-underlined spans.
     */
    private void setTerms() {
        TextView termsTextView = (TextView) findViewById(R.id.termsText);
        String text = getString(R.string.terms_text);
        final SpannableString spannable = new SpannableString(text);
        final String termsText = getString(R.string.lbl_terms_link);
        final String privacyText = getString(R.string.lbl_privacy_link);
        // Both spans share one Intent; each click overwrites its url and title extras before
        // starting the activity, so the page opened always matches the span tapped.
        final Intent intent = new Intent(getInstance(), FullscreenWebviewActivity.class);

        ClickableSpan termsClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Logger.getInstance().log("button_click", "terms_of_use");
                intent.putExtra("url", Service.getEndpoint("terms_of_use"));
                intent.putExtra("title", termsText);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // remove the underline
                ds.setUnderlineText(false);
            }
        };

        ClickableSpan privacyClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Logger.getInstance().log("button_click", "privacy_policy");
                intent.putExtra("url", Service.getEndpoint("privacy_policy"));
                intent.putExtra("title", privacyText);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // remove the underline
                ds.setUnderlineText(false);
            }
        };

        // Spans cover the first occurrence of each label, with an exclusive end: for example,
        // label "Terms" in "By continuing you accept Terms" gives start 25 and end 30.
        int terms_start = text.indexOf(termsText);
        int terms_end = terms_start + termsText.length();

        int privacy_start = text.indexOf(privacyText);
        int privacy_end = privacy_start + privacyText.length();

        spannable.setSpan(termsClickableSpan, terms_start, terms_end, 0);
        spannable.setSpan(privacyClickableSpan, privacy_start, privacy_end, 0);
        spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.brightSkyBlue)), terms_start, terms_end, 0);
        spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.brightSkyBlue)), privacy_start, privacy_end, 0);
        // ClickableSpans receive taps only with LinkMovementMethod set; the SPANNABLE buffer type
        // keeps the spans attached to the text.
        termsTextView.setMovementMethod(LinkMovementMethod.getInstance());
        termsTextView.setText(spannable, TextView.BufferType.SPANNABLE);
        termsTextView.setSelected(false);
    }

    public static LoginActivity getInstance() {
        return selfInstance;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Undoes the disable done in onClick, so register works again each time this screen
        // returns to the foreground.
        buttonEnableDisable(buttonRegister, true);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        // Any tapped Button is disabled first, so repeated taps cannot start RegisterActivity
        // twice while it opens.
        if(v instanceof Button) {
            buttonEnableDisable(v, false);
        }

        if(v == buttonRegister) {
            startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cleared so getInstance no longer returns the destroyed activity.
        selfInstance = null;
    }

}
