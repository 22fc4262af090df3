/*
 * Shows a two-column grid of user cards fetched page by page from the "userlist" endpoint, along
 * with a placeholder, an empty view and a join banner for users without a subscription.
 * prepareViews binds the views and calls prepareList, which sets up the grid and asks for page 1.
 * getData parses each reply into userItemList, the same list the adapter and the span lookup read.
 * The adapter's change listener swaps the placeholder for the list or the empty view and advances
 * pageNumber, so the request fired when the list is scrolled to its end asks for the next page.
 * reload and a returning purchase reset the paging state and start again from page 1.
 */
package com.cydatra.fiery.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cydatra.fiery.activities.BaseActivity;
import com.cydatra.fiery.activities.DashboardActivity;
import com.cydatra.fiery.activities.PurchaseActivity;
import com.cydatra.fiery.adapters.UserAdapter;
import com.cydatra.fiery.app.Service;
import com.cydatra.fiery.app.Setting;
import com.cydatra.fiery.custom.CustomRequest;
import com.cydatra.fiery.custom.CustomRequestCallback;
import com.cydatra.fiery.custom.GridSpacingItemDecoration;
import com.cydatra.fiery.custom.RequestHandler;
import com.cydatra.fiery.liverandomvideochat.strangers.R;
import com.cydatra.fiery.models.UserItem;
import com.cydatra.fiery.user.User;
import com.cydatra.fiery.utility.AppUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentUsers extends FragmentAbstract {

    /**
     * Set to the fragment whose view was created last; getInstance returns null before any
     * onCreateView has run.
     */
    public static FragmentUsers selfInstance = null;
    public static String TAG = "users";

    private static final int START_VIDEO_CHAT = 4578;

    public RecyclerView listUsers;
    public SwipeRefreshLayout containerRootRoot;
    public Button buttonStartVideoChat;
    public UserAdapter userAdapter;
    public List<UserItem> userItemList = new ArrayList<>();
    public View rootView;
    public LinearLayout containerRecords;
    public LinearLayout containerNoRecords;
    public RelativeLayout joinContainer;
    public View usersPlaceholder;

    /**
     * Passed to the request's loading option. Only reload sets it to true, and any accepted reply
     * clears it, so later page loads run without the overlay.
     */
    public boolean loadingDataOverlay = false;

    public int lastRecordId = 0;
    /**
     * Total number of records reported by the last reply. More pages are asked for only while it
     * exceeds the size of userItemList, so while it is 0 no scroll fetch happens.
     */
    public int recordCount = 0;
    /**
     * Next page to request, starting at 1; only the change listener advances it, and reload sets
     * it back to 1.
     */
    public int pageNumber = 1;
    public int pageCount = 0;

    public int spacing = 0;
    public int maxwidth = 0;
    public int maxheight = 0;
    private boolean isListOnTop = false;
    private boolean isListOnBottom = false;

    public boolean open = false;

    public boolean reloaded = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_users, container, false);
        selfInstance = this;
        prepareViews(rootView);
        return rootView;
    }

    @Override
    public void prepareViews(View rootView) {
        super.prepareViews(rootView);

        containerRootRoot = (SwipeRefreshLayout) this.rootView.findViewById(R.id.containerRootRoot);
        containerRootRoot.setRefreshing(false);
        containerRootRoot.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is stopped at once. A reload follows only when the list sits at its
                // top and the user has a subscription; otherwise the pull does nothing.
                containerRootRoot.setRefreshing(false);
                if (isListOnTop && User.getFinance() != null && User.getFinance().isSubscription()) {
                    reload();
                }
            }
        });

        joinContainer = this.rootView.findViewById(R.id.joinContainer);
        joinContainer.setOnClickListener(this);
        // The join banner is shown only to users without a subscription; onActivityResult hides it
        // after a purchase.
        joinContainer.setVisibility(User.getFinance().isSubscription() ? View.GONE : View.VISIBLE);

        usersPlaceholder = this.rootView.findViewById(R.id.usersPlaceholder);
        // The placeholder stays up, with both the list and the empty view hidden, until the change
        // listener runs after a reply.
        usersPlaceholder.setVisibility(View.VISIBLE);

        buttonStartVideoChat = this.rootView.findViewById(R.id.buttonStartVideoChat);
        buttonStartVideoChat.setOnClickListener(this);

        containerRecords = this.rootView.findViewById(R.id.containerRecords);
        containerRecords.setVisibility(View.GONE);

        containerNoRecords = this.rootView.findViewById(R.id.containerNoRecords);
        containerNoRecords.setVisibility(View.GONE);

        prepareList();
    }


    private void getData() {

        // Captures the page this request is for, so the reply can be compared with pageNumber when
        // it arrives.
        final int page = pageNumber;
        CustomRequest http_request = new CustomRequest()
                .url(Service.getEndpoint("userlist") + "?page=" + pageNumber)
                .loading(loadingDataOverlay);

        new RequestHandler(getLifecycleActivity()).request(http_request, new CustomRequestCallback<JSONObject>() {
            @Override
            public void onResponse(JSONObject result) {

                // Only the reply for the page awaited is used; a page asked for again, or one
                // asked for before a reload, is dropped.
                if (page != pageNumber) return;

                loadingDataOverlay = false;

                try {

                    // recordCount must be present; a missing key throws, the exception is caught
                    // below, and the adapter is not updated for this reply.
                    recordCount = result.getInt("recordCount");

                    // A total below 1 empties the list, so the change listener shows the empty
                    // view.
                    if (recordCount < 1) {
                        userItemList.clear();
                    } else {

                        JSONArray items = result.getJSONArray("usersList");

                        for (int i = 0; i < items.length(); i++) {

                            JSONObject item = (JSONObject) items.get(i);

                            // Video and thumbnail fall back to the defaults in Setting when
                            // absent, and show_info and blurred default to false; every other key
                            // is required. The position is the index within this page, so the
                            // first item of page 2 also gets 0.
                            UserItem userItem = new UserItem()
                                    .setUserName(item.getString("user_name"))
                                    .setAge(item.getInt("age"))
                                    .setGender(item.getString("gender"))
                                    .setPhoto(item.getString("photo"))
                                    .setVideo(item.has("video") ? item.getString("video") : Setting.defaultVideo)
                                    .setVideoThumb(item.has("video_thumb") ? item.getString("video_thumb") : Setting.defaultVideoThumb)
                                    .setContent(item.getString("content"))
                                    .setPhotoCount(item.getInt("photo_count"))
                                    .setLocation(item.getString("location"))
                                    .setVideoStatus(item.getInt("video_status"))
                                    .setIsSriend(item.getInt("is_friend"))
                                    .setAlbum(item.getJSONArray("album"))
                                    .setIsBlocked(item.getInt("is_blocked"))
                                    .setPosition(i)
                                    .setShowInfo(!item.has("show_info") ? false : item.getBoolean("show_info"))
                                    .setBlurred(!item.has("blurred") ? false : item.getBoolean("blurred"))
                                    .setIsLiked(item.getInt("is_liked"))
                                    .setIsAvailableNotification(item.getInt("is_available_notification"))
                                    .setContentHeader(item.getString("content_header"));

                            userItem.setId(item.getString("id"));

                            // Items are appended, so each page adds to those already loaded; only
                            // reload or an empty total clears the list.
                            userItemList.add(userItem);

                        }
                    }

                    // The second argument is true for every page after the first.
                    userAdapter.updateList(userItemList, pageNumber > 1);
                    userAdapter.notifyDataSetChanged();

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    private void prepareList() {

        listUsers = (RecyclerView) this.rootView.findViewById(R.id.listUsers);
        listUsers.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                isListOnTop = false;
                isListOnBottom = false;

                // canScrollVertically(-1) returning false means the first row is fully shown; both
                // flags are recomputed on every scroll event.
                if (!recyclerView.canScrollVertically(-1)) {
                    isListOnTop = true;
                }

                if (!recyclerView.canScrollVertically(1)) {
                    isListOnBottom = true;

                    // Repeated scroll events at the end can send several requests for the same
                    // page, because pageNumber moves only once a reply is handled. Example: two
                    // requests go out for page 2; the first reply appends its items and the
                    // listener sets pageNumber to 3; the second reply then fails the page check in
                    // getData and is dropped.
                    if (recordCount > userItemList.size()) {
                        reloaded = false;
                        getData();
                    }

                }

                // Pull-to-refresh is enabled only while the list is at its top.
                containerRootRoot.setEnabled(isListOnTop);

            }
        });

        userAdapter = new UserAdapter(userItemList, new UserAdapter.OnClickListener() {
            @Override
            public void onClick(UserItem item) {

                // Cards whose show_info is true open the profile; all others lead to the purchase
                // page.
                if (item.isShowInfo()) {

                    DashboardActivity.getInstance().openProfile(item.getId(), item.getUserName(), item.getPhoto(),
                            item.getLocation(), item.getAge(), item.getChatStatus() > 0, "" + item.getVideoStatus(), item.getVideo(),
                            item.getVideoThumb(), "userlist");

                } else {

                    openPurchasePage();
                }
            }
        });

        // Run by the adapter after a list change. It is the only place pageNumber advances, so
        // paging depends on it being called.
        userAdapter.setOnChangeListener(new UserListChangeListener() {
            @Override
            public void Invoke() {

                usersPlaceholder.setVisibility(View.GONE);

                if (userAdapter.getItemCount() > 0) {
                    containerRecords.setVisibility(View.VISIBLE);
                    containerNoRecords.setVisibility(View.GONE);
                } else {
                    containerRecords.setVisibility(View.GONE);
                    containerNoRecords.setVisibility(View.VISIBLE);
                }

                containerRootRoot.setRefreshing(false);

                // The scroll to the top happens only after the first page, because pageNumber is
                // still 1 until the line below advances it.
                if (pageNumber == 1 && userAdapter.getItemCount() > 0) {
                    listUsers.smoothScrollToPosition(0);
                }

                pageNumber = pageNumber + 1;

            }
        });

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getLifecycleActivity(), 2);

        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {

                // Items named "adplace" take both columns; every other item takes one.
                UserItem item = userItemList.get(position);

                if (item != null)
                    return item.getUserName().equals("adplace") ? 2 : 1;
                else
                    return 1;
            }
        });

        listUsers.setLayoutManager(gridLayoutManager);
        listUsers.setItemAnimator(new DefaultItemAnimator());
        listUsers.setAdapter(userAdapter);

        int maxScreenWidth = BaseActivity.getInstance().screenWidth;

        // Each column is the screen width minus three 10dp gaps, halved. On a 1080px screen where
        // 10dp is 30px, that gives (1080 - 90) / 2 = 495.
        maxwidth = (maxScreenWidth - AppUtil.dpToPx(10) * 3) / 2;
        // Multiplying by 0 yields 0, so the list's layout height is set to 0.
        maxheight = Math.round((maxwidth * 0));

        ViewGroup.LayoutParams params = listUsers.getLayoutParams();
        params.height = maxheight;
        listUsers.requestLayout();

        int gridWidth = maxwidth * 2;

        // The spacing is half the width left beside the two columns: in the example above, (1080 -
        // 990) / 2 = 45px. If the two columns would be wider than the screen, it falls back to
        // 10dp.
        spacing = ((maxScreenWidth - gridWidth) / 2);

        if (gridWidth > maxScreenWidth) {
            spacing = AppUtil.dpToPx(10);
        }

        listUsers.addItemDecoration(new GridSpacingItemDecoration(2, spacing, true));

        // Requests page 1 once the adapter, layout manager and decoration are in place.
        getData();
    }

    public void openPurchasePage() {
        Intent intent = new Intent(getLifecycleActivity(), PurchaseActivity.class);
        // Started with request code 1234; onActivityResult handles the outcome by checking the
        // result code.
        intent.putExtra("is_sub_page", true);
        startActivityForResult(intent, 1234);
    }

    @Override
    public void reload() {
        super.reload();
        // State is reset before getData, so the request asks for page 1 with the loading overlay,
        // and the page check drops replies still due for later pages.
        recordCount = 0;
        userItemList.clear();
        pageNumber = 1;
        loadingDataOverlay = true;
        getData();
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);

        boolean isButton = v instanceof Button;

        if (v == buttonStartVideoChat) {
            // Switches the dashboard to the home fragment with the "startSearch" action.
            DashboardActivity.getInstance().openFragment("home", "startSearch");
        } else if (v == joinContainer) {
            openPurchasePage();
        }

    }

    @Override
    public void isResuming() {
        super.isResuming();
        // Marks the "users" entry in the dashboard's navigation bar.
        DashboardActivity.getInstance().updateNavigationBar("users");
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a result code of 1234 counts as a completed purchase, and the request code is not
        // checked. The banner is then hidden and the list reloaded with the placeholder shown
        // again.
        if (resultCode == 1234) {
            reloaded = true;
            usersPlaceholder.setVisibility(View.VISIBLE);
            joinContainer.setVisibility(View.GONE);
            AppUtil.flash_message_success(getString(R.string.purchase_success_message));
            reload();
        }
    }

    public static FragmentUsers getInstance() {
        return selfInstance;
    }

    /**
     * Callback the adapter runs after its list changes; the listener registered in prepareList
     * implements it.
     */
    public interface UserListChangeListener {

        void Invoke();
    }
}
