/*
 * Contact form that sends an email address and a message to the "contact" endpoint, and also links
 * to the delete-account screen. onCreate shows the navigation and wires the views. It then
 * installs a global layout listener that shrinks formContainer while the soft keyboard is up and
 * restores it afterwards. changeViewHeight keeps the last applied height in lastViewHeight so
 * repeated layout passes do not re-request layout.
 */
package com.cydatra.fiery.activities;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cydatra.fiery.app.Service;
import com.cydatra.fiery.custom.CustomRequest;
import com.cydatra.fiery.custom.CustomRequestCallback;
import com.cydatra.fiery.custom.RequestHandler;
import com.cydatra.fiery.liverandomvideochat.strangers.R;
import com.cydatra.fiery.utility.AppUtil;
import com.cydatra.fiery.utility.Logger;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class HelpActivity extends BaseActivity{

    public static String TAG = "help";
    public EditText helpContactEmail;
    public EditText helpMessage;
    public LinearLayout buttonBack;
    public LinearLayout containerRecords;
    public RelativeLayout actionDelete;
    public Button buttonSendHelpRequest;
    /**
     * Last height applied to formContainer; a request equal to it is skipped.
     */
    public int lastViewHeight = screenHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_help);
        // Log screen.
        logAcitivity(TAG);

        // Undone by showHideNavigation(false) in onDestroy.
        BaseActivity.getInstance().showHideNavigation(true);
        prepareTopBottom();
        prepareViews();

        checkKeyboard();

    }

    @Override
    protected void prepareViews() {
        super.prepareViews();

        // Initializing Views.
        buttonBack = findViewById(R.id.buttonBack);
        buttonBack.setOnClickListener(this);

        buttonSendHelpRequest = findViewById(R.id.buttonSendHelpRequest);
        buttonSendHelpRequest.setOnClickListener(this);

        actionDelete = findViewById(R.id.actionDelete);
        actionDelete.setOnClickListener(this);

        helpContactEmail = findViewById(R.id.helpContactEmail);
        helpMessage = findViewById(R.id.helpMessage);
    }

    @Override
    public void onClick(View v){
        super.onClick(v);

        if(v == buttonBack){
            finish();
        }

        if(v == buttonSendHelpRequest){

            String email = helpContactEmail.getText().toString();
            String comment = helpMessage.getText().toString();

            // The email is checked before the message, so with both empty only the email warning
            // shows; neither check trims spaces or validates format.
            if(email.equals("")){
                AppUtil.flash_message_warning(getResources().getString(R.string.help_empty_email));
                return;
            }

            if(comment.equals("")){
                AppUtil.flash_message_warning(getResources().getString(R.string.help_empty_message));
                return;
            }

            HashMap<String, String> params = new HashMap<>();
            // The title comes from string resources; email and comment are sent as typed.
            params.put("title", getResources().getString(R.string.help_contact_title));
            params.put("email", email);
            params.put("comment", comment);

            CustomRequest customRequest = new CustomRequest().url(Service.getEndpoint("contact")).parameters(params).loading(true);

            new RequestHandler(this).request(customRequest, new CustomRequestCallback<JSONObject>() {
                @Override
                public void onResponse(JSONObject result) {
                    try {
                        if (result.has("result")) {

                            boolean mResult = result.getBoolean("result");
                            // On success a confirmation shows and the screen closes; a false
                            // result shows the server's errormsg, and a reply without "result"
                            // shows "Bad request". JSON errors are only printed.
                            if (mResult) {
                                AppUtil.flash_message_success(getResources().getString(R.string.help_message_sent));
                                finish();
                            } else {
                                String errorMessage = result.getString("errormsg");
                                AppUtil.flash_message_error(errorMessage);
                            }
                        } else {
                            AppUtil.flash_message_error("Bad request");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });


        }

        if(v == actionDelete){

            // Logs the menu action before opening the delete-account screen on top of this one.
            Logger.getInstance().log("setting_menu", "delete_account");
            startActivity(new Intent(HelpActivity.this, DeleteAccountActivity.class));
        }
    }

    public void checkKeyboard(){
        final View contentView = findViewById(R.id.containerRootRoot);
        contentView.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Rect r = new Rect();
                        //r will be populated with the coordinates of your view that area still visible.
                        contentView.getWindowVisibleDisplayFrame(r);

                        // heightDiff counts the root view below the visible frame, less the
                        // navigation bar; above 15% of the root height it is treated as a
                        // keyboard.
                        int heightDiff = contentView.getRootView().getHeight() - (r.bottom);
                        heightDiff = heightDiff - navigationBarHeight;
                        int lastHeight = screenHeight;
                        int newHeight = lastHeight - heightDiff;
                        if (heightDiff > contentView.getRootView().getHeight() * 0.15) { // if more than 15% of the screen, its probably a keyboard...
                            // Example: screenHeight 2000, heightDiff 700, a 100 px bar and a 50 px
                            // status bar give newHeight 1300, and the form gets 1300 - 100 - 50 =
                            // 1150.
                            if(newHeight < screenHeight) {
                                /* move contentView */
                                changeViewHeight(newHeight - navigationBarHeight - statusBarHeight);
                            }
                        }
                        else {
                            /* Move contentView back */
                            changeViewHeight(screenHeight - navigationBarHeight - statusBarHeight);
                        }
                    }
                });
    }

    public void changeViewHeight(int height){
        // Skipping equal heights stops the requestLayout below from looping, since each layout
        // pass calls the listener again.
        if(lastViewHeight != height) {
            lastViewHeight = height;
            View formContainer = findViewById(R.id.formContainer);
            // The status bar is subtracted a second time only when navigationBarHeight is 0; in
            // the example the bar is 100, so 1150 is used as is.
            formContainer.getLayoutParams().height = (lastViewHeight - (navigationBarHeight > 0 ? 0 : statusBarHeight));
            formContainer.requestLayout();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BaseActivity.getInstance().showHideNavigation(false);
    }

}
