package com.gartevik.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.gartevik.common.http.VEHttpClient;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

/**
 * Loads one image off the UI thread: from CacheManager when it holds the URL, else over HTTP,
 * caching what arrives. Started by LoaderQueue; results go to the ImageLoaderListener on the UI
 * thread.
 */
public class ImageLoader extends AsyncTask<Void, Void, Bitmap> {

	protected Context context;
	protected String imageURL;
	private ImageLoaderListener imageLoaderListener;

	public ImageLoader(Context context, String imageURL) {
		this.context = context;
		this.imageURL = imageURL;
	}

	public void setImageLoaderListener(ImageLoaderListener imageLoaderListener) {
		this.imageLoaderListener = imageLoaderListener;
	}

	@Override
	protected void onPreExecute() {
		if (imageLoaderListener != null) {
			imageLoaderListener.loadBegin();
		}
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		try {
			return loadBitmap();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Runs on the worker thread; null means the image could not be had.
	 */
	protected Bitmap loadBitmap() throws IOException {
		CacheManager cache = CacheManager.getInstance(context);
		Bitmap bitmap = cache.getCacheBitmap(imageURL);
		if (bitmap == null) {
			HttpResponse response = VEHttpClient.getHttpClient(imageURL).execute(new HttpGet(imageURL));
			if (response.getStatusLine().getStatusCode() == 200) {
				cache.saveImage(imageURL, EntityUtils.toByteArray(response.getEntity()));
				bitmap = cache.getCacheBitmap(imageURL);
			}
		}
		return bitmap;
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (imageLoaderListener != null) {
			if (bitmap != null) {
				imageLoaderListener.loadSuccessful();
				imageLoaderListener.loadFinished(bitmap);
			} else {
				imageLoaderListener.loadFailed();
			}
		}
	}

	/**
	 * A loader cancelled while running reports nothing to its listener, so it frees its place in
	 * the queue itself.
	 */
	@Override
	protected void onCancelled() {
		getQueue().didComplete(this);
	}

	protected LoaderQueue getQueue() {
		return LoaderQueue.getInstance();
	}

	public interface ImageLoaderListener {
		public void loadSuccessful();

		public void loadFailed();

		public void loadBegin();

		public void loadFinished(Bitmap b);
	}
}
