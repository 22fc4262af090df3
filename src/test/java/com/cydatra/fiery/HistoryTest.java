/*
 * Tests the history tab against the test backend. The cases are rows listed newest first across
 * two pages, deleting all rows or only some, checks that stay on rows scrolled out of view,
 * recycled rows that drop an earlier row's photo or ad, and no doubled rows when a page is asked
 * for twice or a reload races with scrolling. Calls are made straight on the server with call,
 * then historyTab opens the tab for a returning user. The tests read and drive FragmentHistory
 * through its list and buttons.
 */
package com.cydatra.fiery;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import com.cydatra.fiery.activities.DashboardActivity;
import com.cydatra.fiery.fragments.FragmentHistory;
import com.cydatra.fiery.liverandomvideochat.strangers.R;
import com.cydatra.fiery.models.HistoryItem;

public class HistoryTest extends AppTestCase {

    /** A call the callee takes and the caller then ends: the server writes it to both histories. */
    private static void call(backend.User caller, backend.User callee) throws Exception {
        // Here the id goes as a form field rather than in the path; the three posts make a
        // connected call that the caller closes.
        String key = post(caller, "call", "id", "" + callee.id).getJSONObject("callInfo").getString("call_key");
        post(callee, "call_update", "call_key", key, "action", "liveAccept");
        post(caller, "call_update", "call_key", key, "action", "callClosed");
    }

    private static FragmentHistory historyTab(backend.User me) {
        DashboardActivity dashboard = returningUser(me);
        dashboard.navHistory.performClick();
        // A pageNumber above 1 shows that the first page has arrived.
        waitFor(() -> FragmentHistory.getInstance() != null && FragmentHistory.getInstance().pageNumber > 1);
        return FragmentHistory.getInstance();
    }

    /** The first page holds 10 rows; scrolling to the bottom loads the rest. */
    private static void loadAll(FragmentHistory history, int count) {
        // Pages hold 10 rows, so when there are more calls than that, the first load holds exactly
        // 10.
        assertEquals(10, history.historyItemList.size());
        waitFor(() -> {
            // Each poll scrolls far past the end, so the list keeps asking for the next page until
            // count rows are in.
            history.listHistorys.scrollBy(0, 100000);
            return history.historyItemList.size() >= count;
        });
    }

    private static List<String> rows(FragmentHistory history) {
        List<String> rows = new ArrayList<>();
        for (HistoryItem item : history.historyItemList) {
            // Each row becomes "userId type", the form that the assertions compare.
            rows.add(item.getUserId() + " " + item.getType());
        }
        return rows;
    }

    @Test
    public void callsListedAndAllDeleted() throws Exception {
        backend.User me = server.users.create("Listed", "1");
        backend.User xena = server.users.create("Xena", "2");
        // Xena is the oldest row (outgoing) and Yara the newest (incoming), with ten incoming
        // calls between them: 12 rows, Yara at index 0 and Xena at 11.
        call(me, xena);
        for (int i = 0; i < 10; i++) {
            call(server.users.create("Caller" + i, "2"), me);
        }
        backend.User yara = server.users.create("Yara", "2");
        call(yara, me);
        FragmentHistory history = historyTab(me);
        loadAll(history, 12);
        List<String> rows = rows(history);
        assertEquals(Arrays.asList(yara.id + " incoming", xena.id + " outgoing"), Arrays.asList(rows.get(0), rows.get(11)));
        // Once the tab has loaded, the server's history count for this user is 0.
        assertEquals(0, me.countHistory);

        // More rows than the screen shows: Select all takes them all.
        history.buttonClearAll.performClick();
        // Select all marks all 12 rows, including those off screen, so the delete must empty the
        // server's list.
        history.buttonSelectAll.performClick();
        history.buttonDeleteSelected.performClick();
        waitFor(() -> post(me, "history_list").optInt("recordCount") == 0);
    }

