/*
 * Hosts the main screen: a five-tab bottom bar whose pages are fragments stacked in one container,
 * with only the active one shown. prepareFragments adds the home page. openFragment creates the
 * other pages on first use, hides the current page, shows the chosen one, records the tab name in
 * fragmentList and repaints the bar through updateNavigationBar, and onBackPressed walks that list
 * backwards. checkNotification routes intents from notifications to the incoming-call, chat or
 * notifications screens, both on creation and through onNewIntent. Other screens reach the running
 * instance through the static getInstance to open profiles, purchases, dialogs and calls, or to
 * update the message and history badges.
 */
package com.cydatra.fiery.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.cydatra.fiery.app.App;
import com.cydatra.fiery.app.Service;
import com.cydatra.fiery.call.CallSession;
import com.cydatra.fiery.custom.CustomRequest;
import com.cydatra.fiery.custom.CustomRequestCallback;
import com.cydatra.fiery.custom.RequestHandler;
import com.cydatra.fiery.device.Session;
import com.cydatra.fiery.fragments.FragmentAbstract;
import com.cydatra.fiery.fragments.FragmentHistory;
import com.cydatra.fiery.fragments.FragmentHome;
import com.cydatra.fiery.fragments.FragmentMessages;
import com.cydatra.fiery.fragments.FragmentSettings;
import com.cydatra.fiery.fragments.FragmentUsers;
import com.cydatra.fiery.liverandomvideochat.strangers.R;
import com.cydatra.fiery.user.User;
import com.cydatra.fiery.utility.AppUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DashboardActivity extends BaseActivity {

    /**
     * Name handed to logAcitivity when the activity is created.
     */
    public static String TAG = "dashboard";
    /**
     * Set in onCreate and returned by getInstance; the call-status callback uses it as the Intent
     * context, and onResume reaches the nav bar through it.
     */
    public static DashboardActivity selfInstance;

    public FrameLayout fragmentPager;
    /**
     * Tab buttons; onClick compares the clicked view against each of them by identity to pick the
     * tab.
     */
    public ConstraintLayout navHome, navUsers, navMessages, navHistory, navSettings;
    /**
     * Each tab has an icon, swapped between normal and active drawables, and a bullet that
     * updateNavigationBar shows only under the active tab.
     */
    public ImageView navHomeIcon, navHomeBullet, navUserIcon, navUserBullet;
    public ImageView navMessagesIcon, navMessagesBullet, navHistoryIcon, navHistoryBullet;
    public ImageView navSettingsIcon, navSettingsBullet;
    public LinearLayout containerNavigation;
    /**
     * Badge containers, hidden when their count is zero; the labels below hold the count as text.
     */
    public LinearLayout messageCounter, historyCounter;
    public TextView messagesLabel, historyLabel;

    /**
     * True between onResume and the next onPause or onStop.
     */
    public  boolean isActive    = false;
    public FragmentManager     fragmentManager;
    public FragmentHome        fragmentHome;
    public FragmentUsers       fragmentUsers;
    public FragmentMessages    fragmentMessages;
    public FragmentHistory     fragmentHistory;
    public FragmentSettings    fragmentSettings;

    /**
     * Visit order of tab names, used as a back stack: openFragment appends unless isPrevious is
     * set, and onBackPressed drops the last entry. It can hold the same name more than once, e.g.
     * home, users, home.
     */
    public List<String> fragmentList = new ArrayList<>();
    /**
     * The page currently shown; openFragment hides it before showing another, so it must be set by
     * prepareFragments before any switch.
     */
    public FragmentAbstract activeFragment   = null;
    /**
     * Name of the current tab, empty until prepareFragments sets it to home; openFragment returns
     * at once when asked for this same name.
     */
    public String           activeFragmentTag = "";
    /**
     * Holds the firstRun passed to the latest openFragment call that got past the same-tab check,
     * or empty when none was given.
     */
    public String           fragmentFirstRun = "";

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        // The launching intent is checked for notification extras before the layout is set.
        checkNotification();
        // Close registration activity if its opened
        if( getIntent().getBooleanExtra("close_register", false ) ) {
            if(RegisterActivity.getInstance() != null) {
                RegisterActivity.getInstance().terminate();
            }
        }

        setContentView( R.layout.activity_dashboard );
        logAcitivity( TAG );
        // Published here so getInstance returns this activity to other screens from now on.
        selfInstance = this;

        // Order matters: prepareViews binds the nav icons that updateNavigationBar needs, and
        // prepareFragments sets fragmentManager and activeFragment, which openFragment uses.
        prepareTopBottom();
        prepareViews();
        prepareFragments();
        openFragment( "home" );
        // Starts the Google Mobile Ads SDK; the callback only prints the reported status.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                System.out.println("initializationStatus = " + initializationStatus);
            }
        });
    }

    @Override
    protected void onNewIntent( Intent intent )
    {
        // An intent delivered to the already running activity goes through the same notification
        // routing as the launch intent.
        super.onNewIntent( intent );
        checkNotification( intent );
    }

    public void checkNotification()
    {
        checkNotification( getIntent() );
    }

    /**
     * Does nothing unless from_notification is true and a type extra is present. Type video opens
     * IncomingCallActivity with the caller's extras, chat opens ChatActivity with the sender's
     * details, missedcall opens NotificationsActivity, and any other type is ignored.
     */
    public void checkNotification( Intent intent )
    {
        if( intent.getBooleanExtra( "from_notification", false ) )
        {
            String type = intent.getStringExtra( "type" );

            if( type != null ) {
                if ( type.equals( "video" ) ) {
                    // Each extra is copied as a string, so one missing from the notification is
                    // passed on as null.
                    Intent callScreen = new Intent( this, IncomingCallActivity.class );
                    callScreen.putExtra( "call_type",           intent.getStringExtra( "call_type" ) );
                    callScreen.putExtra( "name",                intent.getStringExtra( "name"      ) );
                    callScreen.putExtra( "user_id",             intent.getStringExtra( "user_id"   ) );
                    callScreen.putExtra( "location",            intent.getStringExtra( "location"  ) );
                    callScreen.putExtra( "photo",               intent.getStringExtra( "photo"     ) );
                    callScreen.putExtra( "video",               intent.getStringExtra( "video"     ) );
                    callScreen.putExtra( "video_thumb",          intent.getStringExtra( "video_thumb"     ) );
                    callScreen.putExtra( "call_key",            intent.getStringExtra( "call_key"  ) );
                    callScreen.putExtra( "incoming_call_info",  intent.getStringExtra( "incoming_call_info"  ) );
                    startActivity( callScreen );
                } else if ( type.equals( "chat" ) ) {
                    // Only when not in a call
                    if( ( CallActivity.getInstance() == null ) || (  CallActivity.getInstance() != null && ! CallActivity.inCall ) ) {
                        if (activeFragmentTag.equals("messages")) {
                            openFragment("messages");
                        }
                        // The messages page, if it has been created, reloads its list before the
                        // chat screen opens.
                        if (FragmentMessages.getInstance() != null) {
                            FragmentMessages.getInstance().refreshList();
                        }
                        startChat(intent.getStringExtra("user_id"), intent.getStringExtra("name"), intent.getStringExtra("photo"), intent.getStringExtra("location"));
                    }
                } else if ( type.equals( "missedcall" ) ) {
                    Intent notificationActivity = new Intent( this, NotificationsActivity.class );
                    startActivity( notificationActivity );
                }
            }
        }
    }

    /**
     * Passes the sender's details to ChatActivity under user_-prefixed keys, unlike the plain keys
     * the notification and call intents use.
     */
    public void startChat( String userID, String username, String userPhoto, String userLocation )
    {
        Intent chatActivity = new Intent( this, ChatActivity.class );
        chatActivity.putExtra("user_id",       userID       );
        chatActivity.putExtra("user_name",     username     );
        chatActivity.putExtra("user_photo",    userPhoto    );
        chatActivity.putExtra("user_location", userLocation );
        startActivity( chatActivity );
    }

    @Override
    public void prepareTopBottom() {
        // navigationBarHeight comes from the base activity; when it is positive, the nav container
        // gets a bottom margin of that size, and otherwise containerNavigation is left unbound
        // here.
        if( navigationBarHeight > 0 ) {
            containerNavigation = findViewById( R.id.containerNavigation );
            ConstraintLayout.LayoutParams containerNavigationParams = ( ConstraintLayout.LayoutParams ) containerNavigation.getLayoutParams();
            containerNavigationParams.bottomMargin = navigationBarHeight;
            containerNavigation.setLayoutParams( containerNavigationParams );
        }
    }

    @Override
    protected void prepareViews()
    {
        super.prepareViews();
        setStatusBarType( "dark" );
        transitionAnimation();

        navHome     = findViewById( R.id.navHome     );
        navUsers    = findViewById( R.id.navUsers    );
        navMessages = findViewById( R.id.navMessages );
        navHistory  = findViewById( R.id.navHistory  );
        navSettings = findViewById( R.id.navSettings );

        navHome    .setOnClickListener( this );
        navUsers   .setOnClickListener( this );
        navMessages.setOnClickListener( this );
        navHistory .setOnClickListener( this );
        navSettings.setOnClickListener( this );

        navHomeIcon     = findViewById( R.id.navHomeIcon  );
        navUserIcon     = findViewById( R.id.navUserIcon     );
        navMessagesIcon = findViewById( R.id.navMessagesIcon );
        navHistoryIcon  = findViewById( R.id.navHistoryIcon  );
        navSettingsIcon = findViewById( R.id.navSettingsIcon );

        navHomeBullet     = findViewById( R.id.navHomeBullet  );
        navUserBullet     = findViewById( R.id.navUserBullet     );
        navMessagesBullet = findViewById( R.id.navMessagesBullet );
        navHistoryBullet  = findViewById( R.id.navHistoryBullet  );
        navSettingsBullet = findViewById( R.id.navSettingsBullet );

        // Counts default to zero when User has none yet, which hides both badges.
        int messageCount = 0;
        int historyCount = 0;
        if( User.getCounts() != null ) {
            messageCount = User.getCounts().getMessage();
            historyCount = User.getCounts().getHistory();
        }

        messageCounter = findViewById( R.id.messageCounter );
        historyCounter = findViewById( R.id.historyCounter );
        messagesLabel  = findViewById( R.id.messagesLabel  );
        historyLabel   = findViewById( R.id.historyLabel   );
        // The badge views must be bound before this call, because updateDetails uses them without
        // null checks.
        updateDetails( messageCount, historyCount );
    }

    /**
     * Sends a request to the dns endpoint and, once it answers, redraws the badges from
     * User.getCounts(); the response body is not read here.
     */
    public void updateDetailsFromNotification()
    {
        CustomRequest customRequest = new CustomRequest()
                .url( Service.getEndpoint( "dns" ) );

        RequestHandler requestHandler = new RequestHandler( this );
        requestHandler.request( customRequest, new CustomRequestCallback<JSONObject>() {
            @Override
            public void onResponse( JSONObject jsonObject )
            {
                updateDetails( User.getCounts().getMessage(), User.getCounts().getHistory() );
            }
        } );
    }

    public void checkUserCallStatus( String user_id ) {
        checkUserCallStatus( user_id, "" );
    }

    /**
     * Asks the call endpoint about the given user with the loading flag set; e.g. id 42 gives the
     * endpoint URL followed by ?id=42. call_type is forwarded to CallActivity or
     * insufficientCoins, and the one-argument overload passes an empty string.
     */
    public void checkUserCallStatus( String user_id, String call_type ) {
        String apiURL = Service.getEndpoint( "call" ) + "?id=" + user_id;
        CustomRequest customRequest = new CustomRequest()
            .url( apiURL )
            .loading( true );

        RequestHandler requestHandler = new RequestHandler( this );
        requestHandler.request( customRequest, new CustomRequestCallback<JSONObject>() {
            @Override
            public void onResponse( JSONObject jsonObject ) {
                Log.d("CallInfo", jsonObject.toString() );
                try {

                    Boolean status = jsonObject.getBoolean( "result" );
                    if ( status ) {

                        // On success, CallActivity receives callInfo as raw JSON text and also as
                        // separate extras read through CallSession.
                        JSONObject callInfo = jsonObject.getJSONObject("callInfo");
                        CallSession callSession = new CallSession(callInfo);

                        Intent intent = new Intent(DashboardActivity.getInstance(), CallActivity.class);
                        intent.putExtra("callSession", callInfo.toString());
                        intent.putExtra( "user_id", callSession.getUserInfo().getId() );
                        intent.putExtra( "name",  callSession.getUserInfo().getUser_name() );
                        intent.putExtra( "location", callSession.getUserInfo().getLocation() );
                        intent.putExtra( "photo", callSession.getUserInfo().getPhoto() );
                        intent.putExtra( "video",   callSession.getUserInfo().getVideo() );
                        intent.putExtra( "call_key",   callSession.getCallKey() );
                        // Empty and userlist types are not forwarded, so in those cases
                        // CallActivity gets no call_type extra.
                        if( ! call_type.equals( "" ) && ! call_type.equals( "userlist" ) ) {
                            intent.putExtra("call_type", call_type);
                        }

                        startActivity( intent );

                    } else {
                        // An errorcode of 600101 opens the insufficient-coins dialog with
                        // call_type as its origin; any other failure shows errormsg as a flash
                        // message.
                        if (jsonObject.has("errorcode") && jsonObject.getString("errorcode").equals("600101")) {
                            insufficientCoins( call_type );
                        } else {
                            AppUtil.flash_message_error( jsonObject.getString( "errormsg" ) );
                        }
                    }
                } catch( JSONException e ) {
                    System.out.println( "callAcceptHandler e.getMessage(); = " + e.getMessage() );
                }
            }
        } );
    }

    public void prepareFragments()
    {
        // Only the home page is created here; openFragment creates each other tab the first time
        // it is opened.
        fragmentPager = findViewById( R.id.fragmentPager );

        fragmentManager = getSupportFragmentManager();

        fragmentHome    = new FragmentHome();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Tagged home so that fragment.getTag() in openFragment matches the names
        // updateNavigationBar checks.
        transaction.add( R.id.fragmentPager, fragmentHome, "home"  ).commit();

        activeFragment    = fragmentHome;
        activeFragmentTag = "home";

        // Seeds the back stack, so pressing back while only home is listed falls through to the
        // default back handling.
        fragmentList.add( "home" );
    }

    public void openFragment( String fragmentName )
    {
        openFragment( fragmentName, false );
    }

    public void openFragment( String fragmentName,  String firstRun )
    {
        openFragment( fragmentName, false, firstRun );
    }

    public void openFragment( String fragmentName, boolean isPrevious )
    {
        openFragment( fragmentName, isPrevious, "" );
    }

    /**
     * The three shorter overloads end here, filling in isPrevious false or firstRun empty as
     * defaults.
     */
    public void openFragment( String fragmentName, boolean isPrevious, String firstRun )
    {
        if( activeFragmentTag.equals( fragmentName ) ) {
            return;
        }

        // Reset first, so a firstRun from an earlier switch never carries over.
        fragmentFirstRun  = "";
        if( ! firstRun.equals( "" ) ) {
            fragmentFirstRun = firstRun;
        }
        activeFragmentTag = fragmentName;

        // Home uses the dark status bar style and every other tab the light one; leaving home also
        // calls cancelSearch when the home page has searchClosed set.
        if( ! fragmentName.equals( "home" ) ) {
            setStatusBarType( "light" );
            if( fragmentHome != null ) {
                if( fragmentHome.searchClosed ) {
                    fragmentHome.cancelSearch();
                }
            }
        } else {
            setStatusBarType( "dark" );
        }

        // Back navigation passes isPrevious true, so the tab it returns to is not pushed again.
        if( ! isPrevious ) {
            fragmentList.add( fragmentName );
        }

        // A page created below is added in this same transaction that hides the current page and
        // shows it.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        FragmentAbstract    fragment    = null;

        // An unknown name matches no branch and leaves fragment null: the tag and back stack still
        // change, but the shown page and activeFragment stay as they were.
        if( fragmentName.equals( "home" ) ) {
            fragment = fragmentHome;
        }

        if( fragmentName.equals( "users" ) ) {
            if( fragmentUsers == null ) {
                fragmentUsers = new FragmentUsers();
                transaction.add( R.id.fragmentPager, fragmentUsers, "users" );
            }
            fragment = fragmentUsers;
        }

        if( fragmentName.equals( "messages" ) ) {
            if( fragmentMessages == null ) {
                fragmentMessages = new FragmentMessages();
                transaction.add( R.id.fragmentPager, fragmentMessages, "messages" );
            }
            fragment = fragmentMessages;
        }

        if( fragmentName.equals( "history" ) ) {
            if( fragmentHistory == null ) {
                fragmentHistory = new FragmentHistory();
                transaction.add( R.id.fragmentPager, fragmentHistory, "history" );
            }
            fragment = fragmentHistory;
        }

        if( fragmentName.equals( "settings" ) ) {
            if( fragmentSettings == null ) {
                fragmentSettings = new FragmentSettings();
                transaction.add( R.id.fragmentPager, fragmentSettings, "settings" );
            }
            fragment = fragmentSettings;
        }

        if( fragment != null ) {
            updateNavigationBar( fragment.getTag() );
            // Hide and show keep every created page attached, so each tab keeps its views while
            // switching; commit schedules the change rather than applying it at once.
            transaction.hide( activeFragment ).show( fragment ).commit();
            activeFragment = fragment;
        }

        // Runs after the switch, so it reaches the page just shown, or the unchanged page when the
        // name was unknown.
        activeFragment.isResuming();
    }

    /**
     * All five icons and bullets are reset to their inactive look first, then only the one
     * matching fragmentTag is lit; an unknown tag leaves all five inactive.
     */
    public void updateNavigationBar( String fragmentTag )
    {
        navHomeIcon    .setImageResource( R.drawable.ic_nav_home     );
        navUserIcon    .setImageResource( R.drawable.ic_nav_user     );
        navMessagesIcon.setImageResource( R.drawable.ic_nav_messages );
        navHistoryIcon .setImageResource( R.drawable.ic_nav_history  );
        navSettingsIcon.setImageResource( R.drawable.ic_nav_settings );

        navHomeBullet    .setVisibility( View.INVISIBLE );
        navUserBullet    .setVisibility( View.INVISIBLE );
        navMessagesBullet.setVisibility( View.INVISIBLE );
        navHistoryBullet .setVisibility( View.INVISIBLE );
        navSettingsBullet.setVisibility( View.INVISIBLE );

        if( fragmentTag.equals( "home" ) ) {
            navHomeIcon.setImageResource( R.drawable.ic_nav_home_active );
            navHomeBullet.setVisibility( View.VISIBLE );
        } else if( fragmentTag.equals( "users" ) ) {
            navUserIcon.setImageResource( R.drawable.ic_nav_user_active );
            navUserBullet.setVisibility( View.VISIBLE );
        } else if( fragmentTag.equals( "messages" ) ) {
            navMessagesIcon.setImageResource( R.drawable.ic_nav_messages_active );
            navMessagesBullet.setVisibility( View.VISIBLE );
        } else if( fragmentTag.equals( "history" ) ) {
            navHistoryIcon.setImageResource( R.drawable.ic_nav_history_active );
            navHistoryBullet.setVisibility( View.VISIBLE );
        } else if( fragmentTag.equals( "settings" ) ) {
            navSettingsIcon.setImageResource( R.drawable.ic_nav_settings_active );
            navSettingsBullet.setVisibility( View.VISIBLE );
        }
    }

    /**
     * Updates one badge from any thread for field history or message, and ignores any other field.
     * A value of 0 hides the badge but still sets its label to 0, and views not yet bound are
     * skipped.
     */
    public void valueChanged( final String field, final int value )
    {
        runOnUiThread(new Runnable() {
            public void run()
            {
                switch( field ) {
                    case "history":
                        if( historyLabel != null ) {
                            if( historyCounter != null ) {
                                historyCounter.setVisibility( value > 0 ? View.VISIBLE : View.GONE );
                            }
                            historyLabel.setText( "" + value );
                        }
                        break;
                    case "message":
                        if( messagesLabel != null ) {
                            if( messageCounter != null ) {
                                messageCounter.setVisibility( value > 0 ? View.VISIBLE : View.GONE );
                            }
                            messagesLabel.setText( "" + value );
                        }
                        break;
                }
            }
        });
    }

    /**
     * Same effect as valueChanged for both badges at once, but without null checks, so the badge
     * views must be bound first, as prepareViews does.
     */
    public void updateDetails( final int messageCount, final int historyCount )
    {
        runOnUiThread(new Runnable() {
            public void run()
            {
                messageCounter.setVisibility( messageCount > 0 ? View.VISIBLE : View.GONE );
                historyCounter.setVisibility( historyCount > 0 ? View.VISIBLE : View.GONE );
                messagesLabel.setText( "" + messageCount );
                historyLabel.setText( "" + historyCount );
            }
        });
    }

    /**
     * Shortcut that opens a profile with age 18 and no chat, camera or video extras.
     */
    public void openProfile( String id, String name, String photo, String location ) {
        openProfile( id, name, photo, location, 18 );
    }

    /**
     * Age is sent as text, e.g. 25 becomes the String 25. showStartChat goes under the message
     * key, and camera and from each go under their own key.
     */
    public void openProfile( String id, String name, String photo, String location, int age, boolean showStartChat, String camera, String video, String video_thumb, String from ) {
        Intent intent = new Intent( this, UserDetailActivity.class );
        intent.putExtra("id",        id       );
        intent.putExtra("name",      name     );
        intent.putExtra("photo",     photo    );
        intent.putExtra("video",     video );
        intent.putExtra("videoThumb",     video_thumb );
        intent.putExtra("age",       "" + age );
        intent.putExtra("location",  location );
        intent.putExtra("message",   showStartChat );
        intent.putExtra("camera",    camera  );
        intent.putExtra("from",      from  );
        startActivity( intent );
    }

    /**
     * Like the ten-argument form, but from is stored under the camera key and no from key is sent.
     */
    public void openProfile( String id, String name, String photo, String location, int age, boolean showStartChat, String from, String video, String video_thumb ) {
        Intent intent = new Intent( this, UserDetailActivity.class );
        intent.putExtra("id",        id       );
        intent.putExtra("name",      name     );
        intent.putExtra("photo",     photo    );
        intent.putExtra("video",     video );
        intent.putExtra("videoThumb",     video_thumb );
        intent.putExtra("age",       "" + age );
        intent.putExtra("location",  location );
        intent.putExtra("message",   showStartChat );
        intent.putExtra("camera",    from  );
        startActivity( intent );
    }

    /**
     * Like the nine-argument form without the video and videoThumb extras.
     */
    public void openProfile( String id, String name, String photo, String location, int age, boolean showStartChat, String from ) {
        Intent intent = new Intent( this, UserDetailActivity.class );
        intent.putExtra("id",        id       );
        intent.putExtra("name",      name     );
        intent.putExtra("photo",     photo    );
        intent.putExtra("age",       "" + age );
        intent.putExtra("location",  location );
        intent.putExtra("message",   showStartChat );
        intent.putExtra("camera",    from  );
        startActivity( intent );
    }

    /**
     * Sends only id, name, photo, location and age, with age as text.
     */
    public void openProfile( String id, String name, String photo, String location, int age )
    {
        Intent intent = new Intent( this, UserDetailActivity.class );
        intent.putExtra("id",        id       );
        intent.putExtra("name",      name     );
        intent.putExtra("photo",     photo    );
        intent.putExtra("age",       "" + age );
        intent.putExtra("location",  location );
        startActivity( intent );
    }

    @Override
    public void onClick(View view) {
        // Base click handling runs first, then the clicked view is matched to a tab by identity.
        super.onClick( view );

        if( view == navHome )
        {
            openFragment( "home" );
        }
        else if( view == navUsers )
        {
            openFragment( "users" );
        }
        else if( view == navMessages )
        {
            openFragment( "messages" );
        }
        else if( view == navHistory )
        {
            openFragment( "history" );
        }
        else if( view == navSettings )
        {
            openFragment( "settings" );
        }
    }

    @Override
    public void onBackPressed()
    {
        // With more than one entry, e.g. home, users, messages, back opens users and leaves home,
        // users, and the isPrevious flag keeps users from being appended again. With only one
        // entry left, the default back behaviour runs.
        if( fragmentList.size() > 1 ) {
            String previousFragment = fragmentList.get( fragmentList.size() - 2 );
            fragmentList.remove( fragmentList.size() - 1 );
            openFragment( previousFragment, true );
        } else {
            super.onBackPressed();
        }
        showHideNavigation( false );
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActive = true;
        // Update the navigation bar
        getInstance().updateNavigationBar( activeFragmentTag );
        // Checked on every resume, so this path also runs when returning from another screen, not
        // only at start.
        if( ! App.initiated ) {
            App.restartApp();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActive = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isActive = false;
    }


    /**
     * Returns the last instance that ran onCreate, or null before any has.
     */
    public static DashboardActivity getInstance() {
        return selfInstance;
    }

    /**
     * Opens LayoutActivity with the insufficient-coins layout and method name; the overload below
     * also sends the origin under from.
     */
    public void insufficientCoins()
    {
        Intent intent = new Intent( this, LayoutActivity.class );
        intent.putExtra( "layout",     R.layout.dialog_insufficient_coins );
        intent.putExtra( "method",     "insufficientCoins"                );
        startActivity( intent );
    }

    public void insufficientCoins( String from )
    {
        Intent intent = new Intent( this, LayoutActivity.class );
        intent.putExtra( "layout",     R.layout.dialog_insufficient_coins );
        intent.putExtra( "method",     "insufficientCoins"                );
        intent.putExtra( "from",       from               );
        startActivity( intent );
    }

    /**
     * When first_call is no, which is the default when unset, the key is set to yes and the rate
     * dialog opens if rate_popup_showed is still no; later calls do nothing. This method never
     * sets rate_popup_showed itself.
     */
    public void ratePopup() {
        String firstCall = Session.getKeyValue( "first_call", "no" );
        if( firstCall.equals( "no" ) ) {
            Session.setKeyValue( "first_call", "yes" );
            String showed = Session.getKeyValue( "rate_popup_showed", "no" );
            if( showed.equals( "no" ) ) {
                Intent intent = new Intent( this, LayoutActivity.class );
                intent.putExtra( "layout",   R.layout.dialog_rate_us );
                intent.putExtra( "method",   "rateUs"                );
                startActivity( intent );
            }
        }
    }

    public void openPurchase() {
        openPurchase( "" );
    }

    /**
     * Only a from of userlist opens PurchaseActivity for a result with request code 1234, marked
     * as a sub page; any other value, including empty, starts it with no extras.
     */
    public void openPurchase( String from )
    {
        Intent intent = new Intent( this, PurchaseActivity.class );
        if( ! from.equals( "" ) ) {
            if ( from.equals( "userlist" ) ) {
                intent.putExtra( "is_sub_page", true );
                intent.putExtra( "from", from );
                startActivityForResult( intent, 1234 );
                return;
            }
        }
        startActivity( intent );
    }

    public void reloadPage( String fragment ) {

        // The tab's fragment is removed and a new instance is added in its place. The matching
        // field is pointed at that new instance, and the other tabs keep theirs. The new one shows
        // only when its tab is the active one. An unknown name commits an empty transaction.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        FragmentAbstract    page        = null;
        if( fragment.equals( "home" ) ) {
            if( fragmentHome != null ) transaction.remove( fragmentHome );
            page = fragmentHome = new FragmentHome();
            transaction.add( R.id.fragmentPager, fragmentHome, fragment  );
        } else if( fragment.equals( "users" ) ) {
            if( fragmentUsers != null ) transaction.remove( fragmentUsers );
            page = fragmentUsers = new FragmentUsers();
            transaction.add( R.id.fragmentPager, fragmentUsers, fragment );
        } else if( fragment.equals( "messages" ) ) {
            if( fragmentMessages != null ) transaction.remove( fragmentMessages );
            page = fragmentMessages = new FragmentMessages();
            transaction.add( R.id.fragmentPager, fragmentMessages, fragment );
        } else if( fragment.equals( "history" ) ) {
            if( fragmentHistory != null ) transaction.remove( fragmentHistory );
            page = fragmentHistory = new FragmentHistory();
            transaction.add( R.id.fragmentPager, fragmentHistory, fragment );
        } else if( fragment.equals( "settings" ) ) {
            if( fragmentSettings != null ) transaction.remove( fragmentSettings );
            page = fragmentSettings = new FragmentSettings();
            transaction.add( R.id.fragmentPager, fragmentSettings, fragment );
        }
        if( page != null ) {
            // The active tab's activeFragment is repointed so the next openFragment hides the new
            // instance rather than the removed one, and new pages for other tabs are hidden so
            // they don't show over the visible page in the shared container.
            if( fragment.equals( activeFragmentTag ) ) {
                activeFragment = page;
            } else {
                transaction.hide( page );
            }
        }
        transaction.commit();

    }

}
