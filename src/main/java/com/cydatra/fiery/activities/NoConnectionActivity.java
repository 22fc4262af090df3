/*
 * Displays the no-connection layout and logs the screen under the "no_connection" tag; it has no
 * other behavior of its own.
 */
package com.cydatra.fiery.activities;

import android.os.Bundle;

import com.cydatra.fiery.liverandomvideochat.strangers.R;

public class NoConnectionActivity extends BaseActivity{

    public static String TAG = "no_connection";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_connection);
        logAcitivity(TAG);
    }

}