    @Test
    public void checksStayWithRowsScrolledAway() throws Exception {
        backend.User me = server.users.create("Picker", "1");
        for (int i = 0; i < 10; i++) {
            call(me, server.users.create("Picked" + i, "2"));
        }
        FragmentHistory history = historyTab(me);
        // The first row's user is remembered to check later that it is the one left.
        String first = history.historyItemList.get(0).getUserId();

        history.buttonClearAll.performClick();
        assertFirstCheckKept(history.listHistorys, history.buttonSelectAll);
        // All but the first row are deleted.
        history.buttonDeleteSelected.performClick();
        waitFor(() -> post(me, "history_list").optInt("recordCount") == 1);
        // The one row left on the server belongs to the first row's user.
        assertEquals(first, post(me, "history_list").getJSONArray("logList").getJSONObject(0).optString("user_id"));
    }

    /** A row bound where an ad or a photo was shows neither: its own height and no one's photo. */
    @Test
    public void recycledRowsShowTheirOwnUser() throws Exception {
        backend.User me = server.users.create("Viewer", "1");
        for (int i = 0; i < 8; i++) {
            call(me, server.users.create("Plain" + i, "2"));
        }
        // With newest first, the adplace user fills row 0 and the pictured user row 1, above eight
        // plain rows.
        call(me, pictured());
        call(me, user("adplace", "2"));
        FragmentHistory history = historyTab(me);
        // The view is held rather than looked up again, so the wait follows whatever row the list
        // binds it to next.
        View photo = row(history.listHistorys, 1).findViewById(R.id.photo);
        waitFor(() -> pictureOf(photo) == -1);

        assertPlainRowsFrom(history.listHistorys, 2);
    }

    @Test
    public void pageAskedForAgainWhileLoadingIsListedOnce() throws Exception {
        backend.User me = server.users.create("Impatient", "1");
        for (int i = 0; i < 12; i++) {
            call(server.users.create("Caller" + i, "2"), me);
        }
        FragmentHistory history = historyTab(me);
        assertEquals(10, history.historyItemList.size());

        // 12 rows that are each distinct as "userId type" show that page 2 was added only once.
        scrollOnWhileThePageLoads(history.listHistorys);
        assertEquals(12, history.historyItemList.size());
        assertEquals(12, new HashSet<>(rows(history)).size());
    }

    @Test
    public void deleteLeavesNoDoubledRows() throws Exception {
        backend.User me = server.users.create("Busy", "1");
        for (int i = 0; i < 12; i++) {
            call(me, server.users.create("Callee" + i, "2"));
        }
        FragmentHistory history = historyTab(me);
        loadAll(history, 12);

        history.buttonClearAll.performClick();
        // Only row 0 is checked, so one of the 12 rows is deleted and 11 stay.
        row(history.listHistorys, 0).findViewById(R.id.containerCheckbox).performClick();
        history.buttonDeleteSelected.performClick();
        // The current first object; a different object at index 0 later shows the list has been
        // reloaded.
        HistoryItem kept = history.historyItemList.get(0);
        // A slow network: the reply to the delete comes in, the reload stays unanswered while
        // the user scrolls (the server answers under its own lock, held here).
        while (post(me, "history_list").optInt("recordCount") != 11) {
            Thread.sleep(5);
        }
        // The list is scrolled back and forth for 300 ms while the server's monitor is held.
        synchronized (server) {
            long end = System.currentTimeMillis() + 300;
            while (System.currentTimeMillis() < end) {
                history.listHistorys.scrollBy(0, 200);
                history.listHistorys.scrollBy(0, -200);
                waitFor(() -> true);
            }
        }
        // The reload gives a fresh page 1 of 10; scrolling up and then to the bottom fetches page
        // 2, and 11 distinct rows show none came twice.
        waitFor(() -> history.historyItemList.size() == 10 && history.historyItemList.get(0) != kept);
        history.listHistorys.scrollBy(0, -300);
        history.listHistorys.scrollBy(0, 100000);
        waitFor(() -> history.historyItemList.size() > 10);
        assertEquals(11, history.historyItemList.size());
        assertEquals(11, new HashSet<>(rows(history)).size());
    }
}
