/*
 * Receives Firebase Cloud Messaging data messages and either updates open screens directly or
 * posts a system notification. onMessageReceived passes any message with a data payload to
 * sendNotification, which stores the payload in notificationData and checks whether the app is on
 * and its process is at least started. In that foreground case it routes by the type field: video
 * opens an incoming-call screen, missedcall refreshes home and cancels a ringing call, and chat
 * bumps the unread count and refreshes chat views. Otherwise createNotification builds a
 * notification from the same stored payload, so that field must be set before it runs.
 */
package com.cydatra.fiery.firebase;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.cydatra.fiery.activities.BaseActivity;
import com.cydatra.fiery.activities.ChatActivity;
import com.cydatra.fiery.activities.DashboardActivity;
import com.cydatra.fiery.activities.IncomingCallActivity;
import com.cydatra.fiery.activities.StartFromNotificationActivity;
import com.cydatra.fiery.app.App;
import com.cydatra.fiery.app.Device;
import com.cydatra.fiery.app.Service;
import com.cydatra.fiery.custom.CustomRequest;
import com.cydatra.fiery.custom.RequestHandler;
import com.cydatra.fiery.fragments.FragmentHome;
import com.cydatra.fiery.fragments.FragmentMessages;
import com.cydatra.fiery.liverandomvideochat.strangers.R;
import com.cydatra.fiery.user.User;
import com.cydatra.fiery.utility.AppUtil;

import java.util.Map;

import org.json.JSONException;

public class MessagingService extends FirebaseMessagingService {

