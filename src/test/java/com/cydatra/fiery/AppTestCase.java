package com.cydatra.fiery;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import backend.Server;
import backend.User;
import com.cydatra.fiery.activities.DashboardActivity;
import com.cydatra.fiery.app.App;
import com.cydatra.fiery.device.Session;
import com.cydatra.fiery.activities.TransitionActivity;

/**
 * Runs the app on its host, Robolectric, against the replacement server, which is started once
 * and reached through the app-root setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected static final Server server = Server.start(0);

    static {
        System.setProperty("app.root", server.root());
    }

    /**
     * A device has an id; Robolectric's has none until it is given one. Tests of one class share
     * a process, so each starts from the state a new process has.
     */
    @Before
    public void setUpDevice() throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        com.cydatra.fiery.user.User.reset();
        App.initiated = false;
        App.appOn = false;
        Field preferences = Session.class.getDeclaredField("preferences");
        preferences.setAccessible(true);
        preferences.set(null, null);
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

    /** Waits for the next activity the app starts and starts it as the host would. */
    protected static <T extends Activity> T next(Class<T> type) {
        Intent[] intent = new Intent[1];
        waitFor(() -> (intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && intent[0].getComponent() != null
                && intent[0].getComponent().getClassName().equals(type.getName()));
        return Robolectric.buildActivity(type, intent[0]).setup().get();
    }
}
