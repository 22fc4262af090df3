/*
 * Drives the purchase screens end to end with BillingClient.paid set, so every purchase the user
 * taps goes on to be reported to the test server. Each test then checks that the server's
 * backend.User, the app's User finance record and the visible screens all agree. pay and unpay
 * bracket every test so that the flag never carries over into other tests that share the process.
 */
package com.android.billingclient.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.cydatra.fiery.AppTestCase;
import com.cydatra.fiery.PurchaseTest;
import com.cydatra.fiery.activities.DashboardActivity;
import com.cydatra.fiery.activities.PurchaseActivity;
import com.cydatra.fiery.activities.UserDetailActivity;
import com.cydatra.fiery.fragments.FragmentSettings;
import com.cydatra.fiery.fragments.FragmentUsers;
import com.cydatra.fiery.liverandomvideochat.strangers.R;
import com.cydatra.fiery.user.User;

/** Purchases the billing stand-in reports as paid; only this package may set BillingClient.paid. */
public class PaidPurchaseTest extends AppTestCase {

    @Before
    public void pay() {
        BillingClient.paid = true;
    }

    @After
    public void unpay() {
        BillingClient.paid = false;
    }

    @Test
    public void paidCoinPackAddsItsCredit() {
        backend.User user = server.users.create("Payer", "1");
        int credit = user.credit;
        DashboardActivity dashboard = returningUser(user);
        dashboard.navSettings.performClick();
        waitFor(() -> FragmentSettings.getInstance() != null && FragmentSettings.getInstance().buyCoins != null);
        FragmentSettings.getInstance().buyCoins.performClick();
        // Row 1 of the coin page is the pack worth 250 coins, as the credit checks below show.
        PurchaseActivity page = PurchaseTest.shown(next(PurchaseActivity.class));
        PurchaseTest.row(page, 1).performClick();
        // The page finishes only once the server has accepted the purchase, so waiting for that
        // orders the asserts after the reply.
        waitFor(() -> page.isFinishing());
        // The same total is checked three times: on the server, in the app's finance record and on
        // the settings label.
        assertEquals(credit + 250, user.credit);
        assertEquals(credit + 250, User.getFinance().getCredit());
        assertEquals("" + (credit + 250), FragmentSettings.getInstance().userCredit.getText().toString());
        assertEquals(page.getString(R.string.purchase_success_message), flashed());
    }

    @Test
    public void purchaseTheServerRefusesShowsItsError() {
        backend.User user = server.users.create("Refused", "1");
        int credit = user.credit;
        PurchaseActivity page = PurchaseTest.coinPage(returningUser(user));
        // Removing the account leaves the page's token unknown to the server, so the reported
        // purchase is refused and its error text is flashed.
        server.users.remove(user);
        PurchaseTest.row(page, 0).performClick();
        String message = flashed();
        assertEquals("Your session has ended, please log in again", message);
        // On a refusal the page stays open and the local credit is left as it was.
        assertFalse(page.isFinishing());
        assertEquals(credit, User.getFinance().getCredit());
    }

    @Test
    public void paidSubscriptionSetsTheSubscriptionAndShowsTheUsers() {
        backend.User shown = user("Shown", "2");
        backend.User user = server.users.create("Subscriber", "0");
        DashboardActivity dashboard = returningUser(user);
        PurchaseActivity page = PurchaseTest.subscriptionPage(dashboard);
        // The first tap only selects the row; nothing is bought yet, as the two asserts after the
        // idle pass show.
        PurchaseTest.row(page, 0).performClick();
        // A condition that is already true runs the main looper once, letting the selection
        // settle.
        waitFor(() -> true);
        assertEquals("subs_1_month", page.selectedItem.getId());
        assertFalse(user.subscription);
        // The second tap on the selected row buys it.
        PurchaseTest.row(page, 0).performClick();
        waitFor(() -> page.isFinishing());
        assertTrue(user.subscription);
        assertEquals("subs_1_month", user.subscriptionProduct);
        assertTrue(User.getFinance().isSubscription());

        // The host hands the Users tab the result the page finished with: 1234, a new subscription.
        shadowOf(dashboard).receiveResult(page.getIntent(), 1234, null);
        FragmentUsers users = FragmentUsers.getInstance();
        // The Users tab reloads after the result, and its first row shows the user's info once the
        // subscription is known.
        waitFor(() -> !users.userItemList.isEmpty() && users.userItemList.get(0).isShowInfo());
        assertEquals(View.GONE, users.joinContainer.getVisibility());
        row(users.listUsers, 0).findViewById(R.id.root).performClick();
        // Tapping the first row opens the detail of the only user made for this test.
        assertEquals(String.valueOf(shown.id), next(UserDetailActivity.class).id);
    }
}
