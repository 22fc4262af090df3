/*
 * Exercises the account flows a user can take: registering a guest step by step, editing a profile
 * with its age check, uploading a cropped photo, and opening the terms and privacy pages. Each
 * test drives real activities through AppTestCase's next, flashed and waitFor helpers, answering
 * the app's outgoing intents by hand. The results are then read both from the app and from the
 * server's backend.User. Private helpers fake the gallery and crop round trip, the date picker and
 * the photo comparison.
 */
package com.cydatra.fiery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Calendar;

import javax.imageio.ImageIO;

import com.cydatra.fiery.activities.DashboardActivity;
import com.cydatra.fiery.activities.FullscreenWebviewActivity;
import com.cydatra.fiery.activities.LoginActivity;
import com.cydatra.fiery.activities.RegisterActivity;
import com.cydatra.fiery.activities.TransitionActivity;
import com.cydatra.fiery.activities.UpdateProfileActivity;
import com.cydatra.fiery.fragments.FragmentSettings;
import com.cydatra.fiery.liverandomvideochat.strangers.R;
import com.cydatra.fiery.user.User;
import com.theartofdev.edmodo.cropper.CropImageActivity;

public class AccountTest extends AppTestCase {

    @Test
    public void guestRegistersWithPhotoAndReachesDashboard() throws Exception {
        // With no token stored, the start-up screen sends the user to login.
        Robolectric.buildActivity(TransitionActivity.class).setup();
        LoginActivity login = next(LoginActivity.class);
        login.buttonRegister.performClick();
        RegisterActivity register = next(RegisterActivity.class);

        register.userNickname.setText("Bob");
        register.buttonNextStep01.performClick();
        // "Bob" has three characters, one short of the minimum, so the step does not advance.
        assertEquals("Your nickname must be at least 4 characters long.", flashed());
        assertEquals(1, register.activeStep);

        register.userNickname.setText("Bobby");
        register.buttonNextStep01.performClick();
        register.chooseGenderFemale.performClick();
        register.buttonNextStep02.performClick();
        // A chosen gender moves the user to step 3, the photo step.
        assertEquals(3, register.activeStep);

        register.buttonUploadPhoto.performClick();
        assertEquals(View.VISIBLE, register.containerUploadTypes.getVisibility());
        cropFromGallery(register, register.buttonChooseFromGallery);
        assertNotNull(register.photoCaptured);
        register.buttonNextStep03.performClick();
        register.buttonNextStep04.performClick();
        // Steps 3 and 4 are passed in turn, reaching the final step 5.
        assertEquals(5, register.activeStep);

        register.buttonOk.performClick();
        next(DashboardActivity.class);

        // Finishing registration closes both the register and the login screens before the
        // dashboard opens.
        assertTrue(register.isFinishing());
        assertTrue(login.isFinishing());
        assertTrue(User.isLogged());
        backend.User user = server.users.byId(User.getInfo().getId());
        assertEquals("Bobby", user.userName);
        // A female choice is stored as "2"; the next test shows that with no choice the server
        // gets "1".
        assertEquals("2", user.gender);
        assertPhotoOnServer(user, register.userPhoto);
    }

    @Test
    public void skippedPhotoIsNotUploadedAndMissingMicrophoneIsAskedFor() {
        // The microphone is denied before any screen starts, so the app sees it as missing from
        // the outset.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        Robolectric.buildActivity(TransitionActivity.class).setup();
        next(LoginActivity.class).buttonRegister.performClick();
        RegisterActivity register = next(RegisterActivity.class);
        register.userNickname.setText("Skipper");
        register.buttonNextStep01.performClick();
        register.buttonNextStep02.performClick();
        // Skipping the photo jumps straight from step 3 to step 4.
        register.textSkip.performClick();
        assertEquals(4, register.activeStep);

        register.buttonNextStep04.performClick();
        assertEquals("Video chat needs your microphone. Please allow access to it.", flashed());
        // Without the microphone, step 4 refuses to advance.
        assertEquals(4, register.activeStep);
        register.permissionMicrophone.performClick();
        // Requesting permissions starts the platform's permission intent, which is waited for here
        // like any other start.
        started(intent -> "android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction()));
        ShadowActivity.PermissionsRequest asked = shadowOf(register).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.RECORD_AUDIO}, asked.requestedPermissions);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Robolectric does not call back with the outcome, so the grant is applied and the result
        // delivered by hand.
        register.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        register.buttonNextStep04.performClick();
        register.buttonOk.performClick();
        next(DashboardActivity.class);

