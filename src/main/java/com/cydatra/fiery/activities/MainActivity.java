/*
 * Sets the main layout and logs the screen under TAG. It also keeps a static reference to the live
 * instance, set in onCreate and cleared to null in onDestroy, which getInstance returns.
 */
package com.cydatra.fiery.activities;

import android.os.Bundle;

import com.cydatra.fiery.liverandomvideochat.strangers.R;

public class MainActivity extends BaseActivity {

    public static String TAG = "main";

    public static MainActivity selfInstance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        logAcitivity(TAG);

        selfInstance = this;
    }

    public static MainActivity getInstance() {
        return selfInstance;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        selfInstance = null;
    }

}
