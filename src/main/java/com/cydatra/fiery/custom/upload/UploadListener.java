/*
 * Callback pair through which an upload reports success or an error text.
 */
package com.cydatra.fiery.custom.upload;

public interface UploadListener {

    void success();
    void error(String error);

}
