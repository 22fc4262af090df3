/*
 * Tests of push handling. Each test makes the replacement server produce a push for a user by
 * sending a message or by placing or cancelling a call. lastPush takes the newest queued push
 * data, and receive feeds it to MessagingService. Effects are read from the activities the app
 * started (flash, next, started), from the notifications it posted (posted) and from views of open
 * screens. setUpHost resets process lifecycle state and the app's static screen instances before
 * each test, and tap and leave play the host's part for taps and going to the background.
 */
package com.cydatra.fiery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.cydatra.fiery.activities.ChatActivity;
import com.cydatra.fiery.activities.DashboardActivity;
import com.cydatra.fiery.activities.FlashMessageActivity;
import com.cydatra.fiery.activities.IncomingCallActivity;
import com.cydatra.fiery.activities.NotificationsActivity;
import com.cydatra.fiery.activities.StartFromNotificationActivity;
import com.cydatra.fiery.activities.TransitionActivity;
import com.cydatra.fiery.app.Device;
import com.cydatra.fiery.firebase.MessagingService;
import com.cydatra.fiery.fragments.FragmentHome;
import com.cydatra.fiery.fragments.FragmentMessages;
import com.cydatra.fiery.liverandomvideochat.strangers.R;

public class PushTest extends AppTestCase {

