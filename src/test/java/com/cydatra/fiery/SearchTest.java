/*
 * Tests of the random-match search on the home fragment. Other users join the server's search
 * through search, which posts to the search endpoint as them with a gender value and a type such
 * as start, searching, accept or skip. Meanwhile the app's user drives the home fragment's filter,
 * search, skip and accept controls. The checks cover coins taken for a filter, the order in which
 * candidates are offered, the call that opens on accept, and what happens when the other side
 * skips or no one is left.
 */
package com.cydatra.fiery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONObject;
import org.junit.Test;

import java.time.Duration;

import com.cydatra.fiery.activities.CallActivity;
import com.cydatra.fiery.activities.FlashMessageActivity;
import com.cydatra.fiery.activities.LayoutActivity;
import com.cydatra.fiery.fragments.FragmentHome;
import com.cydatra.fiery.liverandomvideochat.strangers.R;

public class SearchTest extends AppTestCase {

    @Test
    public void femaleFilterSkipThenAcceptOpensCall() throws Exception {
        // Dan searches with the same value as Alex and is never offered once the female filter is
        // on, so Bea comes first and then Cleo.
        search(user("Dan", "1"), "1", "start");
        backend.User bea = user("Bea", "2");
        search(bea, "1", "start");
        backend.User cleo = user("Cleo", "2");
        search(cleo, "1", "start");
        backend.User alex = user("Alex", "1");
        returningUser(alex);
        FragmentHome home = FragmentHome.getInstance();

        home.filterChooser.performClick();
        home.filterSelectedFemale.performClick();
        home.filterButtonOk.performClick();
        assertEquals(View.GONE, home.dialogFilter.getVisibility());
        assertEquals(home.getString(R.string.filter_female), home.selectedFilterText.getText().toString());

        home.buttonRandom.performClick();
        waitFor(() -> home.memberAccept.isEnabled());
        assertEquals("Bea", home.foundUserName.getText().toString());
        // After the filtered search has found Bea, the server holds 90 coins for Alex.
        assertEquals(90, alex.credit);

        home.memberSkip.performClick();
        // Skip disables accept at once, and accept is enabled again only when the next candidate
        // arrives.
        assertFalse(home.memberAccept.isEnabled());
        waitFor(() -> home.memberAccept.isEnabled());
        assertEquals("Cleo", home.foundUserName.getText().toString());

        // One tap: the call opens and waits in its session for the other side.
        home.memberAccept.performClick();
        CallActivity call = next(CallActivity.class);
        JSONObject session = new JSONObject(call.getIntent().getStringExtra("callSession"));
        assertEquals("Cleo", call.userName.getText().toString());
        assertTrue(session.getBoolean("is_caller"));

        // Cleo's own client is played by hand here. Her "searching" reply gives the call key the
        // server matched, and her "accept" reply must carry the same key and name Alex.
        String key = search(cleo, "1", "searching").getJSONObject("searchInfo").getString("call_key");
        JSONObject other = search(cleo, "1", "accept").getJSONObject("acceptInfo");
        assertEquals(key, session.getString("call_key"));
        assertEquals(key, other.getString("call_key"));
        assertEquals("Alex", other.getJSONObject("userInfo").getString("user_name"));
        joinVideo(other);
        // The call timer shows only after Cleo has joined the video session.
        waitFor(() -> call.callTimer.getVisibility() == View.VISIBLE);
    }

    @Test
    public void homeShowsOneCameraPreview() {
        returningUser(user("Alex", "1"));
        ViewGroup preview = FragmentHome.getInstance().getView().findViewById(R.id.publisher_container);
        // Exactly one child shows the preview view was added once.
        assertEquals(1, preview.getChildCount());
    }

    @Test
    public void tooFewCoinsForTheFilterShowsCoinsPopup() {
        backend.User alex = user("Alex", "1");
        // Five coins are too few for the female filter, so the search shows the coins popup
        // instead and takes nothing.
        alex.credit = 5;
        returningUser(alex);
        FragmentHome home = FragmentHome.getInstance();
        // The filter is picked without opening the dialog or confirming with OK.
        home.filterSelectedFemale.performClick();

        home.buttonRandom.performClick();
        LayoutActivity popup = next(LayoutActivity.class);
        assertEquals(R.layout.dialog_insufficient_coins, popup.getIntent().getIntExtra("layout", 0));
        assertEquals(View.GONE, home.dialogSearchingMember.getVisibility());
        assertEquals(5, alex.credit);
    }