    /**
     * Last received payload; createNotification and localNotification read it, so it is filled
     * only after sendNotification has run.
     */
    public Map<String, String> notificationData;

    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);

        // Saves the new token, then requests the "dns" endpoint only while an activity instance
        // exists; with none, the token is only stored.
        Device.setPushToken(token);
        if (BaseActivity.getInstance() != null) {
            CustomRequest customRequest = new CustomRequest().url(Service.getEndpoint("dns"));
            RequestHandler requestHandler = new RequestHandler(BaseActivity.getInstance());
            requestHandler.request(customRequest);
        }

    }


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            sendNotification(remoteMessage);
        }
    }

    private void sendNotification(RemoteMessage remoteMessage) {
        notificationData = remoteMessage.getData();
        System.out.println("notificationData = " + notificationData);
        String type = notificationData.get("type");
        String message = notificationData.get("message");
        String fromUserName = notificationData.get("fromUserName");
        String fromUserId = notificationData.get("fromUserId");
        String isReversed = notificationData.get("is_reversed");
        String fromUserPhoto = notificationData.get("fromUserPhoto");
        // Defaults to an empty string so the call screen gets a non-null extra.
        String incomingCallInfo =  notificationData.get("incomingCallInfo")!=null?notificationData.get("incomingCallInfo"):"";
        String fromUserVideo = notificationData.get("fromUserVideo");
        String fromUserLocation = notificationData.get("fromUserLocation");
        String callKey = notificationData.get("callKey");



        boolean appOn = App.isAppOn();
        Lifecycle.State state = ProcessLifecycleOwner.get().getLifecycle().getCurrentState();
        // STARTED or RESUMED counts as foreground; an app that is on but in the background falls
        // through to a system notification.
        boolean foreground_mode = state.isAtLeast(Lifecycle.State.STARTED);
        if (appOn && foreground_mode) { //we are in foreground mode

            if (type != null) {
                switch (type) {
                    case "video":
                        // When a call screen already exists, the new offer is dropped, and
                        // returning here also skips the dashboard refresh below.
                        if (IncomingCallActivity.getInstance() == null) {
                            Intent incomingCall = new Intent(getApplicationContext(), IncomingCallActivity.class);
                            incomingCall.putExtra("name", fromUserName);
                            incomingCall.putExtra("user_id", fromUserId);
                            incomingCall.putExtra("location", fromUserLocation);
                            incomingCall.putExtra("photo", fromUserPhoto);
                            // is_reversed arrives as text; parseBoolean gives true only for "true"
                            // in any letter case, and false for null or anything else.
                            incomingCall.putExtra("is_reversed", Boolean.parseBoolean(isReversed));
                            incomingCall.putExtra("incoming_call_info", incomingCallInfo);
                            incomingCall.putExtra("video", fromUserVideo);
                            incomingCall.putExtra("call_key", callKey);
                            // Started from the screen on show, which need not be the dashboard.
                            BaseActivity.getInstance().startActivity(incomingCall);
                        } else {
                            return;
                        }
                        break;
                    case "missedcall":

                        if (DashboardActivity.getInstance() != null) {
                            // The missed-call text is flashed only while both the dashboard and
                            // its home fragment exist.
                            if (FragmentHome.getInstance() != null) {
                                FragmentHome.getInstance().updateNotification();
                                AppUtil.flash_message_info(message);
                            }


                        }
                        if (IncomingCallActivity.getInstance() != null) {
                            // A call screen that is still open is told to cancel the call with
                            // this payload's callKey.
                            IncomingCallActivity.getInstance().cancel(callKey);
                        }
                        break;
                    case "chat":

                        // Raises the unread-message count by one from the locally cached count,
                        // not from a value in the payload.
                        if (DashboardActivity.getInstance() != null) DashboardActivity.getInstance()
                                .valueChanged("message", User.getCounts().getMessage() + 1);

                        if (ChatActivity.getInstance() == null) {
                            AppUtil.flash_message_info(message);
                        } else {
                            try {
                                // Compares the sender with the user of the open chat: another
                                // sender gets a flash message, and the same sender reloads the
                                // conversation instead.
                                String cuid = ChatActivity.getInstance().otherUser.getString("user_id");
                                if (fromUserId != null && !fromUserId.equals(cuid))
                                    AppUtil.flash_message_info(message);

                                if (fromUserId != null && fromUserId.equals(cuid)) {
                                    ChatActivity.getInstance().getData();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                        if (FragmentMessages.getInstance() != null) {
                            FragmentMessages.getInstance().refreshList();
                        }
                        break;
                }
            }

        }
        // Only the foreground case refreshes the dashboard; in every other case the type switch
        // above was skipped and a system notification is posted instead.
        if (appOn && foreground_mode) {
            if (DashboardActivity.getInstance() != null) {
                DashboardActivity.getInstance().updateDetailsFromNotification();
            }
        } else {
            createNotification();
        }
    }

    private void localNotification() {
        if (notificationData.get("type") != null      &&notificationData.get("type").equals("chat")) {
            if (FragmentMessages.getInstance() != null) {
                FragmentMessages.getInstance().pageNumber = 1;
                FragmentMessages.getInstance().getData();
            }
            // fromUserId must be numeric here, since Integer.parseInt throws on any other text.
            if (ChatActivity.getInstance() != null && notificationData.get("fromUserId")  != null&&   Integer.parseInt( notificationData.get("fromUserId") ) == ChatActivity.getInstance().conversationId) {
                ChatActivity.getInstance().getData();
            }


        }
    }


    private void createNotification() {
        String type = notificationData.get("type");
        String badge = notificationData.get("badge");
        String message = notificationData.get("message");
        String fromUserName = notificationData.get("fromUserName");
        String fromUserId = notificationData.get("fromUserId");
        String fromUserPhoto = notificationData.get("fromUserPhoto");
        String call_key = notificationData.get("callKey");
        String incoming_call_info = notificationData.get("incomingCallInfo");
        String fromUserLocation = notificationData.get("fromUserLocation");
        String fromUserVideo = notificationData.get("fromUserVideo");
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent;

        // When the app is on, a tap brings the existing dashboard forward; otherwise it opens
        // StartFromNotificationActivity.
        if(App.isAppOn()){
            intent = new Intent(this, DashboardActivity.class);
        }else{
            intent = new Intent(this, StartFromNotificationActivity.class);
        }


        intent.putExtra("type",type);
        intent.putExtra("user_id",fromUserId);
        // nottext carries the whole payload map as its toString text.
        intent.putExtra("nottext", notificationData.toString());
        intent.putExtra("from_notification", true);
        intent.putExtra("name", fromUserName);
        intent.putExtra("location", fromUserLocation);
        intent.putExtra("photo", fromUserPhoto);
        intent.putExtra("video", fromUserVideo);

        // Only video payloads add call extras, so the opened screen can treat the tap as an
        // incoming call.
        if(type!=null && type.equals("video")){
            intent.putExtra("call_type", "incoming");
            intent.putExtra("call_key", call_key);
            intent.putExtra("incoming_call_info", incoming_call_info);
        }
        if(App.isAppOn()){
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        }else{
            // CLEAR_TASK takes effect only together with NEW_TASK, so a tap while the app is off
            // clears any old stack and starts with StartFromNotificationActivity.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
        }


        // Seconds since the epoch cast to int, so 123,456,789 ms gives id 123,456; two messages in
        // the same second share an id and the later notification replaces the earlier.
        int notificationId = (int) (System.currentTimeMillis() / 1000);

        // FLAG_ONE_SHOT lets this pending intent be sent only once. Its request code is the
        // notification's id, so each notification keeps its own extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_ONE_SHOT);

        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);


        // Before Android 8.0 the channel id is ignored, and the priority and defaults decide how
        // the notification alerts.
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, getString(R.string.default_notification_channel_id))
                        .setSmallIcon(R.drawable.ic_notify)
                        .setLargeIcon(icon)
                        .setColor(ContextCompat.getColor(this, R.color.darkPink))
                        .setAutoCancel(true)
                        .setContentIntent(pendingIntent)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setContentTitle(getString(R.string.app_name))
                        .setContentText(message);

        // From Android 8.0 a notification needs a registered channel; creating one again with the
        // same id does not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(getString(R.string.default_notification_channel_id), "NOTIFICATION_CHANNEL", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            // Alternating wait and vibrate durations in milliseconds, starting with a 100 ms wait.
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            notificationBuilder.setChannelId(getString(R.string.default_notification_channel_id));
            notificationManager.createNotificationChannel(notificationChannel);
        }
        notificationManager.notify(notificationId, notificationBuilder.build());
    }


}
