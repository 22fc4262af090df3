package com.cydatra.fiery.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cydatra.fiery.adapters.CallMessageAdapter;
import com.cydatra.fiery.app.Service;
import com.cydatra.fiery.call.CallActions;
import com.cydatra.fiery.call.CallSession;
import com.cydatra.fiery.call.OpenTok;
import com.cydatra.fiery.custom.CustomRequest;
import com.cydatra.fiery.custom.CustomRequestCallback;
import com.cydatra.fiery.custom.RequestHandler;
import com.cydatra.fiery.fragments.FragmentHome;
import com.cydatra.fiery.liverandomvideochat.strangers.R;
import com.cydatra.fiery.models.CallMessage;
import com.cydatra.fiery.utility.AppUtil;
import com.opentok.android.BaseVideoRenderer;
import com.opentok.android.OpentokError;
import com.opentok.android.Publisher;
import com.opentok.android.Session;
import com.opentok.android.Stream;
import com.opentok.android.Subscriber;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The video call screen. It starts from a call session (a random match or a call to a chosen
 * user) or, for an accepted incoming call, from the call key alone. It connects to the OpenTok
 * session, shows the other side full screen, counts the call up, carries text lines, and tells the
 * server each step through call_update.
 */
public class CallActivity extends BaseActivity implements Session.SessionListener {

    public static String TAG = "call";
    public static CallActivity selfInstance;
    /**
     * True from the session connect until the call ends. While it is true, chat and missed-call
     * taps are skipped elsewhere.
     */
    public static boolean inCall = false;
    /**
     * Every flash message sets this, so the charging notice shows at most once per call.
     */
    public boolean chargingInfoShowed = false;

    // Seconds between two pings, and between two fetches of the other side's lines.
    private static final int POLL_INTERVAL = 2;

    // Screen Objects
    public FrameLayout subscriberContainer;
    public FrameLayout publisherContainer;
    public LinearLayout connectingContainer;
    public ImageView userImageBig;
    public VideoView userVideo;
    public TextView userName;
    public LinearLayout locationContainer;
    public TextView userLocation;
    public TextView callTimer;
    public TextView sessionInfo;
    public LinearLayout messageContainer;
    public RecyclerView listMessages;
    public LinearLayout containerFooter;
    public EditText callMessageContent;
    public Button buttonSendMessage;
    public Button buttonMessages;
    public Button buttonEndCall;

    // Data Variables
    protected CallSession callSession;
    protected String callKey, callType, fromUserId, fromUsername, fromUserLocation, fromUserPhoto, fromUserVideo, incomingCallInfoText;
    protected boolean accepted = false;
    /**
     * Seconds to wait for the other side's stream before giving up with noReply. An accepted
     * incoming call brings the seconds its ring had left.
     */
    protected int waitTime = 60;
    protected int waitSeconds = 0, callSeconds = 0, tickCount = 0;
    protected boolean subscribed = false, callEnded = false;
    private boolean chatRequestOn = false;
    public List<CallMessage> messageList = new ArrayList<>();
    public CallMessageAdapter callMessageAdapter;
    public RequestHandler requestHandler;

    protected Session mSession;
    protected Publisher mPublisher;
    protected Subscriber mSubscriber;
    protected Handler timerHandler = new Handler();

    /**
     * Runs once a second until the call ends. Before the other stream arrives it counts the wait;
     * after that it counts the call up, shows the charging notice and stops at max_time.
     */
    protected Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            if (callEnded) {
                return;
            }

            if (subscribed) {
                callSeconds++;
                callTimer.setText(AppUtil.secondsToString(callSeconds));

                // A max_time of 0 means the session gave no limit.
                if (callSession.getMaxTime() > 0 && callSeconds >= callSession.getMaxTime()) {
                    endCall(CallActions.maxTimeout.name());
                    return;
                }

                if (!chargingInfoShowed && callSeconds >= callSession.getFreeCallDuration()) {
                    chargingInfoShowed = true;
                    AppUtil.flash_message_call_charging("");
                }
            } else {
                waitSeconds++;
                if (waitSeconds >= waitTime) {
                    endCall(CallActions.noReply.name());
                    return;
                }
            }

            tickCount++;
            if (inCall && tickCount % POLL_INTERVAL == 0) {
                ping();
                if (subscribed) {
                    getChatInfo();
                }
            }

            timerHandler.postDelayed(timerRunnable, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call);

