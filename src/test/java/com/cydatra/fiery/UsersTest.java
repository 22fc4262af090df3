/*
 * Exercises the dashboard's Users tab against the test server: paging through the list, rows after
 * an ad, a page asked for twice, the blurred list shown to a user without subscription, and
 * reporting and blocking from a profile. usersTab takes a returning user to the tab once its first
 * page is in, and openRow carries a tapped row into its UserDetailActivity; both reach the tab
 * through FragmentUsers.getInstance(), so each test works on whatever instance that returns.
 */
package com.cydatra.fiery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashSet;
import java.util.Set;

import com.cydatra.fiery.activities.DashboardActivity;
import com.cydatra.fiery.activities.PurchaseActivity;
import com.cydatra.fiery.activities.UserDetailActivity;
import com.cydatra.fiery.fragments.FragmentUsers;
import com.cydatra.fiery.liverandomvideochat.strangers.R;
import com.cydatra.fiery.models.UserItem;

public class UsersTest extends AppTestCase {

    /** The Users tab of a returning user, once its first page is in. */
    private static FragmentUsers usersTab(backend.User me) {
        DashboardActivity dashboard = returningUser(me);
        dashboard.navUsers.performClick();
        // The tab counts as ready once pageNumber is past 1, read as the first page loaded;
        // getInstance is null until the tab exists, hence the null check.
        waitFor(() -> FragmentUsers.getInstance() != null && FragmentUsers.getInstance().pageNumber > 1);
        return FragmentUsers.getInstance();
    }

    /** Taps the row at the position, as the user does, and starts the profile it opens. */
    private static UserDetailActivity openRow(FragmentUsers users, int position) {
        // Scrolled in first, as the list has holders only for rows near the screen.
        users.listUsers.scrollToPosition(position);
        waitFor(() -> users.listUsers.findViewHolderForAdapterPosition(position) != null);
        users.listUsers.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.root).performClick();
        return next(UserDetailActivity.class);
    }

    @Test
    public void listPagesAndOpensProfile() {
        for (int i = 0; i < 12; i++) {
            server.users.create("Other" + i, i % 2 == 0 ? "1" : "2");
        }
        backend.User me = server.users.create("Lister", "1");
        me.subscription = true;
        // Every user but me should be listed, so others is the server's count less one.
        int others = server.users.all().size() - 1;
        FragmentUsers users = usersTab(me);
        assertEquals(others, users.recordCount);
        // A page holds 10 rows here: with 12 others the first page shows 10 and the second the
        // remaining 2.
        assertEquals(10, users.userItemList.size());

        // Scrolling far past the end makes the tab load the next page.
        users.listUsers.scrollBy(0, 100000);
        waitFor(() -> users.userItemList.size() == others);
        Set<String> ids = new HashSet<>();
        for (UserItem item : users.userItemList) {
            ids.add(item.getId());
        }
        // As many distinct ids as rows, and that count is others, so no user appears twice and me
        // does not appear.
        assertEquals(others, ids.size());
        assertFalse(ids.contains(String.valueOf(me.id)));

        UserItem first = users.userItemList.get(0);
        UserDetailActivity profile = openRow(users, 0);
        assertEquals(first.getId(), profile.id);
        waitFor(() -> profile.cameraStatus.equals("1"));
        assertEquals(first.getUserName(), profile.userName.getText().toString());
    }

    @Test
    public void rowsAfterAnAdKeepTheirHeight() {
        for (int i = 0; i < 8; i++) {
            user("Tall" + i, "2");
        }
        user("adplace", "2");
        backend.User me = server.users.create("Scroller", "1");
        me.subscription = true;
        FragmentUsers users = usersTab(me);
        assertEquals("adplace", users.userItemList.get(0).getUserName());

        users.listUsers.scrollBy(0, 100000);
        waitFor(() -> true);
        for (int i = 0; i < users.listUsers.getChildCount(); i++) {
            // Each row still on screen after the scroll must keep WRAP_CONTENT height.
            assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, users.listUsers.getChildAt(i).getLayoutParams().height);
        }
    }

    @Test
    public void pageAskedForAgainWhileLoadingIsListedOnce() {
        for (int i = 0; i < 12; i++) {
            user("Waiting" + i, "2");
        }
        backend.User me = user("Eager", "1");
        me.subscription = true;
        FragmentUsers users = usersTab(me);

        scrollOnWhileThePageLoads(users.listUsers);
        Set<String> ids = new HashSet<>();
        for (UserItem item : users.userItemList) {
            ids.add(item.getId());
        }
        // Two pages of 10 give at most 20 rows; with fewer users the cap is recordCount, e.g. a
        // recordCount of 12 expects 12 distinct ids.
        assertEquals(Math.min(20, users.recordCount), ids.size());
        // The list is exactly as long as its distinct ids, so the page asked for twice was added
        // once.
        assertEquals(ids.size(), users.userItemList.size());
    }

    @Test
    public void nonSubscriberSeesBlurredUsersAndATapOpensTheSubscriptionPage() {
        server.users.create("Hidden", "2");
        FragmentUsers users = usersTab(server.users.create("Visitor", "1"));
        // me.subscription is left unset here, and the join prompt shows.
        assertEquals(View.VISIBLE, users.joinContainer.getVisibility());
        View first = row(users.listUsers, 0);
        assertEquals(View.VISIBLE, first.findViewById(R.id.blurredContainer).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.userDetail).getVisibility());

        first.findViewById(R.id.root).performClick();
        // The tap opens the purchase page for a subscription, skuType subs.
        assertEquals("subs", PurchaseTest.shown(next(PurchaseActivity.class)).skuType);
    }

    @Test
    public void reportAndBlockFromProfile() {
        backend.User target = server.users.create("Spammer", "2");
        backend.User me = server.users.create("Reporter", "1");
        me.subscription = true;
        FragmentUsers users = usersTab(me);
        assertEquals(String.valueOf(target.id), users.userItemList.get(0).getId());

        UserDetailActivity profile = openRow(users, 0);
        profile.buttonReport.performClick();
        Dialog actions = ShadowDialog.getLatestDialog();
        actions.findViewById(R.id.actionReport).performClick();
        waitFor(() -> !server.lists.reports.isEmpty());
        assertEquals(me.id, server.lists.reports.get(0).optInt("reporter_id"));
        assertEquals(target.id, server.lists.reports.get(0).optInt("user_id"));
        // The report's comment names the reported user's id, e.g. "reported user: 7".
        assertEquals("reported user: " + target.id, server.lists.reports.get(0).optString("comment"));
        assertTrue(profile.isFinishing());

        profile = openRow(users, 0);
        profile.buttonReport.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.actionBlock).performClick();
        waitFor(() -> server.lists.blocked(me, target));

        // The dashboard's permission request is still queued; a new start begins without it.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        // A fresh dashboard and Users tab are built once the queued starts are gone, to see the
        // list after the block.
        FragmentUsers again = usersTab(me);
        for (UserItem item : again.userItemList) {
            assertFalse(item.getId().equals(String.valueOf(target.id)));
        }
        // recordCount leaves out me and the blocked user: e.g. 12 server users give 10.
        assertEquals(server.users.all().size() - 2, again.recordCount);
    }
}
