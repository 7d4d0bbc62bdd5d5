/*
 * Wraps the Universal Image Loader singleton in static helpers for setup, display, cache clearing
 * and lifecycle control. checkImageLoaderConfiguration has to run before any display call, because
 * it is the only place the shared loader is configured. Every disPlay overload ignores its
 * Activity, Fragment or Context argument and goes to the URI-based version, which builds per-call
 * display options. All methods act on the same process-wide loader, so pausing, stopping or
 * clearing it affects every screen.
 */
package com.gartevik.ve.common.localphoto.util;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.FragmentActivity;

import com.nostra13.universalimageloader.cache.disc.impl.LimitedAgeDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.gartevik.ve.common.localphoto.imageaware.RotateImageViewAware;
import com.gartevik.ve.common.util.BitMapUtil;

/**
 * Picture cache tools
 *
 */
public class UniversalImageLoadTool {
	private static final String TAG = "UniversalImageLoadTool";
	/**
	 * Captured once when the class loads; since ImageLoader is a singleton, this is the same
	 * object that init() configures below.
	 */
	private static ImageLoader imageLoader = ImageLoader.getInstance();
	
	//15 days, in seconds
	private static final long discCacheLimitTime = 15L * 24 * 60 * 60;

	/**
	 * Get the image loader
	 * @return
	 */
	public static ImageLoader getImageLoader(){
		return imageLoader;
	}

	/**
	 * Check whether the image loader is initialized
	 * @return
	 */
	public static boolean checkImageLoader(){
		return imageLoader.isInited();
	}

	/**
	 * Initialize the image loader configuration if needed
	 * @param context
	 */
	public static void checkImageLoaderConfiguration(Context context) {
		// Skips setup if the loader is already configured, so repeated calls do nothing; after
		// destroy() the loader reports not inited and is configured again.
		if (!UniversalImageLoadTool.checkImageLoader()) {
			// LIFO order loads the most recently requested images first, and
			// denyCacheImageMultipleSizesInMemory keeps one decoded size per URI in memory.
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
					.threadPriority(Thread.NORM_PRIORITY)
					.denyCacheImageMultipleSizesInMemory()
					.discCacheFileNameGenerator(new Md5FileNameGenerator())
					.discCache(new LimitedAgeDiscCache(StorageUtils.getCacheDirectory(context), null, new Md5FileNameGenerator(), discCacheLimitTime))
					.tasksProcessingOrder(QueueProcessingType.LIFO)
					.build();
			ImageLoader.getInstance().init(config);
		}
		
	}
	
	/**
	 * Show an image, falling back to the default picture
	 * @param uri
	 * @param imageAware
	 * @param default_pic
	 */
	public static void disPlay(String  uri,ImageAware imageAware,int default_pic){
		BitmapFactory.Options deoption = new BitmapFactory.Options();
		// The sample size comes from the source image; Android reduces each dimension by this
		// factor when decoding, so 2 gives half width and half height.
		deoption.inSampleSize = BitMapUtil.getImageScale(uri);
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageOnLoading(default_pic)
		.showImageForEmptyUri(default_pic)
		.showImageOnFail(default_pic)

		.cacheInMemory(false)  //Disable memory cache
		.considerExifParams(true)  //Consider the picture exif rotation parameters
		.cacheOnDisc(true) 
		.bitmapConfig(Bitmap.Config.RGB_565)
		.imageScaleType(ImageScaleType.EXACTLY) 
		.decodingOptions(deoption)
		.displayer(new SimpleBitmapDisplayer()).build();
		// The same fallback image is used while loading, for an empty URI and when loading fails.
		imageLoader.displayImage(uri, imageAware, options);
	}
	

	public static void disPlay(Context context, String uri, RotateImageViewAware imageView, int default_pic) {
		// The context parameter is not used; the image is displayed through the shared loader.
		disPlay(uri,imageView,default_pic);
	}

	public static void disPlay(Activity activity, String uri, RotateImageViewAware imageView, int default_pic) {
		disPlay(uri,imageView,default_pic);
	}

	public static void disPlay(FragmentActivity fragmentActivity, String uri, RotateImageViewAware imageView, int default_pic) {
		disPlay(uri,imageView,default_pic);
	}

	public static void disPlay(Fragment fragment, String uri, RotateImageViewAware imageView, int default_pic) {
		disPlay(uri,imageView,default_pic);
	}

	public static void disPlay(android.support.v4.app.Fragment fragment, String uri, RotateImageViewAware imageView, int default_pic) {
		disPlay(uri,imageView,default_pic);
	}

	/**
	 * clear picture cache
	 */
	public static void clear(){
		// Empties both the memory cache and the disk cache.
		imageLoader.clearMemoryCache();
		imageLoader.clearDiscCache();
	}

	public static void clearCache(Context context) {
	}

	public static void clearMemoryCache(Context context) {
		imageLoader.clearMemoryCache();
	}

	public static void clearDiskCache(Context context) {
		imageLoader.clearDiscCache();
	}

	public static void resume() {
		// Lets tasks held back by pause() continue.
		imageLoader.resume();
	}

	public static void pause() {
		imageLoader.pause();
	}

	public static void stop() {
		imageLoader.stop();
	}

	public static void destroy() {
		// Drops the configuration; checkImageLoaderConfiguration must run again before the next
		// display.
		imageLoader.destroy();
	}
	
}
