package com.gartevik.ve.service.tool;

import java.util.concurrent.CountDownLatch;

/**
 * A SipRunnable whose result another thread waits for: the executor runs it, and the caller blocks
 * in getResult until it has run. The waiter is released even when the task throws; the result is
 * then null.
 */
public abstract class ReturnRunnable extends SipRunnable {

    private final CountDownLatch done = new CountDownLatch(1);
    private volatile Object result;

    protected abstract Object runWithReturn() throws SameThreadException;

    @Override
    protected void doRun() throws SameThreadException {
        try {
            result = runWithReturn();
        } finally {
            done.countDown();
        }
    }

    /**
     * Blocks until the task has run, so it must not be called from the thread that runs it.
     */
    public Object getResult() {
        try {
            done.await();
        } catch (InterruptedException e) {
            Log.e("ReturnRunnable", "interrupted while waiting for the result");
            Thread.currentThread().interrupt();
        }
        return result;
    }
}