        backend.User user = server.users.byId(User.getInfo().getId());
        assertEquals("Skipper", user.userName);
        assertEquals("1", user.gender);
        // A skipped photo means nothing is uploaded.
        assertEquals(0, user.photoCount());
    }

    @Test
    public void profileChangeReachesServerAndUnderageIsRefused() {
        backend.User user = server.users.create("Profiled", "1");
        UpdateProfileActivity profile = openProfile(returningUser(user));

        // A birth date less than 18 years back is refused before anything is sent.
        pickBirthDate(profile, Calendar.getInstance().get(Calendar.YEAR) - 17, 0, 1);
        profile.fieldAbout.setText("Too young");
        profile.buttonSave.performClick();
        assertEquals("You must be at least 18 years old.", flashed());
        // The server's about stays empty, proving that nothing was sent.
        assertEquals("", user.about);
        // Eighteen years back, but tomorrow: still 17.
        Calendar seventeen = Calendar.getInstance();
        seventeen.add(Calendar.YEAR, -18);
        seventeen.add(Calendar.DAY_OF_MONTH, 1);
        pickBirthDate(profile, seventeen.get(Calendar.YEAR), seventeen.get(Calendar.MONTH), seventeen.get(Calendar.DAY_OF_MONTH));
        profile.buttonSave.performClick();
        assertEquals("You must be at least 18 years old.", flashed());
        assertEquals("", user.about);

        // Calendar months count from 0, so month 4 is May, stored on the server as "1990-05-17".
        pickBirthDate(profile, 1990, 4, 17);
        profile.fieldName.setText("New Name");
        profile.fieldAbout.setText("Likes long walks");
        profile.buttonSave.performClick();
        // The save is asynchronous; the page closes only after the server replies.
        waitFor(profile::isFinishing);
        assertEquals("New Name", user.name);
        assertEquals("Likes long walks", user.about);
        assertEquals("1990-05-17", user.birthday);
    }

    @Test
    public void photoAloneIsUploadedAndRefusedNameKeepsProfileOpen() throws Exception {
        backend.User user = server.users.create("Snapper", "2");
        // A stored adult birth date lets the photo-only save pass the age check without a date
        // being picked.
        user.birthday = "1990-05-17";
        UpdateProfileActivity profile = openProfile(returningUser(user));
        profile.buttonEditUserPhoto.performClick();
        cropFromGallery(profile, profile.buttonChooseFromGallery);
        profile.buttonSave.performClick();
        assertEquals("Your profile has been updated.", flashed());
        // A photo-only save closes the page at once, with the update message.
        assertTrue(profile.isFinishing());
        assertPhotoOnServer(user, profile.userPhoto);

        profile = openProfile(DashboardActivity.getInstance());
        // A name of only a space counts as empty and is refused.
        profile.fieldName.setText(" ");
        profile.fieldAbout.setText("Back soon");
        profile.buttonSave.performClick();
        assertEquals("Please enter your name", flashed());
        assertFalse(profile.isFinishing());
        // The server name is untouched by the refused save.
        assertEquals("Snapper", user.name);

        // The refused save is sent again in full once the name is put right.
        profile.fieldName.setText("Snapper");
        profile.buttonSave.performClick();
        waitFor(profile::isFinishing);
        // The about text typed before the refusal reaches the server with the corrected name.
        assertEquals("Back soon", user.about);
    }

    @Test
    public void termsAndPrivacyPagesOpenFromLoginAndSettings() {
        Robolectric.buildActivity(TransitionActivity.class).setup();
        LoginActivity login = next(LoginActivity.class);
        TextView termsText = login.findViewById(R.id.termsText);
        Spanned terms = (Spanned) termsText.getText();
        ClickableSpan[] links = terms.getSpans(0, terms.length(), ClickableSpan.class);
        // The login terms text holds exactly two links: terms first, then privacy.
        assertEquals(2, links.length);
        links[0].onClick(termsText);
        assertPage("terms_of_use", "Terms of Use");
        links[1].onClick(termsText);
        assertPage("privacy_policy", "Privacy Policy");

        FragmentSettings settings = settings(returningUser(server.users.create("Reader", "2")));
        settings.actionTermsofUse.performClick();
        assertPage("terms_of_use", "Terms of Use");
        settings.actionPrivacyPolicy.performClick();
        assertPage("privacy_policy", "Privacy Policy");
    }

    /**
     * Each link opens the web page screen; its header must show the title, and the web view must
     * load the server's endpoint for that key.
     */
    private static void assertPage(String key, String title) {
        FullscreenWebviewActivity page = next(FullscreenWebviewActivity.class);
        assertEquals(title, page.headerTitle.getText().toString());
        assertEquals(server.endpoint(key), shadowOf(page.webView).getLastLoadedUrl());
    }

    /** The gallery hands back a square picture and the crop screen crops it, as the user taps Crop. */
    private static void cropFromGallery(Activity activity, View galleryButton) throws Exception {
        // Registers a gallery entry for ACTION_PICK so that the app's pick intent resolves on
        // Robolectric's package manager.
        Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "com.example.gallery";
        gallery.activityInfo.name = "com.example.gallery.Pick";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(pick, gallery);
        galleryButton.performClick();
        // The app wraps the pick in a chooser, and the picked result is returned to that chooser
        // intent.
        Intent chooser = started(intent -> Intent.ACTION_CHOOSER.equals(intent.getAction()));
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        // A 200 by 200 RGB picture is written to the cache, a size the cropper can handle.
        ImageIO.write(new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB), "png", picture);
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        // After a pick, the app starts the cropper itself with the picked picture.
        Intent cropIntent = started(intent -> intent.getComponent() != null
                && intent.getComponent().getClassName().equals(CropImageActivity.class.getName()));
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropIntent).setup().get();
        // The Crop button has no id, so it is reached by position: child 1 of the screen's root
        // layout, then child 1 of that row.
        LinearLayout screen = (LinearLayout) crop.<ViewGroup>findViewById(android.R.id.content).getChildAt(0);
        ((ViewGroup) screen.getChildAt(1)).getChildAt(1).performClick();
        // The crop's result code and intent are passed back to the caller by hand, since
        // Robolectric does not chain activity results.
        shadowOf(activity).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
    }

    /**
     * The server must hold one photo whose bytes, fetched from its URL, equal the cropped file's
     * bytes exactly.
     */
    private static void assertPhotoOnServer(backend.User user, Uri cropped) throws Exception {
        assertEquals(1, user.photoCount());
        try (InputStream in = new URL(user.photo).openStream()) {
            assertArrayEquals(Files.readAllBytes(new File(cropped.getPath()).toPath()), in.readAllBytes());
        }
    }

    /**
     * Opens the age selector, sets the date on the latest dialog, confirms it and waits until it
     * closes; month counts from 0 as in Calendar.
     */
    private static void pickBirthDate(UpdateProfileActivity profile, int year, int month, int day) {
        profile.ageSelector.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !picker.isShowing());
    }

    /**
     * Reaches the profile editor from the settings tab of the given dashboard.
     */
    private static UpdateProfileActivity openProfile(DashboardActivity dashboard) {
        settings(dashboard).editProfile.performClick();
        return next(UpdateProfileActivity.class);
    }

}
