/*
 * Drives the app's start-up under Robolectric and checks where it leads: a fresh start through
 * TransitionActivity reaches LoginActivity with App and Service configured, a returning user lands
 * on the dashboard's home tab, reloading one dashboard tab keeps the others, and starting with no
 * network reaches NoConnectionActivity.
 */
package com.cydatra.fiery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.cydatra.fiery.activities.DashboardActivity;
import com.cydatra.fiery.activities.LoginActivity;
import com.cydatra.fiery.activities.NoConnectionActivity;
import com.cydatra.fiery.activities.TransitionActivity;
import com.cydatra.fiery.app.App;
import com.cydatra.fiery.app.Service;
import com.cydatra.fiery.fragments.FragmentSettings;
import com.cydatra.fiery.user.User;

public class StartTest extends AppTestCase {

    @Test
    public void freshStartReachesLogin() {
        Robolectric.buildActivity(TransitionActivity.class).setup();
        next(LoginActivity.class);
        assertTrue(App.initiated);
        // The endpoint is built on the test server's root, so start-up pointed Service at that
        // server.
        assertEquals(server.root() + "/api/search", Service.getEndpoint("search"));
        assertTrue(App.searchConfig.has("search_coins"));
    }

    @Test
    public void returningUserReachesDashboard() {
        backend.User user = server.users.create("Returner", "1");
        DashboardActivity dashboard = returningUser(user);
        assertEquals(user.id, User.getInfo().getId());
        assertEquals("home", dashboard.activeFragmentTag);
    }

    @Test
    public void reloadedTabLeavesTheOtherTabsInPlace() {
        DashboardActivity dashboard = returningUser(user("Reloader", "1"));
        // Settings is looked up before the reload so the end of the test can check that this same
        // instance is still added and visible, not rebuilt.
        FragmentSettings settings = settings(dashboard);
        dashboard.navHome.performClick();
        dashboard.reloadPage("home");
        // The reload is not checked until the home fragment is resumed again.
        waitFor(() -> dashboard.fragmentHome.isResumed());
        assertTrue(dashboard.fragmentHome.isVisible());

        dashboard.navSettings.performClick();
        waitFor(() -> !dashboard.fragmentHome.isVisible());
        assertTrue(settings.isAdded());
        assertTrue(settings.isVisible());
    }

    @Test
    public void startingOfflineShowsNoConnection() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the device is made to look offline before the start.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Robolectric.buildActivity(TransitionActivity.class).setup();
        next(NoConnectionActivity.class);
    }
}
