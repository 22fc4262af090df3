/*
 * Lets the user edit the cached profile (name, birthday, about text and photo) and save it to the
 * server. prepareViews fills the fields from User.getInfo() and loads the birthday into one
 * Calendar. That Calendar feeds the date dialog, the dd/MM/yyyy label and the age check on save. A
 * camera or gallery image goes through a 9:16 crop in onActivityResult, which keeps the cropped
 * Uri and bitmap. Saving posts only the changed text fields, copies them into the cached user on
 * success, and then uploads the cropped photo if there is one. A global layout listener resizes
 * the root container while the soft keyboard is open.
 */
package com.cydatra.fiery.activities;

import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;

import androidx.core.content.FileProvider;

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
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateProfileActivity extends BaseActivity {

    /**
     * Passed to logAcitivity in onCreate.
     */
    public static String TAG = "notification_settings";

    public CircleImageView userPhotoHolder;
    public RelativeLayout buttonEditUserPhoto, containerUploadTypes;
    public LinearLayout buttonBack, ageSelector;
    public Button buttonSave, buttonTakePicture, buttonChooseFromGallery, buttonCancelUpload;

    public EditText fieldName, fieldAge, fieldAbout;

    /**
     * Request codes that tell the camera and gallery results apart in onActivityResult; they must
     * also differ from the crop library's request code.
     */
    private static final int GALLERY_REQUEST = 890;
    private static final int CAMERA_REQUEST = 789;

    /**
     * Holds the chosen birthday. It is set in prepareViews, changed by the date dialog, shown by
     * updateLabel and read by the age check in onClick.
     */
    final Calendar myCalendar = Calendar.getInstance(); // Current Date
    public NumberPicker fieldAgePicker;
    /**
     * Today's year, month (1-12) and day, parsed once in prepareViews; used for the default
     * birthday and the 18-year check.
     */
    public int thisYear, thisMonth, thisDay;
    /**
     * Starts at the inherited screenHeight, so the first changeViewHeight call with that same
     * height does nothing.
     */
    public int lastViewHeight = screenHeight;

    /**
     * Non-null only after a crop succeeds; on save it decides whether uploadPhoto runs.
     */
    public Bitmap photoCaptured;
    public Uri userPhoto;
    /**
     * Overwritten by createImageFile, a gallery pick and a crop result; the last value is stored
     * as tempProfileImage in uploadPhoto.
     */
    public String currentPhotoPath;

    /**
     * The file the camera writes into; after the camera returns it is the source for the crop.
     */
    private File mCapturedImageFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_profile);
        logAcitivity(TAG);

        // Paired with showHideNavigation(false) in onDestroy.
        getInstance().showHideNavigation(true);

        prepareTopBottom();
        prepareViews();
        // Runs after setContentView, so containerRootRoot exists when the layout listener is
        // attached.
        checkKeyboard();

    }


    @Override
    protected void prepareViews() {
        super.prepareViews();

        containerUploadTypes = findViewById(R.id.containerUploadTypes);
        // The camera/gallery choice panel stays hidden until buttonEditUserPhoto is tapped.
        containerUploadTypes.setVisibility(View.GONE);

        buttonEditUserPhoto = findViewById(R.id.buttonEditUserPhoto);
        buttonEditUserPhoto.setOnClickListener(this);

        buttonBack = findViewById(R.id.buttonBack);
        buttonBack.setOnClickListener(this);

        buttonSave = findViewById(R.id.buttonSave);
        buttonSave.setOnClickListener(this);
        buttonList.add(buttonSave);

        buttonTakePicture = findViewById(R.id.buttonTakePicture);
        buttonTakePicture.setOnClickListener(this);
        buttonChooseFromGallery = findViewById(R.id.buttonChooseFromGallery);
        buttonChooseFromGallery.setOnClickListener(this);
        buttonCancelUpload = findViewById(R.id.buttonCancelUpload);
        buttonCancelUpload.setOnClickListener(this);

        userPhotoHolder = findViewById(R.id.userPhotoHolder);
        // Uses the server photo when the user has one; otherwise uses the local file saved as
        // tempProfileImage by an earlier upload, if any.
        if (User.getInfo().getPhotoCount() > 0) {
            AppUtil.loadPicture(getInstance(), userPhotoHolder, User.getInfo().getPhoto());
        }else{
            if(!Session.getKeyValue("tempProfileImage", "").equals("")){
                AppUtil.loadPicture(getInstance(), userPhotoHolder, new File(Session.getKeyValue("tempProfileImage")));
            }
        }

        fieldName = findViewById(R.id.fieldName);
        fieldName.setText(User.getInfo().getName());

        fieldAge = findViewById(R.id.fieldAge);

        String currentDate = User.getInfo().getBirthday();
        // The stored birthday is expected as yyyy-MM-dd. An empty string splits into one part, so
        // it falls through to the default below.
        String[] parts = currentDate.split("-");
        String pattern = "yyyy/MM/dd";
        // Today is formatted as yyyy/MM/dd and split on "/" to get plain integers for year, month
        // and day.
        String todayDate = new SimpleDateFormat(pattern).format(new Date());
        String[] todayParts = todayDate.split("/");
        thisYear = Integer.parseInt(todayParts[0]);
        thisMonth = Integer.parseInt(todayParts[1]);
        thisDay = Integer.parseInt(todayParts[2]);

        if(parts.length == 3){
            myCalendar.set(Calendar.YEAR, Integer.parseInt(parts[0]));
            // Calendar months are 0-based, so a stored month of 07 becomes index 6.
            myCalendar.set(Calendar.MONTH, Integer.parseInt(parts[1])-1);
            myCalendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(parts[2]));
        }else{
            // No stored birthday: default to exactly 18 years ago
            myCalendar.set(Calendar.YEAR, thisYear-18);
            myCalendar.set(Calendar.MONTH, thisMonth-1);
            myCalendar.set(Calendar.DAY_OF_MONTH, thisDay);
        }

        updateLabel();

        // The dialog already reports a 0-based month, so the values go into myCalendar unchanged
        // before the label is refreshed.
        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateLabel();
            }

        };

        ageSelector = findViewById(R.id.ageSelector);
        ageSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens on the date currently held in myCalendar.
                new DatePickerDialog(getInstance(), date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        fieldAgePicker = findViewById(R.id.fieldAgePicker);
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);

        // The year picker spans from 100 years ago up to 18 years ago and starts at the youngest
        // allowed year.
        fieldAgePicker.setMinValue(currentYear-100);
        fieldAgePicker.setMaxValue(currentYear-18);
        fieldAgePicker.setValue(currentYear-18);

        fieldAbout = findViewById(R.id.fieldAbout);
        fieldAbout.setText(User.getInfo().getAbout());

    }

    private void updateLabel() {
        // Locale.US keeps the digits ASCII, so the "/" split on save yields three numeric parts.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);

        fieldAge.setText(sdf.format(myCalendar.getTime()));
    }




    /**
     * On every layout pass, estimates the keyboard height from the visible window frame and
     * shrinks or restores the root container to match.
     */
    public void checkKeyboard(){
        final View contentView = findViewById(R.id.containerRootRoot);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                contentView.getWindowVisibleDisplayFrame(r);
                // This local root-view height shadows the inherited screenHeight field and is used
                // only for the keyboard estimate and the 15% threshold.
                int screenHeight = contentView.getRootView().getHeight();

                // r.bottom is the position above soft keypad
                int keypadHeight = screenHeight - r.bottom - navigationBarHeight;

                // Uses the activity's screenHeight field, not the local root height, to get the
                // space left above the keyboard.
                int heightAboveKeyboard = UpdateProfileActivity.this.screenHeight - keypadHeight;

                View stepIcon= findViewById(R.id.iconStep01);

                if (keypadHeight > screenHeight * 0.15) { // 0.15 ratio is perhaps enough to determine keypad height.
                    // Shrinks the layout only when at least 100dp of the screen is covered, which
                    // ignores small changes in the visible frame.
                    if(heightAboveKeyboard < (UpdateProfileActivity.this.screenHeight - AppUtil.dpToPx(100))) {
                        // keyboard is opened
                        if (heightAboveKeyboard < 850) {
                            if(stepIcon!=null) {
                                stepIcon.setVisibility(View.GONE);
                            }
                        }

                        changeViewHeight(heightAboveKeyboard);
                    }
                }
                else {
                    if(stepIcon!=null) {
                        stepIcon.setVisibility(View.VISIBLE);
                    }

                    // keyboard is closed
                    changeViewHeight(UpdateProfileActivity.this.screenHeight);
                }
            }
        });
    }

    /**
     * Skips identical heights, so requestLayout is not called again on every global layout pass
     * this listener receives.
     */
    public void changeViewHeight(int height){
        if(lastViewHeight!=height) {
            lastViewHeight = height;

            View containerRootRoot = findViewById(R.id.containerRootRoot);
            ViewGroup.LayoutParams params = containerRootRoot.getLayoutParams();
            // The status bar height is subtracted only when navigationBarHeight is 0. For example,
            // height 1200 with a 60 px status bar gives 1140.
            params.height = lastViewHeight - ((navigationBarHeight > 0) ? 0 : statusBarHeight);
            containerRootRoot.requestLayout();
        }
    }

    /**
     * Starts the picker through a chooser only if some app can handle ACTION_PICK; the result
     * comes back as GALLERY_REQUEST.
     */
    public void openGallery() {
        Intent gallery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI );

        if (gallery.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(
                    Intent.createChooser(gallery, getResources().getString(R.string.register_button_select_file)), GALLERY_REQUEST);
        }
    }

    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // createTempFile adds random characters after the prefix, so two shots in the same second
        // still get different files. The directory is the app's own external Pictures folder.
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Remember the path of the new file
        currentPhotoPath = image.getAbsolutePath();

        return image;
    }

    public void openCamera(){
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "temp.jpg");

        try {
            mCapturedImageFile = createImageFile();
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // If the file could not be created, or no camera app exists, nothing is launched.
        if (camera.resolveActivity(getPackageManager()) != null && mCapturedImageFile!=null) {
            // The camera writes the full image into the FileProvider Uri for mCapturedImageFile.
            // The authority packageName + ".provider" must match a provider declared for the app.
            camera.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this,getPackageName() + ".provider",mCapturedImageFile));
            startActivityForResult(camera, CAMERA_REQUEST);
        }
    }

    /**
     * Shows loading, then uploads the cropped image with the device and app query parameters.
     * Either listener callback hides loading; success also finishes the activity.
     */
    private void uploadPhoto(){
        getInstance().showLoading();

        URL url=null;
        try{
            url = new URL(Service.getEndpoint("upload_photo") + "/?platform=" + Device.getPlatform() + "&token=" + Device.getToken() + "&platformid=" + Device.getPlatformid() + "&version=" + App.getVersion());
        }catch(Exception e){
            Log.e(e.getMessage(), "url");
        }

        // Saved before the upload so prepareViews can show this local file when the server reports
        // no photos.
        Session.setKeyValue("tempProfileImage", currentPhotoPath);

        new Upload.UploadBuilder(this)
                .filePath(this.userPhoto.getPath())
                .uploadUrl(url)
                .addListener(new UploadListener() {
                    @Override
                    public void success() {
                        getInstance().hideLoading();
                        AppUtil.flash_message_success(getResources().getString(R.string.update_profile_success));
                        finish();
                    }

                    @Override
                    public void error(String error) {
                        getInstance().hideLoading();

                        AppUtil.flash_message_error(error);
                    }
                })
                .load();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == CAMERA_REQUEST && resultCode == RESULT_OK) {
            containerUploadTypes.setVisibility(View.GONE);

            if(mCapturedImageFile!=null) {
                // Both sources are cropped to the same 9:16 aspect ratio.
                CropImage.activity(Uri.fromFile(mCapturedImageFile)).setAspectRatio(9, 16).start(this);
            }
        }else if (requestCode == GALLERY_REQUEST && resultCode == RESULT_OK) {
            containerUploadTypes.setVisibility(View.GONE);

            // A gallery result without a Uri ends handling here, leaving the panel hidden and no
            // crop started.
            if (data.getData() == null) return;
            try {
                Uri picas = data.getData();
                currentPhotoPath = picas.getPath();

                if(picas!=null) {
                    CropImage.activity(picas).setAspectRatio(9, 16).start(this);
                }
            } catch (Exception e) {
                Log.e(e.getMessage(), "choose_crop");
            }
        }else if(requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE){
            CropImage.ActivityResult result = CropImage.getActivityResult(data);

            if(resultCode == RESULT_OK){
                userPhoto = result.getUri();
                currentPhotoPath = userPhoto.getPath();

                try {
                    // Decodes the cropped image for the preview. A non-null photoCaptured is what
                    // makes Save upload the photo.
                    photoCaptured = MediaStore.Images.Media.getBitmap(this.getContentResolver(), userPhoto);
                    userPhotoHolder.setImageBitmap(photoCaptured);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }else if(resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE){
                // A crop failure is only logged, so the previous photo and state stay unchanged.
                Exception error = result.getError();
                Log.e(error.getMessage(), "crop error");
            }
        }
    }

    /**
     * Compares the clicked view by identity with each stored field, after the base class handles
     * the click first.
     */
    @Override public void onClick(View view) {
        super.onClick(view);

        boolean checkIfButtonPressed = view instanceof Button;

        if(view==buttonBack) {
            finish();
        }else if(view==buttonEditUserPhoto){
            containerUploadTypes.setVisibility(View.VISIBLE);
        }else if(view==buttonTakePicture){
            openCamera();
        }else if(view==buttonChooseFromGallery){
            openGallery();
        }else if(view==buttonCancelUpload){
            containerUploadTypes.setVisibility(View.GONE);
        }else if(view==buttonSave) {
            // Falls back to this year, which fails the age check below.
            int birthYear = thisYear;
            if (this.myCalendar != null) {
                birthYear = this.myCalendar.get(Calendar.YEAR);
            }

            // In the year 18 years back, the birthday must also be on or before today's month
            // and day.
            int birthMonthDay = (this.myCalendar.get(Calendar.MONTH) + 1) * 100 + this.myCalendar.get(Calendar.DAY_OF_MONTH);
            // An age under 18 years is rejected. At exactly 18, month*100+day is compared: if
            // today is month 3 day 10 (310), a birth month-day of 311 is rejected and 310 passes.
            if ((this.thisYear - birthYear) < 18 || ((this.thisYear - birthYear) == 18 && birthMonthDay > this.thisMonth * 100 + this.thisDay)) {
                AppUtil.flash_message_error(this.getResources().getString(R.string.update_profile_age_18));
                return;
            }

            String getName = "", getAge = fieldAge.getText().toString(), getAbout = "";

            getName = fieldName.getText().toString();
            getAbout = fieldAbout.getText().toString();

            // Convert dd/MM/yyyy to yyyy-MM-dd
            String[] birthdateArr = getAge.split("/");
            if(birthdateArr.length==3){
                // For example, "04/07/1995" becomes "1995-07-04", the stored format that the
                // birthday comparison below expects.
                getAge = birthdateArr[2] + "-" + birthdateArr[1] + "-" + birthdateArr[0];
            }

            CustomRequest customRequest = new CustomRequest()
                    .url(Service.getEndpoint("update_profile"))
                    .loading(true);

            HashMap<String, String> params = new HashMap<>();

            // Only changed fields are sent. The cached user takes them once the server has
            // saved them, so a refused or failed save sends them again next time.
            if (!getName.equals(User.getInfo().getName())) {
                params.put("name", getName);
            }

            if (!getAge.equals(User.getInfo().getBirthday())) {
                params.put("birthdate", getAge);
            }

            if (!getAbout.equals(User.getInfo().getAbout())) {
                params.put("info", getAbout);
            }

            // With no text changes, only the photo is uploaded when one was cropped; otherwise the
            // screen just closes.
            if(params.size()<1) {
                if(photoCaptured!=null){
                    uploadPhoto();
                }else {
                    finish();
                }
                return;
            }

            customRequest.parameters(params);

            RequestHandler requestHandler = new RequestHandler(getInstance());
            requestHandler.request(customRequest, new CustomRequestCallback<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // Re-enabled as soon as any response arrives, so a refused save can be
                    // retried.
                    buttonEnableDisable(buttonSave, true);

                    try {
                        if (response.has("result")) {
                            if (response.getBoolean("result")) {
                                if (params.containsKey("name")) User.getInfo().setName(params.get("name"));
                                if (params.containsKey("birthdate")) User.getInfo().setBirthday(params.get("birthdate"));
                                if (params.containsKey("info")) User.getInfo().setAbout(params.get("info"));
                                //get user object
                                if (response.has("user")) {
                                    // The photo upload is chained after the text save, so the
                                    // activity closes only once both have succeeded; the upload
                                    // listener shows the success message.
                                    if(photoCaptured!=null){
                                        uploadPhoto();
                                    }else {
                                        AppUtil.flash_message_success(getResources().getString(R.string.update_profile_success));

                                        finish();
                                    }
                                } else {
                                    AppUtil.flash_message_error("User object is empty");
                                }
                            } else {
                                // On a false result, the server's message is read from errormsg.
                                AppUtil.flash_message_error(response.getString("errormsg"));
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
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Undoes the showHideNavigation(true) from onCreate.
        getInstance().showHideNavigation(false);
    }
}
