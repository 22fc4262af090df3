/*
 * Runs a five-step guest sign-up screen: a nickname, gender and optional photo are collected,
 * camera and microphone permissions must be granted, and the final step sends a login_guest
 * request. activeStep drives which step layout openStep shows; goToNextStep only advances when
 * checkStep accepts the current step, and goToPreviousStep walks back. The photo path runs from
 * the upload button through the camera permission, a camera or gallery intent and a 9:16 crop in
 * onActivityResult, leaving the result in userPhoto and photoCaptured. After a successful login
 * the photo, if any, is uploaded, and startApp opens the dashboard whether or not that upload
 * succeeded.
 */
package com.cydatra.fiery.activities;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;

import com.appsflyer.AppsFlyerLib;
import com.github.abdularis.civ.CircleImageView;
import com.cydatra.fiery.app.App;
import com.cydatra.fiery.app.Device;
import com.cydatra.fiery.app.Service;
import com.cydatra.fiery.custom.CustomRequest;
import com.cydatra.fiery.custom.CustomRequestCallback;
import com.cydatra.fiery.custom.RequestHandler;
import com.cydatra.fiery.custom.upload.Upload;
import com.cydatra.fiery.custom.upload.UploadListener;
import com.cydatra.fiery.device.Session;
import com.cydatra.fiery.liverandomvideochat.strangers.R;
import com.cydatra.fiery.user.User;
import com.cydatra.fiery.utility.AppUtil;
import com.cydatra.fiery.utility.Logger;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class RegisterActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {

    /**
     * Used both as the activity name passed to logAcitivity and as the log tag for the permission
     * callbacks.
     */
    public static String TAG = "register";
    /**
     * Holds the live instance from onCreate until onDestroy so getInstance can reach it; it is
     * null before creation and after destruction.
     */
    public static RegisterActivity selfInstance;
    /**
     * The five request codes are distinct, so onActivityResult and the permission callbacks can
     * tell the gallery, camera, settings, microphone and camera-permission results apart.
     */
    private static final int GALLERY_REQUEST = 890;
    private static final int RC_SETTINGS_SCREEN_PERM = 123;
    private static final int PERMISSION_MICROPHONE = 345;
    private static final int PERMISSION_CAMERA = 678;
    private static final int CAMERA_REQUEST = 789;
    public RelativeLayout containerBgImage;
    public LinearLayout buttonPreviousStepContainer;
    /**
     * Current step, from 1 to totalSteps; openStep shows the layout that matches it, and
     * goToNextStep stops incrementing once it equals totalSteps.
     */
    public int activeStep = 1;
    public int totalSteps = 5;
    public ConstraintLayout step01, step02, step03, step04, step05;
    public EditText userNickname;
    /**
     * Copied from the nickname field by checkStep on step 1; this, not the live field, is the
     * username sent with the login_guest request.
     */
    public String selectedNickname;
    /**
     * Starts as "male" and is replaced with the tag of whichever gender view is tapped, so the
     * tags carry the values that are sent to the server.
     */
    public String selectedGender = "male";
    public LinearLayout chooseGenderMale, chooseGenderFemale;
    public LinearLayout permissionCamera, permissionMicrophone;
    public Button buttonPreviousStep, buttonNextStep01, buttonNextStep02, buttonNextStep03, buttonNextStep04;
    public RelativeLayout buttonUploadPhoto;
    public Uri userPhoto;
    /**
     * The tags of checkboxCamera and checkboxMicrophone hold "1" once the permission is granted
     * and "0" otherwise; requestAppPermissions reads them to decide whether to ask.
     */
    public String selectedPhoto;
    public CircleImageView photoCapturedPreview;
    public ImageView uploadPhotoEdit;
    public ImageView checkboxCamera;
    public ImageView checkboxMicrophone;
    /**
     * These two flags are what checkStep reads on step 4; they are set by checkPermissions, the
     * request methods and the grant and deny callbacks.
     */
    public boolean microphoneEnabled = false;
    public boolean cameraEnabled;
    public Button buttonExit, buttonOk;
    /**
     * Seeded from screenHeight when the activity is built, so changeViewHeight skips the first
     * full-height resize and only acts when the height changes.
     */
    public int lastViewHeight = screenHeight;
    /**
     * The cropped bitmap, or null when there is none; on a successful login a non-null value makes
     * onClick call uploadPhoto instead of startApp.
     */
    public Bitmap photoCaptured;
    public String currentPhotoPath;
    public RelativeLayout containerUploadTypes;
    public Button buttonTakePicture, buttonChooseFromGallery, buttonCancelUpload;
    public LinearLayout textSkip;
    /**
     * Set when the user taps the photo button. openCamera and openGallery do nothing while it is
     * false, and the grant callbacks use it to decide whether to show the upload chooser; cancel,
     * opening step 4 and a finished crop clear it.
     */
    public boolean photoCaptureClicked = false;
    /**
     * Temporary file the camera app writes into; onActivityResult sends it to the cropper after a
     * successful capture.
     */
    private File mCapturedImageFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: the content view must be set before prepareViews looks up views, and
        // openStep needs those views to hide and show the step layouts.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        logAcitivity(TAG);

        selfInstance = this;

        prepareTopBottom();

        prepareViews();

        openStep();

        // Installs the layout listener that shrinks the root view while the soft keyboard is open.
        checkKeyboard();
    }

    @Override
    protected void prepareViews() {
        super.prepareViews();
        containerBgImage = findViewById(R.id.containerBgImage);
        buttonPreviousStepContainer = findViewById(R.id.buttonPreviousStepContainer);
        step01 = findViewById(R.id.step01);
        step02 = findViewById(R.id.step02);
        step03 = findViewById(R.id.step03);
        step04 = findViewById(R.id.step04);
        step05 = findViewById(R.id.step05);
        userNickname = findViewById(R.id.userNickname);
        userNickname.requestFocus();
        // Pressing Enter or the IME Done action on a non-empty nickname that passes checkStep
        // clicks the step-1 Next button for the user. That click runs checkStep again through
        // goToNextStep, which is harmless because it only warns on failure. Returning false leaves
        // the default editor handling in place.
        userNickname.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    if(!userNickname.getText().toString().equals("")) {
                        if(checkStep()) {
                            buttonNextStep01.performClick();
                        }
                    }
                }
                return false;
            }
        });
        containerUploadTypes = findViewById(R.id.containerUploadTypes);
        containerUploadTypes.setVisibility(View.GONE);
        buttonTakePicture = findViewById(R.id.buttonTakePicture);
        buttonTakePicture.setOnClickListener(this);
        // Buttons are also added to buttonList, the list kept by the base class; the gender and
        // permission rows are not added to it.
        buttonList.add(buttonTakePicture);
        buttonChooseFromGallery = findViewById(R.id.buttonChooseFromGallery);
        buttonChooseFromGallery.setOnClickListener(this);
        buttonList.add(buttonChooseFromGallery);
        buttonCancelUpload = findViewById(R.id.buttonCancelUpload);
        buttonCancelUpload.setOnClickListener(this);
        buttonList.add(buttonCancelUpload);
        chooseGenderMale = findViewById(R.id.chooseGenderMale);
        chooseGenderMale.setOnClickListener(this);
        chooseGenderFemale = findViewById(R.id.chooseGenderFemale);
        chooseGenderFemale.setOnClickListener(this);
        permissionCamera = findViewById(R.id.permissionCamera);
        permissionCamera.setOnClickListener(this);
        permissionMicrophone = findViewById(R.id.permissionMicrophone);
        permissionMicrophone.setOnClickListener(this);
        buttonPreviousStep = findViewById(R.id.buttonPreviousStep);
        buttonPreviousStep.setOnClickListener(this);
        buttonList.add(buttonPreviousStep);
        buttonNextStep01 = findViewById(R.id.buttonNextStep01);
        buttonNextStep01.setOnClickListener(this);
        buttonList.add(buttonNextStep01);
        buttonNextStep02 = findViewById(R.id.buttonNextStep02);
        buttonNextStep02.setOnClickListener(this);
        buttonList.add(buttonNextStep02);
        buttonUploadPhoto = findViewById(R.id.buttonUploadPhoto);
        buttonUploadPhoto.setOnClickListener(this);
        photoCapturedPreview = findViewById(R.id.photoCapturedPreview);
        uploadPhotoEdit = findViewById(R.id.uploadPhotoEdit);
        buttonNextStep03 = findViewById(R.id.buttonNextStep03);
        buttonNextStep03.setOnClickListener(this);
        buttonList.add(buttonNextStep03);
        checkboxCamera = findViewById(R.id.checkboxCamera);
        checkboxMicrophone = findViewById(R.id.checkboxMicrophone);
        // Marks permissions granted in an earlier session right away, so step 4 can pass without
        // asking again.
        checkPermissions();
        textSkip = findViewById(R.id.textSkip);
        textSkip.setOnClickListener(this);
        buttonNextStep04 = findViewById(R.id.buttonNextStep04);
        buttonNextStep04.setOnClickListener(this);
        buttonList.add(buttonNextStep04);
        buttonExit = findViewById(R.id.buttonExit);
        buttonExit.setOnClickListener(this);
        buttonList.add(buttonExit);
        buttonOk = findViewById(R.id.buttonOk);
        buttonOk.setOnClickListener(this);
        buttonList.add(buttonOk);

    }

    private void checkPermissions() {
        if(EasyPermissions.hasPermissions(this, Manifest.permission.INTERNET, Manifest.permission.CAMERA)) {
            checkboxCamera.setBackgroundResource(R.drawable.ic_icon_checkbox_ios_selected);
            checkboxCamera.setTag("1");
            cameraEnabled = true;
        }
        if(EasyPermissions.hasPermissions(this, Manifest.permission.RECORD_AUDIO)) {
            checkboxMicrophone.setBackgroundResource(R.drawable.ic_icon_checkbox_ios_selected);
            checkboxMicrophone.setTag("1");
            microphoneEnabled = true;
        }
    }

    public void chooseGender(View view) {
        // The selected gender comes from the tag of the tapped view; the if below only swaps the
        // checked and unchecked icons between the two checkboxes.
        selectedGender = view.getTag().toString();
        if (view == chooseGenderFemale) {
            findViewById(R.id.checkboxFemale).setBackgroundResource(R.drawable.ic_icon_bordered_checkbox_checked);
            findViewById(R.id.checkboxMale).setBackgroundResource(R.drawable.ic_icon_bordered_checkbox_unchecked);
        } else {
            findViewById(R.id.checkboxFemale).setBackgroundResource(R.drawable.ic_icon_bordered_checkbox_unchecked);
            findViewById(R.id.checkboxMale).setBackgroundResource(R.drawable.ic_icon_bordered_checkbox_checked);
        }
    }


    /**
     * Asks only for a permission whose checkbox tag is still "0"; tapping a row that is already
     * granted does nothing. Any view other than permissionCamera is treated as the microphone row.
     */
    private void requestAppPermissions(View view) {
        if(view == permissionCamera) {
            if(checkboxCamera.getTag().toString().equals("0")) {
                requestPermissionCamera();
            }
        } else {
            if(checkboxMicrophone.getTag().toString().equals("0")) {
                requestPermissionMicrophone();
            }
        }
    }

    private JSONObject fields;

    private void prepareFormFields() {
        try {
            fields.put("username", userNickname.getText().toString());
            fields.put("gender", selectedGender);
        } catch (JSONException e) {
            Logger.getInstance().log("error", "prepareFormFields: " + e.getMessage());
        }
    }

    @Override
    public void onClick(View view) {
        // The base handler runs first for every click; the branches below then dispatch on which
        // view was clicked.
        super.onClick(view);

        if(view == buttonTakePicture) {
            openCamera();
        } else if(view == buttonChooseFromGallery) {
            openGallery();
        } else if(view == buttonCancelUpload) {
            containerUploadTypes.setVisibility(View.GONE);
            photoCaptureClicked = false;
        } else if(view == textSkip) {
            photoCapturedPreview.setImageResource(R.drawable.ic_icon_photo_upload);
            buttonNextStep03.setText(R.string.register_button_next);
            photoCaptured = null;
            goToNextStep();
        } else if(view == buttonUploadPhoto) {
            // The flag is set before the permission request so that, once the camera permission is
            // granted, the upload chooser opens instead of only ticking the checkbox.
            photoCaptureClicked = true;
            requestPermissionCamera();
        } else if(view == chooseGenderFemale || view == chooseGenderMale) {
            chooseGender(view);
        } else if(view == permissionCamera || view == permissionMicrophone) {
            requestAppPermissions(view);
        } else if(view == buttonPreviousStep) {
            if(activeStep == 1) {
                finish();
            } else {
                goToPreviousStep();
            }
        }

        if(view == buttonNextStep01 || view == buttonNextStep02 || view == buttonNextStep03 || view == buttonNextStep04) {
            goToNextStep();
        }

        if(view == buttonOk) {
            // The login call sends the nickname captured by checkStep, the chosen gender, a
            // guest_id read from Session under the key "guest_id" (Device.getToken() is passed as
            // the second argument), the device ID token, and the Firebase user's uid, or an empty
            // string when there is no Firebase user.
            CustomRequest request = new CustomRequest().url(Service.getEndpoint("login_guest")).loading(true);
            HashMap<String, String> parameters = new HashMap<>();
            parameters.put("username", selectedNickname);
            parameters.put("gender", selectedGender);
            parameters.put("guest_id", Session.getKeyValue("guest_id", Device.getToken()));
            parameters.put("id_token", Device.getIdToken());
            parameters.put("fid", Device.getFirebaseUser() != null ? Device.getFirebaseUser().getUid() : "");
            request.parameters(parameters);
            new RequestHandler(BaseActivity.getInstance()).request(request, new CustomRequestCallback<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // Buttons are re-enabled on every response before the JSON is checked, so a
                    // failed login leaves the form usable.
                    enableButtons();
                    try {
                        if (response.has("result")) {
                            if (response.getBoolean("result")) {

                                //analytics
                                Map<String, Object> eventValue = new HashMap<String, Object>();
                                // The registration event is logged as soon as result is true,
                                // before the response is checked for a user object.
                                eventValue.put("af_customer_user_id", User.getInfo().getId());
                                AppsFlyerLib.getInstance().logEvent(getApplicationContext(), "af_complete_registration", eventValue);

                                // A response with result true but no user key gives an error
                                // message and stays on this screen.
                                if(response.has("user")) {
                                    if(photoCaptured != null) {
                                        uploadPhoto();
                                    } else {
                                        startApp();
                                    }
                                } else {
                                    AppUtil.flash_message_error("User object is empty");
                                }

                            } else {
                                AppUtil.flash_message_error(response.getString("errormsg"));
                            }
                        } else {
                            AppUtil.flash_message_error("Bad request");
                        }
                    } catch (JSONException e) {
                        // A JSONException here, for example a false result with no errormsg field,
                        // is only printed and nothing is shown to the user.
                        e.printStackTrace();
                    }
                }
            });
        }

        if(view == buttonExit) {
            finish();
        }

    }

    /**
     * Hides the loading indicator that uploadPhoto shows, finishes LoginActivity if one is alive,
     * and opens DashboardActivity with close_register set to true. This activity does not finish
     * itself here.
     */
    private void startApp() {
        BaseActivity.getInstance().hideLoading();
        if(LoginActivity.getInstance() != null) {
            LoginActivity.getInstance().finish();
        }
        Intent i = new Intent(RegisterActivity.this, DashboardActivity.class);
        i.putExtra("close_register", true);
        startActivity(i);
    }

    private void goToPreviousStep() {
        // On step 3 with the upload chooser open, back only closes the chooser and clears the
        // photo flag, staying on the same step.
        if(activeStep == 3 && containerUploadTypes.getVisibility() == View.VISIBLE) {
            containerUploadTypes.setVisibility(View.GONE);
            photoCaptureClicked = false;
        } else {
            if(activeStep == 1) {
                // Going back from step 1 reopens LoginActivity and closes this screen.
                startActivity(new Intent(RegisterActivity.this, LoginActivity.class));
                finish();
                return;
            }
            // The back control is shown again because step 5 hides it; without this it would stay
            // hidden after leaving the final step.
            buttonPreviousStepContainer.setVisibility(View.VISIBLE);
            activeStep--;
            openStep();
        }
    }

    private void goToNextStep() {
        // When the check fails the step stays the same and enableButtons is called so the buttons
        // respond again. Reaching totalSteps ends the forward movement, so a Next click on step 5
        // does nothing.
        if(checkStep()) {
            if(activeStep == totalSteps) return;
            activeStep++;
            openStep();
        } else {
            enableButtons();
        }
    }

    /**
     * Only steps 1 and 4 are validated; every other step passes. Step 1 needs a nickname of at
     * least 4 characters: "abc" fails with the {X} placeholder replaced by "4", while "abcd"
     * passes.
     */
    private boolean checkStep() {
        boolean result = true;
        int message = 0;
        if(activeStep == 1) {
            selectedNickname = userNickname.getText().toString();
            if(selectedNickname.equals("")) {
                result = false;
                AppUtil.flash_message_warning(getResources().getString(R.string.register_error_text_nickname_empty));
            } else if(selectedNickname.length() < 4) {
                result = false;
                AppUtil.flash_message_warning(getResources().getString(R.string.register_error_text_nickname_char_limit).replace("{X}", "4"));
            }
        } else if(activeStep == 4) {
            // Step 4 needs both permissions. The microphone check runs last, so its message wins:
            // with the camera granted and the microphone missing, or with both missing, the
            // microphone warning is shown.
            result = cameraEnabled;
            message = R.string.permission_required_camera;
            if(!microphoneEnabled) {
                result = false;
                message = R.string.permission_required_microphone;
            }
            if(!result) {
                AppUtil.flash_message_warning(getResources().getString(message));
            }
        }
        return result;
    }

    private void openStep(int step) {
        // Jumps only to steps 1 to 4, because a step equal to totalSteps is rejected by the range
        // check.
        if(step > 0 && step < totalSteps) {
            activeStep = step;
            openStep();
        }
    }

    private void openStep() {
        // Every step change hides all five layouts and the background image first, so that only
        // the layout for activeStep ends up visible. Any step number outside 1 to 5 leaves nothing
        // shown.
        enableButtons();
        hideKeyboard(this);
        step01.setVisibility(View.GONE);
        step02.setVisibility(View.GONE);
        step03.setVisibility(View.GONE);
        step04.setVisibility(View.GONE);
        step05.setVisibility(View.GONE);
        containerBgImage.setVisibility(View.GONE);
        if(activeStep == 1) {
            step01.setVisibility(View.VISIBLE);
        } else if(activeStep == 2) {
            step02.setVisibility(View.VISIBLE);
        } else if(activeStep == 3) {
            step03.setVisibility(View.VISIBLE);
        } else if(activeStep == 4) {
            // Entering step 4 clears the photo flag, so a permission granted here only ticks the
            // checkbox and does not open the upload chooser.
            photoCaptureClicked = false;
            step04.setVisibility(View.VISIBLE);
        } else if(activeStep == 5) {
            // The final step hides the back control and shows the background image;
            // goToPreviousStep makes the back control visible again.
            buttonPreviousStepContainer.setVisibility(View.GONE);
            containerBgImage.setVisibility(View.VISIBLE);
            step05.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // The back key moves one step back instead of closing the activity; only step 1 leaves the
        // screen.
        goToPreviousStep();
    }

    public void checkKeyboard() {
        final View contentView = findViewById(R.id.containerRootRoot);
        // Runs on every layout pass of the root container and compares the visible display frame
        // with the root view height to tell whether the soft keyboard is open.
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                contentView.getWindowVisibleDisplayFrame(rect);
                int totalHeight = contentView.getRootView().getHeight();
                // The keyboard height is the root height minus the bottom of the visible frame
                // minus the navigation bar. With a root of 2000, a visible bottom of 1100 and a
                // bar of 100, this gives 800.
                int keyPadHeight = totalHeight - rect.bottom - navigationBarHeight;
                // heightAboveKeyboard is the height left above the keyboard. With
                // screenHeight 2000 and keyPadHeight 800 it is 1200, and that becomes the new root
                // height.
                int heightAboveKeyboard = screenHeight - keyPadHeight;
                View iconStep01 = findViewById(R.id.iconStep01);
                // The keyboard counts as open once it is taller than 15% of the root view: for a
                // root of 2000 that is anything above 300. Below that the icon is restored and the
                // view returns to full screen height.
                if (keyPadHeight > (0.15 * totalHeight)) {
                    // Resizes only when the keyboard takes more than 100dp. The step-1 icon is
                    // hidden only when less than 475dp is left above the keyboard.
                    if(heightAboveKeyboard < (screenHeight - AppUtil.dpToPx(100))) {
                        if(heightAboveKeyboard < AppUtil.dpToPx(475)) {
                            if(iconStep01 != null)
                                iconStep01.setVisibility(View.GONE);
                        }
                        changeViewHeight(heightAboveKeyboard);
                    }
                } else {
                    if(iconStep01 != null)
                        iconStep01.setVisibility(View.VISIBLE);
                    changeViewHeight(screenHeight);
                }
            }
        });
    }

    /**
     * Does nothing when the height has not changed, so the repeated global-layout calls do not
     * request a layout each time. The status bar height is subtracted only when the navigation bar
     * height is 0.
     */
    public void changeViewHeight(int height) {
        if(lastViewHeight != height) {
            lastViewHeight = height;
            View view = findViewById(R.id.containerRootRoot);
            view.getLayoutParams().height = lastViewHeight - (navigationBarHeight > 0 ? 0 : statusBarHeight);
            view.requestLayout();
        }
    }

    public void openGallery() {
        // The picker opens only after the upload button has been tapped and only if some app can
        // handle ACTION_PICK on external images; otherwise the tap does nothing.
        if(photoCaptureClicked) {
            Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            if (pickIntent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(Intent.createChooser(pickIntent, getResources().getString(R.string.register_button_select_file)), GALLERY_REQUEST);
            }
        }
    }

    /**
     * Creates a uniquely named empty .jpg in the app's external Pictures directory, using a JPEG_
     * prefix with a timestamp down to the second, and records its absolute path in
     * currentPhotoPath. It throws IOException if the file cannot be created.
     */
    private File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        currentPhotoPath = image.getAbsolutePath();
        return image;
    }

    public void openCamera() {
        String[] perms = {Manifest.permission.INTERNET, Manifest.permission.CAMERA};
        // If the camera permission is missing, this asks for it again instead of opening the
        // camera.
        if (!EasyPermissions.hasPermissions(this, perms)) {
            EasyPermissions.requestPermissions(this, getString(R.string.permission_required_camera),
                    PERMISSION_CAMERA, perms);
        } else {
            if(photoCaptureClicked) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.TITLE, "temp.jpg");
                try {
                    // If file creation fails, mCapturedImageFile keeps its earlier value, which is
                    // null on the first attempt, and the null check below then skips the capture.
                    mCapturedImageFile = createImageFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (intent.resolveActivity(getPackageManager()) != null) {
                    if (mCapturedImageFile != null) {
                        // The authority is the package name plus ".provider", so a FileProvider
                        // with that authority must be declared for getUriForFile to succeed. The
                        // content URI lets the camera app write into the private file.
                        Uri photoURI = FileProvider.getUriForFile(this,
                                getPackageName() + ".provider",
                                mCapturedImageFile);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                        startActivityForResult(intent, CAMERA_REQUEST);
                    }
                }
            }
        }
    }

    /**
     * EasyPermissions calls this method again once the microphone request code is fully granted,
     * so the else branch ticks the checkbox after the dialog is accepted.
     */
    @AfterPermissionGranted(PERMISSION_MICROPHONE)
    private void requestPermissionMicrophone() {
        String[] perms = {Manifest.permission.RECORD_AUDIO};
        if (!EasyPermissions.hasPermissions(this, perms)) {
            EasyPermissions.requestPermissions(this, getString(R.string.permission_required_microphone),
                    PERMISSION_MICROPHONE, perms);
        } else {
            checkboxMicrophone.setBackgroundResource(R.drawable.ic_icon_checkbox_ios_selected);
            checkboxMicrophone.setTag("1");
            microphoneEnabled = true;
        }
    }

    /**
     * EasyPermissions calls this method again after a camera grant; with the photo flag set, the
     * else branch then opens the upload chooser.
     */
    @AfterPermissionGranted(PERMISSION_CAMERA)
    private void requestPermissionCamera() {
        String[] perms = {Manifest.permission.INTERNET, Manifest.permission.CAMERA};
        if (!EasyPermissions.hasPermissions(this, perms)) {
            EasyPermissions.requestPermissions(this, getString(R.string.permission_required_camera),
                    PERMISSION_CAMERA, perms);
        } else {
            checkboxCamera.setBackgroundResource(R.drawable.ic_icon_checkbox_ios_selected);
            checkboxCamera.setTag("1");
            cameraEnabled = true;
            if(photoCaptureClicked) {
                containerUploadTypes.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the system result to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied and any method annotated with @AfterPermissionGranted.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        Log.d(TAG, "onPermissionsGranted:" + requestCode + ":" + perms.size());
        // The checkbox state is updated both here and in the annotated request methods; both paths
        // set the same values, so running both is harmless.
        if(requestCode == PERMISSION_CAMERA) {
            checkboxCamera.setBackgroundResource(R.drawable.ic_icon_checkbox_ios_selected);
            checkboxCamera.setTag("1");
            cameraEnabled = true;
        }
        if(requestCode == PERMISSION_MICROPHONE) {
            checkboxMicrophone.setBackgroundResource(R.drawable.ic_icon_checkbox_ios_selected);
            checkboxMicrophone.setTag("1");
            microphoneEnabled = true;
        }
        if(requestCode == PERMISSION_CAMERA && photoCaptureClicked) {
            containerUploadTypes.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        Log.d(TAG, "onPermissionsDenied:" + requestCode + ":" + perms.size());
        // When the user has asked never to be asked again, the dialog offers the app settings
        // screen, because a normal request would no longer show.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this)
                    .setTitle(getString(R.string.permissions_required_title))
                    .setRationale(getString(R.string.permissions_required_text))
                    .setPositiveButton(getString(R.string.permissions_required_go_settings))
                    .setNegativeButton(getString(R.string.permissions_required_cancel))
                    .setRequestCode(RC_SETTINGS_SCREEN_PERM)
                    .build()
                    .show();
        }
        // A camera denial also hides the upload chooser if the photo flow started it, so the
        // camera and gallery options cannot be reached without the permission.
        if(requestCode == PERMISSION_CAMERA) {
            checkboxCamera.setBackgroundResource(R.drawable.ic_icon_checkbox_ios_unselected);
            checkboxCamera.setTag("0");
            cameraEnabled = false;
            if(photoCaptureClicked) {
                containerUploadTypes.setVisibility(View.GONE);
            }
        }
        if(requestCode == PERMISSION_MICROPHONE) {
            checkboxMicrophone.setBackgroundResource(R.drawable.ic_icon_checkbox_ios_unselected);
            checkboxMicrophone.setTag("0");
            microphoneEnabled = false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful camera capture sends the temp file to the cropper at a 9:16 aspect ratio; a
        // cancelled capture falls through with no action.
        if (requestCode == CAMERA_REQUEST && resultCode == RESULT_OK) {

            containerUploadTypes.setVisibility(View.GONE);
            if (mCapturedImageFile != null) {
                System.out.println("mCapturedImageFile = " + mCapturedImageFile);
                CropImage.activity(Uri.fromFile(mCapturedImageFile))
                        .setAspectRatio(9,16)
                        .start(RegisterActivity.this);
            }
        } else if (requestCode == GALLERY_REQUEST && resultCode == RESULT_OK) {

            containerUploadTypes.setVisibility(View.GONE);

            // A gallery result without a data URI is ignored and the chooser stays closed.
            if (data.getData() == null)
                return;

            try {
                Uri resultUri = data.getData();
                // currentPhotoPath is set to the picked URI's path here; a successful crop
                // overwrites it with the cropped file's path.
                currentPhotoPath = resultUri.getPath();
                if (resultUri != null) {
                    CropImage.activity(resultUri)
                            .setAspectRatio(9,16)
                            .start(RegisterActivity.this);
                }
            } catch (Exception e) {
                Log.e(e.getMessage(), "choose_crop");
            }

        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {

            // Both camera and gallery images end up here. On success the cropped URI becomes
            // userPhoto, its bitmap is loaded into photoCaptured and the preview, and the Next
            // label changes to save-and-next.
            CropImage.ActivityResult result = CropImage.getActivityResult(data);

            if (resultCode == RESULT_OK) {
                userPhoto = result.getUri();
                currentPhotoPath = userPhoto.getPath();
                try {
                    // If the bitmap cannot be read, photoCaptured keeps its earlier value, but the
                    // edit icon, flag reset and label change below still run.
                    photoCaptured = MediaStore.Images.Media.getBitmap(getContentResolver(), userPhoto);
                    photoCapturedPreview.setImageBitmap(photoCaptured);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                uploadPhotoEdit.setVisibility(View.VISIBLE);
                photoCaptureClicked = false;
                buttonNextStep03.setText(R.string.register_button_save_and_next);
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = result.getError();
                Log.e(error.getMessage(), "crop error");
            }
        }
    }

    /**
     * Called only after a successful login with a photo present. It shows the loading indicator
     * that startApp later hides, and it builds the endpoint URL with platform, token, platform ID
     * and app version as query parameters.
     */
    private void uploadPhoto() {

        BaseActivity.getInstance().showLoading();

        URL url = null;
        try {
            url = new URL(Service.getEndpoint("upload_photo") + "/?platform=" + Device.getPlatform() + "&token=" + Device.getToken() + "&platformid=" + Device.getPlatformid() + "&version=" + App.getVersion());
        } catch (Exception e) {
            Log.e(e.getMessage(), "url");
        }
        // The photo path is stored in the session under tempProfileImage before the upload starts.
        Session.setKeyValue("tempProfileImage", currentPhotoPath);
        new Upload.UploadBuilder(this)
                .filePath(userPhoto.getPath())
                .uploadUrl(url)
                .addListener(new UploadListener() {
                    @Override
                    public void success() {
                        startApp();
                    }

                    @Override
                    public void error(String error) {
                        Log.e(new Exception(error).getMessage(), "uplaod err");
                        startApp();
                    }
                })
                .load();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static reference so getInstance returns null once the activity is gone.
        selfInstance = null;
    }

    public static RegisterActivity getInstance(){
        return  selfInstance;
    }

    /**
     * Lets code holding the instance from getInstance close this screen.
     */
    public void terminate(){
        this.finish();
    }
}
