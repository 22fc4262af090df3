/*
 * Entry point for taps on app notifications. If a DashboardActivity instance exists, the intent
 * goes to its checkNotification and this screen closes; otherwise the App is started from scratch.
 * handleApp forwards the notification extras to the dashboard or login screen, and
 * checkNotification routes by "type" to an incoming call, a chat or the notification list. Both
 * close this screen after a 500 ms delay.
 */
package com.cydatra.fiery.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.cydatra.fiery.app.App;
import com.cydatra.fiery.fragments.FragmentMessages;
import com.cydatra.fiery.liverandomvideochat.strangers.R;
import com.cydatra.fiery.user.User;

public class StartFromNotificationActivity extends BaseActivity {
	public static StartFromNotificationActivity selfInstance = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transition);

		selfInstance = this;

		// With no dashboard running, the app is initialised with appOn false.
		if (DashboardActivity.getInstance() == null) {
			new App(false);
			App.appOn = false;
			App.initiateApp();
		} else {
			// finish() only schedules the close, so getIntent() on the next line still returns the
			// notification intent.
			finish();
			DashboardActivity.getInstance().checkNotification(getIntent());
		}
	}

	private void checkNotification() {
		Intent incomingIntent = getIntent();

		// Acts only on intents marked from_notification; other intents leave the screen open.
		if (incomingIntent.getBooleanExtra("from_notification", false)) {
			String type = incomingIntent.getStringExtra("type");

			// With no type nothing is routed and the delayed finish below is not scheduled either.
			if (type != null) {
				if (type.equals("video")) {
					Intent goIntent = new Intent(this, IncomingCallActivity.class);
					goIntent.putExtra("call_type", incomingIntent.getStringExtra("call_type"));
					goIntent.putExtra("name", incomingIntent.getStringExtra("name"));
					goIntent.putExtra("user_id", incomingIntent.getStringExtra("user_id"));
					goIntent.putExtra("location", incomingIntent.getStringExtra("location"));
					goIntent.putExtra("photo", incomingIntent.getStringExtra("photo"));
					goIntent.putExtra("video", incomingIntent.getStringExtra("video"));
					goIntent.putExtra("call_key", incomingIntent.getStringExtra("call_key"));
					goIntent.putExtra("incoming_call_info", incomingIntent.getStringExtra("incoming_call_info"));
					startActivity(goIntent);
				} else if (type.equals("chat")) {
					// Chats and missed calls are opened only when no call screen exists or
					// CallActivity.inCall is false.
					if (CallActivity.getInstance() == null || (CallActivity.getInstance() != null && !CallActivity.inCall)) {
						// When the messages tab is already active it is opened again before the
						// chat starts.
						if (DashboardActivity.getInstance().activeFragmentTag.equals("messages")) {
							DashboardActivity.getInstance().openFragment("messages");
						}

						if (FragmentMessages.getInstance() != null) {
							FragmentMessages.getInstance().refreshList();
						}

						DashboardActivity.getInstance().startChat(
								incomingIntent.getStringExtra("user_id"),
								incomingIntent.getStringExtra("name"),
								incomingIntent.getStringExtra("photo"),
								incomingIntent.getStringExtra("location")
						);
					}
				} else if (type.equals("missedcall")) {
					if (CallActivity.getInstance() == null || (CallActivity.getInstance() != null && !CallActivity.inCall)) {
						startActivity(new Intent(this, NotificationsActivity.class));
					}
				}

				// Closes this screen 500 ms after the target screen has been started.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						finish();
					}
				}, 500);
			}
		 }
	}

	/**
	 * Sends a logged-in user to DashboardActivity and anyone else to LoginActivity, copying every
	 * notification extra and adding from_notification so the target can route it.
	 */
	public void handleApp() {
		Intent goActivity = new Intent(this, User.isLogged() ? DashboardActivity.class : LoginActivity.class);
		goActivity.putExtra("from_notification", true);
		goActivity.putExtra("call_type", getIntent().getStringExtra("call_type"));
		goActivity.putExtra("user_id", getIntent().getStringExtra("user_id"));
		goActivity.putExtra("type", getIntent().getStringExtra("type"));
		goActivity.putExtra("name", getIntent().getStringExtra("name"));
		goActivity.putExtra("location", getIntent().getStringExtra("location"));
		goActivity.putExtra("photo", getIntent().getStringExtra("photo"));
		goActivity.putExtra("video", getIntent().getStringExtra("video"));
		goActivity.putExtra("call_key", getIntent().getStringExtra("call_key"));
		goActivity.putExtra("incoming_call_info", getIntent().getStringExtra("incoming_call_info"));
		startActivity(goActivity);

		new Handler().postDelayed(new Runnable() {
			public void run() {
				finish();
			}
		}, 500);
	}

	public static StartFromNotificationActivity getSelfInstance() {
		return selfInstance;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		selfInstance = null;
	}
}
