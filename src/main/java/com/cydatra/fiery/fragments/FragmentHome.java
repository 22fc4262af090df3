/*
 * Runs a home screen that shows the camera preview, lets the user pick a gender filter, searches
 * the server for a member, and hands an accepted member to CallActivity. Each search step is a
 * request to the "search" endpoint: the type parameter ("start", "searching", "skip", "accept",
 * "close" or "end") names the step, and the selected filter is sent as the gender parameter. A
 * found member gets a countdown that ticks each second and skips them automatically, and an empty
 * response is retried after a delay until a try limit ends the search. The searchClosed flag is
 * set by cancelSearch and cleared on its first check in startSearch, by a user start and by
 * resumes, so a retry or ad callback still pending after a cancel does not restart the search.
 * Limits come from App.searchConfig in onCreateView, the credit and notification badges are
 * updated through valueChanged, and the static getInstance returns the latest instance.
 */
package com.cydatra.fiery.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.opentok.android.BaseVideoRenderer;
import com.opentok.android.Publisher;
import com.cydatra.fiery.activities.BaseActivity;
import com.cydatra.fiery.activities.CallActivity;
import com.cydatra.fiery.activities.DashboardActivity;
import com.cydatra.fiery.activities.NotificationsActivity;
import com.cydatra.fiery.activities.PurchaseActivity;
import com.cydatra.fiery.app.App;
import com.cydatra.fiery.app.Service;
import com.cydatra.fiery.app.Setting;
import com.cydatra.fiery.custom.CustomRequest;
import com.cydatra.fiery.custom.CustomRequestCallback;
import com.cydatra.fiery.custom.RequestHandler;
import com.cydatra.fiery.device.Session;
import com.cydatra.fiery.liverandomvideochat.strangers.R;
import com.cydatra.fiery.user.User;
import com.cydatra.fiery.utility.AppUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Receives the EasyPermissions callbacks for the request made in init, and every click, because
 * prepareViews registers the fragment itself as each button's listener.
 */
public class FragmentHome extends FragmentAbstract implements EasyPermissions.PermissionCallbacks {

    public static String TAG = "fragmentHome";
    /**
     * Set to the latest instance in onCreateView and returned by getInstance; it is null until the
     * first view is created.
     */
    public static FragmentHome selfInstance;
    /**
     * Request code for the system settings dialog shown after a permanent denial.
     */
    private static final int RC_SETTINGS_SCREEN_PERM = 123;
    /**
     * Request code for the combined camera, audio and internet request; onPermissionsGranted
     * starts the camera only for this code.
     */
    private static final int PERMISSION_ALL = 5678;
    private static final int START_VIDEO_CHAT = 4578;
    public LinearLayout publisher;
    /**
     * Tag of the chosen filter row, sent unchanged as the gender query parameter of every search
     * request; onClick maps "1" to male, "2" to female and anything else to both.
     */
    public String selectedFilter = "0";
    /**
     * Name form of the same choice, persisted under the session key filter_type and read back in
     * prepareViews.
     */
    public String filterType = "both";
    public LinearLayout buttonRandom;
    public Button buttonCancelSearch;
    /**
     * Details of the last member a search returned, filled in onResponse and passed to
     * CallActivity on accept; they keep the previous member's values until a new result arrives.
     */
    public String toUserId, toUserName, toAge, toUserPhoto, toUserLocation, toUserGender, callKey, foundCallKey, toUserVideo, toUserVideoThumb;
    //Filter
    public LinearLayout buttonPurchase, filterChooser, notificationCountContainer;
    public RelativeLayout filterSelectedBoth, filterSelectedFemale, filterSelectedMale;
    public ImageView checkboxFemale, checkboxMale, checkboxBoth;
    public TextView selectedFilterText;
    public View dialogFilter;
    public View dialogSearchingMember;
    public ConstraintLayout buttonNotifications;
    public TextView foundUserName, foundUserLocation, notificationCount;
    public CustomRequest findRequest;
    public Button filterButtonOk, memberSkip, memberAccept;
    public TextView genderType0, genderType1, genderType2;
    public LinearLayout foundLocationContainer;
    public ImageView userImageBig;
    public FrameLayout userPhotoContainer;
    public RequestHandler requestHandler;
    public TextView userCredit;
    protected Publisher mPublisher;
    private FrameLayout mPublisherViewContainer;
    private InterstitialAd mInterstitialAd;
    /**
     * skipCount counts skips since the last accept or cancel and sets when an interstitial shows;
     * searchTryCount counts empty search responses in a row, checked against searchTryLimit.
     */
    public int skipCount = 0, searchTryLimit = 10, searchTryCount = 10;
    /**
     * skipAd turns on interstitials between skips; searchClosed makes the next startSearch call
     * return without searching, which drops one pending retry or ad callback after a cancel.
     */
    public boolean skipAd = false, searchClosed = false;
    /**
     * Counts foundCounterShadow down once a second while a found member is shown and, at zero,
     * skips automatically up to foundTryLimit times in a row before cancelling. With foundCounter
     * 10 the first tick runs one second after the result, and the skip comes on the eleventh tick,
     * about eleven seconds in.
     */
    public Runnable foundMemberRunnable = new Runnable() {
        @Override
        public void run() {
            if (foundCounterShadow > 0) {
                foundCounterShadow--;
                if (foundMember != null) {
                    foundMember.postDelayed(foundMemberRunnable, 1000);
                }
            } else {
                // foundTry counts automatic skips in a row; it returns to zero here, on accept and
                // in cancelSearch, while a manual skip leaves it unchanged.
                if (foundTry < foundTryLimit) {
                    foundTry++;
                    skipSearchResult();
                } else {
                    foundTry = 0;
                    cancelSearch();
                }

            }
        }
    };
    /**
     * Carries the countdown ticks; a new handler is made for each found member, and resetSearch
     * removes its pending tick.
     */
    public Handler foundMember;
    /**
     * Seconds left on the current countdown, reloaded from foundCounter for each found member.
     */
    public int foundCounterShadow = 10;
    /**
     * foundCounter is the countdown length in seconds, and foundTryLimit is the number of
     * automatic skips allowed before a cancel; App.searchConfig may replace both.
     */
    public int foundCounter = 10, foundTryLimit = 3, foundTry = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        selfInstance = this;

