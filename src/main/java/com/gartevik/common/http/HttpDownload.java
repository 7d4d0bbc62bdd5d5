/*
 * Downloads one URL on a worker from VEHttpClient.pool, streams the response body into the file
 * path CacheManager gives for that URL, and reports the outcome to an HttpDownloadListener.
 * Success travels as a Message through HttpEventHandler, which holds the listener only weakly and
 * calls it on the handler's thread. Failures call downloadFailed directly from the worker and then
 * cancelDownload, which drops the listener, clears the weak reference and shuts down the client's
 * connection manager.
 */
package com.gartevik.common.http;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.gartevik.common.util.CacheManager;
import com.gartevik.common.util.FileUtils;
import com.gartevik.common.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

/**
 * 下载器，以线程方式启动
 */
public class HttpDownload implements Runnable {

	private HttpDownloadListener httpDownloadListener;
	private static final int UPDATE_PROGRESS = 1;
	private static final int REQUEST_FAIL = 0;
	private static final int REQUEST_SUCCESS = 2;

	// 下载文件地址
	private String downloadUrl;
	private HttpClient httpClient;

	private Context context;
	private boolean isDownloadInterrupt = false;

	/**
	 * Field initializers run before the constructor body, so this handler wraps a null listener
	 * and drops every message until setHttpDownloadListener replaces it; the setter must therefore
	 * be called before startDownload.
	 */
	HttpEventHandler handler = new HttpEventHandler(httpDownloadListener);

	public HttpDownloadListener getHttpDownloadListener() {
		return httpDownloadListener;
	}

	public void setHttpDownloadListener(
			HttpDownloadListener httpDownloadListener) {
		this.httpDownloadListener = httpDownloadListener;
		// A new handler is built on each call, bound to the Looper of the thread calling this
		// setter, which is where message-driven callbacks will run.
		handler = new HttpEventHandler(httpDownloadListener);
	}
	
	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public HttpDownload(Context context, String url) {
		this.context = context;
		this.downloadUrl = url;
		httpClient = VEHttpClient.getHttpClient(downloadUrl);
	}

	public void run() {
		HttpGet getRequest = new HttpGet(downloadUrl);
		try {
			HttpResponse response = httpClient.execute(getRequest);
			if(isHttpSuccessExecuted(response)) {
				HttpEntity upperEntity = response.getEntity();
				upperEntity.getContentLength();
				InputStream is = upperEntity.getContent();
				// The body is streamed straight to this file rather than buffered in memory.
				String filePath = CacheManager.getInstance(context).makePath(downloadUrl);
				try {
					// write2SDFromInput catches its own IOException and answers null.
					if (FileUtils.write2SDFromInput(filePath, is) == null) {
						// Throwing sends a failed write through the same catch as any other
						// exception, so it ends in downloadFailed and cancelDownload.
						throw new IOException("cannot write " + filePath);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					httpDownloadListener.downloadFailed();
					cancelDownload();
					// Returning skips the success message; the finally block still closes the
					// input stream.
					return;
				}finally {
					try {
						is.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Reached only after the file was written; the result is posted to the handler
				// instead of being called on this worker thread.
				this.handlerRequestSuccess(filePath,downloadUrl);
			} else {
				// Unlike success, failure callbacks run on the download thread itself.
				httpDownloadListener.downloadFailed();
				cancelDownload();
			}
		} catch (ClientProtocolException e) {
			httpDownloadListener.downloadFailed();
			cancelDownload();
			Log.e("Error", "ClientProtocolException:" + e.getMessage());
		} catch (IOException e) {
			httpDownloadListener.downloadFailed();
			cancelDownload();
			Log.e("Error", "IOException:" + e.getMessage());
		}
	}
	
	/**
	 * 当网络请求成功之后，此函数被执行
	 * */
	private void handlerRequestSuccess(String filePath ,String imageUrl){
		Message successMsg = new Message();
		Bundle successBundle = new Bundle();
		successMsg.what = REQUEST_SUCCESS;
		successBundle.putString("FILE_PATH", filePath);
		successBundle.putString("IMAGE_URL", imageUrl);
		// handleMessage takes the listener from the handler's weak reference, not from obj.
		successMsg.obj = httpDownloadListener;
		successMsg.setData(successBundle);
		handler.sendMessage(successMsg);
	}

	/**
	 * 通过handler通知下载进度
	 * 
	 * */
	private void updateProgress(long count, long current) {
		Message successMsg = new Message();
		Bundle successBundle = new Bundle();
		// handleMessage reads these two keys with a default of zero.
		successBundle.putLong("TOTAL", count);
		successBundle.putLong("CURRENT", current);
		successMsg.what = UPDATE_PROGRESS;
		successMsg.obj = httpDownloadListener;
		successMsg.setData(successBundle);
		handler.sendMessage(successMsg);

	}

	/**
	 * Reads to end of stream in 4096-byte chunks and returns every byte read; the stream is left
	 * open for the caller.
	 */
	public byte[] toByteArray(InputStream inStrm) throws IOException {
		ByteArrayOutputStream bbs = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int len = 0;
		while (-1 != (len = inStrm.read(buf))) {
			bbs.write(buf, 0, len);
		}
		byte[] brb = bbs.toByteArray();
		bbs.flush();
		bbs.close();
		return brb;
	}

	public static boolean isHttpSuccessExecuted(HttpResponse response) {
		StatusLine statusLine = response.getStatusLine();
		int statusCode = statusLine.getStatusCode();
		// Status codes 200 through 399 count as success: 304 passes, while 404 and 500 fail.
		return statusCode > 199 && statusCode < 400 ? true : false;
	}

	public void startDownload() {
		// run executes on the shared pool, never on the calling thread.
		VEHttpClient.pool.execute(this);
	}
	/**
	 * 取消下载：标记中断，移除监听并关闭连接
	 * */
	public void cancelDownload() {
		// Nulling the listener and clearing the weak reference make handleMessage drop any
		// messages still queued.
		this.isDownloadInterrupt = true;
		this.httpDownloadListener = null;
		handler.handlerService.clear();
		httpClient.getConnectionManager().shutdown();
	}

	public static class HttpEventHandler extends Handler {
		WeakReference<HttpDownloadListener> handlerService;

		public HttpEventHandler(HttpDownloadListener s) {
			handlerService = new WeakReference<HttpDownloadListener>(s);
		}

		@Override
		public void handleMessage(Message msg) {
			HttpDownloadListener httpDownloadListener = handlerService.get();
			// Messages arriving after cancelDownload, or after the listener has been garbage
			// collected, are ignored.
			if (httpDownloadListener == null)
				return;
			if (httpDownloadListener != null) {
				Bundle bundle = msg.getData();
				switch (msg.what) {
				// REQUEST_FAIL and any unknown what value both end in downloadFailed.
				case REQUEST_FAIL:
					httpDownloadListener.downloadFailed();
					break;
				case UPDATE_PROGRESS:
					long count = bundle.getLong("TOTAL", 0);
					long current = bundle.getLong("CURRENT", 0);
					httpDownloadListener.downloadProgress(count, current);
					break;
				case REQUEST_SUCCESS:
					String filePath = bundle.getString("FILE_PATH");
					String imageUrl = bundle.getString("IMAGE_URL");
					httpDownloadListener.downloadFinished(filePath, imageUrl);
					break;
				default:
					httpDownloadListener.downloadFailed();
					break;
				}
			}
		}
	}

	public interface HttpDownloadListener {
		public void downloadFinished(String filePath, String imageUrl);

		public void downloadFailed();

		public void downloadProgress(long length, long current);

	}

}
