// A small working replacement for ScalableVideoView's ScalableType: the scale types the app uses.
package com.yqritc.scalablevideoview;

public enum ScalableType {
    CENTER_CROP
}
