/*
 * Builds one HTTP GET or POST request from a base URL, a function suffix, headers, form parameters
 * and optional file parts, then runs it on the shared pool in VEHttpClient and reports back
 * through HttpEventListener. run() posts a start message, executes the request and ends in either
 * handlerRequestSuccess or handlerRequestFail. Both of those post a message and then call
 * cancelRequest. Messages pass through HttpEventHandler, so the listener callbacks run on the
 * Looper of the thread that called setHttpEventListener. setHttpEventListener must therefore be
 * called before asyncStart, because run() sends through the handler it creates.
 */
package com.gartevik.common.http;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.gartevik.common.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * http 请求
 */
public class HttpRequest implements Runnable, Serializable {

	private static final long serialVersionUID = -4024085954193344648L;
	private String Tag = "HttpRequest";
	private DefaultHttpClient httpClient;// 实际的请求
	/**
	 * Keeps insertion order and duplicate names, so two values under one name are both sent;
	 * protected so subclasses can fill it directly.
	 */
	protected List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();// 请求参数
	private List<Header> headers = new ArrayList<Header>();// 请求头部
	/** HTTP 请求句柄 */
	private HttpEventHandler handler;
	/** 请求的Url对应的函数名 */
	private String funcation;
	/** 请求的URL */
	private String url;
	/** 请求的方法名 */
	private String method;

	private MultipartEntityBuilder builder;
	/**
	 * Maps a part name to a file path; a second file under the same name replaces the first. A
	 * non-empty map switches POST to multipart.
	 */
	private Map<String, String> uploadFiles;
	/**
	 * When true, run() logs the request line and handlerRequestSuccess logs the response body.
	 */
	private boolean showLog;

	/**
	 * Bundle keys shared by the sending methods and HttpEventHandler.handleMessage.
	 */
	private static final String KEY_METHOD = "method";
	private static final String RESPONSE_OBJ = "responseObj";
	private static final String ERR_MESSAGE = "errmessage";
	private static final String SELF_OBJ = "selfObj";

	// 请求失败 0
	private static final int REQUEST_FAIL = 0;
	// 请求启动 1
	private static final int REQUEST_START = 1;
	// 请求返回 2
	private static final int REQUEST_SUCCESS = 2;

	/** HTTP 数据请求监听器 */
	private HttpEventListener httpEventListener;

	public DefaultHttpClient getHttpClient() {
		return httpClient;
	}

	public void setHttpClient(DefaultHttpClient httpClient) {
		this.httpClient = httpClient;
	}

	public String getFuncation() {
		return funcation;
	}

	public void setFuncation(String funcation) {
		this.funcation = funcation;
	}

	public List<Header> getHeaders() {
		return headers;
	}

	public void setHeaders(List<Header> headers) {
		this.headers = headers;
	}

	public List<BasicNameValuePair> getParams() {
		return params;
	}

	public void setParams(List<BasicNameValuePair> params) {
		this.params = params;
	}

	public HttpEventListener getHttpEventListener() {
		return httpEventListener;
	}

	public void setHttpEventListener(HttpEventListener httpEventListener) {
		this.httpEventListener = httpEventListener;
		// Handler's no-argument constructor binds to the calling thread's Looper, which therefore
		// decides where the callbacks run.
		handler = new HttpEventHandler(httpEventListener);
	}

	public HttpRequest(String method, String url, String function) {
		super();
		this.url = url;
		this.funcation = function;
		this.method = method;
		uploadFiles = new HashMap<String, String>();
		StringBuffer sb = new StringBuffer(url);
		if (funcation != null && funcation.length() > 0) {
			sb.append(funcation);
		}
		this.url = sb.toString();
		// Every request gets its own client and connection manager. cancelRequest shuts it down
		// after each run and builds a fresh one, since reLoadrequest and callers that keep a
		// request send the same instance again.
		this.httpClient = VEHttpClient.getHttpClient(this.url);
	}

