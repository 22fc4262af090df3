// A stand-in for OpenTok's Publisher (the local camera). No camera is opened: its view is a plain
// coloured View that stands for the preview.
package com.opentok.android;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class Publisher {

    private final View view;
    private final BaseVideoRenderer renderer = new BaseVideoRenderer();

    private Publisher(Context context) {
        view = new View(context);
        view.setBackgroundColor(Color.DKGRAY);
    }

    public BaseVideoRenderer getRenderer() {
        return renderer;
    }

    public View getView() {
        return view;
    }

    public void destroy() {
    }

    public static class Builder {

        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public Publisher build() {
            return new Publisher(context);
        }
    }
}
