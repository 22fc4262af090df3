/*
 * Tests of the purchase screen that open it from a returning user's dashboard and read the pack
 * rows it renders. coinPage and subscriptionPage reach the page by two different routes. Both then
 * pass it through shown, which waits for the records container and forces a fixed-size measure and
 * layout so each row gets a view holder. row and shownPrices then read amount and price text from
 * those holders. Expected prices use the symbol AppUtil gives for USD, so they match whatever
 * symbol the app prints.
 */
package com.cydatra.fiery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import com.cydatra.fiery.activities.DashboardActivity;
import com.cydatra.fiery.activities.PurchaseActivity;
import com.cydatra.fiery.fragments.FragmentUsers;
import com.cydatra.fiery.liverandomvideochat.strangers.R;
import com.cydatra.fiery.user.User;
import com.cydatra.fiery.utility.AppUtil;

public class PurchaseTest extends AppTestCase {

    /** The coin page as the dashboard opens it, once its packs are shown. */
    public static PurchaseActivity coinPage(DashboardActivity dashboard) {
        dashboard.openPurchase();
        // next gives the PurchaseActivity the dashboard asked for. shown must run before row or
        // shownPrices, since both need rows that are laid out.
        return shown(next(PurchaseActivity.class));
    }

    /** The subscription page as the Users tab's join banner opens it, once its packs are shown. */
    public static PurchaseActivity subscriptionPage(DashboardActivity dashboard) {
        dashboard.navUsers.performClick();
        // The Users fragment and its join banner appear only some time after the tab click.
        // Clicking before both are non-null would throw.
        waitFor(() -> FragmentUsers.getInstance() != null && FragmentUsers.getInstance().joinContainer != null);
        FragmentUsers.getInstance().joinContainer.performClick();
        return shown(next(PurchaseActivity.class));
    }

    /** Waits until the page shows its packs and lays out their rows. */
    public static PurchaseActivity shown(PurchaseActivity page) {
        waitFor(() -> page.containerRecords.getVisibility() == View.VISIBLE);
        RecyclerView list = page.listPurchases;
        // RecyclerView binds holders only for rows inside its bounds. An exact 1080 by 4000 pixel
        // measure and layout leaves room for every pack these tests expect, so
        // findViewHolderForAdapterPosition finds each one.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return page;
    }

    /** The row of the pack at position i. */
    public static View row(PurchaseActivity page, int i) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so this
        // throws NullPointerException if shown was skipped.
        return page.listPurchases.findViewHolderForAdapterPosition(i).itemView;
    }

    private static List<String> shownPrices(PurchaseActivity page) {
        List<String> prices = new ArrayList<>();
        for (int i = 0; i < page.purchaseAdapter.getItemCount(); i++) {
            View row = row(page, i);
            // Each entry is the amount and the price joined by one space, for example "100 ", then
            // the USD symbol, then "0.99".
            prices.add(((TextView) row.findViewById(R.id.coinAmount)).getText() + " "
                    + ((TextView) row.findViewById(R.id.coinPrice)).getText());
        }
        return prices;
    }

    @Test
    public void coinPageListsServerPacksAtStorePrices() {
        PurchaseActivity page = coinPage(returningUser(server.users.create("Browser", "1")));
        String usd = AppUtil.getCurrencySymbol("USD");
        assertEquals(List.of("100 " + usd + "0.99", "250 " + usd + "2.49", "500 " + usd + "4.49",
                "1000 " + usd + "7.99", "2500 " + usd + "17.99"), shownPrices(page));
        assertEquals(View.VISIBLE, page.inappFooter.getVisibility());
    }

    @Test
    public void subscriptionPageListsServerPacksAndCancelledBuyChangesNothing() {
        backend.User user = server.users.create("Joiner", "0");
        // The credit is read before the page opens, so any change made by the buy attempt shows in
        // the last checks.
        int credit = user.credit;
        PurchaseActivity page = subscriptionPage(returningUser(user));
        // Opened from the join banner, the page works in the "subs" type and preselects the
        // six-month pack, the middle one of the three.
        assertEquals("subs", page.skuType);
        String usd = AppUtil.getCurrencySymbol("USD");
        assertEquals(List.of("+100 " + usd + "9.99", "+600 " + usd + "44.99", "+1200 " + usd + "69.99"), shownPrices(page));
        assertEquals("subs_6_months", page.selectedItem.getId());
        assertEquals(View.VISIBLE, page.purchaseSlider.getVisibility());

        // The buy is not carried through. The checks below show the page stays open and the
        // server's subscription and credit and the cached finance are unchanged.
        page.buttonPurchase.performClick();
        // The condition holds at once; the call is kept for what waitFor does around its check
        // before the state is read.
        waitFor(() -> true);
        assertFalse(page.isFinishing());
        assertFalse(user.subscription);
        assertEquals(credit, user.credit);
        assertFalse(User.getFinance().isSubscription());
    }
}
