package com.gartevik.ve.common.util;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import com.gartevik.common.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * Bitmap helpers for showing, picking and uploading photos.
 */
public class BitMapUtil {

	private static final String FILE_SCHEME = "file://";
	/**
	 * Longest side a photo is decoded at for display.
	 */
	private static final int MAX_DISPLAY_SIZE = 1280;

	/**
	 * The power-of-two sample size that brings a local photo (file:// URI) within
	 * MAX_DISPLAY_SIZE on its longest side; 1 for any other URI.
	 */
	public static int getImageScale(String uri) {
		if (uri == null || !uri.startsWith(FILE_SCHEME)) {
			return 1;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(uri.substring(FILE_SCHEME.length()), options);
		return sampleSize(Math.max(options.outWidth, options.outHeight), MAX_DISPLAY_SIZE);
	}

	private static int sampleSize(int longest, int max) {
		int scale = 1;
		while (longest / scale > max) {
			scale *= 2;
		}
		return scale;
	}

	/**
	 * Writes a JPEG copy of the photo at path, upright and at most maxSize pixels on its longest
	 * side, to the temporary folder, and returns its path; null when the photo cannot be read.
	 */
	public static String getThumbUploadPath(Context context, String path, int maxSize) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// Decoded no smaller than maxSize, then scaled down exactly.
		int longest = Math.max(options.outWidth, options.outHeight);
		options.inSampleSize = 1;
		while (longest / (options.inSampleSize * 2) >= maxSize) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return null;
		}
		Matrix matrix = new Matrix();
		float scale = Math.min(1f, maxSize / (float) Math.max(bitmap.getWidth(), bitmap.getHeight()));
		matrix.postScale(scale, scale);
		matrix.postRotate(getExifOrientation(FILE_SCHEME + path));
		Bitmap thumb = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

		String name = new File(path).getName();
		if (name.lastIndexOf('.') > 0) {
			name = name.substring(0, name.lastIndexOf('.'));
		}
		File out = new File(FileUtils.getDiskTempDir(context), "upload_" + name + ".jpg");
		OutputStream os = new FileOutputStream(out);
		try {
			thumb.compress(Bitmap.CompressFormat.JPEG, 80, os);
		} finally {
			os.close();
		}
		return out.getAbsolutePath();
	}

	/**
	 * The clockwise rotation in degrees (0, 90, 180 or 270) that the EXIF data of a local photo
	 * (file:// URI) asks for; 0 when it has none.
	 */
	public static int getExifOrientation(String uri) {
		String path = uri.startsWith(FILE_SCHEME) ? uri.substring(FILE_SCHEME.length()) : uri;
		try {
			int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			return 0;
		}
	}

	public static void copyStream(InputStream input, OutputStream output) throws IOException {
		byte[] buffer = new byte[8 * 1024];
		int length;
		while ((length = input.read(buffer)) != -1) {
			output.write(buffer, 0, length);
		}
	}

	/**
	 * The file path of a picked image: the path of a file URI, else the MediaStore DATA column of
	 * a content URI (null when the provider has none).
	 */
	public static String getRealPathFromURI(Activity activity, Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		Cursor cursor = activity.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null,
				null, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
				}
			} finally {
				cursor.close();
			}
		}
		return path;
	}

	/**
	 * The icon named name (a country's short name such as "CN"), read from the app's assets as
	 * flags/<name in lowercase>.png; null when there is no such image.
	 */
	public static Drawable getBitMapDrawable(Context context, String name) {
		InputStream input = null;
		try {
			input = context.getAssets().open("flags/" + name.toLowerCase(Locale.ENGLISH) + ".png");
			Bitmap bitmap = BitmapFactory.decodeStream(input);
			return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
		} catch (IOException e) {
			return null;
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
