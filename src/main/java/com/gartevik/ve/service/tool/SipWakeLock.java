package com.gartevik.ve.service.tool;

import android.os.PowerManager;

import java.util.HashSet;
import java.util.Set;

/**
 * One partial wake lock shared by the tasks SIPService runs: it is held while at least one task
 * has acquired it and not yet released it.
 */
public class SipWakeLock {

    private final PowerManager powerManager;
    private PowerManager.WakeLock wakeLock;
    private final Set<Object> holders = new HashSet<Object>();

    public SipWakeLock(PowerManager powerManager) {
        this.powerManager = powerManager;
    }

    public synchronized void acquire(Object task) {
        holders.add(task);
        if (wakeLock == null) {
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "com.gartevik.ve:SipWakeLock");
            wakeLock.setReferenceCounted(false);
        }
        if (!wakeLock.isHeld()) {
            wakeLock.acquire();
        }
    }

    public synchronized void release(Object task) {
        holders.remove(task);
        if (holders.isEmpty() && wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    /**
     * Forgets every task and lets the lock go.
     */
    public synchronized void reset() {
        holders.clear();
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        wakeLock = null;
    }
}