	/**
	 * 取消请求
	 */
	public void cancelRequest() {
		// Without a handler, one holding a null listener is created on the current thread.
		// Otherwise the replacement keeps the old Looper but drops the listener, so later messages
		// are ignored. Messages already queued on the old handler are still delivered, which is
		// why the success and fail paths send before calling this.
		if (handler == null) {
			setHttpEventListener(null);
		} else {
			this.httpEventListener = null;
			handler = new HttpEventHandler(handler.getLooper(), null);
		}
		if (this.httpClient != null) {
			// Shutting down the connection manager closes its connections. The fresh client lets
			// the same instance be run again.
			httpClient.getConnectionManager().shutdown();
			httpClient = VEHttpClient.getHttpClient(this.url);
		}
	}

	/**
	 * 添加POST的参数值
	 * 
	 * @param name
	 * @param value
	 */
	public void addPostValue(String name, String value) {
		// A pair with a null name or value is skipped silently, not sent as empty.
		if (name == null || value == null) {
			return;
		}
		BasicNameValuePair valuePair = new BasicNameValuePair(name, value);
		this.params.add(valuePair);
	}

	/**
	 * 添加POST的参数值
	 * 
	 * @param name
	 * @param value
	 */
	public void addPostValue(String name, int value) {
		if (name == null) {
			return;
		}
		BasicNameValuePair valuePair = new BasicNameValuePair(name,
				String.valueOf(value));
		this.params.add(valuePair);
	}

	/**
	 * 添加POST上传的文件
	 * 
	 * @param name
	 * @param filePath
	 */
	public void addUploadFile(String name, String filePath) {
		if (filePath == null) {
			return;
		}
		File file = new File(filePath);
		// The path is stored only if it names an existing regular file at call time; a directory
		// or missing path is dropped.
		if (file.isFile()) {
			uploadFiles.put(name, filePath);
		}
	}

	public void addValuePairs(LinkedList<BasicNameValuePair> l) {
		params.addAll(l);
	}

	/**
	 * 执行请求
	 * 
	 */
	public void asyncStart() {
		// The cached pool starts a new thread when none is idle, so concurrent requests are not
		// queued behind each other.
		VEHttpClient.pool.submit(this);
	}

	/**
	 * 添加头部信息
	 * 
	 * @param name
	 * @param value
	 */
	public void addHeader(String name, String value) {
		Header header = new BasicHeader(name, value);
		this.headers.add(header);
	}

