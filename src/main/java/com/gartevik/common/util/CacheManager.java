/*
 * Keeps decoded bitmaps in memory, keyed by image address and backed by files on disk. Memory
 * entries are held through SoftReference, so the garbage collector may clear them under memory
 * pressure. saveImage stores the bitmap in the map and writes the raw bytes to the path that
 * makePath derives. getCacheBitmap checks the map first and falls back to decoding that same file.
 * A shared instance comes from getInstance, which keeps the Context of its first call for all
 * later path building.
 */
package com.gartevik.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.gartevik.ve.common.util.Utils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * 
 * CacheManager description:图片缓存管理
 * 
 * 
 */
public class CacheManager {
	 private Context context= null;
	 private static CacheManager _instance = null;
	// 缓存
	private HashMap<String, SoftReference<Bitmap>> cacheBitmaps = null;

	public CacheManager(Context context) {
		this.context = context;
		cacheBitmaps = new HashMap<String, SoftReference<Bitmap>>();
		
	}

	/**
	 * The first caller's Context is the one kept; contexts passed on later calls are ignored. The
	 * constructor is public, so separate instances with their own maps can also exist.
	 */
	public synchronized static CacheManager getInstance(Context context) {
		if (_instance == null) {
			_instance = new CacheManager(context);
		}
		return _instance;
	}

	public HashMap<String, SoftReference<Bitmap>> getCacheBitmaps() {
		return cacheBitmaps;
	}

	public void setCacheBitmaps(HashMap<String, SoftReference<Bitmap>> cacheBitmaps) {
		this.cacheBitmaps = cacheBitmaps;
	}

	
	/**
	 * saveImage description:保存文件
	 * 
	 * @param imgUrl
	 * @param bytes
	 * 
	 */
	public void saveImage(String imgUrl, byte[] bytes) {

		// The bitmap goes into memory first and the bytes to disk second, so getCacheBitmap can
		// later find the image in either place.
		Bitmap bitmap = Utils.Bytes2Bimap(bytes);
		saveBitmap(imgUrl, bitmap);
		InputStream sbs = new ByteArrayInputStream(bytes);

		String path = makePath(imgUrl);
		FileUtils.write2SDFromInput(path, sbs);
	}

	/**
	 * getCacheBitmap description:获取图片
	 * 
	 * @param imgUrl
	 * @return Bitmap
	 * 
	 */
	public Bitmap getCacheBitmap(String imgUrl) {

		Bitmap bitmap = null;
		// A key can be present while srf.get() returns null because its referent was collected,
		// which sends the lookup on to the disk file.
		if (cacheBitmaps.containsKey(imgUrl)) {
			SoftReference<Bitmap> srf = cacheBitmaps.get(imgUrl);
			bitmap = srf.get();
		}
		if (bitmap == null) {
			String path = makePath(imgUrl);
			if (FileUtils.isFileExist(path)) {
				BitmapFactory.Options opt = new BitmapFactory.Options();
				// A bitmap decoded from disk is returned but not put back into cacheBitmaps, so
				// each later miss decodes the file again.
				bitmap = BitmapFactory.decodeFile(path, opt);
			}
		}
		return bitmap;
	} 

	/**
	 * saveBitmap description:保存图片
	 * 
	 * @param imgUrl
	 * @param bitmap
	 * 
	 */
	public void saveBitmap(String imgUrl, Bitmap bitmap) {
		SoftReference<Bitmap> srf = new SoftReference<Bitmap>(bitmap);
		cacheBitmaps.put(imgUrl, srf);
	}

	public String makePath(String imageURL) {
		String path = FileUtils.getDiskTempDir(context) + File.separator + "image_temp";
		if (!new File(path).exists())
			new File(path).mkdirs();
		String[] temp = imageURL.split("\\/");
		String fileName = temp[temp.length - 1];
		return path + File.separator + fileName + "_yp";
	}
	
	public String makeTempPath(String imageURL) {
		String path = FileUtils.getDiskTempDir(context) + File.separator + "temp";
		if (!new File(path).exists())
			new File(path).mkdirs();
		String[] temp = imageURL.split("\\/");
		String fileName = temp[temp.length - 1];
		return path + File.separator + fileName + "_yp";
	}
}
