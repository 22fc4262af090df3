/*
 * Drives whole call flows between two users through the app's screens and the test backend. The
 * flows are a call placed from a profile or from the dashboard, and an incoming call rung from the
 * callee's newest push that is then accepted, rejected, cancelled or left to time out. Each test
 * advances the main looper's clock with idleFor so that timers and polls run. It then reads the
 * outcome from the screens' fields and from the server's replies to call_update, notification_list
 * and history_list. The helpers at the end turn a user's pushes and history into values the tests
 * compare.
 */
package com.cydatra.fiery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.VideoView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import com.cydatra.fiery.activities.CallActivity;
import com.cydatra.fiery.activities.DashboardActivity;
import com.cydatra.fiery.activities.FlashMessageActivity;
import com.cydatra.fiery.activities.IncomingCallActivity;
import com.cydatra.fiery.activities.LayoutActivity;
import com.cydatra.fiery.activities.UserDetailActivity;
import com.cydatra.fiery.liverandomvideochat.strangers.R;

public class CallTest extends AppTestCase {

    /**
     * Caller and callee shared by every test; setUpCallers gives both fresh values before each
     * one.
     */
    private backend.User alex;
    private backend.User bea;

    /**
     * The device's part: a count-down timer that ticks as a device's does.
     */
    @Before
    public void setUpCallers() {
        // Set before any user or screen is made, so that screens built later see it; the timer
        // text and the 59-second wait below depend on the timer advancing with the looper clock
        // that idleFor moves.
        System.setProperty("robolectric.useRealCountDownTimer", "true");
        alex = user("Alex", "1");
        bea = user("Bea", "2");
    }

    @Test
    public void callFromProfileConnectsChatsAndEndsInBothHistories() throws Exception {
        DashboardActivity dashboard = returningUser(alex);
        dashboard.openProfile("" + bea.id, "Bea", "", "", 0, true, "1", "", "", "userlist");
        // The camera icon on the profile starts the call; next then returns the CallActivity that
        // this click launched.
        next(UserDetailActivity.class).iconStatusCamera.performClick();
        CallActivity call = next(CallActivity.class);
        // Placing the call leaves a push on Bea that carries the key; every later call_update for
        // this call must send the same key.
        String key = lastPush(bea).getString("callKey");
        // Bea accepts through the server, and joinVideo joins the media session with the callInfo
        // from that reply, which lets Alex's screen move past connecting.
        joinVideo(update(bea, key, "liveAccept").getJSONObject("callInfo"));

        // The timer is shown only once the call is connected, so its visibility is the sign that
        // Alex's screen has seen the accept.
        waitFor(() -> call.callTimer.getVisibility() == View.VISIBLE);
        assertEquals("Bea", call.userName.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Two seconds of looper time give two ticks from zero, so the text reads 00:00:02.
        assertEquals("00:00:02", call.callTimer.getText().toString());

        call.callMessageContent.setText("Hello Bea");
        call.buttonSendMessage.performClick();
        // Polls Bea's side of the chat until Alex's text has reached the server.
        waitFor(() -> update(bea, key, "getChatInfo").optJSONArray("messages").toString().contains("Hello Bea"));
        // Bea replies through the same call_update endpoint with action sendText; the idle after
        // it gives Alex's screen time to fetch the reply.
        post(bea, "call_update", "call_key", key, "action", "sendText", "content", "Hi Alex");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> call.messageList.size() == 2);
        // The reply is the second entry, after Alex's own message, and it is marked as received.
        assertEquals("Hi Alex", call.messageList.get(1).content);
        assertEquals("received", call.messageList.get(1).type);

        call.buttonEndCall.performClick();
        // Waiting for status ended makes sure the end button reached the server before either
        // history is read.
        waitFor(() -> update(bea, key, "ping").optString("status").equals("ended"));
        // Each side's newest row names the other user, with the direction seen from that side:
        // outgoing for the caller, incoming for the callee.
        assertEquals("Bea outgoing", lastCall(alex));
        assertEquals("Alex incoming", lastCall(bea));
    }

