/*
 * Receives the current center point on each step of a move animation.
 */
package com.gartevik.ve.module.common.photo;

/**
 * MoveAnimation callback listener.
 */
public interface MoveAnimationListener {
    void onMove(float centerX, float centerY);
}
