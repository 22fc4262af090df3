/*
 * Exercises the messages tab and the chat screen against the test backend. The cases are sessions
 * listed newest first, opening a chat and sending from it, older messages paged in at the top, a
 * send refused without coins, recycled rows, and deleting selected or all sessions. Messages are
 * seeded with send, which posts message_send as the sender, so the server holds them before any
 * screen opens. The tests drive FragmentMessages and ChatActivity through their fields and
 * buttons. They check the results against the server's stored messages and session counts.
 */
package com.cydatra.fiery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import com.cydatra.fiery.activities.ChatActivity;
import com.cydatra.fiery.activities.DashboardActivity;
import com.cydatra.fiery.activities.FlashMessageActivity;
import com.cydatra.fiery.activities.PurchaseActivity;
import com.cydatra.fiery.activities.UserDetailActivity;
import com.cydatra.fiery.fragments.FragmentMessages;
import com.cydatra.fiery.fragments.FragmentUsers;
import com.cydatra.fiery.liverandomvideochat.strangers.R;
import com.cydatra.fiery.models.ChatItem;
import com.cydatra.fiery.models.MessageItem;

public class MessagesTest extends AppTestCase {

    private static void send(backend.User from, backend.User to, String content) {
        // The recipient id goes as a form field, and the server's reply is ignored.
        post(from, "message_send", "id", String.valueOf(to.id), "content", content);
    }

    /** Users who each write to me, in turn: the last is the latest session. */
    private static backend.User[] writers(backend.User me, int count) {
        // Partner i sends "Hi i"; the last writer sends last, so with newest first partners[count
        // - 1] is row 0.
        backend.User[] writers = new backend.User[count];
        for (int i = 0; i < count; i++) {
            writers[i] = server.users.create("Partner" + i, "2");
            send(writers[i], me, "Hi " + i);
        }
        return writers;
    }

    private static FragmentMessages messagesTab(backend.User me) {
        DashboardActivity dashboard = returningUser(me);
        dashboard.navMessages.performClick();
        // A pageNumber above 1 shows that the first page of sessions has arrived.
        waitFor(() -> FragmentMessages.getInstance() != null && FragmentMessages.getInstance().pageNumber > 1);
        return FragmentMessages.getInstance();
    }

    private static List<String> contents(ChatActivity chat) {
        List<String> texts = new ArrayList<>();
        for (ChatItem item : chat.chatItemList) {
            texts.add(item.getContent());
        }
        return texts;
    }

    private static List<String> partners(FragmentMessages messages) {
        List<String> ids = new ArrayList<>();
        for (MessageItem item : messages.messageItemList) {
            ids.add(item.getUserId());
        }
        return ids;
    }

    @Test
    public void sessionsChatAndReply() {
        backend.User me = server.users.create("Chatter", "1");
        backend.User anna = server.users.create("Anna", "2");
        backend.User bea = server.users.create("Bea", "2");
        send(anna, me, "Hi from Anna");
        send(anna, me, "Still there?");
        send(bea, me, "Hello from Bea");

        FragmentMessages messages = messagesTab(me);
        // Bea wrote last, so her session comes first; Anna's row shows the latest of her two
        // messages.
        assertEquals(Arrays.asList("" + bea.id, "" + anna.id), partners(messages));
        assertEquals("Still there?", messages.messageItemList.get(1).getContent());

        // Row 1 is Anna's session; the tap opens its chat.
        row(messages.listMessages, 1).findViewById(R.id.root).performClick();
        ChatActivity chat = next(ChatActivity.class);
        waitFor(() -> chat.chatItemList.size() == 2);
        chat.chatContent.setText("Hi Anna");
        chat.sendMessage.performClick();
        // Waits for the third item, the message just sent, to have a non-empty id before the
        // server's list is read.
        waitFor(() -> !chat.chatItemList.get(2).getId().isEmpty());
        backend.Lists.Message sent = server.lists.messages.get(server.lists.messages.size() - 1);
        assertEquals(me.id, sent.fromId);
        assertEquals(anna.id, sent.toId);
        assertEquals("Hi Anna", sent.content);

        send(anna, me, "Nice to hear from you");
        // The push of the reply reloads the open chat.
        chat.getData();
        waitFor(() -> chat.chatItemList.size() >= 4);
        // The chat lists its messages oldest first, with Alex's text between Anna's two messages
        // and her reply.
        assertEquals(Arrays.asList("Hi from Anna", "Still there?", "Hi Anna", "Nice to hear from you"), contents(chat));
    }