    @Test
    public void refusedCallShowsCoinsPromptOrTheReason() {
        DashboardActivity dashboard = returningUser(alex);
        // With 5 credits the dashboard opens the insufficient-coins layout instead of a call;
        // getIntExtra gives 0 if the layout extra is missing.
        alex.credit = 5;
        dashboard.checkUserCallStatus("" + bea.id);
        assertEquals(R.layout.dialog_insufficient_coins, next(LayoutActivity.class).getIntent().getIntExtra("layout", 0));

        alex.credit = 100;
        // With enough credit but Bea's mobileVideo set to "0", the refusal is a flash message that
        // names her.
        bea.mobileVideo = "0";
        dashboard.checkUserCallStatus("" + bea.id);
        assertEquals("Bea does not take video calls now",
                next(FlashMessageActivity.class).getIntent().getStringExtra("message"));
        // Neither refusal reaches Bea, because no push was ever sent to her.
        assertTrue(bea.pushes.isEmpty());
    }

    @Test
    public void incomingCallAcceptedConnects() throws Exception {
        returningUser(alex);
        // Bea calls Alex with the id in the path; the reply's callInfo is what she uses for her
        // own media join.
        JSONObject callInfo = post(bea, "call?id=" + alex.id).getJSONObject("callInfo");
        String key = callInfo.getString("call_key");
        joinVideo(callInfo);
        String video = server.root() + "/videos/bea.mp4";
        // ringing reads this same JSONObject, so replacing the video here sets the URL that the
        // VideoView must show.
        lastPush(alex).put("fromUserVideo", video);
        IncomingCallActivity ring = ringing(alex);
        assertEquals("Bea", ring.userName.getText().toString());
        assertEquals("Incoming video call", ring.incomingCallInfo.getText().toString());
        assertEquals(video, shadowOf((VideoView) ring.findViewById(R.id.userVideo)).getVideoURIString());

        ring.buttonAccept.performClick();
        // Accepting finishes the ringing screen and starts the call screen.
        assertTrue(ring.isFinishing());
        CallActivity call = next(CallActivity.class);
        waitFor(() -> call.callTimer.getVisibility() == View.VISIBLE);
        assertEquals("Bea", call.userName.getText().toString());

        // Bea hangs up; after the idle, Alex's call screen finishes by itself and his history
        // records the call as incoming from Bea.
        update(bea, key, "callClosed");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(call::isFinishing);
        assertEquals("Bea incoming", lastCall(alex));
    }

    @Test
    public void incomingCallRejectedEndsTheCallAsMissed() throws Exception {
        returningUser(alex);
        String key = post(bea, "call?id=" + alex.id).getJSONObject("callInfo").getString("call_key");
        IncomingCallActivity ring = ringing(alex);

        ring.buttonReject.performClick();
        assertTrue(ring.isFinishing());
        // Rejecting ends the call on the server and leaves Alex one missed-call notification and
        // push, but no history row.
        waitFor(() -> update(bea, key, "ping").optString("status").equals("ended"));
        JSONObject notifications = post(alex, "notification_list?page=1");
        assertEquals(1, notifications.getInt("recordCount"));
        assertEquals("missedcall", notifications.getJSONArray("notificationList").getJSONObject(0).getString("type"));
        assertEquals("missedcall", lastPush(alex).getString("type"));
        assertEquals(0, post(alex, "history_list?page=1").getInt("recordCount"));
    }

    @Test
    public void callerCancellingClosesTheRingingScreen() throws Exception {
        returningUser(alex);
        String key = post(bea, "call?id=" + alex.id).getJSONObject("callInfo").getString("call_key");
        IncomingCallActivity ring = ringing(alex);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A second of idling with the call still live leaves the ring open, which shows that the
        // later finish comes from the cancel.
        assertFalse(ring.isFinishing());

        update(bea, key, "callerCancelled");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(ring::isFinishing);
    }

    @Test
    public void acceptingACancelledCallTellsItEnded() throws Exception {
        returningUser(alex);
        String key = post(bea, "call?id=" + alex.id).getJSONObject("callInfo").getString("call_key");
        IncomingCallActivity ring = ringing(alex);
        // The cancel lands before the looper idles, so the ringing screen is still open when
        // Accept is pressed; the call screen then finishes with an ended message.
        update(bea, key, "callerCancelled");

        ring.buttonAccept.performClick();
        CallActivity call = next(CallActivity.class);
        waitFor(call::isFinishing);
        assertEquals("The call has ended", next(FlashMessageActivity.class).getIntent().getStringExtra("message"));
    }

