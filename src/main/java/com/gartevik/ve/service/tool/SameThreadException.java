package com.gartevik.ve.service.tool;

/**
 * Declared by the tasks that SIPService runs on its executor thread, for work that must not run
 * from another thread. SipRunnable logs it.
 */
public class SameThreadException extends Exception {

    private static final long serialVersionUID = 1L;

}
