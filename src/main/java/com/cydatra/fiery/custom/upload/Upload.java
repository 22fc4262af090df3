/*
 * Collects a file path, target URL, listener and context through a fluent builder, and starts the
 * upload as soon as an Upload is constructed. load() builds the Upload, whose constructor copies
 * the builder's fields and at once runs an UploadAsyncTask with itself and the listener. All
 * setters must be called before load(), because later builder changes are not seen.
 */
package com.cydatra.fiery.custom.upload;

import android.content.Context;

import java.net.URL;

public class Upload {


    /**
     * Returned by getContext only; the task reads just the path and URL.
     */
    private  Context context;
    private String filePath;
    private UploadListener listener;
    private URL uploadUrl;

    public Upload(UploadBuilder uploadBuilder) {
        this.filePath = uploadBuilder.filePath;
        this.uploadUrl = uploadBuilder.uploadUrl;
        this.context = uploadBuilder.context;
        this.listener = uploadBuilder.listener;
        new UploadAsyncTask(this, listener).execute();
    }


    public String getFilePath() {
        return filePath;
    }

    public URL getUploadUrl() {
        return uploadUrl;
    }

    public UploadListener getListener() {
        return listener;
    }

    public Context getContext() {
        return context;
    }

    public static class UploadBuilder {

        private  String filePath;
        private  URL uploadUrl;
        private UploadListener listener;
        private Context context;


        public UploadBuilder(Context context) {
            this.context = context;
        }

        public UploadBuilder filePath(String filePath) {
            this.filePath = filePath;
            return this;
        }

        public UploadBuilder uploadUrl(URL uploadURL) {
            this.uploadUrl = uploadURL;
            return this;
        }

        public UploadBuilder addListener(UploadListener listener) {
            this.listener = listener;
            return this;
        }


        public Upload load() {
            return new Upload(this);
        }


    }
}
