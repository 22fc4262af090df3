/*
 * Covers the notifications screen opened from the bell on Home. The cases are paging through
 * missed-call notifications, opening a profile from a row, checks on rows scrolled out of view,
 * recycled rows, and a delete that races with a reload. Missed calls are made on the server by
 * callers who start a call and then cancel it. Each such call leaves one notification for the
 * callee. allNotifications opens the screen for a returning user and scrolls until every page is
 * in, so the tests work on the full list.
 */
package com.cydatra.fiery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import org.junit.Test;

import java.util.HashSet;
import java.util.Set;

import com.cydatra.fiery.activities.DashboardActivity;
import com.cydatra.fiery.activities.NotificationsActivity;
import com.cydatra.fiery.activities.UserDetailActivity;
import com.cydatra.fiery.liverandomvideochat.strangers.R;
import com.cydatra.fiery.models.NotificationItem;

public class NotificationsTest extends AppTestCase {

    /** Calls that the callers cancel before an answer: each is a missed-call notification. */
    private static void missedCalls(backend.User callee, int count) throws Exception {
        for (int i = 0; i < count; i++) {
            missedCall(server.users.create("Caller" + i, "2"), callee);
        }
    }

    private static void missedCall(backend.User caller, backend.User callee) throws Exception {
        String key = post(caller, "call", "id", "" + callee.id).getJSONObject("callInfo").getString("call_key");
        // The cancel comes before any answer, which is what makes the call missed.
        post(caller, "call_update", "call_key", key, "action", "callerCancelled");
    }

    /** Opens the notifications from the bell on Home and loads every page. */
    private static NotificationsActivity allNotifications(backend.User me, int count) {
        DashboardActivity dashboard = returningUser(me);
        dashboard.fragmentHome.buttonNotifications.performClick();
        NotificationsActivity notifications = next(NotificationsActivity.class);
        // A pageNumber above 1 shows that the first page has arrived; it must report the full
        // count but hold only 10 rows.
        waitFor(() -> notifications.pageNumber > 1);
        assertEquals(count, notifications.recordCount);
        assertEquals(10, notifications.notificationItemList.size());
        waitFor(() -> {
            // Each poll scrolls far past the end, so the next page is requested until count rows
            // are in.
            notifications.listNotifications.scrollBy(0, 100000);
            return notifications.notificationItemList.size() >= count;
        });
        // The count must match exactly, which rules out extra or doubled rows.
        assertEquals(count, notifications.notificationItemList.size());
        return notifications;
    }

    private static Set<String> records(NotificationsActivity notifications) {
        Set<String> ids = new HashSet<>();
        for (NotificationItem item : notifications.notificationItemList) {
            ids.add(item.getRecordId());
        }
        return ids;
    }

    @Test
    public void pagesAndOpensProfile() throws Exception {
        backend.User me = server.users.create("Missed", "1");
        me.subscription = true;
        missedCalls(me, 12);
        NotificationsActivity notifications = allNotifications(me, 12);
        assertEquals(12, records(notifications).size());
        // Once the screen has loaded, the server's notification count for this user is 0.
        assertEquals(0, me.countNotification);

        NotificationItem latest = notifications.notificationItemList.get(0);
        assertEquals("missedcall", latest.getType());
        row(notifications.listNotifications, 0).findViewById(R.id.root).performClick();
        UserDetailActivity profile = next(UserDetailActivity.class);
        // Tapping the newest row opens the profile of the user who made that missed call, marked
        // as opened from notifications.
        assertEquals(latest.getUserId(), profile.id);
        assertEquals("notifications", profile.from);
    }

    @Test
    public void checksStayWithRowsScrolledAway() throws Exception {
        backend.User me = server.users.create("Picker", "1");
        missedCalls(me, 10);
        NotificationsActivity notifications = allNotifications(me, 10);
        // The first row's record is remembered to check later that it is the one left.
        String first = notifications.notificationItemList.get(0).getRecordId();

        notifications.buttonClearAll.performClick();
        assertFirstCheckKept(notifications.listNotifications, notifications.buttonSelectAll);
        // All but the first row are deleted.
        notifications.buttonDeleteSelected.performClick();
        waitFor(() -> post(me, "notification_list").optInt("recordCount") == 1);
        // The one notification left on the server is the first row's record.
        assertEquals(first, post(me, "notification_list").getJSONArray("notificationList").getJSONObject(0).optString("record_id"));
    }

    /** A row bound where an ad or a photo was shows neither: its own height and no one's photo. */
    @Test
    public void recycledRowsShowTheirOwnUser() throws Exception {
        backend.User me = server.users.create("Viewer", "1");
        me.subscription = true;
        missedCalls(me, 8);
        // Made last, the adplace call is row 0 and the pictured call row 1.
        missedCall(pictured(), me);
        missedCall(user("adplace", "2"), me);
        NotificationsActivity notifications = allNotifications(me, 10);
        View photo = row(notifications.listNotifications, 1).findViewById(R.id.photo);
        waitFor(() -> pictureOf(photo) == -1);

        assertPlainRowsFrom(notifications.listNotifications, 2);
    }

    @Test
    public void deleteLeavesNoDoubledRows() throws Exception {
        backend.User me = server.users.create("Cleaner", "1");
        missedCalls(me, 12);
        NotificationsActivity notifications = allNotifications(me, 12);
        // Row 0 is the one deleted, so its record must not come back.
        String deleted = notifications.notificationItemList.get(0).getRecordId();

        notifications.buttonClearAll.performClick();
        row(notifications.listNotifications, 0).findViewById(R.id.containerCheckbox).performClick();
        notifications.buttonDeleteSelected.performClick();
        NotificationItem kept = notifications.notificationItemList.get(0);
        // A slow network: the reply to the delete comes in, the reload stays unanswered while
        // the user scrolls (the server answers under its own lock, held here).
        while (post(me, "notification_list").optInt("recordCount") != 11) {
            Thread.sleep(5);
        }
        // The list is scrolled back and forth for 300 ms while the server's monitor is held.
        synchronized (server) {
            long end = System.currentTimeMillis() + 300;
            while (System.currentTimeMillis() < end) {
                notifications.listNotifications.scrollBy(0, 200);
                notifications.listNotifications.scrollBy(0, -200);
                waitFor(() -> true);
            }
        }
        // The reload gives a fresh page 1 of 10; scrolling to the bottom then brings the one row
        // of page 2.
        waitFor(() -> notifications.notificationItemList.size() == 10 && notifications.notificationItemList.get(0) != kept);
        notifications.listNotifications.scrollBy(0, 100000);
        waitFor(() -> notifications.notificationItemList.size() > 10);
        assertEquals(11, notifications.notificationItemList.size());
        Set<String> ids = records(notifications);
        // 11 distinct records without the deleted one show that no row came twice and the deleted
        // row did not return.
        assertEquals(11, ids.size());
        assertFalse(ids.contains(deleted));
    }
}
