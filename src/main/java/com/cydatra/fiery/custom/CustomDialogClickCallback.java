/*
 * Listener through which CustomDialog forwards the tapped button's view.
 */
package com.cydatra.fiery.custom;

import android.view.View;

public interface CustomDialogClickCallback {

    void Invoke(View view);

}
