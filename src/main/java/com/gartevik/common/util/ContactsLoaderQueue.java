package com.gartevik.common.util;

/**
 * The queue of contact photo loaders, kept apart from LoaderQueue so that contact lookups never
 * wait behind network images.
 */
public class ContactsLoaderQueue extends LoaderQueue {

	private static ContactsLoaderQueue instance;

	private ContactsLoaderQueue() {
	}

	public static synchronized ContactsLoaderQueue getInstance() {
		if (instance == null) {
			instance = new ContactsLoaderQueue();
		}
		return instance;
	}
}
