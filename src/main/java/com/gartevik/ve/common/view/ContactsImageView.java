/*
 * Shows a contact photo for a phone number, starting from a default portrait. Setting a number
 * creates a ContactsImageLoader, registers this view as its listener and pushes it onto the shared
 * ContactsLoaderQueue. The loader's callbacks then set the bitmap and report the loader complete
 * to that same queue, on success and on failure.
 */
package com.gartevik.ve.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.gartevik.common.util.ContactsImageLoader;
import com.gartevik.common.util.ContactsLoaderQueue;
import com.gartevik.ve.R;

/**
 * 联系人加载图片
 */
public class ContactsImageView extends ImageView implements ContactsImageLoader.ImageLoaderListener{
	protected Context context;
	protected String phoneNumber = null;
	protected String bigUrl = null;
	protected ContactsImageLoader loader;
	
	public ContactsImageView(Context context) {
		super(context);
		init(context);
	}
	public ContactsImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	public ContactsImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	public String getPhoneNumber() {
		return phoneNumber;
	}
	
	/**
	 * The previous loader is cancelled before a new one is made. A null or empty number only
	 * cancels and queues nothing, so the current image stays on screen.
	 */
	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
		if (loader != null) {
			loader.cancel(true);
		}
		if (phoneNumber != null && phoneNumber.length() > 0) {
			loader = new ContactsImageLoader(context, phoneNumber);
			loader.setImageLoaderListener(this);
			ContactsLoaderQueue.getInstance().push(loader);
		}
	}
	
	private void init(Context context) {
		this.context = context;
		setImageResource(R.drawable.common_login_def_photo_portraid);
	}
	@Override
	public void loadSuccessful() {
		
	}
	@Override
	public void loadFailed() {
		ContactsLoaderQueue.getInstance().didComplete(loader);
	}
	@Override
	public void loadBegin() {
		
	}
	@Override
	public void loadFinished(Bitmap b) {
		// Once the bitmap is shown, the shared queue is told that this loader has finished.
		setImageBitmap(b);
		ContactsLoaderQueue.getInstance().didComplete(loader);
	}
}
