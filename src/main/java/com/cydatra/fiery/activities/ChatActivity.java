/*
 * Shows a one-to-one chat with another user, loading messages from the "message_list" endpoint and
 * sending new ones to "message_send". onCreate reads the other user's id, profile fields and two
 * message-id cursors from the intent, then prepareViews binds the widgets and calls prepareList,
 * which installs the adapter and starts the first getData(true). Scrolling to the top or bottom
 * loads older (getPreviousData) or newer (getData) messages while the server's recordCount exceeds
 * what chatItemList holds. Both loaders share the getRequestOn flag and the
 * firstRecordId/lastRecordId cursors, and a global layout listener resizes the chat container when
 * the soft keyboard opens or closes.
 */
package com.cydatra.fiery.activities;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.abdularis.civ.CircleImageView;
import com.cydatra.fiery.adapters.ChatAdapter;
import com.cydatra.fiery.app.Service;
import com.cydatra.fiery.custom.CustomRequest;
import com.cydatra.fiery.custom.CustomRequestCallback;
import com.cydatra.fiery.custom.RequestHandler;
import com.cydatra.fiery.fragments.FragmentMessages;
import com.cydatra.fiery.liverandomvideochat.strangers.R;
import com.cydatra.fiery.models.ChatItem;
import com.cydatra.fiery.models.ModelAbstract;
import com.cydatra.fiery.utility.AppUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Click handling for the back, send, photo, call and background views is routed through onClick,
 * which this activity registers on each of those views.
 */
public class ChatActivity extends BaseActivity {

    public static String TAG = "chat";
    private static final int START_VIDEO_CHAT = 4578;

    // Screen Objects
    public RecyclerView listChat;
    public EditText chatContent;
    public LinearLayout sendMessage;
    public TextView userName;
    public TextView userLocationText;
    public CircleImageView userPhoto;
    public LinearLayout buttonCallUser;
    public View chatPlaceholder;
    public LinearLayout buttonBack;
    public LinearLayout locationContainer;
    public RelativeLayout containerRecords;
    public LinearLayout chatOverlay;
    public LinearLayout containerRootRoot;
    public RelativeLayout chatContainer;
    public RelativeLayout containerFooter;

    public ImageView userStatus;

    /**
     * Set in onCreate and cleared in onDestroy, so getInstance returns null before the screen
     * exists and after it is destroyed.
     */
    public static ChatActivity selfInstance;

    // Data Variables
    public List<ChatItem> chatItemList = new ArrayList<>();
    public ChatAdapter chatAdapter;
    /**
     * The other user's id from the "user_id" extra, or 0 when the extra is absent; it is sent as
     * "id" in every request.
     */
    public int conversationId = 0;
    /**
     * Id of the oldest loaded message, passed as first_message_id when getPreviousData fetches
     * older messages.
     */
    public int firstRecordId = 0;
    /**
     * Cursor for newer messages; 0 means no cursor yet, in which case getData replaces the list
     * with the latest page instead of appending.
     */
    public int lastRecordId;
    /**
     * Total message count reported by the server; the scroll listener only requests more while
     * this is greater than chatItemList.size().
     */
    public int recordCount = 0;
    /**
     * Incremented on every adapter change notification, so only the first one (value 1)
     * smooth-scrolls to the newest message.
     */
    public int pageNumber = 1;
    public int pageCount = 0;
    public String user_name = "", user_photo = "", user_video = "";
    public String user_video_thumb = "";
    public String user_location = "";
    public String user_status = "";
    public String user_age = "";

    public JSONObject otherUser = new JSONObject();

    /**
     * Set by the scroll listener; isListOnBottom decides whether newly fetched messages scroll the
     * list to its end.
     */
    private boolean isListOnTop = false, isListOnBottom = false;
    /**
     * Makes setOtherUser update the header only once, even though every getData reply may carry
     * "otherUser".
     */
    private boolean otherUserSetted = false;

