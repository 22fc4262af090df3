package com.cydatra.fiery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.opentok.android.Publisher;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.json.JSONObject;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.Predicate;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.Server;
import backend.User;
import com.cydatra.fiery.activities.DashboardActivity;
import com.cydatra.fiery.activities.FlashMessageActivity;
import com.cydatra.fiery.fragments.FragmentSettings;
import com.cydatra.fiery.liverandomvideochat.strangers.R;
import com.cydatra.fiery.app.App;
import com.cydatra.fiery.call.OpenTok;
import com.cydatra.fiery.device.Session;
import com.cydatra.fiery.activities.TransitionActivity;

/**
 * Runs the app on its host, Robolectric, against the replacement server, which is started once
 * and reached through the app-root setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected static final Server server = Server.start(0);
    private final List<User> made = new ArrayList<>();

    static {
        System.setProperty("app.root", server.root());
    }

    /**
     * The device's part: an id (Robolectric's has none until it is given one), the camera and
     * microphone allowed, a ring tone the media player can play. Tests of one class share a
     * process, so each starts from the state a new process has.
     */
    @Before
    public void setUpDevice() throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
                + RuntimeEnvironment.getApplication().getPackageName() + "/" + R.raw.ring_calling),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        com.cydatra.fiery.user.User.reset();
        App.initiated = false;
        App.appOn = false;
        Field preferences = Session.class.getDeclaredField("preferences");
        preferences.setAccessible(true);
        preferences.set(null, null);
    }

    /** A user on the server for this test alone: no later test meets it in a search. */
    protected User user(String name, String gender) {
        User user = server.users.create(name, gender);
        made.add(user);
        return user;
    }

    /** A user for this test alone with a profile photo. */
    protected User pictured() {
        User user = user("Pictured", "2");
        user.photo = server.root() + "/images/feature-1.png";
        return user;
    }

    @After
    public void removeUsers() {
        synchronized (server) {
            for (User user : made) server.users.remove(user);
        }
    }

    /** Replies still on their way land in the test that asked for them, not in the next one. */
    @After
    public void letRepliesLand() {
        long end = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** Lets the main looper run until the condition holds (the server answers on other threads). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A returning user: the account is on the server and its token is stored on the device. */
    protected static DashboardActivity returningUser(User user) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("token", user.token).commit();
        Robolectric.buildActivity(TransitionActivity.class).setup();
        return next(DashboardActivity.class);
    }

    /** Waits for the next start the app asks for that matches, and gives its intent. */
    protected static Intent started(Predicate<Intent> match) {
        Intent[] intent = new Intent[1];
        waitFor(() -> (intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && match.test(intent[0]));
        return intent[0];
    }

    protected static Intent started(Class<? extends Activity> type) {
        return started(intent -> intent.getComponent() != null
                && intent.getComponent().getClassName().equals(type.getName()));
    }

    /** Waits for the next activity the app starts and starts it as the host would. */
    protected static <T extends Activity> T next(Class<T> type) {
        return Robolectric.buildActivity(type, started(type)).setup().get();
    }

    /** The message of the next flash message the app shows. */
    protected static String flashed() {
        return started(FlashMessageActivity.class).getStringExtra("message");
    }

    protected static FragmentSettings settings(DashboardActivity dashboard) {
        dashboard.navSettings.performClick();
        waitFor(() -> dashboard.fragmentSettings != null && dashboard.fragmentSettings.isResumed());
        return dashboard.fragmentSettings;
    }

    /** The row at that position of a list, scrolled into view. */
    protected static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Scrolls a list to its end and back, so its top rows are bound anew; gives the first row. */
    private static View scrolledBack(RecyclerView list) {
        list.scrollBy(0, 100000);
        list.scrollBy(0, -100000);
        return row(list, 0);
    }

    /**
     * In a list's select mode, the first row checked by hand, and later unchecked after Select
     * all, shows each state again when scrolled away and back.
     */
    protected static void assertFirstCheckKept(RecyclerView list, View selectAll) {
        row(list, 0).findViewById(R.id.containerCheckbox).performClick();
        assertEquals("check", scrolledBack(list).findViewById(R.id.checkbox).getTag());
        selectAll.performClick();
        row(list, 0).findViewById(R.id.containerCheckbox).performClick();
        assertEquals("uncheck", scrolledBack(list).findViewById(R.id.checkbox).getTag());
    }

    /** The resource an image view's picture was made from, or -1 for a loaded photo. */
    protected static int pictureOf(View image) {
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    /**
     * Scrolls a list step by step to its end: each row it shows from position plain on has its
     * own height and no photo.
     */
    protected static void assertPlainRowsFrom(RecyclerView list, int plain) {
        waitFor(() -> {
            list.scrollBy(0, 50);
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                if (list.getChildAdapterPosition(row) >= plain) {
                    assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, row.getLayoutParams().height);
                    assertEquals(R.drawable.placeholder_logo, pictureOf(row.findViewById(R.id.photo)));
                }
            }
            return !list.canScrollVertically(1);
        });
    }

    /**
     * A slow network: the user keeps scrolling at the bottom of the list while the next page is on
     * its way (the server answers under its own lock, held here), then the replies land.
     */
    protected static void scrollOnWhileThePageLoads(RecyclerView list) {
        int rows = list.getAdapter().getItemCount();
        synchronized (server) {
            for (int i = 0; i < 3; i++) {
                list.scrollBy(0, -200);
                list.scrollBy(0, 100000);
                waitFor(() -> true);
            }
        }
        waitFor(() -> list.getAdapter().getItemCount() != rows);
        long landed = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > landed);
    }

    /**
     * The other side's client in the call's video: it connects to the session the server gave
     * it in its call session payload and publishes its camera.
     */
    protected static void joinVideo(JSONObject callSession) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        com.opentok.android.Session session = new com.opentok.android.Session.Builder(context, OpenTok.apiKey, callSession.getString("session_id")).build();
        session.connect(callSession.getString("call_token"));
        session.publish(new Publisher.Builder(context).build());
    }

    /** A request of another client: a form-encoded POST with its token to "key" or "key?query". */
    protected static JSONObject post(User as, String path, String... pairs) {
        try {
            StringBuilder body = new StringBuilder("token=" + as.token);
            for (int i = 0; i < pairs.length; i += 2) {
                body.append('&').append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
            }
            HttpURLConnection c = (HttpURLConnection) new URL(server.root() + "/api/" + path).openConnection();
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
