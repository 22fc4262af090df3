/*
 * Walks a returning user from the dashboard's settings to the help form and the account deletion
 * screen, then checks both the screen (flashed messages, visibility, finishing) and what the test
 * server stored in account.contacts, account.deletions and users. Refusals come from two sides,
 * the screen's own checks, whose messages end with a full stop, and the server's, whose messages
 * here do not, so each assertion also shows which side refused. The private helpers reach a reason
 * row by id and return the shown confirm dialog.
 */
package com.cydatra.fiery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import org.json.JSONObject;
import org.junit.Test;

import com.cydatra.fiery.activities.DeleteAccountActivity;
import com.cydatra.fiery.activities.HelpActivity;
import com.cydatra.fiery.activities.LoginActivity;
import com.cydatra.fiery.liverandomvideochat.strangers.R;
import com.cydatra.fiery.user.User;

public class SupportTest extends AppTestCase {

    @Test
    public void helpMessageReachesServerAndEmptyEmailIsRefused() throws Exception {
        backend.User user = server.users.create("Asker", "1");
        settings(returningUser(user)).actionHelp.performClick();
        HelpActivity help = next(HelpActivity.class);

        help.helpMessage.setText("The camera stays black.");
        help.buttonSendHelpRequest.performClick();
        assertEquals("Please enter your email address.", flashed());

        // Blanks pass the form's own check; the server refuses them and the form stays open.
        help.helpContactEmail.setText("   ");
        help.buttonSendHelpRequest.performClick();
        assertEquals("Please enter your email address", flashed());
        assertFalse(help.isFinishing());
        assertTrue(server.account.contacts.isEmpty());

        help.helpContactEmail.setText("asker@mail.example");
        help.buttonSendHelpRequest.performClick();
        assertEquals("Thank you. Your message has been sent.", flashed());
        assertTrue(help.isFinishing());
        // One contact after three sends shows that only the accepted one was stored.
        assertEquals(1, server.account.contacts.size());
        JSONObject contact = server.account.contacts.get(0);
        assertEquals(user.id, contact.getInt("user_id"));
        assertEquals("Help request", contact.getString("title"));
        assertEquals("asker@mail.example", contact.getString("email"));
        assertEquals("The camera stays black.", contact.getString("comment"));
    }

    @Test
    public void deletingWithOwnReasonRemovesAccountAndLogsOut() throws Exception {
        backend.User user = server.users.create("Leaver", "2");
        settings(returningUser(user)).actionDelete.performClick();
        DeleteAccountActivity delete = next(DeleteAccountActivity.class);

        // Reason 99 shows the free-text field cancelReason; reason 01 leaves it gone, as the next
        // test checks.
        reason(delete, "99").performClick();
        assertEquals(View.VISIBLE, delete.cancelReason.getVisibility());
        delete.endReason.setText("Found a better app");
        delete.buttonDeleteAccount.performClick();
        // Nothing is deleted until the dialog's confirm button; the next test cancels it and the
        // user stays.
        confirmDialog(delete).findViewById(R.id.buttonConfirm).performClick();

        Intent login = started(LoginActivity.class);
        // Masking keeps just the two flags, so the check passes only when both are set, whatever
        // else the intent carries; together they clear the task before login.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                login.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        assertNull(server.users.byId(user.id));
        JSONObject deletion = server.account.deletions.get(server.account.deletions.size() - 1);
        assertEquals(user.id, deletion.getInt("user_id"));
        assertEquals("99", deletion.getString("reason_id"));
        assertEquals("Found a better app", deletion.getString("reason"));
        assertFalse(User.isLogged());
    }

    @Test
    public void deleteNeedsReasonAndConfirmation() {
        backend.User user = server.users.create("Hesitant", "1");
        settings(returningUser(user)).actionHelp.performClick();
        // Here the delete screen is reached through the help screen instead of settings.
        next(HelpActivity.class).actionDelete.performClick();
        DeleteAccountActivity delete = next(DeleteAccountActivity.class);

        delete.buttonDeleteAccount.performClick();
        assertEquals("Please choose a reason.", flashed());
        // With no reason chosen the dialog is never created, so the field is still null.
        assertNull(delete.confirmDialog);

        reason(delete, "01").performClick();
        assertEquals(View.GONE, delete.cancelReason.getVisibility());
        delete.buttonDeleteAccount.performClick();
        Dialog confirm = confirmDialog(delete);
        confirm.findViewById(R.id.buttonCancel).performClick();
        waitFor(() -> !confirm.isShowing());
        assertNotNull(server.users.byId(user.id));

        // "Other" with no words of its own: the app sends it, the server refuses it.
        reason(delete, "99").performClick();
        delete.buttonDeleteAccount.performClick();
        confirmDialog(delete).findViewById(R.id.buttonConfirm).performClick();
        // The server's message, without a full stop, shows the refusal came after the app sent the
        // request.
        assertEquals("Please tell us why you are leaving", flashed());
        assertNotNull(server.users.byId(user.id));
        assertTrue(User.isLogged());
    }

    @Test
    public void choosingAReasonKeepsTheScroll() {
        settings(returningUser(user("Scroller", "1"))).actionDelete.performClick();
        DeleteAccountActivity delete = next(DeleteAccountActivity.class);
        delete.scrollView.scrollTo(0, 60);
        waitFor(() -> delete.scrollView.getScrollY() == 60);

        reason(delete, "05").performClick();
        // The scroll is checked only once the list's relayout after the click is done, so a jump
        // caused by that layout would be seen.
        waitFor(() -> !delete.listDeleteReasons.isLayoutRequested());
        assertEquals(60, delete.scrollView.getScrollY());
    }

    /** The row of the cancellation reason with that id, as the list shows it. */
    private static View reason(DeleteAccountActivity delete, String id) {
        // Looks up the reason by id in deleteReasonItemList and uses its index as the adapter
        // position, so the list must show the items in that order.
        for (int i = 0; i < delete.deleteReasonItemList.size(); i++) {
            if (delete.deleteReasonItemList.get(i).getId().equals(id)) {
                int position = i;
                // A RecyclerView keeps view holders only for rows laid out near the screen, so the
                // row is scrolled in and waited for before its holder is read.
                delete.listDeleteReasons.scrollToPosition(position);
                waitFor(() -> delete.listDeleteReasons.findViewHolderForAdapterPosition(position) != null);
                return delete.listDeleteReasons.findViewHolderForAdapterPosition(position).itemView;
            }
        }
        // An id not in the list fails the test here.
        throw new AssertionError("no reason " + id);
    }

    private static Dialog confirmDialog(DeleteAccountActivity delete) {
        // Fails unless the dialog is showing; if it was never created this throws
        // NullPointerException instead.
        assertTrue(delete.confirmDialog.isShowing());
        return delete.confirmDialog;
    }

}