    /**
     * True while a message_list request is in flight, so getData and getPreviousData never run two
     * requests at once; it is cleared at the top of each onResponse, before parsing.
     */
    private boolean getRequestOn = false;
    /**
     * Starts at the screen height so changeViewHeight skips the first call when the requested
     * height equals it.
     */
    public int lastViewHeight = screenHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        logAcitivity(TAG);

        selfInstance = this;

        Intent intent = getIntent();

        // Get The User ID
        conversationId = intent.getStringExtra("user_id") != null ? Integer.parseInt(intent.getStringExtra("user_id")) : 0;
        user_name = AppUtil.getStringExtra(intent, "user_name", "");
        user_age = AppUtil.getStringExtra(intent, "user_age", "");
        user_photo = AppUtil.getStringExtra(intent, "user_photo", "");
        user_video = AppUtil.getStringExtra(intent, "user_video", "");
        user_video_thumb = AppUtil.getStringExtra(intent, "user_video_thumb", "");
        user_location = AppUtil.getStringExtra(intent, "user_location", "");
        // Defaults to "0", which prepareViews maps to the unavailable status icon.
        user_status = AppUtil.getStringExtra(intent, "user_status", "0");

        // Get Pagination Data
        lastRecordId = intent.getStringExtra("last_message_id_" + conversationId) != null ? Integer.parseInt(intent.getStringExtra("last_message_id_" + conversationId)) : 0;
        firstRecordId = intent.getStringExtra("fist_message_id_" + conversationId) != null ? Integer.parseInt(intent.getStringExtra("fist_message_id_" + conversationId)) : 0;
        // Paired with showHideNavigation(false) in onDestroy.
        BaseActivity.getInstance().showHideNavigation(true);

        prepareTopBottom();

        prepareViews();