        logAcitivity(TAG);
        // Cleared when the call ends, so getInstance() is null unless a call screen is open.
        selfInstance = this;
        requestHandler = new RequestHandler(this);

        Intent intent = getIntent();
        fromUserId = AppUtil.getStringExtra(intent, "user_id", "");
        fromUsername = AppUtil.getStringExtra(intent, "name", "");
        fromUserLocation = AppUtil.getStringExtra(intent, "location", "");
        fromUserPhoto = AppUtil.getStringExtra(intent, "photo", "");
        fromUserVideo = AppUtil.getStringExtra(intent, "video", "");
        callKey = AppUtil.getStringExtra(intent, "call_key", "");
        callType = AppUtil.getStringExtra(intent, "call_type", "");
        incomingCallInfoText = AppUtil.getStringExtra(intent, "incoming_call_info", "");
        accepted = intent.getBooleanExtra("accepted", false);
        waitTime = intent.getIntExtra("time", waitTime);
        fromFind = intent.getBooleanExtra("from_find", false);

        prepareTopBottom();
        prepareViews();

        // A random match or a call to a chosen user brings the session; an accepted incoming call
        // brings only the call key and asks the server for the session.
        String callSessionText = AppUtil.getStringExtra(intent, "callSession", "");
        if (!callSessionText.equals("")) {
            try {
                startSession(new CallSession(new JSONObject(callSessionText)));
            } catch (JSONException e) {
                endCall(null);
                return;
            }
        } else if (accepted && !callKey.equals("")) {
            acceptCall();
        } else {
            endCall(null);
            return;
        }

