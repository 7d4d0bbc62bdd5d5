/*
 * Receives the scale and center on each zoom step, then a completion call.
 */
package com.gartevik.ve.module.common.photo;

public interface ZoomAnimationListener {
    void onZoom(float scale, float centerX, float centerY);

    void onComplete();
}
