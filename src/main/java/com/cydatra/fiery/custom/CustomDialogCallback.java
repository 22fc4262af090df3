/*
 * Parameterless callback that CustomDialog runs at the end of onCreate.
 */
package com.cydatra.fiery.custom;

public interface CustomDialogCallback {

    void Invoke();

}
