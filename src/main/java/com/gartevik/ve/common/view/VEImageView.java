/*
 * Shows an image fetched asynchronously from a URL. setImageURL cancels any loader still held,
 * then builds an ImageLoader for the new address, registers this view as its listener and pushes
 * it onto the shared LoaderQueue. On success loadFinished displays the bitmap and reports
 * completion to the queue; loadFailed only reports completion. A click copies url into bigUrl
 * while bigUrl is unset.
 */
package com.gartevik.ve.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.gartevik.common.util.ImageLoader;
import com.gartevik.common.util.LoaderQueue;

/**
 * 图像显示
 */
public class VEImageView extends ImageView implements ImageLoader.ImageLoaderListener {

	/**
	 * 图片下载路径
	 */
	protected String url = null;

	public String getUrl() {
		return this.url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * 控件的context
	 */
	protected Context context = null;

	/**
	 * 图片异步加载器
	 */
	protected ImageLoader loader = null;

	public VEImageView(Context context) {
		super(context);
		init(context);
	}

	public VEImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public VEImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		this.context = context;

		this.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// bigUrl is filled from url only while it is null, so a value given through
				// setBigUrl is kept.
				if (bigUrl == null) {
					bigUrl = url;
				}
			}
		});
	}

	/**
	 * 设置显示的图片并开始异步加载图片
	 * 
	 * @param imageURL
	 *            图片的URL路径，能直接访问
	 */
	public void setImageURL(String imageURL) {

		if (this.loader != null) {
			this.loader.cancel(true);
		}
		// A null or empty address still cancels the previous loader, but it leaves url unchanged
		// and starts no new load.
		if (imageURL != null && imageURL.length() > 0) {

			this.url = imageURL;
			this.loader = new ImageLoader(this.context, imageURL);
			this.loader.setImageLoaderListener(this);
			LoaderQueue.getInstance().push(this.loader);
		}
	}

	@Override
	public void loadSuccessful() {
	}

	@Override
	public void loadFailed() {
		LoaderQueue.getInstance().didComplete(this.loader);
	}

	@Override
	public void loadBegin() {
	}

	protected String bigUrl = null;

	public String getBigUrl() {
		return this.bigUrl;
	}

	public void setBigUrl(String bigUrl) {
		this.bigUrl = bigUrl;
	}

	@Override
	public void loadFinished(Bitmap b) {
		this.setImageBitmap(b);
		// didComplete receives the loader held at this moment, which is the one most recently
		// started by setImageURL.
		LoaderQueue.getInstance().didComplete(this.loader);
	}
}
