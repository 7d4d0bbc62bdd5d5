package com.gartevik.common.util;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Runs image loaders a few at a time, in the order they were pushed. A loader holds its place
 * until its view reports it complete (or it is cancelled), and then the next waiting one starts.
 * Call from the UI thread.
 */
public class LoaderQueue {

	private static final int MAX_RUNNING = 3;

	private static LoaderQueue instance;

	private final LinkedList<ImageLoader> waiting = new LinkedList<ImageLoader>();
	private final List<ImageLoader> running = new ArrayList<ImageLoader>();

	protected LoaderQueue() {
	}

	public static synchronized LoaderQueue getInstance() {
		if (instance == null) {
			instance = new LoaderQueue();
		}
		return instance;
	}

	public synchronized void push(ImageLoader loader) {
		waiting.add(loader);
		startNext();
	}

	public synchronized void didComplete(ImageLoader loader) {
		running.remove(loader);
		waiting.remove(loader);
		startNext();
	}

	/**
	 * Loaders cancelled while waiting are dropped without running.
	 */
	private void startNext() {
		while (running.size() < MAX_RUNNING && !waiting.isEmpty()) {
			ImageLoader loader = waiting.removeFirst();
			if (loader.isCancelled()) {
				continue;
			}
			running.add(loader);
			loader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}
}
