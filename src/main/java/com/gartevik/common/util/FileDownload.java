/*
 * Downloads one address into a file under the disk temp directory as an AsyncTask. The constructor
 * fixes the target path from the address's last segment. doInBackground performs an HTTP GET and
 * streams the body to that file. After each buffer it posts a RECEIVE message carrying total and
 * current byte counts to MyHandler, which forwards them to the listener. onPostExecute then
 * reports either the file or a failure. setFileDownloadListener has to be called before execute,
 * because the handler starts with a null listener and no other code path updates it.
 */
package com.gartevik.common.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.gartevik.common.http.VEHttpClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

/**
 * 
 * FileDownload description: 根据地址下载文件,
 *         通过FileDownload.FileDownloadListener返回结果
 * 
 * 
 */
public class FileDownload extends AsyncTask<String, Integer, File> {
	private String fileName;
	private String baseDir;
	private String localPath;
	public final static int SUCCESSFUL = 0;
	public final static int FAILED = 1;
	public final static int BEGIN = 2;
	public final static int RECEIVE = 3;

	private String imgURL;
	private Context context;

	private FileDownloadListener fileDownloadListener;
	/**
	 * A Handler built with no arguments binds to the Looper of the thread that constructs this
	 * task, so progress is delivered on that thread.
	 */
	private final MyHandler mHandler = new MyHandler(fileDownloadListener);

	public FileDownload(Context context, String url) {
		this.context = context;
		this.imgURL = url;
		// localPath is computed only here or by a later explicit makePath call; setImgURL alone
		// leaves the target file unchanged.
		makePath(url);
	}
	
	public  String makePath(String imageURL) {
		String path = FileUtils.getDiskTempDir(context) + File.separator
				+ "temp";
		if (!new File(path).exists())
			new File(path).mkdirs();
		String[] temp = imageURL.split("\\/");
		String fileName = temp[temp.length - 1];
		baseDir = path;
		this.fileName = fileName + "_yp";
		localPath = path + File.separator + this.fileName;
		return localPath;
	}

	@Override
	protected File doInBackground(String... params) {
		// downloadBegin is called directly on the background thread, not through mHandler as
		// progress is.
		if (fileDownloadListener != null) {
			fileDownloadListener.downloadBegin();
		}
		long c_size = 0;
		InputStream input = null;
		OutputStream output = null;

		try {
			HttpGet httpRequest = new HttpGet(imgURL);
			// The varargs passed to execute are ignored; the address always comes from imgURL.
			HttpClient httpclient = VEHttpClient.getHttpClient(imgURL);
			HttpResponse response = httpclient.execute(httpRequest);
			HttpEntity entity = response.getEntity();
			int statusCode = response.getStatusLine().getStatusCode();
			// Consuming the entity of a non-2xx response releases the connection. The null return
			// then makes onPostExecute report downloadFailed.
			if (statusCode < 200 || statusCode >= 300) {
				if (entity != null) {
					entity.consumeContent();
				}
				return null;
			}

			// HttpEntity reports a negative length when the size is unknown, so "total" can be -1
			// while "current" still grows.
			long conentLength = entity.getContentLength();
			input = entity.getContent();

			// An existing file at the target path is replaced rather than appended to.
			File file = new File(localPath);
			if (file.exists()) {
				file.delete();
			}
			file.createNewFile();
			output = new FileOutputStream(file);

			byte[] buffer = new byte[256 * 1024];
			int byteCount;
			// read may return fewer bytes than the buffer holds. For example, reads of 262144 and
			// then 100000 bytes post current values of 262144 and then 362144.
			while ((byteCount = input.read(buffer)) != -1) {
				output.write(buffer, 0, byteCount);
				c_size += byteCount;
				Message stateMsg = new Message();
				Bundle data = new Bundle();
				data.putLong("total", conentLength);
				data.putLong("current", c_size);
				stateMsg.setData(data);
				stateMsg.what = RECEIVE;
				mHandler.sendMessage(stateMsg);
			}
			output.flush();
			output.close();
			return file;
		} catch (MalformedURLException e) {
			System.err.println(e.toString());
			// The null return makes onPostExecute call downloadFailed, once. An address that
			// HttpGet refuses ends the same way.
		} catch (IOException e) {
			System.err.println(e.toString());
		} catch (IllegalArgumentException e) {
			System.err.println(e.toString());
		} finally {
			// This runs on every exit, including after the explicit close on success. Close errors
			// are swallowed so that the return value stands.
			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {
				}
			}
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
				}
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(File file) {
		// This runs on the UI thread once doInBackground returns. Without a listener, the result
		// is simply dropped.
		if (fileDownloadListener != null) {
			if (file != null) {
				fileDownloadListener.downloadFinished(file);
			} else {
				fileDownloadListener.downloadFailed();
			}
		}
	}

	public String getImgURL() {
		return imgURL;
	}

	public void setImgURL(String imgURL) {
		this.imgURL = imgURL;
	}

	public FileDownloadListener getFileDownloadListener() {
		return fileDownloadListener;
	}

	public void setFileDownloadListener(FileDownloadListener fileDownloadListener) {
		this.fileDownloadListener = fileDownloadListener;
		// Both the field used by doInBackground and onPostExecute and the handler's reference must
		// be updated, or progress would go to a different listener than begin and finish.
		mHandler.setListener(fileDownloadListener);
	}

	/**
	 * 通过回调显示loading,下载更新进度
	 */
	public interface FileDownloadListener {
		public void downloadSuccessful();

		public void downloadFailed();

		public void downloadBegin();

		public void downloadProgress(long total, long current);
		
		public void downloadFinished(File file);
	}
	/**
	 * Holds the listener only weakly. Once the referent is gone, messages are dropped, and any
	 * unknown what code is ignored.
	 */
	private static class MyHandler extends Handler {
		private WeakReference<FileDownloadListener> listenerRreference;

		public MyHandler(FileDownloadListener loaderListener) {
			listenerRreference = new WeakReference<FileDownloadListener>(
					loaderListener);
		}

		private void setListener(FileDownloadListener loaderListener) {
			listenerRreference = new WeakReference<FileDownloadListener>(
					loaderListener);
		}

		@Override
		public void handleMessage(Message msg) {
			FileDownloadListener listener = listenerRreference.get();
			if (listener != null) {
				switch (msg.what) {
				case SUCCESSFUL:
					listener.downloadSuccessful();
					break;
				case FAILED:
					listener.downloadFailed();
					break;
				case BEGIN:
					listener.downloadBegin();
					break;
				case RECEIVE:
					Bundle data = msg.getData();
					long total = data.getLong("total");
					long current = data.getLong("current");
					listener.downloadProgress(total, current);
					break;
				default:
					break;
				}
			}
		}

	}

}