        timerHandler.postDelayed(timerRunnable, 1000);
    }

    @Override
    protected void prepareViews() {
        super.prepareViews();
        setStatusBarType("dark");

        subscriberContainer = (FrameLayout) findViewById(R.id.subscriberContainer);
        publisherContainer = (FrameLayout) findViewById(R.id.publisherContainer);

        connectingContainer = (LinearLayout) findViewById(R.id.connectingContainer);
        connectingContainer.setVisibility(View.VISIBLE);

        userName = (TextView) findViewById(R.id.userName);
        userName.setText(fromUsername);

        locationContainer = (LinearLayout) findViewById(R.id.locationContainer);
        userLocation = (TextView) findViewById(R.id.userLocation);
        if (fromUserLocation.equals("")) {
            locationContainer.setVisibility(View.GONE);
        } else {
            userLocation.setText(fromUserLocation);
        }

        userImageBig = (ImageView) findViewById(R.id.userImageBig);
        if (!fromUserPhoto.equals("")) {
            AppUtil.loadPicture(this, userImageBig, fromUserPhoto);
        }

        // The photo covers the video until its first frame shows.
        userVideo = (VideoView) findViewById(R.id.userVideo);
        AppUtil.loadVideoToView(fromUserVideo, userVideo, userImageBig);

        callTimer = (TextView) findViewById(R.id.callTimer);
        callTimer.setVisibility(View.GONE);

        sessionInfo = (TextView) findViewById(R.id.sessionInfo);
        showInfo(incomingCallInfoText);

        messageContainer = (LinearLayout) findViewById(R.id.messageContainer);
        messageContainer.setVisibility(View.GONE);

        containerFooter = (LinearLayout) findViewById(R.id.containerFooter);
        containerFooter.setVisibility(View.GONE);

        callMessageContent = (EditText) findViewById(R.id.callMessageContent);

        buttonSendMessage = (Button) findViewById(R.id.buttonSendMessage);
        buttonSendMessage.setOnClickListener(this);

        buttonMessages = (Button) findViewById(R.id.buttonMessages);
        buttonMessages.setOnClickListener(this);

        buttonEndCall = (Button) findViewById(R.id.buttonEndCall);
        buttonEndCall.setOnClickListener(this);
        buttonList.add(buttonEndCall);

        listMessages = (RecyclerView) findViewById(R.id.listMessages);
        callMessageAdapter = new CallMessageAdapter(messageList);
        // Lines sit at the bottom of the panel, just above the input, as in a chat.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setStackFromEnd(true);
        listMessages.setLayoutManager(linearLayoutManager);
        listMessages.setItemAnimator(new DefaultItemAnimator());
        listMessages.setAdapter(callMessageAdapter);

        // The camera preview shows while the call connects, as on the home screen.
        mPublisher = new Publisher.Builder(this).build();
        mPublisher.getRenderer().setStyle(BaseVideoRenderer.STYLE_VIDEO_SCALE,
                BaseVideoRenderer.STYLE_VIDEO_FILL);
        publisherContainer.addView(mPublisher.getView());
    }

    /**
     * An empty text keeps the info line hidden, so a later non-empty one can still show.
     */
    private void showInfo(String text) {
        if (text != null && !text.equals("")) {
            sessionInfo.setText(text);
            sessionInfo.setVisibility(View.VISIBLE);
        } else if (sessionInfo.getText().length() == 0) {
            sessionInfo.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps the session and connects to its OpenTok session with its token.
     */
    private void startSession(CallSession callSession) {
        this.callSession = callSession;
        if (!callSession.getCallKey().equals("")) {
            callKey = callSession.getCallKey();
        }

        OpenTok.CALL_KEY = callKey;
        OpenTok.SESSION_ID = callSession.getSessionId();
        OpenTok.TOKEN = callSession.getCallToken();

        showInfo(callSession.getSessionInfoText());

        mSession = new Session.Builder(this, OpenTok.apiKey, OpenTok.SESSION_ID).build();
        mSession.setSessionListener(this);
        mSession.connect(OpenTok.TOKEN);
    }

    /**
     * An accepted incoming call has only its key. The reply's callInfo is the same session
     * payload that the other starters bring; without it the call is over.
     */
    private void acceptCall() {
        requestHandler.request(callUpdateRequest(CallActions.liveAccept.name()), new CustomRequestCallback<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (callEnded) {
                    return;
                }
                try {
                    if (response.getBoolean("result") && response.has("callInfo")) {
                        startSession(new CallSession(response.getJSONObject("callInfo")));
                    } else {
                        if (response.has("errormsg")) {
                            AppUtil.flash_message_error(response.getString("errormsg"));
                        }
                        endCall(null);
                    }
                } catch (JSONException e) {
                    endCall(null);
                }
            }
        });
    }

    private CustomRequest callUpdateRequest(String action) {
        return callUpdateRequest(action, null);
    }

    /**
     * call_update with the call key and a CallActions name, plus the text line for sendText.
     */
    private CustomRequest callUpdateRequest(String action, String content) {
        CustomRequest request = new CustomRequest().url(Service.getEndpoint("call_update"));

        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("call_key", callKey);
        parameters.put("action", action);
        if (content != null) {
            parameters.put("content", content);
        }
        request.parameters(parameters);

        return request;
    }

    /**
     * Only the reply is read here: a false result or the status "ended" ends the call, and
     * insufficientCredit ends it through the coins popup.
     */
    private void ping() {
        requestHandler.request(callUpdateRequest(CallActions.ping.name()), new CustomRequestCallback<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (callEnded) {
                    return;
                }
                try {
                    if (!response.getBoolean("result")) {
                        endCall(null);
                        return;
                    }
                    String status = response.has("status") ? response.getString("status") : "active";
                    if (status.equals("ended")) {
                        endCall(null);
                    } else if (status.equals(CallActions.insufficientCredit.name())) {
                        closeCall(null);
                        if (DashboardActivity.getInstance() != null) {
                            DashboardActivity.getInstance().insufficientCoins(callType);
                        }
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Appends the other side's lines that the server has not handed out yet. Only one fetch runs
     * at a time.
     */
    private void getChatInfo() {
        if (chatRequestOn) {
            return;
        }
        chatRequestOn = true;

        requestHandler.request(callUpdateRequest(CallActions.getChatInfo.name()), new CustomRequestCallback<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                chatRequestOn = false;
                if (callEnded) {
                    return;
                }
                try {
                    if (!response.getBoolean("result")) {
                        return;
                    }
                    JSONArray messages = response.getJSONArray("messages");
                    for (int i = 0; i < messages.length(); i++) {
                        JSONObject message = messages.getJSONObject(i);
                        message.put("type", "received");
                        messageList.add(new CallMessage(message));
                    }
                    if (messages.length() > 0) {
                        showMessages();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void sendText() {
        String content = callMessageContent.getText().toString();

        if (content.equals("")) {
            return;
        }

        try {
            JSONObject message = new JSONObject();
            message.put("content", content);
            message.put("type", "sent");
            messageList.add(new CallMessage(message));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callMessageContent.setText("");
        showMessages();

        // The reply is not read; the line stays on screen.
        requestHandler.request(callUpdateRequest(CallActions.sendText.name(), content));
    }

    private void showMessages() {
        messageContainer.setVisibility(View.VISIBLE);
        callMessageAdapter.notifyDataSetChanged();
        listMessages.scrollToPosition(callMessageAdapter.getItemCount() - 1);
    }

    public void showHideMessageContainer() {
        messageContainer.setVisibility((messageContainer.getVisibility() == View.VISIBLE) ? View.GONE : View.VISIBLE);
    }

    /**
     * The action for this user leaving: callerCancelled while the caller still dials, otherwise
     * callClosed.
     */
    private String closeAction() {
        if (!subscribed && callSession != null && callSession.getCaller()) {
            return CallActions.callerCancelled.name();
        }
        return CallActions.callClosed.name();
    }

    // OpenTok session events

    @Override
    public void onConnected(Session session) {
        inCall = true;
        session.publish(mPublisher);
    }

    @Override
    public void onDisconnected(Session session) {
        if (!callEnded) {
            endCall(null);
        }
    }

    @Override
    public void onStreamReceived(Session session, Stream stream) {
        // Only the first remote stream is the other side of the call.
        if (mSubscriber != null || callEnded) {
            return;
        }
        mSubscriber = new Subscriber.Builder(this, stream).build();
        mSubscriber.getRenderer().setStyle(BaseVideoRenderer.STYLE_VIDEO_SCALE,
                BaseVideoRenderer.STYLE_VIDEO_FILL);
        session.subscribe(mSubscriber);
        subscriberContainer.addView(mSubscriber.getView());

        subscribed = true;
        if (userVideo != null) {
            userVideo.stopPlayback();
        }
        connectingContainer.setVisibility(View.GONE);
        callTimer.setText(AppUtil.secondsToString(callSeconds));
        callTimer.setVisibility(View.VISIBLE);
        containerFooter.setVisibility(View.VISIBLE);

        requestHandler.request(callUpdateRequest(CallActions.subscribed.name()));
    }

    @Override
    public void onStreamDropped(Session session, Stream stream) {
        if (mSubscriber != null && !callEnded) {
            endCall(CallActions.streamDestroyed.name());
        }
    }

    @Override
    public void onError(Session session, OpentokError opentokError) {
        System.out.println("CallActivity OpenTok error = " + opentokError.getMessage());
        if (!callEnded) {
            endCall(closeAction());
        }
    }

    /**
     * Ends the call once: tells the server the action (none when the server already knows),
     * releases the video, clears inCall and getInstance(), then offers the rate popup after a call
     * that connected. A random match goes back to the home tab.
     */
    public void closeCall(String action) {
        if (callEnded) {
            return;
        }
        callEnded = true;
        timerHandler.removeCallbacks(timerRunnable);

        if (action != null && !callKey.equals("")) {
            requestHandler.request(callUpdateRequest(action));
        }

        if (mSession != null) {
            if (mSubscriber != null) {
                mSession.unsubscribe(mSubscriber);
            }
            mSession.unpublish(mPublisher);
            mSession.disconnect();
        }
        subscriberContainer.removeAllViews();
        publisherContainer.removeAllViews();
        mSubscriber = null;
        if (userVideo != null) {
            userVideo.stopPlayback();
        }

        inCall = false;
        OpenTok.CALL_KEY = "";
        OpenTok.SESSION_ID = "";
        OpenTok.TOKEN = "";
        if (selfInstance == this) {
            selfInstance = null;
        }

        if (subscribed && FragmentHome.getInstance() != null) {
            FragmentHome.getInstance().checkFirstCall();
        }
        if (fromFind && DashboardActivity.getInstance() != null) {
            DashboardActivity.getInstance().openFragment("home");
        }
    }

    public void endCall(String action) {
        closeCall(action);
        finish();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        if (v == buttonEndCall) {
            buttonEnableDisable(v, false);
            endCall(closeAction());
        } else if (v == buttonSendMessage) {
            sendText();
        } else if (v == buttonMessages) {
            showHideMessageContainer();
        }
    }

    @Override
    public void onBackPressed() {
        endCall(closeAction());
    }

    public static CallActivity getInstance() {
        return selfInstance;
    }

    public interface GiftListChangeListener {
        public void Invoke();
    }

    @Override
    protected void onDestroy() {
        // A screen closed from outside, e.g. by the coins popup, still ends the call.
        closeCall(closeAction());
        super.onDestroy();
    }

}
