/*
 * Looks up the device contact whose phone number is held in imageURL and decodes that contact's
 * photo on ImageLoader's worker thread. It keeps ImageLoader's listener callbacks but skips
 * CacheManager and HTTP. It also names its own queue, so a cancelled loader frees a place in
 * ContactsLoaderQueue.
 */
package com.gartevik.common.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads the photo of the device contact that has the given phone number. Runs in
 * ContactsLoaderQueue.
 */
public class ContactsImageLoader extends ImageLoader {

	public ContactsImageLoader(Context context, String phoneNumber) {
		super(context, phoneNumber);
	}

	/**
	 * Null when no contact has the number or the contact has no photo.
	 */
	@Override
	protected Bitmap loadBitmap() throws IOException {
		ContentResolver resolver = context.getContentResolver();
		// Uri.encode escapes characters such as "+" or spaces, so the whole number stays one path
		// segment of the lookup URI.
		Uri lookup = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(imageURL));
		Cursor cursor = resolver.query(lookup, new String[] { ContactsContract.PhoneLookup._ID }, null, null, null);
		if (cursor == null) {
			return null;
		}
		long contactId;
		try {
			// When several contacts share the number, only the first row's id is used.
			if (!cursor.moveToFirst()) {
				return null;
			}
			contactId = cursor.getLong(0);
		} finally {
			cursor.close();
		}
		Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
		InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(resolver, contactUri);
		if (input == null) {
			return null;
		}
		try {
			return BitmapFactory.decodeStream(input);
		} finally {
			input.close();
		}
	}

	@Override
	protected LoaderQueue getQueue() {
		// onCancelled calls didComplete on this queue, so the place is freed where the loader was
		// pushed.
		return ContactsLoaderQueue.getInstance();
	}
}