        // Must follow prepareViews, because the layout listener it installs reads containerFooter
        // and chatContainer.
        checkKeyboard();

    }


    @Override
    protected void prepareViews() {
        super.prepareViews();

        // Prepare Views
        containerRootRoot = (LinearLayout) findViewById(R.id.containerRootRoot);

        locationContainer = (LinearLayout) findViewById(R.id.locationContainer);
        locationContainer.setVisibility(View.GONE);

        buttonCallUser = (LinearLayout) findViewById(R.id.buttonCallUser);
        buttonCallUser.setVisibility(View.GONE);
        buttonCallUser.setOnClickListener(this);

        userStatus = (ImageView) findViewById(R.id.userStatus);
        // "1" maps to available, "2" to busy and any other value to unavailable; setOtherUser
        // applies the same mapping to the server's video_status.
        int imageSource = R.drawable.ic_list_item_user_status_unavailable;

        if(user_status.equals("1")) {

            imageSource = R.drawable.ic_list_item_user_status_available;

        }
        else if(user_status.equals("2")) {

            imageSource = R.drawable.ic_list_item_user_status_busy;

        }

        userStatus.setImageResource(imageSource);

        sendMessage = (LinearLayout) findViewById(R.id.sendMessage);
        sendMessage.setOnClickListener(this);

        chatContent = (EditText) findViewById(R.id.chatContent);

        userName = (TextView) findViewById(R.id.userName);
        // For name "Ann" and age "25" the header reads "Ann, 25"; an empty age shows the name
        // alone, and setOtherUser later sets the name without the age.
        String another_user_age = user_age.equals("") ? "" : ", " + user_age;
        userName.setText(user_name + another_user_age);

        userLocationText = (TextView) findViewById(R.id.userLocationText);;

        userPhoto = (CircleImageView) findViewById(R.id.userPhoto);

        // An empty photo URL keeps the view's default image.
        if (!user_photo.equals(""))
            AppUtil.loadPicture(getInstance(), userPhoto, user_photo);
        userPhoto.setOnClickListener(this);

        chatPlaceholder = findViewById(R.id.chatPlaceholder);
        chatPlaceholder.setVisibility(View.VISIBLE);

        buttonBack = (LinearLayout) findViewById(R.id.buttonBack);
        buttonBack.setOnClickListener(this);

        containerRecords = (RelativeLayout) findViewById(R.id.containerRecords);
        containerRecords.setVisibility(View.GONE);

        chatOverlay = (LinearLayout) findViewById(R.id.chatOverlay);
        chatOverlay.setOnClickListener(this);
        chatOverlay.setVisibility(View.GONE);

        chatContainer = (RelativeLayout) findViewById(R.id.chatContainer);
        chatContainer.setOnClickListener(this);

        containerFooter = (RelativeLayout) findViewById(R.id.containerFooter);
        containerFooter.setVisibility(View.GONE);

        // Runs last because it starts the first load, whose callback touches the views bound
        // above.
        prepareList();
    }

    /**
     * Appends the message locally before the server answers, then clears the input; empty text is
     * ignored, but whitespace-only text is still sent.
     */
    private void sendMessage() {
        String content = chatContent.getText().toString();

        if (content.equals(""))
            return;

        CustomRequest customRequest = new CustomRequest()
                .url(Service.getEndpoint("message_send"));

        HashMap<String, String> params = new HashMap<>();
        params.put("id", conversationId + "");
        params.put("content", content);

        customRequest.parameters(params);

        // The local item has no id until the reply supplies one.
        ChatItem chatItem = new ChatItem()
                .setType(ChatItem.Type.outgoing)
                .setContent(content);

        chatItemList.add(chatItem);

        chatAdapter.notifyDataSetChanged();
        // On error the sent item is removed, and on success it gets the server id, each only while
        // the list still holds it.

        new RequestHandler(this).request(customRequest, new CustomRequestCallback<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A non-null "errorcode" marks a failed send.
                    if (!response.isNull("errorcode")) {

                        // Check Offer
                        if (response.getString("errorcode").equals("6001003")) {

                            Intent purchaseIntent = new Intent(getInstance(), PurchaseActivity.class);
                            purchaseIntent.putExtra("is_sub_page", true);
                            startActivityForResult(purchaseIntent, 1234);
                        }

                        chatItemList.remove(chatItem);

                        AppUtil.flash_message_error(response.getString("errormsg"));
                    } else {

                        // getData may have cleared and reloaded the list while the send was
                        // pending, in which case the reloaded page already holds this message and
                        // the local item is not touched.
                        if (chatItemList.contains(chatItem)) {
                            // Uses the server's lastMessageId when present, otherwise a locally
                            // generated id.
                            chatItem.setId(response.has("lastMessageId") ? response.getString("lastMessageId") : ModelAbstract.generateId());
                            listChat.scrollToPosition(chatAdapter.getItemCount() - 1);
                        }

                    }

                    chatAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // Scrolls and clears the input right away, without waiting for the reply.
        listChat.scrollToPosition(chatAdapter.getItemCount() - 1);
        chatContent.setText("");
    }

    /**
     * Wires edge-triggered paging, installs the adapter over chatItemList and fires the first
     * load.
     */
    private void prepareList() {
        listChat = (RecyclerView) findViewById(R.id.listChat);
        listChat.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                isListOnTop = false;
                isListOnBottom = false;

                // canScrollVertically(-1) being false means the list is at its top; e.g. with
                // recordCount 50 and 20 items loaded, older messages are requested.
                if (!recyclerView.canScrollVertically(-1)) {
                    isListOnTop = true;
                    if (recordCount > chatItemList.size())
                        getPreviousData();
                }

                // At the bottom edge the same count check triggers a fetch of newer messages.
                if (!recyclerView.canScrollVertically(1)) {
                    isListOnBottom = true;
                    if (recordCount > chatItemList.size())
                        getData();
                }
            }
        });

        chatAdapter = new ChatAdapter(chatItemList);
        chatAdapter.setOnChangeListener(new ChatListChangeListener() {
            @Override
            public void Invoke() {
                // When the adapter invokes this listener, the placeholder gives way to the message
                // list and the input footer.
                chatPlaceholder.setVisibility(View.GONE);
                containerRecords.setVisibility(View.VISIBLE);
                containerFooter.setVisibility(View.VISIBLE);

                // Scroll To the last element
                if (pageNumber == 1 && chatAdapter.getItemCount() > 0)
                    listChat.smoothScrollToPosition(chatAdapter.getItemCount() - 1);

                pageNumber++;
            }
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);

        listChat.setLayoutManager(linearLayoutManager);
        listChat.setItemAnimator(new DefaultItemAnimator());
        listChat.setAdapter(chatAdapter);

        // Passing true forces a scroll to the newest message once the first page arrives.
        getData(true);
    }

    /**
     * Fills the header from otherUser at most once; the flag is set before parsing, so a
     * JSONException leaves the header as far as it got and it is not retried.
     */
    private void setOtherUser() {

        if(!otherUserSetted) {
            otherUserSetted = true;

            if(otherUser != null) {
                try {
                    String  new_user_photo = otherUser.getString("photo"),
                            new_user_location = otherUser.getString("location");

                    // An empty location hides the text, and locationContainer stays GONE as
                    // prepareViews left it.
                    if(new_user_location.equals("")) {
                        userLocationText.setVisibility(View.INVISIBLE);
                    } else {

                        userLocationText.setText(new_user_location);
                        locationContainer.setVisibility(View.VISIBLE);

                    }

                    userName.setText(user_name);

                    int imageSource = R.drawable.ic_list_item_user_status_unavailable;

                    String video_status = otherUser.getString("video_status");
                    if(video_status.equals("1")) {

                        imageSource = R.drawable.ic_list_item_user_status_available;

                    }
                    else if(video_status.equals("2")) {

                        imageSource = R.drawable.ic_list_item_user_status_busy;

                    }

                    userStatus.setImageResource(imageSource);
                    // The call button appears only once otherUser has been parsed up to this
                    // point.
                    buttonCallUser.setVisibility(View.VISIBLE);

                    if (!new_user_photo.equals(""))
                        AppUtil.loadPicture(getInstance(), userPhoto, new_user_photo);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }

    }

    /**
     * Fetches messages older than firstRecordId and prepends them to the list.
     */
    private void getPreviousData() {

        if (getRequestOn) {
            return;
        }

        getRequestOn = true;

        CustomRequest customRequest = new CustomRequest()
                .url(Service.getEndpoint("message_list") + "?id=" + conversationId + "&first_message_id=" + firstRecordId);

        new RequestHandler(this).request(customRequest, new CustomRequestCallback<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                // Cleared before parsing, so a malformed reply still unblocks later loads.
                getRequestOn = false;

                try {

                    recordCount = response.getInt("recordCount");
                    pageCount = response.getInt("pageCount");

                    JSONArray jsonArray = response.getJSONArray("messageList");

                    if (jsonArray.length() > 0) {

                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject message = (JSONObject) jsonArray.get(i);

                            ChatItem chatItem = new ChatItem()
                                    .setTimestamp(message.getString("timestamp"))
                                    .setTimelabel(message.getString("timelabel"))
                                    .setUsername(message.getString("user_name"))
                                    .setPhoto(message.getString("photo"))
                                    .setVideo(message.has("video") ? message.getString("video") : "")
                                    .setVideoThumb(message.has("video_thumb") ? message.getString("video_thumb") : "")
                                    .setType(message.getString("type").equals("in") ? ChatItem.Type.incoming : ChatItem.Type.outgoing)
                                    .setRead(message.getString("new").equals("1") ? false : true)
                                    .setContent(message.getString("content"))
                                    .setUserId(message.getString("user_id"));

                            chatItem.setId(message.getString("id"));

                            // Inserting at index i keeps the reply's order at the top: a reply [a,
                            // b, c] lands at positions 0, 1, 2 ahead of the existing items.
                            chatItemList.add(i, chatItem);

                        }

                        // The second argument is true whenever a newer-message cursor exists.
                        chatAdapter.updateList(chatItemList, lastRecordId == 0 ? false : true);
                        // The reply's first element becomes the new cursor, so it is treated as
                        // the oldest message fetched.
                        firstRecordId = Integer.parseInt(jsonArray.getJSONObject(0).getString("id"));
                        chatAdapter.notifyDataSetChanged();
                        // Scrolls to the last prepended item, keeping the view near the boundary
                        // between the old and new items instead of jumping to the top.
                        listChat.scrollToPosition(jsonArray.length() - 1);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Entry point for the scroll listener, loading newer messages without forcing a scroll.
     */
    public void getData() {

       getData(false);

    }

    /**
     * Fetches messages after lastRecordId, updates the header from otherUser and appends the
     * results; firstRun forces a scroll to the end.
     */
    private void getData(final boolean firstRun) {

        if (getRequestOn) {
            return;
        }

        getRequestOn = true;

        CustomRequest customRequest = new CustomRequest()
                .url(Service.getEndpoint("message_list") + "?id=" + conversationId + "&last_message_id=" + lastRecordId);

        new RequestHandler(this).request(customRequest, new CustomRequestCallback<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                getRequestOn = false;

                try {

                    // Processed before the counts, so the header updates even when the
                    // conversation has no messages.
                    if(response.has("otherUser")) {
                        otherUser = response.getJSONObject("otherUser");

                        setOtherUser();
                    }

                    recordCount = response.getInt("recordCount");
                    pageCount = response.getInt("pageCount");

                    // A count below 1 empties the list, including any unsent local items.
                    if(recordCount < 1) {
                        chatItemList.clear();
                    } else {
                        JSONArray jsonArray = response.getJSONArray("messageList");

                        if (jsonArray.length() > 0) {

                            // With no cursor yet the reply is the latest page, which already holds
                            // the messages sent from this screen.
                            if (lastRecordId == 0)
                                chatItemList.clear();

                            // The cursor only moves forward: with current 120 and a reply
                            // lastMessageId of 118 it stays 120, with 125 it becomes 125.
                            lastRecordId = (response.has("lastMessageId") && response.getInt("lastMessageId") >= lastRecordId) ? response.getInt("lastMessageId") : lastRecordId;
                            // Accepts firstMessageId only when it is not smaller than the current
                            // value; from 0 any value is taken.
                            firstRecordId = (response.has("firstMessageId") && response.getInt("firstMessageId") >= firstRecordId) ? response.getInt("firstMessageId") : firstRecordId;

                            for (int i = 0; i < jsonArray.length(); i++) {

                                JSONObject message = (JSONObject) jsonArray.get(i);

                                ChatItem chatItem = new ChatItem()
                                        .setTimestamp(message.getString("timestamp"))
                                        .setTimelabel(message.getString("timelabel"))
                                        .setUsername(message.getString("user_name"))
                                        .setPhoto(message.getString("photo"))
                                        .setVideo(message.has("video") ? message.getString("video") : "")
                                        .setVideoThumb(message.has("video_thumb") ? message.getString("video_thumb") : "")
                                        .setType(message.getString("type").equals("in") ? ChatItem.Type.incoming : ChatItem.Type.outgoing)
                                        .setRead(message.getString("new").equals("1") ? false : true)
                                        .setContent(message.getString("content"))
                                        .setUserId(message.getString("user_id"));

                                chatItem.setId(message.getString("id"));

                                chatItemList.add(chatItem);

                                // Fallback when the reply carried no usable firstMessageId: the
                                // first message in the reply seeds the older-message cursor.
                                if(firstRecordId == 0 && i == 0) {
                                    firstRecordId = Integer.parseInt(message.getString("id"));
                                }

                            }

                            // New messages only pull the view down when the user was already at
                            // the bottom or this is the first load.
                            if (isListOnBottom || firstRun) {
                                listChat.scrollToPosition(chatAdapter.getItemCount() - 1);
                            }

                        }

                    }

                    // Runs even when the list was cleared or the reply was empty, so the adapter
                    // always sees the current state.
                    chatAdapter.updateList(chatItemList, lastRecordId != 0);
                    chatAdapter.notifyDataSetChanged();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Detects the soft keyboard by comparing the visible window frame with the root view height on
     * every layout pass.
     */
    public void checkKeyboard() {

        final View contentView = findViewById(R.id.containerRootRoot);

        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {

                Rect r = new Rect();
                contentView.getWindowVisibleDisplayFrame(r);
                // This local screenHeight shadows the field; it is the root view's current height,
                // while the field is reached as ChatActivity.this.screenHeight.
                int screenHeight = contentView.getRootView().getHeight();

                // r.bottom is the position above soft keypad or device button.
                // if keypad is shown, the r.bottom is smaller than that before.
                int keypadHeight = screenHeight - r.bottom - navigationBarHeight;

                // With a field screenHeight of 2000 and keypad 700 this is 1300, the height left
                // above the keyboard.
                int yourMappingHeight = ChatActivity.this.screenHeight - keypadHeight;

                // The keyboard counts as open above 15% of the root height: 0.15 × 2000 = 300, and
                // 700 exceeds it.
                if (keypadHeight > screenHeight * 0.15) {

                    // keyboard is opened
                    if (yourMappingHeight < ChatActivity.this.screenHeight - containerFooter.getLayoutParams().height)
                        changeViewHeight(yourMappingHeight - navigationBarHeight - statusBarHeight);

                } else {

                    // keyboard is closed
                    changeViewHeight(ChatActivity.this.screenHeight - navigationBarHeight - statusBarHeight);

                }
            }
        });
    }

    /**
     * The equality check matters because requestLayout triggers another global layout pass, which
     * calls back here; without it every pass would relayout again.
     */
    public void changeViewHeight(int yourMappingHeight) {
        if (lastViewHeight != yourMappingHeight) {
            lastViewHeight = yourMappingHeight;
            // The status bar height is subtracted only when there is no navigation bar; e.g. 1140
            // with a 100 px navigation bar stays 1140.
            chatContainer.getLayoutParams().height = lastViewHeight - ( navigationBarHeight > 0 ? 0 : statusBarHeight);
            chatContainer.requestLayout();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        boolean isButton = false;

        if (v instanceof Button) {
            isButton = true;
        }

        if (v == chatContainer) {
            // Tapping the message area dismisses the keyboard.
            hideKeyboard(this);
        } else if (v == userPhoto) {
            // An empty age is passed as 0; a non-numeric age makes Integer.parseInt throw.
            openProfile(getApplicationContext(), "" + conversationId, user_name, user_photo, user_location, Integer.parseInt(user_age.equals("") ? "0" : user_age), true, user_status, "chat", user_video, user_video_thumb);
        } else if(v == buttonCallUser) {

            // Delegates the outgoing call check to the dashboard's instance.
            DashboardActivity.getInstance().checkUserCallStatus("" + conversationId, "outgoing");

        } else if (v == sendMessage) {
            sendMessage();
        } else if (v == buttonBack) {
            finish();
        }
    }

    /**
     * May return null when no chat screen is alive.
     */
    public static ChatActivity getInstance() {
        return selfInstance;
    }

    /**
     * Callback the adapter uses to report list changes to prepareList's listener.
     */
    public interface ChatListChangeListener {
        public void Invoke();
    }

    private void syncMessages() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BaseActivity.getInstance().showHideNavigation(false);
        selfInstance = null;
        if (FragmentMessages.getInstance() != null)
            FragmentMessages.getInstance().refreshList();
    }
}