    @Test
    public void unansweredCallEndsAfterItsWaitWithNoReply() throws Exception {
        DashboardActivity dashboard = returningUser(alex);
        dashboard.checkUserCallStatus("" + bea.id);
        CallActivity call = next(CallActivity.class);
        // At 59 seconds the unanswered call still shows connecting and no timer; one more second,
        // 60 in all, finishes the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertFalse(call.isFinishing());
        assertEquals(View.VISIBLE, call.connectingContainer.getVisibility());
        assertEquals(View.GONE, call.callTimer.getVisibility());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(call.isFinishing());
        // Bea gets a missed-call notification and push, and no rate popup opens for a call that
        // never connected.
        waitFor(() -> post(bea, "notification_list?page=1").optInt("recordCount") == 1);
        assertEquals("missedcall", lastPush(bea).getString("type"));
        assertFalse(ratePopupStarted());
    }

    @Test
    public void ratePopupOnlyAfterTheFirstCall() throws Exception {
        DashboardActivity dashboard = returningUser(alex);
        // Two connected calls in a row: the rate popup must open after the first (i == 0) and not
        // after the second.
        for (int i = 0; i < 2; i++) {
            dashboard.checkUserCallStatus("" + bea.id);
            CallActivity call = next(CallActivity.class);
            // The key is read again each round because each call leaves a new push with a new key.
            joinVideo(update(bea, lastPush(bea).getString("callKey"), "liveAccept").getJSONObject("callInfo"));
            waitFor(() -> call.callTimer.getVisibility() == View.VISIBLE);
            call.buttonEndCall.performClick();
            assertEquals(i == 0, ratePopupStarted());
        }
    }

    /** The ringing screen as the app opens it for the callee's last push (MessagingService's extras). */
    private static IncomingCallActivity ringing(backend.User callee) throws Exception {
        JSONObject push = lastPush(callee);
        // Only video pushes ring; this fails early if the newest push is something else, such as a
        // missed call.
        assertEquals("video", push.getString("type"));
        // Maps push fields onto the extra names that IncomingCallActivity reads; getString throws
        // if any field is absent, so the push must carry all seven.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IncomingCallActivity.class)
                .putExtra("name", push.getString("fromUserName"))
                .putExtra("user_id", push.getString("fromUserId"))
                .putExtra("location", push.getString("fromUserLocation"))
                .putExtra("photo", push.getString("fromUserPhoto"))
                .putExtra("incoming_call_info", push.getString("incomingCallInfo"))
                .putExtra("video", push.getString("fromUserVideo"))
                .putExtra("call_key", push.getString("callKey"));
        // setup takes the activity through create, start and resume, so its views are filled in
        // when it is returned.
        return Robolectric.buildActivity(IncomingCallActivity.class, intent).setup().get();
    }

    /** Whether any screen started since the last look is the rate popup. */
    private static boolean ratePopupStarted() {
        boolean rate = false;
        // Drains every queued start, even after a match, so that the next call sees only screens
        // started after this one.
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            rate |= started.getIntExtra("layout", 0) == R.layout.dialog_rate_us;
        }
        return rate;
    }

    private static JSONObject lastPush(backend.User who) {
        // The newest push is last in the list; a user with no pushes fails here because get(-1) is
        // out of range.
        return who.pushes.get(who.pushes.size() - 1);
    }

    /** "<other user's name> <type>" of the user's latest history row. */
    private static String lastCall(backend.User who) throws Exception {
        // Row 0 of page 1 counts as the latest call, so this depends on history_list listing
        // newest first.
        JSONObject row = post(who, "history_list?page=1").getJSONArray("logList").getJSONObject(0);
        return row.getString("user_name") + " " + row.getString("type");
    }

    private static JSONObject update(backend.User who, String key, String action) {
        // Posts call_update with the given action as that user and returns the server's JSON
        // reply.
        return post(who, "call_update", "call_key", key, "action", action);
    }

}