	@Override
	public void run() {
		// 一启动请求时先回调
		Message msg = new Message();
		// Sent before the network call, so requestDidStart always precedes the success or failure
		// callback.
		msg.what = REQUEST_START;
		msg.obj = this.httpEventListener;
		Bundle bundle = new Bundle();
		bundle.putString(KEY_METHOD, this.funcation);
		bundle.putSerializable(SELF_OBJ, this);
		msg.setData(bundle);
		handler.sendMessage(msg);

		if (showLog)
			printLog();
		// 根据请求类型组织请求
		String contentType = "content-type";
		String contentTypeValue = "application/x-www-form-urlencoded";
		// Only GET and POST are handled. For any other method only the start message is sent and
		// cancelRequest is not called.
		if (method.equalsIgnoreCase("GET")) {
			HttpGet httpGet = new HttpGet(url);
			httpGet.addHeader(contentType, contentTypeValue);
			// 增加头部信息
			for (Header header : headers) {
				httpGet.addHeader(header);
			}
			if (this.params != null && !this.params.isEmpty()) {
				String query = URLEncodedUtils.format(this.params, "UTF-8");
				httpGet.setURI(URI.create(url
						+ (url.indexOf('?') >= 0 ? "&" : "?") + query));
			}
			try {
				HttpResponse response = httpClient.execute(httpGet);
				int statusCode = response.getStatusLine().getStatusCode();
				// Any status from 200 to 399 counts as success, so a 302 reaches
				// requestDidSuccess. A 404 fails with the message "404".
				if (statusCode > 199 && statusCode < 400) {
					// 请求成功
					handlerRequestSuccess(response);
				} else {
					// 请求失败
					handlerRequestFail(statusCode + "");
				}
			} catch (ClientProtocolException e) {
				handlerRequestFail(e.getMessage());
				Log.e("Error", "ClientProtocolException:" + e.getMessage());
			} catch (IOException e) {
				handlerRequestFail(e.getMessage());
				Log.e("Error", "IOException:" + e.getMessage());
			}
		} else if (method.equalsIgnoreCase("POST")) {
			HttpPost httpPost = new HttpPost(url);
			Log.i(Tag, "--- Post Request: " + url + " ---");
			httpPost.addHeader(contentType, contentTypeValue);
			// 增加头部信息
			for (Header header : headers) {
				httpPost.addHeader(header);
			}
			// With files present the body is multipart and parameters go in as text parts.
			// Otherwise they are form-encoded at the try block below.
			if (uploadFiles.size() > 0) {
				String boundary = "-------------"
						+ System.currentTimeMillis();
				// setHeader replaces the form-encoded content-type added above, so only the
				// multipart type with this boundary is sent.
				httpPost.setHeader("Content-type",
						"multipart/form-data; boundary=" + boundary);

				builder = MultipartEntityBuilder.create();
				builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
				builder.setBoundary(boundary);

				Iterator<String> iter = uploadFiles.keySet().iterator();
				while (iter.hasNext()) {
					String key = iter.next();
					String path = uploadFiles.get(key);
					File file = new File(path);
					FileBody bin = new FileBody(file);
					builder.addPart(key, bin);
				}

				for (BasicNameValuePair valuePair : params) {
					// Each parameter becomes a text/plain UTF-8 part, so non-ASCII values keep
					// their encoding.
					ContentType contentType2 = ContentType.create("text/plain",
							"UTF-8");
					builder.addTextBody(valuePair.getName(),
							valuePair.getValue(), contentType2);
				}
				httpPost.setEntity(builder.build());
			}
			try {
				if (uploadFiles.size() <= 0) {
					UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
							params, "utf-8");
					httpPost.setEntity(entity);
				}
				HttpResponse response = httpClient.execute(httpPost);
				int statusCode = response.getStatusLine().getStatusCode();
				Log.i(Tag, "--- Post Response: result code - [ " + statusCode
						+ " ] ---");
				if (statusCode > 199 && statusCode < 400) {
					// 请求成功
					handlerRequestSuccess(response);
				} else {
					// 请求失败
					handlerRequestFail(statusCode + "");
				}
			} catch (UnsupportedEncodingException e) {
				handlerRequestFail(e.getMessage());
				Log.e("Error",
						"UnsupportedEncodingException:" + e.getMessage());
			} catch (ClientProtocolException e) {
				handlerRequestFail(e.getMessage());
				Log.e("Error", "ClientProtocolException:" + e.getMessage());
			} catch (IOException e) {
				handlerRequestFail(e.getMessage());
				Log.e("Error", "IOException:" + e.getMessage());
			}
		}
	}

	/**
	 * 请求成功时回调 方法
	 * 
	 * @param response
	 */
	private void handlerRequestSuccess(HttpResponse response) {
		HttpEntity httpEntity;
		try {
			httpEntity = response.getEntity();
			// The whole body is read into memory as a string. A response without an entity yields
			// "" instead of failing.
			String responseObj = httpEntity == null ? "" : EntityUtils
					.toString(httpEntity);
			if (showLog)
				formatOutput(responseObj);
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putString(KEY_METHOD, this.funcation);
			bundle.putString(RESPONSE_OBJ, responseObj);
			bundle.putSerializable(SELF_OBJ, this);
			msg.what = REQUEST_SUCCESS;
			msg.obj = this.httpEventListener;
			msg.setData(bundle);
			handler.sendMessage(msg);
			// Closes the content stream only when the entity still reports streaming; a null
			// entity is skipped.
			consume(httpEntity);
		} catch (ParseException e) {
			// A read or parse error after a successful status is still reported to the listener as
			// a failure.
			handlerRequestFail(e.getMessage());
			Log.e("Error", "ParseException:" + e.getMessage());
			e.printStackTrace();
		} catch (IOException e) {
			handlerRequestFail(e.getMessage());
			Log.e("Error", "IOException:" + e.getMessage());
			e.printStackTrace();
		}
		// Runs on both the success and the caught-error paths, so the connection manager is always
		// replaced after a response.
		cancelRequest();
	}

	/**
	 * 请求失败时回调
	 */
	private void handlerRequestFail(String message) {
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString(KEY_METHOD, this.funcation);
		bundle.putSerializable(SELF_OBJ, this);
		// message is the status code as text or an exception message, and may be null when the
		// exception has none.
		bundle.putString(ERR_MESSAGE, message);
		msg.what = REQUEST_FAIL;
		msg.obj = this.httpEventListener;
		msg.setData(bundle);
		handler.sendMessage(msg);
		cancelRequest();
	}

	private void consume(HttpEntity entity) {
		if (entity == null) {
			return;
		}
		if (entity.isStreaming()) {
			InputStream instream;
			try {
				instream = entity.getContent();
				if (instream != null) {
					instream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * http 返回结果
	 * 
	 */
	public static interface HttpEventListener {
		/**
		 * 请求开始时
		 */
		public void requestDidStart(HttpRequest request);

		/**
		 * 请求成功时
		 * 
		 * @param result
		 */
		public void requestDidSuccess(HttpRequest request, String result);

		/**
		 * 请求失败时
		 * 
		 * @param message
		 */
		public void requestDidFailed(HttpRequest request, String message);

		public void reLoadrequest();
	}

	/**
	 * Hnadler 将异步处理变成同步
	 */
	public static class HttpEventHandler extends Handler {
		/**
		 * Only a weak reference is kept. Once cancelRequest clears the strong field, a collected
		 * listener makes later messages a no-op.
		 */
		WeakReference<HttpEventListener> handlerService;

		public HttpEventHandler(HttpEventListener httpEventListener) {
			handlerService = new WeakReference<HttpEventListener>(
					httpEventListener);
		}

		/**
		 * Reuses an existing Looper so that a handler made inside cancelRequest on a pool thread
		 * still delivers to the original thread.
		 */
		private HttpEventHandler(Looper looper,
				HttpEventListener httpEventListener) {
			super(looper);
			handlerService = new WeakReference<HttpEventListener>(
					httpEventListener);
		}

		@Override
		public void handleMessage(Message msg) {
			HttpEventListener httpListener = handlerService.get();
			if (httpListener == null) {
				return;
			}
			if (httpListener == null) {
				return;
			}
			Bundle bundle = msg.getData();
			// The request sent in the bundle is handed to the callback as its request argument.
			HttpRequest selfObj = (HttpRequest) bundle
					.getSerializable(SELF_OBJ);
			switch (msg.what) {
			case HttpRequest.REQUEST_FAIL:
				// 请求失败处理
				String mesString = (String) bundle.get(ERR_MESSAGE);
				httpListener.requestDidFailed(selfObj, mesString);
				break;
			case HttpRequest.REQUEST_SUCCESS:
				// 请求返回处理
				String obj = (String) bundle.get(RESPONSE_OBJ);
				httpListener.requestDidSuccess(selfObj, obj);
				break;
			case HttpRequest.REQUEST_START:
				// 请求开始
				httpListener.requestDidStart(selfObj);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 格式化怕输出
	 */
	private void formatOutput(String responseBody) {
		try {
			Log.d("HTTP", "response:\n" + responseBody);
			// Logs the raw body first, then a 4-space indented copy if it parses as a JSON object;
			// anything else just prints the parse exception.
			JSONObject object = new JSONObject(responseBody);
			Log.d("HTTP", "\n" + funcation + ":\n" + object.toString(4));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void printLog() {
		// Builds "url?name=value&..." with values not encoded, for logging only; POST parameters
		// appear here although they are sent in the body.
		StringBuffer sb = new StringBuffer();
		sb.append(url);
		if (params.size() > 0) {
			sb.append("?");
		}
		for (int i = 0; i < params.size(); i++) {
			BasicNameValuePair nvp = params.get(i);
			sb.append(nvp.getName());
			sb.append("=");
			sb.append(nvp.getValue());
			if (i < params.size() - 1) {
				sb.append("&");
			}
		}
		Log.d("HTTP", sb.toString());
	}

	public void setShowLog(boolean showLog) {
		this.showLog = showLog;
	}
}
