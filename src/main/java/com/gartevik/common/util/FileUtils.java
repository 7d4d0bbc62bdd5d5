package com.gartevik.common.util;

import android.content.Context;
import android.os.Environment;
import android.text.format.Formatter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The app's storage folders and plain file helpers. Folders live on external storage when it is
 * mounted, else in the app's internal storage.
 */
public class FileUtils {

	private static final String IMAGE_DIR = "image";
	private static final String RECORD_DIR = "record";
	private static final String SCRAWL_DIR = "scrawl";

	/**
	 * Folder for temporary and cached files; Settings shows its size and clears it.
	 */
	public static String getDiskTempDir(Context context) {
		File dir = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			dir = context.getExternalCacheDir();
		}
		if (dir == null) {
			dir = context.getCacheDir();
		}
		return dir.getAbsolutePath();
	}

	/**
	 * Folder for files the app keeps.
	 */
	public static String getDiskFileDir(Context context) {
		File dir = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			dir = context.getExternalFilesDir(null);
		}
		if (dir == null) {
			dir = context.getFilesDir();
		}
		return dir.getAbsolutePath();
	}

	public static String getImageDir(Context context) {
		return makeDir(getDiskFileDir(context), IMAGE_DIR);
	}

	public static String getRecordDir(Context context) {
		return makeDir(getDiskFileDir(context), RECORD_DIR);
	}

	public static String getScrawlDir(Context context) {
		return makeDir(getDiskFileDir(context), SCRAWL_DIR);
	}

	private static String makeDir(String parent, String name) {
		File dir = new File(parent, name);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}

	public static boolean isFileExist(String path) {
		return new File(path).exists();
	}

	/**
	 * Creates the file and its missing parent folders; an existing file is kept.
	 */
	public static File createFileInSDCard(String path) throws IOException {
		File file = new File(path);
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		if (!file.exists()) {
			file.createNewFile();
		}
		return file;
	}

	/**
	 * Writes the whole stream to path, replacing what was there. Returns the file, or null when
	 * writing failed. The stream is left open.
	 */
	public static File write2SDFromInput(String path, InputStream input) {
		File file = null;
		OutputStream output = null;
		try {
			file = createFileInSDCard(path);
			output = new FileOutputStream(file);
			byte[] buffer = new byte[4 * 1024];
			int length;
			while ((length = input.read(buffer)) != -1) {
				output.write(buffer, 0, length);
			}
			output.flush();
		} catch (IOException e) {
			e.printStackTrace();
			file = null;
		} finally {
			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return file;
	}

	/**
	 * Size of the temporary folder for display, e.g. "1.50 MB".
	 */
	public static String getTempFolderSize(Context context) {
		return Formatter.formatFileSize(context, getSize(new File(getDiskTempDir(context))));
	}

	/**
	 * Empties the temporary folder; the folder itself stays.
	 */
	public static void clearCache(Context context) {
		File[] children = new File(getDiskTempDir(context)).listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
	}

	private static long getSize(File file) {
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += getSize(child);
			}
		}
		return size;
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}
}
