package com.gartevik.ve.common.view.swipe;

/**
 * Interface used for SwipeLayout and it's ViewAdapters.
 */
public interface SwipeLayoutInterface {

    /**Smoothly open surface layout */
    public void open();

    /** Smoothly close surface layout */
    public void close();

    /** Get current Layout status. */
    public SwipeLayout.Status getCurrentStatus();

}
