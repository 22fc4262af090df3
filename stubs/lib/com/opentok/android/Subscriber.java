// A stand-in for OpenTok's Subscriber (the other side's video). No video is received: its view is
// a plain coloured View that stands for the remote picture.
package com.opentok.android;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class Subscriber {

    private final View view;
    private final BaseVideoRenderer renderer = new BaseVideoRenderer();

    private Subscriber(Context context) {
        view = new View(context);
        view.setBackgroundColor(Color.rgb(40, 90, 140));
    }

    public BaseVideoRenderer getRenderer() {
        return renderer;
    }

    public View getView() {
        return view;
    }

    public static class Builder {

        private final Context context;

        public Builder(Context context, Stream stream) {
            this.context = context;
        }

        public Subscriber build() {
            return new Subscriber(context);
        }
    }
}
