/*
 * Startup screen that creates the App with appOn set to true and, through handleApp, opens
 * DashboardActivity for a logged-in user and LoginActivity otherwise. The static selfInstance
 * exposes the running instance until it is destroyed.
 */
package com.cydatra.fiery.activities;

import android.content.Intent;
import android.os.Bundle;

import com.cydatra.fiery.app.App;
import com.cydatra.fiery.liverandomvideochat.strangers.R;
import com.cydatra.fiery.user.User;

public class TransitionActivity extends BaseActivity {
	public static TransitionActivity selfInstance = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transition);

		selfInstance = this;

		new App();

		// Set right after the App is created; the notification entry point sets false instead.
		App.appOn = true;
	}

	/**
	 * Unlike the notification entry point, this does not finish itself after starting the next
	 * screen.
	 */
	public void handleApp() {
		Intent goActivity = new Intent(this, User.isLogged() ? DashboardActivity.class : LoginActivity.class);
		startActivity(goActivity);
	}

	public static TransitionActivity getSelfInstance() {
		return selfInstance;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		selfInstance = null;
	}

}