    /** A row bound where an ad or a photo was shows neither: its own height and no one's photo. */
    @Test
    public void recycledRowsShowTheirOwnUser() {
        backend.User me = server.users.create("Viewer", "1");
        for (int i = 0; i < 8; i++) {
            send(server.users.create("Plain" + i, "2"), me, "Hi " + i);
        }
        // Sent last, the adplace user is row 0 and the pictured user row 1.
        send(pictured(), me, "Look");
        send(user("adplace", "2"), me, "Ad");
        FragmentMessages messages = messagesTab(me);
        View photo = row(messages.listMessages, 1).findViewById(R.id.photo);
        waitFor(() -> pictureOf(photo) == -1);

        assertPlainRowsFrom(messages.listMessages, 2);
    }

    @Test
    public void sendWithoutCoinsIsTakenBack() {
        backend.User erin = server.users.create("Erin", "2");
        backend.User me = server.users.create("Broke", "1");
        send(erin, me, "Write back?");
        // Credit is set to 0 on the server's user before the tab opens.
        me.credit = 0;
        FragmentMessages messages = messagesTab(me);
        row(messages.listMessages, 0).findViewById(R.id.root).performClick();
        ChatActivity chat = next(ChatActivity.class);
        waitFor(() -> chat.chatItemList.size() == 1);

        int stored = server.lists.messages.size();
        chat.chatContent.setText("I would like to");
        chat.sendMessage.performClick();
        // The text is shown at once as a second item, before the server has answered.
        assertEquals(2, chat.chatItemList.size());
        // Started screens are kept by class name, and intents with no component are skipped; the
        // wait ends once two different screens have started.
        Map<String, Intent> started = new HashMap<>();
        waitFor(() -> {
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null && intent.getComponent() != null) {
                started.put(intent.getComponent().getClassName(), intent);
            }
            return started.size() == 2;
        });
        // The purchase page opens on its subscription view.
        assertTrue(started.get(PurchaseActivity.class.getName()).getBooleanExtra("is_sub_page", false));
        assertEquals("Sending messages needs a subscription or coins",
                started.get(FlashMessageActivity.class.getName()).getStringExtra("message"));
        // The shown item is taken back and the server stores nothing new.
        assertEquals(Arrays.asList("Write back?"), contents(chat));
        assertEquals(stored, server.lists.messages.size());
    }

    @Test
    public void chatOpenedEmptyShowsSentMessageOnce() {
        backend.User carla = server.users.create("Carla", "2");
        backend.User me = server.users.create("Starter", "1");
        me.subscription = true;
        DashboardActivity dashboard = returningUser(me);
        dashboard.navUsers.performClick();
        waitFor(() -> FragmentUsers.getInstance() != null && FragmentUsers.getInstance().pageNumber > 1);
        // Row 0 is taken as Carla, which the id check on the profile confirms.
        row(FragmentUsers.getInstance().listUsers, 0).findViewById(R.id.root).performClick();
        UserDetailActivity profile = next(UserDetailActivity.class);
        assertEquals("" + carla.id, profile.id);
        profile.iconStatusMessage.performClick();
        ChatActivity chat = next(ChatActivity.class);
        // The empty chat finishes its first load before the send, so the sent item is at index 0.
        waitFor(() -> chat.pageNumber > 1);

        chat.chatContent.setText("Hello Carla");
        chat.sendMessage.performClick();
        waitFor(() -> !chat.chatItemList.get(0).getId().isEmpty());
        send(carla, me, "Hello you");
        chat.getData();
        waitFor(() -> contents(chat).contains("Hello you"));
        // The sent message appears once, not again when the reload brings it back from the server.
        assertEquals(Arrays.asList("Hello Carla", "Hello you"), contents(chat));
    }

    @Test
    public void olderMessagesLoadAtTheTop() {
        backend.User dora = server.users.create("Dora", "2");
        backend.User me = server.users.create("Scroller", "1");
        List<String> all = new ArrayList<>();
        // Odd numbers come from Dora and even ones from me, giving 25 messages in send order.
        for (int i = 1; i <= 25; i++) {
            all.add("Message " + i);
            if (i % 2 == 0) {
                send(me, dora, "Message " + i);
            } else {
                send(dora, me, "Message " + i);
            }
        }
        FragmentMessages messages = messagesTab(me);
        row(messages.listMessages, 0).findViewById(R.id.root).performClick();
        ChatActivity chat = next(ChatActivity.class);
        waitFor(() -> chat.chatItemList.size() >= 10);
        // The first load holds the newest ten, Messages 16 to 25 (indices 15 to 25 of all), at the
        // end of the list.
        assertEquals(all.subList(15, 25), contents(chat).subList(contents(chat).size() - 10, contents(chat).size()));

        waitFor(() -> {
            chat.listChat.scrollBy(0, 50);
            // Each poll nudges the list down and then jumps far up, so older pages load at the top
            // until all 25 are in.
            chat.listChat.scrollBy(0, -100000);
            return chat.chatItemList.size() >= 25;
        });
        // The full list, older pages included, keeps the order in which the messages were sent.
        assertEquals(all, contents(chat));
    }

    @Test
    public void sessionsOfBothPagesListedOnceAndDeleted() {
        backend.User me = server.users.create("Popular", "1");
        // 13 sessions: page 1 holds 10 and page 2 the other 3.
        backend.User[] partners = writers(me, 13);
        FragmentMessages messages = messagesTab(me);
        scrollOnWhileThePageLoads(messages.listMessages);
        assertEquals(13, new HashSet<>(partners(messages)).size());
        assertEquals(13, messages.messageItemList.size());

        // One session of each page; the reply to the delete reloads page 1 in place of the rows.
        messages.buttonClearAll.performClick();
        // Row 12 is the oldest session, partners[0], on page 2; row 0 is the newest, partners[12].
        row(messages.listMessages, 12).findViewById(R.id.containerCheckbox).performClick();
        row(messages.listMessages, 0).findViewById(R.id.containerCheckbox).performClick();
        messages.buttonDeleteSelected.performClick();
        // Both rows leave the local list at once (13 to 11); the reply then replaces the list with
        // page 1 of 10 from the server.
        assertEquals(11, messages.messageItemList.size());
        waitFor(() -> messages.messageItemList.size() != 11);
        assertEquals(10, messages.messageItemList.size());
        assertEquals(10, new HashSet<>(partners(messages)).size());
        // With partners[12] gone, partners[11] is now the newest session.
        assertEquals(partners[11].id + "", partners(messages).get(0));
        assertFalse(partners(messages).contains(partners[0].id + ""));
        // 11 of the 13 sessions stay on the server.
        assertEquals(11, post(me, "message_session_list").optInt("recordCount"));
    }

    @Test
    public void deleteSelectedAndAllSessions() {
        backend.User me = server.users.create("Cleaner", "1");
        backend.User[] partners = writers(me, 3);
        FragmentMessages messages = messagesTab(me);
        // Newest first: the last writer is listed first.
        assertEquals(Arrays.asList("" + partners[2].id, "" + partners[1].id, "" + partners[0].id), partners(messages));

        messages.buttonClearAll.performClick();
        // Row 1 is partners[1], the only session deleted.
        row(messages.listMessages, 1).findViewById(R.id.containerCheckbox).performClick();
        messages.buttonDeleteSelected.performClick();
        MessageItem kept = messages.messageItemList.get(0);
        // The reply reloads the list from the server: new rows replace the kept ones.
        waitFor(() -> messages.messageItemList.size() == 2 && messages.messageItemList.get(0) != kept);
        assertEquals(Arrays.asList("" + partners[2].id, "" + partners[0].id), partners(messages));
        assertEquals(2, post(me, "message_session_list").optInt("recordCount"));

        messages.buttonSelectAll.performClick();
        // Waits until the adapter's selection holds both remaining sessions.
        waitFor(() -> messages.messageAdapter.getSelectedList().length() == 2);
        messages.buttonDeleteSelected.performClick();
        waitFor(() -> post(me, "message_session_list").optInt("recordCount") == 0);
        waitFor(() -> messages.recordCount == 0);
        assertTrue(messages.messageItemList.isEmpty());
        // With nothing left, the list is empty and the no-records view is shown.
        assertEquals(View.VISIBLE, messages.containerNoRecords.getVisibility());
    }
}
