/*
 * Shows the overlay layout with the back button disabled, or closes at once when started with an
 * "exit" extra set to true. The static selfInstance exposes the running instance.
 */
package com.cydatra.fiery.activities;

import android.os.Bundle;

import com.cydatra.fiery.liverandomvideochat.strangers.R;

public class OverlayActivity extends BaseActivity {
	public static String TAG = "overlay";
	public static OverlayActivity selfInstance = null;

	public boolean runPrepareDimensions = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// An "exit" intent finishes the activity before the layout is set, so selfInstance keeps
		// its earlier value.
		if (getIntent().getBooleanExtra("exit", false)) {
			finish();
			return;
		}

		setContentView(R.layout.activity_overlay);

		selfInstance = this;
	}

	/**
	 * Left empty so the back button cannot close the overlay.
	 */
	@Override
	public void onBackPressed() {

	}

	public static OverlayActivity getInstance() {
		if (selfInstance != null) {
			return selfInstance;
		} else {
			return null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Clears only its own reference, so a newer instance is not lost when an older one is
		// destroyed.
		if (selfInstance == this) selfInstance = null;
	}

}