    @Test
    public void otherSideSkippingEndsTheWaitingCall() throws Exception {
        backend.User bea = user("Bea", "2");
        search(bea, "0", "start");
        returningUser(user("Alex", "1"));
        FragmentHome home = FragmentHome.getInstance();
        home.buttonRandom.performClick();
        waitFor(() -> home.memberAccept.isEnabled());
        home.memberAccept.performClick();
        CallActivity call = next(CallActivity.class);

        // Bea polls once and then skips; her skip reply carries no searchInfo.
        search(bea, "0", "searching");
        assertFalse(search(bea, "0", "skip").has("searchInfo"));
        // The main looper's clock moves on two seconds so delayed work posted after Bea's skip can
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(call::isFinishing);
        // Bea has no history record, so the call never started.
        assertEquals(0, post(bea, "history_list?page=1").getInt("recordCount"));
    }

    @Test
    public void acceptAfterTheOtherSideSkippedGoesBackToSearching() throws Exception {
        backend.User bea = user("Bea", "2");
        search(bea, "0", "start");
        returningUser(user("Alex", "1"));
        FragmentHome home = FragmentHome.getInstance();
        home.buttonRandom.performClick();
        waitFor(() -> home.memberAccept.isEnabled());
        search(bea, "0", "searching");
        search(bea, "0", "skip");

        home.memberAccept.performClick();
        // searchTryCount reaching 1 shows the fragment went back to searching after the refused
        // accept.
        waitFor(() -> home.searchTryCount == 1);
        assertEquals(View.VISIBLE, home.dialogSearchingMember.getVisibility());
        assertFalse(home.memberAccept.isEnabled());
    }

    @Test
    public void skipWithNoOneLeftSearchesUntilTheTryLimit() throws Exception {
        search(user("Bea", "2"), "0", "start");
        returningUser(user("Alex", "1"));
        FragmentHome home = FragmentHome.getInstance();
        home.buttonRandom.performClick();
        waitFor(() -> home.memberAccept.isEnabled());

        home.memberSkip.performClick();
        waitFor(() -> home.searchTryCount == 1);
        assertEquals(View.VISIBLE, home.dialogSearchingMember.getVisibility());
        // Each pass moves the looper 2.5 seconds so the next try runs, then waits for the count to
        // change. With a limit of 5, the count goes from 1 up to 5 and the search gives up.
        for (int i = 1; i < home.searchTryLimit; i++) {
            int before = home.searchTryCount;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
            waitFor(() -> home.searchTryCount != before);
        }
        assertEquals("no_member", next(FlashMessageActivity.class).getIntent().getStringExtra("type"));
        assertEquals(View.GONE, home.dialogSearchingMember.getVisibility());
        // "end" took Alex out of the search: a newcomer who would fit him finds no one.
        assertFalse(search(user("Cleo", "2"), "1", "start").has("searchInfo"));
    }

    @Test
    public void fifthSkipBehindTheAdStillMovesOn() throws Exception {
        // Six candidates, F1 to F6, join the search in this order, and each skip offers the next
        // one.
        for (int i = 1; i <= 6; i++) {
            search(user("F" + i, "2"), "1", "start");
        }
        returningUser(user("Alex", "1"));
        FragmentHome home = FragmentHome.getInstance();
        home.buttonRandom.performClick();
        for (int i = 1; i <= 5; i++) {
            waitFor(() -> home.memberAccept.isEnabled());
            assertEquals("F" + i, home.foundUserName.getText().toString());
            home.memberSkip.performClick();
        }
        // The fifth skip loads an ad instead; its failure sends "searching" with F5 still pending.
        waitFor(() -> home.memberAccept.isEnabled());
        assertEquals("F6", home.foundUserName.getText().toString());
    }

    private static JSONObject search(backend.User who, String gender, String type) {
        // The gender and type go in the query string, and the server's reply is returned as a JSON
        // object.
        return post(who, "search?gender=" + gender + "&type=" + type);
    }

}
