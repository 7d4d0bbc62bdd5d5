/*
 * Downloads one URL into a file named after the MD5 of that URL, as an AsyncTask that reports each
 * stage to an optional listener on the UI thread. downloadBegin fires in onPreExecute, and
 * percentages from the background copy arrive through onProgressUpdate. onPostExecute then calls
 * downloadSuccessful and downloadFinished for a file, or downloadFailed for null. Cancelling
 * through cancelTask or through the task's own cancel deletes the target file and shuts down the
 * HTTP client that doInBackground stored in the shared field.
 */
package com.gartevik.ve.common.http;

import android.content.Context;
import android.os.AsyncTask;

import com.gartevik.common.http.VEHttpClient;
import com.gartevik.common.util.Log;
import com.gartevik.ve.common.util.MD5Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class CustomDownloader extends AsyncTask<String, Integer, File> {

	private Context context;
	private String imgURL, baseDir, fileName, localPath;
	private CustomDownloaderListener customDownloaderListener;
	private DefaultHttpClient httpclient;
	private String TAG = "CustomDownloader";
	private String ext; // file extension, like
						// ".jpg,.png,.gif,.txt,....."
	public static final int BEGIN = 0;
	public static final int RECEIVE = 1;
	public static final int SUCCESSFUL = 2;
	public static final int FAILED = 3;

	public CustomDownloader(Context context, String path, String ext, String url, CustomDownloaderListener l) {
		this.context = context;
		this.baseDir = path;
		this.imgURL = url;
		this.ext = ext;
		this.customDownloaderListener = l;
		this.fileName = MD5Util.getMD5(url);
		// The path is fixed here. For baseDir "/sdcard/img" and ext ".jpg" it is "/sdcard/img/"
		// plus the URL's MD5 plus ".jpg". The same URL therefore maps to the same file, and a
		// later setImgURL does not move it.
		this.localPath = baseDir + File.separator + this.fileName + ext;
	}

	@Override
	protected void onPreExecute() {
		Log.i(TAG, "onPreExecute---");
		if (customDownloaderListener != null) {
			customDownloaderListener.downloadBegin();
		}
	}

	@Override
	protected File doInBackground(String... params) {
		Log.i(TAG, "doInBackground---");
		InputStream input = null;
		OutputStream output = null;
		File file = null;
		try {
			httpclient = VEHttpClient.getHttpClient(imgURL);
			HttpGet httpRequest = new HttpGet(imgURL);
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			HttpEntity entity = httpResponse.getEntity();
			// An error page is no file: it ends as a failed download.
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			// Consuming the entity reads off the rest of the error body before the method returns.
			if (statusCode < 200 || statusCode >= 300) {
				if (entity != null) {
					entity.consumeContent();
				}
				return null;
			}

			long length = entity.getContentLength();
			input = entity.getContent();
			file = new File(localPath);
			if (file.exists()) {
				file.delete();
			}
			file.createNewFile();
			output = new FileOutputStream(file);
			byte[] buffer = new byte[256 * 1024];
			long count = 0;
			int readSum = 0;

			while ((readSum != -1)) {
				readSum = input.read(buffer);
				if (readSum != -1) {
					output.write(buffer, 0, readSum);
					count += readSum;
					// Progress is published only when the server sent a length. For example,
					// length 1,000,000 after 262,144 bytes gives (int)(0.262144 * 100) = 26.
					if (length > 0) {
						publishProgress((int) (((float) count / length) * 100));
					}
				} else {
					// At end of stream the file is flushed, closed and returned; the close in
					// finally then runs a second time on the same stream.
					output.flush();
					output.close();
					return file;
				}
			}

		} catch (MalformedURLException e) {
			Log.i(TAG, "down error---" + e.getMessage());
		} catch (IOException e) {
			Log.i(TAG, "down error---" + e.getMessage());
		} catch (IllegalArgumentException e) {
			// An address that HttpGet refuses fails like any other download.
			Log.i(TAG, "down error---" + e.getMessage());
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					Log.i(TAG, "close error---" + e.getMessage());
				}
			}
			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {
					Log.i(TAG, "close error---" + e.getMessage());
				}
			}
		}
		// Reached only after a caught exception, which the listener learns of as downloadFailed in
		// onPostExecute.
		return null;
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		if (customDownloaderListener != null) {
			customDownloaderListener.downloadProgress(progress[0]);
		}
	}

	@Override
	protected void onPostExecute(File downfile) {
		Log.i(TAG, "onPostExecute---");
		if (customDownloaderListener != null) {
			if (downfile != null) {
				customDownloaderListener.downloadSuccessful(localPath);
				customDownloaderListener.downloadFinished(downfile);
			} else {
				customDownloaderListener.downloadFailed();
			}
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		Log.i(TAG, "onCancelled");
		deleteTempFile();
		// Shutting down the connection manager closes the connections that a request still running
		// in doInBackground depends on.
		if (httpclient != null) {
			httpclient.getConnectionManager().shutdown();
			httpclient = null;
		}
		if (customDownloaderListener != null) {
			customDownloaderListener.downloadFailed();
		}
	}

	public void cancelTask() {
		Log.i(TAG, "cancelTask");
		// cancel returns true only when this call cancelled the task, and in that case onCancelled
		// reports the failure. The listener is told here only when cancel returned false.
		boolean cancelled = cancel(true);
		deleteTempFile();
		if (httpclient != null) {
			httpclient.getConnectionManager().shutdown();
			httpclient = null;
		}
		if (!cancelled && customDownloaderListener != null) {
			customDownloaderListener.downloadFailed();
		}
	}

	public void deleteTempFile() {
		if (localPath != null && !"".equals(localPath)) {
			File file = new File(localPath);
			if (file.exists()) {
				file.delete();
			}
		}
	}

	public interface CustomDownloaderListener {
		/**
		 * start download
		 */
		public void downloadBegin();

		/**
		 * download total progress
		 * 
		 * @param percentComplete
		 *            %
		 */
		public void downloadProgress(int percentComplete);

		/**
		 * download complete
		 */
		public void downloadSuccessful(String localPath);

		/**
		 * download failed
		 */
		public void downloadFailed();

		/**
		 * 下载完成，输出文件
		 * 
		 * @param downfile
		 */
		public void downloadFinished(File downfile);

	}

	public String getImgURL() {
		return imgURL;
	}

	public void setImgURL(String imgURL) {
		this.imgURL = imgURL;
	}

	public CustomDownloaderListener getCustomDownloaderListener() {
		return customDownloaderListener;
	}

	public void setCustomDownloaderListener(CustomDownloaderListener customDownloaderListener) {
		this.customDownloaderListener = customDownloaderListener;
	}

}