    /**
     * The host's part, as a new process on a device has it: ProcessLifecycleOwner starts afresh
     * from the manifest's providers (Robolectric creates none by itself), and no screen of an
     * earlier test is left.
     */
    @Before
    public void setUpHost() throws Exception {
        // ProcessLifecycleOwner is one object per process, so its counters and registry would keep
        // values from earlier tests. Reflection puts back a fresh process's state: nothing
        // started, pause and stop already sent, and a new registry. The names must match the
        // lifecycle library's private fields, or set throws NoSuchFieldException.
        ProcessLifecycleOwner owner = (ProcessLifecycleOwner) ProcessLifecycleOwner.get();
        set(owner, "mStartedCounter", 0);
        set(owner, "mResumedCounter", 0);
        set(owner, "mPauseSent", true);
        set(owner, "mStopSent", true);
        set(owner, "mRegistry", new LifecycleRegistry(owner));
        Context app = RuntimeEnvironment.getApplication();
        // Every provider the package declares is created by its class name, so Class.forName fails
        // the setup if one of those classes is not on the test classpath.
        for (ProviderInfo p : app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA).providers) {
            Robolectric.buildContentProvider(Class.forName(p.name).asSubclass(ContentProvider.class)).create(p);
        }
        // These static instances would otherwise still hold screens from an earlier test.
        DashboardActivity.selfInstance = null;
        ChatActivity.selfInstance = null;
        IncomingCallActivity.selfInstance = null;
        StartFromNotificationActivity.selfInstance = null;
        FragmentHome.selfInstance = null;
        FragmentMessages.selfInstance = null;
    }

    @Test
    public void chatPushWhileOpenRaisesTheBadgeFlashesAndRefreshesTheList() throws Exception {
        backend.User me = server.users.create("Reader", "1");
        backend.User other = server.users.create("Writer", "2");
        DashboardActivity dashboard = returningUser(me);
        dashboard.navMessages.performClick();
        // The empty-list view must be showing before the push arrives, so it is the push that
        // fills the list.
        waitFor(() -> FragmentMessages.getInstance() != null
                && FragmentMessages.getInstance().containerNoRecords.getVisibility() == View.VISIBLE);

        send(other, me, "Hello there");
        receive(lastPush(me));

        // flash empties the whole started-activity queue, so later calls see only what is started
        // after this point.
        assertEquals("Writer: Hello there", flash());
        waitFor(() -> FragmentMessages.getInstance().containerRecords.getVisibility() == View.VISIBLE);
        assertEquals("Writer", FragmentMessages.getInstance().messageItemList.get(0).getUsername());
        assertEquals("1", dashboard.messagesLabel.getText().toString());
        assertEquals(View.VISIBLE, dashboard.messageCounter.getVisibility());
    }

    @Test
    public void chatPushReloadsTheOpenChatWithItsSenderAndFlashesOthers() throws Exception {
        backend.User me = server.users.create("Reader", "1");
        backend.User friend = server.users.create("Friend", "2");
        backend.User stranger = server.users.create("Stranger", "2");
        DashboardActivity dashboard = returningUser(me);
        dashboard.startChat(String.valueOf(friend.id), friend.userName, "", "");
        ChatActivity chat = next(ChatActivity.class);
        // The chat must have loaded its other user before any push, so both pushes below meet a
        // loaded, open chat.
        waitFor(() -> chat.otherUser.has("user_id"));

        send(stranger, me, "Psst");
        receive(lastPush(me));
        assertEquals("Stranger: Psst", flash());

        send(friend, me, "Are you there?");
        receive(lastPush(me));
        waitFor(() -> chat.chatItemList.size() == 1);
        assertEquals("Are you there?", chat.chatItemList.get(0).getContent());
        // The friend's message lands in the open chat without a flash. flash gives null because
        // nothing was started since the stranger's flash was drained.
        assertNull(flash());
    }

    @Test
    public void callPushRingsAndTheMissedCallPushClosesTheRingingScreen() throws Exception {
        backend.User me = server.users.create("Callee", "1");
        backend.User caller = server.users.create("Caller", "2");
        returningUser(me);

        String key = call(caller, me);
        Map<String, String> call = lastPush(me);
        // is_reversed is added only to the data handed to the app, not to the server's push, and
        // the ringing screen must carry it through as isReversed.
        call.put("is_reversed", "true");
        receive(call);
        IncomingCallActivity ringing = next(IncomingCallActivity.class);
        assertEquals("Caller", ringing.userName.getText().toString());
        assertTrue(ringing.isReversed);

        cancel(caller, key);
        receive(lastPush(me));

        assertTrue(ringing.isFinishing());
        assertEquals("You missed a video call from Caller", flash());
        // The home fragment's notification count updates some time later, hence the wait.
        waitFor(() -> "1".equals(FragmentHome.getInstance().notificationCount.getText().toString()));
    }

    @Test
    public void callPushWhileTheAppStartsRings() throws Exception {
        backend.User me = server.users.create("Opener", "1");
        // The stored token makes the app start signed in as this user. commit writes it
        // synchronously, before the activity is built.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("token", me.token).commit();
        // The start-up screen is up; the dashboard it asks for is not open yet.
        Robolectric.buildActivity(TransitionActivity.class).setup();

        call(server.users.create("Caller", "2"), me);
        receive(lastPush(me));
        assertEquals("Caller", next(IncomingCallActivity.class).userName.getText().toString());
    }

    @Test
    public void newTokenIsKeptAndSentToTheServer() {
        backend.User me = server.users.create("Holder", "1");
        returningUser(me);

        // onNewToken is called directly on a fresh service. The token is kept on the device at
        // once, and the server's copy is only waited for.
        Robolectric.setupService(MessagingService.class).onNewToken("push-token-1");

        assertEquals("push-token-1", Device.getPushToken());
        waitFor(() -> me.pushToken.equals("push-token-1"));
    }

    @Test
    public void tappedCallNotificationStartsTheAppOnTheRingingScreen() throws Exception {
        backend.User me = server.users.create("Sleeper", "1");
        backend.User caller = server.users.create("Caller", "2");
        // No screen is opened before the push arrives, so the push ends up as a posted
        // notification.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("token", me.token).commit();
        String key = call(caller, me);
        receive(lastPush(me));

        Notification notification = posted();
        assertEquals("Caller is calling you", notification.extras.getString(Notification.EXTRA_TEXT));
        // Sending the content intent leads through StartFromNotificationActivity and
        // DashboardActivity to the ringing screen, and next is called for each in that order. The
        // call key must survive the whole chain.
        notification.contentIntent.send();
        next(StartFromNotificationActivity.class);
        next(DashboardActivity.class);
        IncomingCallActivity ringing = next(IncomingCallActivity.class);
        assertEquals("Caller", ringing.userName.getText().toString());
        assertEquals(key, ringing.getIntent().getStringExtra("call_key"));
    }

    @Test
    public void tappedNotificationsReachTheRunningDashboard() throws Exception {
        backend.User me = server.users.create("Runner", "1");
        backend.User writer = server.users.create("Writer", "2");
        backend.User caller = server.users.create("Caller", "2");
        DashboardActivity dashboard = returningUser(me);
        // Pausing and stopping both screens puts the app in the background, so the following
        // pushes are posted as notifications that posted can read.
        leave(TransitionActivity.getSelfInstance(), dashboard);

        // Two notifications wait, a chat and, a second later, a missed call; each tap routes to its own.
        send(writer, me, "Later");
        receive(lastPush(me));
        Notification chat = posted();
        // posted picks the notification with the largest when. Waiting until the current second
        // changes (say from 1000 to 1001) makes the missed call's notification later than the
        // chat's.
        long second = System.currentTimeMillis() / 1000;
        waitFor(() -> System.currentTimeMillis() / 1000 != second);
        cancel(caller, call(caller, me));
        receive(lastPush(me));
        Notification missed = posted();

        // Each tap reaches the running dashboard as a new intent, and the dashboard then starts
        // the screen for that notification.
        tap(dashboard, missed);
        started(NotificationsActivity.class);
        tap(dashboard, chat);
        assertEquals(String.valueOf(writer.id), started(ChatActivity.class).getStringExtra("user_id"));
    }

    // helpers

    private static void set(Object owner, String name, Object value) throws Exception {
        // getDeclaredField searches only the object's own class, not its superclasses.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, value);
    }

    /** The data of the latest push the server queued for the user. */
    private static Map<String, String> lastPush(backend.User to) {
        // Throws IndexOutOfBoundsException if nothing is queued for the user. Every value is
        // copied as a string through optString, since RemoteMessage data is a map of strings.
        JSONObject push = to.pushes.get(to.pushes.size() - 1);
        Map<String, String> data = new HashMap<>();
        for (Iterator<String> keys = push.keys(); keys.hasNext(); ) {
            String k = keys.next();
            data.put(k, push.optString(k));
        }
        return data;
    }

    /** Hands the push to the app's messaging service as the Firebase library does. */
    private static void receive(Map<String, String> data) {
        // A new service instance is set up for every push.
        Robolectric.setupService(MessagingService.class)
                .onMessageReceived(new RemoteMessage.Builder("to").setData(data).build());
        waitFor(() -> true);
    }

    /** The text of the latest flash started since the last look, or null. */
    private static String flash() {
        String text = null;
        Intent intent;
        // Every started activity is taken off the queue, not only flashes, and when several
        // flashes were started the last one wins.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null
                    && intent.getComponent().getClassName().equals(FlashMessageActivity.class.getName())) {
                text = intent.getStringExtra("message");
            }
        }
        return text;
    }

    /** The latest notification posted (the host keeps them in no order). */
    private static Notification posted() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(manager).getAllNotifications();
        assertFalse(all.isEmpty());
        // The app name is required as the title of the notification picked.
        Notification last = Collections.max(all, Comparator.comparingLong(n -> n.when));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.app_name),
                last.extras.getString(Notification.EXTRA_TITLE));
        return last;
    }

    /** The user leaves the app: the host pauses and stops its screens. */
    private static void leave(Activity... screens) {
        Instrumentation host = InstrumentationRegistry.getInstrumentation();
        // All screens are paused before any is stopped. Moving the main looper's clock on one
        // second between the two steps lets the lifecycle library's delayed pause and stop
        // handling run.
        for (Activity screen : screens) host.callActivityOnPause(screen);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (Activity screen : screens) host.callActivityOnStop(screen);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A tap with the app running: the host brings the dashboard to the front with the intent. */
    private static void tap(DashboardActivity dashboard, Notification notification) throws Exception {
        notification.contentIntent.send();
        // The started intent must target DashboardActivity. It is taken off the queue and handed
        // to the existing dashboard through onNewIntent.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), intent.getComponent().getClassName());
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(dashboard, intent);
    }

    private static void send(backend.User from, backend.User to, String content) {
        // The server's reply must report result true; the recipient id and the content go as name
        // and value pairs.
        assertTrue(post(from, "message_send", "id", String.valueOf(to.id), "content", content).optBoolean("result"));
    }

    /** The caller's call to the user; gives its key. */
    private static String call(backend.User from, backend.User to) throws Exception {
        // The callee's id goes in the query string, and the reply's callInfo holds the call key.
        return post(from, "call?id=" + to.id).getJSONObject("callInfo").getString("call_key");
    }

    private static void cancel(backend.User caller, String key) {
        // The server's reply to the cancel is not checked.
        post(caller, "call_update", "call_key", key, "action", "callerCancelled");
    }
}
