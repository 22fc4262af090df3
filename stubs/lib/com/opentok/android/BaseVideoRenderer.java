// A stand-in for OpenTok's BaseVideoRenderer. No video is rendered, so a style changes nothing.
package com.opentok.android;

public class BaseVideoRenderer {

    public static final String STYLE_VIDEO_SCALE = "STYLE_VIDEO_SCALE";
    public static final String STYLE_VIDEO_FILL = "STYLE_VIDEO_FILL";

    BaseVideoRenderer() {
    }

    public void setStyle(String key, String value) {
    }
}
