// A small working replacement for ScalableVideoView's ScaleManager: the transform Matrix that
// makes a video, which a TextureView first stretches to the view's size, show with the given
// scale type.
package com.yqritc.scalablevideoview;

import android.graphics.Matrix;

public class ScaleManager {

    private final Size viewSize;
    private final Size videoSize;

    public ScaleManager(Size viewSize, Size videoSize) {
        this.viewSize = viewSize;
        this.videoSize = videoSize;
    }

    /**
     * Returns null when a size is empty, since no scale can be computed then.
     */
    public Matrix getScaleMatrix(ScalableType scalableType) {
        float viewWidth = viewSize.getWidth();
        float viewHeight = viewSize.getHeight();
        float videoWidth = videoSize.getWidth();
        float videoHeight = videoSize.getHeight();
        if (viewWidth <= 0 || viewHeight <= 0 || videoWidth <= 0 || videoHeight <= 0) {
            return null;
        }
        switch (scalableType) {
            case CENTER_CROP:
                // The video is scaled by the larger of the two ratios, so it covers the view, and
                // the overflow is cropped evenly around the centre.
                float scale = Math.max(viewWidth / videoWidth, viewHeight / videoHeight);
                Matrix matrix = new Matrix();
                matrix.setScale(videoWidth * scale / viewWidth, videoHeight * scale / viewHeight,
                        viewWidth / 2f, viewHeight / 2f);
                return matrix;
            default:
                return null;
        }
    }
}
