/*
 * Runnable base: subclasses do their work in doRun, and a SameThreadException is caught and logged
 * at error level.
 */
package com.gartevik.ve.service.tool;

public abstract class SipRunnable implements Runnable {

    @Override
    public void run() {
        try {
            doRun();
        } catch(final SameThreadException e) {
            Log.e("ISIPServiceImpI","Not done from same thread");
        }
    }

    protected abstract void doRun() throws SameThreadException;

}
