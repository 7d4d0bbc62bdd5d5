/*
 * Receives each fling step's translation, then a completion call when it stops.
 */
package com.gartevik.ve.module.common.photo;

public interface FlingAnimationListener {
    void onMove(float transX, float transY);
    void onComplete();
}
