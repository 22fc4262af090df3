/*
 * Tests of the settings tab and the notification settings screen. A toggle click flips the view's
 * "on" or "off" tag at once, the change is sent to the server, and the cached User status or
 * notification settings follow it. openSettings opens the tab and waits for its fragment. It is
 * used a second time to check that the toggles are rebuilt from saved state. Removing the user
 * from the server makes the next change fail, and the toggle is then expected to go back to its
 * earlier state.
 */
package com.cydatra.fiery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.cydatra.fiery.activities.DashboardActivity;
import com.cydatra.fiery.activities.NotificationSettingActivity;
import com.cydatra.fiery.fragments.FragmentSettings;
import com.cydatra.fiery.user.User;

public class SettingsTest extends AppTestCase {

    private static FragmentSettings openSettings(DashboardActivity dashboard) {
        dashboard.navSettings.performClick();
        // The fragment and its views exist only some time after the tab click, so both must be
        // non-null before they are used.
        waitFor(() -> dashboard.fragmentSettings != null && dashboard.fragmentSettings.actionListing != null);
        return dashboard.fragmentSettings;
    }

    @Test
    public void togglesReachTheServerAndSurviveReopening() {
        backend.User user = server.users.create("Toggler", "1");
        DashboardActivity dashboard = returningUser(user);
        FragmentSettings settings = openSettings(dashboard);
        assertEquals("on", settings.actionListing.getTag());

        settings.actionListing.performClick();
        // The tag flips before the server answers. The waits below check the server's field and
        // then the cached status.
        assertEquals("off", settings.actionListing.getTag());
        waitFor(() -> user.isListed.equals("0") && !User.getStatus().isIsListed());
        settings.actionCamera.performClick();
        waitFor(() -> user.mobileVideo.equals("0") && !User.getStatus().isMobileVideo());
        settings.actionMessage.performClick();
        waitFor(() -> user.message.equals("0") && !User.getStatus().isMessage());

        // Leaving the tab and coming back rebuilds the toggles from the user's status.
        dashboard.navHome.performClick();
        // The tab switch has finished only once the home tag is active, and only then is reopening
        // settings a real rebuild.
        waitFor(() -> "home".equals(dashboard.activeFragmentTag));
        settings = openSettings(dashboard);
        assertEquals("off", settings.actionListing.getTag());
        assertEquals("off", settings.actionCamera.getTag());
        assertEquals("off", settings.actionMessage.getTag());

        settings.actionCamera.performClick();
        waitFor(() -> user.mobileVideo.equals("1") && User.getStatus().isMobileVideo());
        assertEquals("on", settings.actionCamera.getTag());
    }

    @Test
    public void refusedToggleFlipsBack() {
        backend.User user = server.users.create("Refused", "0");
        DashboardActivity dashboard = returningUser(user);
        FragmentSettings settings = openSettings(dashboard);
        // With the user gone, the server refuses the next update.
        server.users.remove(user);

        settings.actionMessage.performClick();
        assertEquals("off", settings.actionMessage.getTag());
        // The toggle shows off at once and goes back to on when the refusal arrives, while the
        // cache and the server keep the earlier value.
        waitFor(() -> "on".equals(settings.actionMessage.getTag()));
        assertTrue(User.getStatus().isMessage());
        assertEquals("1", user.message);
    }

    @Test
    public void notificationTogglesReachTheServer() {
        backend.User user = server.users.create("Notified", "1");
        FragmentSettings settings = openSettings(returningUser(user));
        settings.actionNotifications.performClick();
        NotificationSettingActivity screen = next(NotificationSettingActivity.class);
        assertEquals("on", screen.actionMissedCalls.getTag());

        screen.actionMissedCalls.performClick();
        waitFor(() -> user.notificationMissedcall == 0 && User.getNotification().getMissedcall() == 0);
        screen.actionMessages.performClick();
        waitFor(() -> user.notificationMessage == 0 && User.getNotification().getMessage() == 0);
        assertEquals("off", screen.actionMessages.getTag());
        // Turning off single kinds of notification leaves notificationAll at 1.
        assertEquals(1, user.notificationAll);

        // A refused change shows the earlier state again.
        server.users.remove(user);
        screen.actionMissedCalls.performClick();
        // Missed calls is off at this point, so the click first shows on and then returns to off
        // after the refusal.
        assertEquals("on", screen.actionMissedCalls.getTag());
        waitFor(() -> "off".equals(screen.actionMissedCalls.getTag()));
        assertEquals(0, User.getNotification().getMissedcall());
    }
}