        requestHandler = new RequestHandler(getLifecycleActivity());
        // prepareViews must run before init, because init may call startCamera, which needs the
        // publisher container found there.
        prepareViews(rootView);
        init();

        // Server settings override the field defaults. Keys are read in order, so a missing key
        // throws after the earlier ones were applied; the catch then sets all three limits to 10
        // and leaves skipAd as it was.
        if (App.searchConfig != null) {
            try {
                foundCounter = App.searchConfig.getInt("auto_skip_duration");
                foundTryLimit = App.searchConfig.getInt("auto_skip_limit");
                searchTryLimit = App.searchConfig.getInt("search_try_limit");
                skipAd = App.searchConfig.getBoolean("skip_ad");

            } catch (JSONException e) {
                e.printStackTrace();
                searchTryLimit = 10;
                foundCounter = 10;
                foundTryLimit = 10;
            }
        }
        // The counters restart whenever the view is recreated.
        searchTryCount = 0;
        skipCount = 0;

        return rootView;
    }

    private void init() {
        // The preview starts at once when all three permissions are already held; otherwise
        // onPermissionsGranted starts it.
        String[] perms = {Manifest.permission.INTERNET, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        if (!EasyPermissions.hasPermissions(DashboardActivity.getInstance(), perms)) {
            EasyPermissions.requestPermissions(this, getString(R.string.permission_required_camera), PERMISSION_ALL, perms);
        } else {
            startCamera();
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void prepareViews(View view) {
        super.prepareViews(view);

        mPublisherViewContainer = rootView.findViewById(R.id.publisher_container);
        publisher = rootView.findViewById(R.id.publisher);

        genderType0 = rootView.findViewById(R.id.genderType0);
        // The free text is the default label; the search_coins loop below may replace it.
        genderType0.setText(getResources().getString(R.string.filter_free));
        genderType1 = rootView.findViewById(R.id.genderType1);
        genderType2 = rootView.findViewById(R.id.genderType2);

        if (App.searchConfig != null) {
            try {
                // Each entry sets the price label for gender 0, 1 or 2, and other gender values
                // are ignored. Only gender 0 shows the free text for a zero price, so an entry
                // with gender 1 and coins 0 shows "0". A malformed entry throws and stops the
                // loop, so labels set before it stay.
                JSONArray searchCostArray = App.searchConfig.getJSONArray("search_coins");
                if (searchCostArray != null && searchCostArray.length() > 0) {
                    for (int x = 0; x < searchCostArray.length(); x++) {
                        JSONObject searchCost = searchCostArray.getJSONObject(x);
                        int gender = searchCost.getInt("gender");
                        int coins = searchCost.getInt("coins");
                        if (gender == 0) {
                            genderType0.setText(coins > 0 ? String.valueOf(coins) : getResources().getString(R.string.filter_free));
                        } else if (gender == 1) {
                            genderType1.setText(String.valueOf(coins));
                        } else if (gender == 2) {
                            genderType2.setText(String.valueOf(coins));
                        }
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        selectedFilterText = rootView.findViewById(R.id.selectedFilterText);

        foundLocationContainer = rootView.findViewById(R.id.foundLocationContainer);
        foundUserName = rootView.findViewById(R.id.foundUserName);
        foundUserLocation = rootView.findViewById(R.id.foundUserLocation);
        userPhotoContainer = rootView.findViewById(R.id.userPhotoContainer);
        userImageBig = rootView.findViewById(R.id.userImageBig);

        notificationCountContainer = rootView.findViewById(R.id.notificationCountContainer);
        // The badge is hidden when counts are missing or the notification count is zero; when
        // counts are missing its text is empty too.
        notificationCountContainer.setVisibility((User.getCounts() != null ? User.getCounts().getNotification() : 0) > 0 ? View.VISIBLE : View.GONE);
        userCredit = rootView.findViewById(R.id.userCredit);
        // The credit text stays empty until finance data exists; creditChanged and valueChanged
        // update it later.
        userCredit.setText(User.getFinance() != null ? "" + User.getFinance().getCredit() : "");
        notificationCount = rootView.findViewById(R.id.notificationCount);
        notificationCount.setText(User.getCounts() != null ? "" + User.getCounts().getNotification() : "");

        checkboxFemale = rootView.findViewById(R.id.checkboxFemale);
        checkboxMale = rootView.findViewById(R.id.checkboxMale);
        checkboxBoth = rootView.findViewById(R.id.checkboxBoth);

        buttonPurchase = rootView.findViewById(R.id.buttonPurchase);
        buttonPurchase.setOnClickListener(this);

        filterSelectedBoth = rootView.findViewById(R.id.filterSelectedBoth);
        filterSelectedBoth.setOnClickListener(this);
        filterSelectedFemale = rootView.findViewById(R.id.filterSelectedFemale);
        filterSelectedFemale.setOnClickListener(this);
        filterSelectedMale = rootView.findViewById(R.id.filterSelectedMale);
        filterSelectedMale.setOnClickListener(this);
        filterChooser = rootView.findViewById(R.id.filterChooser);
        filterChooser.setOnClickListener(this);
        filterButtonOk = rootView.findViewById(R.id.filterButtonOk);
        filterButtonOk.setOnClickListener(this);

        buttonNotifications = rootView.findViewById(R.id.buttonNotifications);
        buttonNotifications.setOnClickListener(this);

        dialogFilter = rootView.findViewById(R.id.dialogFilter);
        dialogFilter.setVisibility(View.GONE);
        dialogSearchingMember = rootView.findViewById(R.id.dialogSearchingMember);
        dialogSearchingMember.setVisibility(View.GONE);

        buttonRandom = rootView.findViewById(R.id.buttonRandom);
        buttonRandom.setOnClickListener(this);
        memberSkip = rootView.findViewById(R.id.memberSkip);
        memberSkip.setOnClickListener(this);
        memberAccept = rootView.findViewById(R.id.memberAccept);
        memberAccept.setOnClickListener(this);
        buttonCancelSearch = rootView.findViewById(R.id.buttonCancelSearch);
        buttonCancelSearch.setOnClickListener(this);

        // Restores the saved filter by calling onClick on its row, which also sets selectedFilter
        // from that row's tag and writes filter_type back. This local variable hides the field of
        // the same name, which only onClick sets. A stored value other than the three names checks
        // no box and leaves selectedFilter at "0".
        String filterType = Session.getKeyValue("filter_type", "both");

        if (filterType.equals("both")) {
            onClick(filterSelectedBoth);
        } else if (filterType.equals("male")) {
            onClick(filterSelectedMale);
        } else if (filterType.equals("female")) {
            onClick(filterSelectedFemale);
        }


    }

    private void startCamera() {
        // A restart releases the camera and replaces the preview shown before.
        if (mPublisher != null) mPublisher.destroy();
        mPublisherViewContainer.removeAllViews();
        mPublisher = new Publisher.Builder(BaseActivity.getInstance()).build();
        // The renderer fills the container, scaling the video to cover it.
        mPublisher.getRenderer().setStyle(BaseVideoRenderer.STYLE_VIDEO_SCALE,
                BaseVideoRenderer.STYLE_VIDEO_FILL);
        mPublisherViewContainer.addView(mPublisher.getView());
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // The base class handles every click first; the branches below then compare the clicked
        // view by identity.
        super.onClick(v);
        if (v == filterButtonOk) {
            dialogFilter.setVisibility(View.GONE);
            BaseActivity.getInstance().showHideNavigation(false);
        } else if (v == memberSkip) {
            skipSearchResult();
        } else if (v == memberAccept) {
            acceptSearchResult();
        } else if (v == buttonRandom) {
            // Clearing searchClosed here lets a user start run even when an earlier cancel left
            // the flag set.
            searchClosed = false;
            startSearch("start");
        } else if (v == buttonCancelSearch) {
            cancelSearch();
        } else if (v == buttonPurchase) {
            startActivity(new Intent(getLifecycleActivity(), PurchaseActivity.class));
        } else if (v == buttonNotifications) {
            startActivity(new Intent(getLifecycleActivity(), NotificationsActivity.class));
        } else if (v == filterSelectedMale || v == filterSelectedFemale || v == filterSelectedBoth) {
            // All three boxes are cleared before the clicked one is checked, so exactly one shows
            // as selected.
            checkboxBoth.setImageResource(R.drawable.checkbox_black_line_unchecked);
            checkboxFemale.setImageResource(R.drawable.checkbox_black_line_unchecked);
            checkboxMale.setImageResource(R.drawable.checkbox_black_line_unchecked);

            if (v == filterSelectedBoth) {
                checkboxBoth.setImageResource(R.drawable.checkbox_black_line_checked_white);
            } if (v == filterSelectedFemale) {
                checkboxFemale.setImageResource(R.drawable.checkbox_black_line_checked_white);
            } if (v == filterSelectedMale) {
                checkboxMale.setImageResource(R.drawable.checkbox_black_line_checked_white);
            }

            // The row's tag alone decides the filter, so the layout tags must match the mapping
            // below.
            selectedFilter = v.getTag().toString();
            filterType = "both";
            int selectedFilterTextResId = R.string.filter_both;

            if (selectedFilter.equals("1")) {
                filterType = "male";
                selectedFilterTextResId = R.string.filter_male;
            } else if (selectedFilter.equals("2")) {
                filterType = "female";
                selectedFilterTextResId = R.string.filter_female;
            }

            // Saving on every selection, including the restore in prepareViews, keeps the session
            // value in line with what the view shows.
            Session.setKeyValue("filter_type", filterType);

            selectedFilterText.setText(getResources().getString(selectedFilterTextResId));

        } else if (v == filterChooser) {
            dialogFilter.setVisibility(View.VISIBLE);
            BaseActivity.getInstance().showHideNavigation(true);
        }
    }

    /**
     * Ends the search with type end, where user and automatic cancels send close, and then shows
     * the no-member message.
     */
    private void noMemberFound() {
        cancelSearch("end");
        searchTryCount = 0;
        AppUtil.flash_message_no_member();
    }

    /**
     * Puts the skip and accept buttons into their disabled look, hides the photo and removes any
     * pending countdown tick, so an old countdown cannot skip a newer result; memberFound restores
     * the buttons.
     */
    private void resetSearch() {
        memberSkip.setEnabled(false);
        memberAccept.setEnabled(false);
        userPhotoContainer.setVisibility(View.GONE);
        memberSkip.setTextColor(ContextCompat.getColor(BaseActivity.getInstance(), R.color.transparentBlack20));
        memberAccept.setTextColor(ContextCompat.getColor(BaseActivity.getInstance(), R.color.transparentBlack20));
        memberSkip.setBackgroundResource(R.drawable.bottom_left_button_disabled_gray);
        memberAccept.setBackgroundResource(R.drawable.bottom_left_button_disabled_yellow);
        if(foundMember != null)
            foundMember.removeCallbacks(foundMemberRunnable);
    }

    /**
     * Used by retries and ad callbacks, which can fire after the fragment is detached; isAdded
     * stops those calls, and the type searching marks a search that is still going.
     */
    public void startSearch() {
        if (!isAdded()) return;
        startSearch("searching");
    }

    public void startSearch(String type) {

        // The reset runs even when searchClosed cancels this call, and the flag is cleared as it
        // is checked, so only one pending call is dropped after a cancel.
        resetSearch();

        if(searchClosed){
            searchClosed = false;
            return;
        }

        // Ads show on the 5th, 15th, 25th skip and so on, because (skipCount - 5) % 10 is zero
        // only there; Java's remainder is negative for counts 1 to 4. Users with a subscription
        // never get them. While the ad loads, an overlay covers the screen and this call returns
        // without searching; the load failure, show failure and dismissal callbacks each hide the
        // overlay and resume with startSearch.
        if (type.equals("skip")) {
            skipCount++;

            if (skipAd && !User.getFinance().isSubscription() && (skipCount - 5) % 10 == 0) {
                DashboardActivity.getInstance().showHideOverlay(true);
                AdRequest adRequest = new AdRequest.Builder().build();
                InterstitialAd.load(DashboardActivity.getInstance(),
                        DashboardActivity.getInstance().getResources().getString(R.string.admobSearch),
                        adRequest,
                        new InterstitialAdLoadCallback() {
                            @Override
                            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {

                                mInterstitialAd = interstitialAd;
                                mInterstitialAd.show(DashboardActivity.getInstance());

                                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        // Once the ad is shown it is dropped and the overlay
                                        // removed; the search resumes only when the ad is
                                        // dismissed.
                                        mInterstitialAd = null;
                                        DashboardActivity.getInstance().showHideOverlay(false);
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        DashboardActivity.getInstance().showHideOverlay(false);
                                        startSearch();
                                    }

                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        DashboardActivity.getInstance().showHideOverlay(false);
                                        startSearch();
                                    }
                                });
                            }

                            @Override
                            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                                mInterstitialAd = null;
                                DashboardActivity.getInstance().showHideOverlay(false);
                                startSearch();
                            }
                        });

                return;
            }
        }

        // The searching dialog stays visible until cancelSearch or acceptSearchResult hides it.
        dialogSearchingMember.setVisibility(View.VISIBLE);
        findRequest = new CustomRequest().url(Service.getEndpoint("search") + "?gender=" + selectedFilter + "&type=" + type);

        requestHandler.request(findRequest, new CustomRequestCallback<JSONObject>() {
            @Override
            public void onResponse(JSONObject result) {
                try {
                    if (result.has("result")) {
                        boolean responseResult = result.getBoolean("result");
                        if (responseResult) {
                            // A true result with searchInfo is a match; a true result without it
                            // counts as an empty try.
                            if (result.has("searchInfo")) {
                                // A match resets the empty-try count, so the limit only counts
                                // misses in a row.
                                searchTryCount = 0;
                                JSONObject searchInfo = result.getJSONObject("searchInfo");
                                toUserId = searchInfo.getString("id");
                                toUserName = searchInfo.getString("user_name");
                                toAge = searchInfo.getInt("age") + "";
                                toUserPhoto = searchInfo.getString("photo");
                                toUserLocation = searchInfo.getString("location");
                                toUserGender = searchInfo.getString("gender");
                                foundCallKey = searchInfo.getString("call_key");
                                // Missing video fields fall back to the Setting defaults; the
                                // picture further down uses the thumbnail unless it is an empty
                                // string, and the photo otherwise.
                                toUserVideo = searchInfo.has("video") ? searchInfo.getString("video") : Setting.defaultVideo;
                                toUserVideoThumb = searchInfo.has("video_thumb") ? searchInfo.getString("video_thumb") : Setting.defaultVideoThumb;

                                userPhotoContainer.setVisibility(View.VISIBLE);
                                // The age is appended unless it is empty or 0: a user_name of X
                                // with age 24 shows "X, 24", and with age 0 just "X".
                                String nameAndAge = toUserName + (!toAge.equals("") && !toAge.equals("0") ? ", " + toAge : "");
                                foundUserName.setText(nameAndAge);
                                foundLocationContainer.setVisibility(View.GONE);

                                // resetSearch at the top of this call already removed the previous
                                // tick, so only this new handler counts down.
                                foundCounterShadow = foundCounter;
                                foundMember = new Handler();
                                foundMember.postDelayed(foundMemberRunnable, 1000);

                                if (!toUserLocation.equals("")) {
                                    foundUserLocation.setText(toUserLocation);
                                    foundLocationContainer.setVisibility(View.VISIBLE);
                                }

                                AppUtil.loadPicture(getLifecycleActivity(), userImageBig, !toUserVideoThumb.equals("") ? toUserVideoThumb : toUserPhoto);
                                memberFound();
                            } else {
                                // With searchTryLimit 10, the tenth empty response in a row ends
                                // the search through noMemberFound, after nine retries spaced 2.5
                                // seconds apart.
                                searchTryCount++;
                                if (searchTryCount >= searchTryLimit) {
                                    noMemberFound();
                                } else {
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            startSearch();
                                        }
                                    }, 2500);
                                }

                            }
                        } else {
                            // Error code 600101 calls the dashboard's insufficientCoins and
                            // cancels the search; any other error only shows the server's errormsg
                            // and schedules no retry.
                            if (result.has("errorcode") && result.getString("errorcode").equals("600101")) {
                                if (DashboardActivity.getInstance() != null) {
                                    DashboardActivity.getInstance().insufficientCoins();
                                }
                                cancelSearch();
                            } else {
                                AppUtil.flash_message_error(result.getString("errormsg"));
                            }
                        }
                    } else {
                        AppUtil.flash_message_error("Bad request");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * The countdown and counters are cleared before the request, so no tick can skip the member
     * being accepted.
     */
    private void acceptSearchResult() {
        resetSearch();
        foundTry = 0;
        skipCount = 0;
        dialogSearchingMember.setVisibility(View.GONE);

        CustomRequest acceptRequest = new CustomRequest().url(Service.getEndpoint("search") + "?type=accept&gender=" + selectedFilter).loading(true);

        requestHandler.request(acceptRequest, new CustomRequestCallback<JSONObject>() {
            @Override
            public void onResponse(JSONObject result) {
                System.out.println("response = " + result);
                try {
                    if (result.has("result")) {
                        boolean acceptResult = result.getBoolean("result");
                        if (acceptResult) {
                            if (result.has("acceptInfo")) {
                                JSONObject acceptInfo = result.getJSONObject("acceptInfo");
                                // The accept response is passed whole, as JSON text under
                                // callSession, along with the member details gathered during the
                                // search.
                                Intent callActivity = new Intent(getLifecycleActivity(), CallActivity.class);
                                callActivity.putExtra("callSession", acceptInfo.toString());
                                callActivity.putExtra("user_id", toUserId);
                                callActivity.putExtra("name", toUserName);
                                callActivity.putExtra("location", toUserLocation);
                                callActivity.putExtra("photo", toUserPhoto);
                                callActivity.putExtra("video", toUserVideo);
                                callActivity.putExtra("videoThumb", toUserVideoThumb);
                                callActivity.putExtra("call_key", foundCallKey);
                                callActivity.putExtra("from_find", true);
                                startActivity(callActivity);
                            } else {
                                // A true result without acceptInfo goes straight back to
                                // searching, as do errors other than 600101 and a response without
                                // result.
                                startSearch();
                            }
                        } else {
                            if (result.has("errorcode") && result.getString("errorcode").equals("600101")) {
                                if (DashboardActivity.getInstance() != null) {
                                    // For error 600101 the creditConfig popup flag picks the path:
                                    // true shows the dashboard prompt, while false or a missing
                                    // config opens the purchase screen; both paths cancel the
                                    // search. If the dashboard instance is null, only the cancel
                                    // runs.
                                    boolean showPopup = App.creditConfig != null && App.creditConfig.getBoolean("popup");
                                    if (!showPopup) {
                                        startActivity(new Intent(getLifecycleActivity(), PurchaseActivity.class));
                                        cancelSearch();
                                        return;
                                    } else {
                                        DashboardActivity.getInstance().insufficientCoins();
                                    }
                                }
                                cancelSearch();
                            } else {
                                startSearch();
                            }
                        }
                    } else {
                        startSearch();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    private void skipSearchResult() {
        startSearch("skip");
    }

    /**
     * Marks the search closed, clears the buttons, countdown and counters, and reports the given
     * type to the server; the request has no callback, so its reply is not used here.
     */
    public void cancelSearch(String type) {

        searchClosed = true;
        resetSearch();
        CustomRequest cancelRequest = new CustomRequest().url(Service.getEndpoint("search") + "?type=" + type + "&gender=" + selectedFilter);
        requestHandler.request(cancelRequest);
        foundTry = 0;
        skipCount = 0;
        searchTryCount = 0;
        dialogSearchingMember.setVisibility(View.GONE);
    }

    /**
     * Used for user cancels, the cancel after repeated automatic skips and the 600101 error cases.
     */
    public void cancelSearch() {
        cancelSearch("close");
    }

    /**
     * Enables and restyles the skip and accept buttons, undoing the button part of resetSearch.
     */
    private void memberFound() {
        memberSkip.setEnabled(true);
        memberAccept.setEnabled(true);
        memberSkip.setTextColor(ContextCompat.getColor(BaseActivity.getInstance(), R.color.black));
        memberAccept.setTextColor(ContextCompat.getColor(BaseActivity.getInstance(), R.color.black));
        memberSkip.setBackgroundResource(R.drawable.bottom_left_button_gray);
        memberAccept.setBackgroundResource(R.drawable.bottom_right_button_yellow);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void isResuming() {
        super.isResuming();
        searchClosed = false;
        if (DashboardActivity.getInstance() != null) {
            if (DashboardActivity.getInstance().fragmentFirstRun.equals("startSearch")) {
                startSearch();
            }
            DashboardActivity.getInstance().fragmentFirstRun = "";
        }

        DashboardActivity.getInstance().updateNavigationBar("home");
    }

    @Override
    public void onResume() {
        super.onResume();
        searchClosed = false;
        if (mPublisher != null) {
            startCamera();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    // EasyPermissions dependencies
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result to EasyPermissions, which calls back onPermissionsGranted or
        // onPermissionsDenied on this fragment.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {
        if (requestCode == PERMISSION_ALL) {
            startCamera();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) {
        // Only a permanent denial opens the settings dialog; an ordinary denial leaves the preview
        // off until init runs again with a new view.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, list)) {
            new AppSettingsDialog.Builder(this)
                    .setTitle(getString(R.string.permissions_required_title))
                    .setRationale(getString(R.string.permissions_required_text))
                    .setPositiveButton(getString(R.string.permissions_required_go_settings))
                    .setNegativeButton(getString(R.string.permissions_required_cancel))
                    .setRequestCode(RC_SETTINGS_SCREEN_PERM)
                    .build()
                    .show();
        }
    }

    // Instance
    public static FragmentHome getInstance() {
        // Returns the fragment from the most recent onCreateView, or null if none has run yet.
        return selfInstance;
    }

    /**
     * Sets the text directly, so it must run on the UI thread, unlike valueChanged.
     */
    public void creditChanged(int credit) {
        userCredit.setText("" + credit);
    }

    /**
     * Can be called from any thread, since the view update is posted to the UI thread; only the
     * fields credit and notification change anything, and the notification badge hides at zero.
     */
    public void valueChanged(String field, int value) {
        if (!isAdded()) return;
        getLifecycleActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (field) {
                    case "credit":
                        userCredit.setText("" + value);
                        break;
                    case "notification":
                        notificationCount.setText("" + value);
                        notificationCountContainer.setVisibility(value > 0 ? View.VISIBLE : View.GONE);
                        break;
                }
            }
        });
    }

    /**
     * Changes only the stored count; the badge text and visibility change through valueChanged or
     * prepareViews.
     */
    public void updateNotification() {
        if (!isAdded()) return;
        if (User.getCounts() != null) {
            User.getCounts().setNotification(User.getCounts().getNotification() + 1);
        }
    }

    /**
     * DashboardActivity.ratePopup sets first_call, so the rate popup is considered only on the very
     * first call.
     */
    public void checkFirstCall() {

        if (!isAdded()) return;

        System.out.println("Session.getKeyValue(\"rate_popup_showed\") = " + Session.getKeyValue("rate_popup_showed", "no"));
        // The popup is requested only while both first_call and rate_popup_showed read no, which
        // is also the value for a missing key.
        String firstCall = Session.getKeyValue("first_call", "no");
        if (firstCall.equals("no")) {
            String ratePopupShowed = Session.getKeyValue("rate_popup_showed", "no");
            if (ratePopupShowed.equals("no")) {
                if (DashboardActivity.getInstance() != null) {
                    DashboardActivity.getInstance().ratePopup();
                }
            }
        }
    }
}
