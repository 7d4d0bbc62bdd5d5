/*
 * Uploads a multipart form as an AsyncTask: fixed device and locale fields, the caller's parameter
 * map and, when fileparam is "photo" or "voice", one file. doInBackground adds app headers and,
 * for a logged-in user, Basic credentials, then posts and returns the body of a 200 reply or null.
 * Counts reported to the entity's ProgressListener become percentages on the UI thread.
 * onPostExecute and onCancelled clear the compressed photo copy, shut down the client and report
 * to the listener. cancelTask and onCancelled share uploadState so that a cancel is reported only
 * once.
 */
package com.gartevik.ve.common.http;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Base64;

import com.gartevik.common.util.DeviceInfo;
import com.gartevik.common.util.Log;
import com.gartevik.common.util.TimeExchange;
import com.gartevik.ve.UserManager;
import com.gartevik.ve.VEApplication;
import com.gartevik.ve.common.util.BitMapUtil;
import com.gartevik.ve.common.util.LocalUtil;
import com.gartevik.ve.common.util.MD5Util;
import com.gartevik.ve.common.util.UpdateAPKProcessor;

import java.io.File;
import java.nio.charset.Charset;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class HttpMultipartPost extends AsyncTask<HttpResponse, Integer, String> {

	private static final String APP_ID = "YOUR_APP_ID";
	private static final String APP_SECRET = "YOUR_APP_SECRET";

	private Context context;
	private String url, fileparam, filePath;
	private String result;
	private HashMap<String, String> paramMap;
	private HttpMultipartPostUploadListerner listerner;
	private String TAG = "HttpMultipartPost";
	private DefaultHttpClient httpClient;
	/**
	 * Set from the finished entity just before the post, and used by the progress callback as its
	 * divisor.
	 */
	private long totalSize; // Message content length
	/**
	 * Path that BitMapUtil returns for a compressed photo; when it is null or empty, the original
	 * filePath is sent instead.
	 */
	private String filePathTemp; // compressed image path
	private int uploadState;// 1表示还未上传，2表示正在上传,3表示上传成功,4上传失败,5取消上传

	public HttpMultipartPost(Context context, String url, String fileparam, String filePath,
			HashMap<String, String> param) {
		super();
		this.context = context;
		this.url = url;
		this.fileparam = fileparam;
		this.filePath = filePath;
		this.paramMap = param;
	}

	public HttpMultipartPost(Context context, String url, String fileparam, String filePath,
			HashMap<String, String> param, HttpMultipartPostUploadListerner listerner) {
		super();
		this.context = context;
		this.url = url;
		this.fileparam = fileparam;
		this.filePath = filePath;
		this.paramMap = param;
		this.listerner = listerner;
	}

	public int getUploadState() {
		return uploadState;
	}

	public void setUploadState(int uploadState) {
		this.uploadState = uploadState;
	}

	public void setListerner(HttpMultipartPostUploadListerner listerner) {
		this.listerner = listerner;
	}

	@Override
	protected void onPreExecute() {
		Log.i(TAG, "onPreExecute---");
		setUploadState(1);
		if (listerner != null) {
			listerner.onUploadStart();
		}
	}

	@Override
	protected String doInBackground(HttpResponse... params) {
		httpClient = new DefaultHttpClient();
		HttpContext localHttpContext = new BasicHttpContext();
		HttpPost httpPost = new HttpPost(url);
		Log.i(TAG, " ---Post Request: " + url + "---");

		String timeFlag = TimeExchange.DateToTimestamp(new Date());
		String params_lang = LocalUtil.getPostLang(VEApplication.getInstance());
		String params_device_id = DeviceInfo.getInstance(VEApplication.getInstance()).getAndroidId();

		Header appId = new BasicHeader("X-GarteVik-AppId", APP_ID);
		httpPost.addHeader(appId);

		try {
			// The same timeFlag goes into the hash and, after a dot, into the header value, so the
			// two always match.
			String md5 = MD5Util.sha1(APP_ID + APP_SECRET + timeFlag);
			Header appSecret = new BasicHeader("X-GarteVik-AppSecret", md5 + "." + timeFlag);
			httpPost.addHeader(appSecret);
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		}

		Header appClient = new BasicHeader("X-GarteVik-AppClient", "user");
		httpPost.addHeader(appClient);

		Header appVer = new BasicHeader("X-GarteVik-AppVer", "v2");
		httpPost.addHeader(appVer);

		// Credentials are "ve_sys_id:token" in Base64, and NO_WRAP keeps the header on one line.
		// For example, id "42" and token "abc" give "Basic NDI6YWJj". No header is added when
		// there is no user or the token is empty.
		if (UserManager.getInstance().getUser() != null) {
			if (UserManager.getInstance().getUser().getToken() != null
					&& !(UserManager.getInstance().getUser().getToken().length() <= 0)) {
				String credentials = UserManager.getInstance().getUser().getVe_sys_id() + ":"
						+ UserManager.getInstance().getUser().getToken();
				String base64EncodedCredentials = Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
				Header authorization = new BasicHeader("Authorization", "Basic " + base64EncodedCredentials);
				httpPost.addHeader(authorization);
			}
		}
		// params_log only mirrors the parts as a query string for the log line and is not sent.
		StringBuilder params_log = new StringBuilder();
		params_log.append(url);
		// Attaching the shared store from HttpConfig lets this new client send and keep the same
		// cookies as other code that uses that store.
		if (HttpConfig.getCookieStore() != null) {
			AbstractHttpClient abstractClient = (AbstractHttpClient) httpClient;
			abstractClient.setCookieStore(HttpConfig.getCookieStore());
		}

		try {
			CustomMultiPartEntity reqEntity = new CustomMultiPartEntity(new CustomMultiPartEntity.ProgressListener() {
				@Override
				public void transferred(long num) {
					// Turns the count reported so far into a percentage; for example, 100,000 of a
					// totalSize of 400,000 gives 25.
					publishProgress((int) ((num / (float) totalSize) * 100));
				}
			});

			// 追加公共的数据
			StringBody params_lang_body = new StringBody(params_lang, Charset.forName("utf-8"));
			reqEntity.addPart("lang", params_lang_body);
			params_log.append("?lang=").append(params_lang);

			StringBody params_system_lang_body = new StringBody(Locale.getDefault().toString(),
					Charset.forName("utf-8"));
			reqEntity.addPart("system_lang", params_system_lang_body);
			params_log.append("&system_lang=").append(Locale.getDefault().toString());

			StringBody params_device_id_body = new StringBody((params_device_id == null ? "" : params_device_id), Charset.forName("utf-8"));
			reqEntity.addPart("device_id", params_device_id_body);
			params_log.append("&device_id=").append(params_device_id == null ? "" : params_device_id);

			StringBody params_device_model_body = new StringBody(DeviceInfo.getInstance(VEApplication.getInstance()).getModel(), Charset.forName("utf-8"));
			reqEntity.addPart("device_model", params_device_model_body);
			params_log.append("&device_model=").append(DeviceInfo.getInstance(VEApplication.getInstance()).getModel());

			StringBody params_timezone_body = new StringBody(TimeZone.getDefault().getID(), Charset.forName("utf-8"));
			reqEntity.addPart("timezone", params_timezone_body);
			params_log.append("&timezone=").append(TimeZone.getDefault().getID());

			StringBody params_vernum_body = new StringBody(UpdateAPKProcessor.getVersionCodeString(VEApplication.getInstance()), Charset.forName("utf-8"));
			reqEntity.addPart("vernum", params_vernum_body);
			params_log.append("&vernum=").append(UpdateAPKProcessor.getVersionCodeString(VEApplication.getInstance()));

			StringBody params_channel_body = new StringBody(("android " + Build.VERSION.RELEASE), Charset.forName("utf-8"));
			reqEntity.addPart("channel", params_channel_body);
			params_log.append("&channel=").append(("android " + Build.VERSION.RELEASE));

			// 追加业务的数据
			if (paramMap != null && !paramMap.isEmpty()) {
				Iterator<Map.Entry<String, String>> it = paramMap.entrySet().iterator();

				while (it.hasNext()) {
					Map.Entry<String, String> entry = it.next();
					String key = entry.getKey();
					String value = entry.getValue();
					StringBody body = new StringBody(value, Charset.forName("utf-8"));
					reqEntity.addPart(key, body);
					params_log.append("&").append(key).append("=").append(value);
				}
			}

			// A compression failure is only logged: filePathTemp stays unset and the original file
			// is sent below.
			try {
				if (fileparam != null) {
					if ("photo".equals(fileparam)) {
						String str = null;
						// 得到压缩后的图片路径
						str = BitMapUtil.getThumbUploadPath(context, filePath, 1024);
						filePathTemp = str;
					}
				}
			} catch (Exception e) {
				Log.i(TAG, "getThumbUploadPath---error" + e.toString());
			} // 追加文件的数据
			// Both kinds are sent as application/octet-stream under the part name fileparam with a
			// fixed file name; any other fileparam value adds no file.
			if (fileparam != null) {
				if ("photo".equals(fileparam)) {
					ContentType type = ContentType.create("application/octet-stream");
					// A photo falls back to the uncompressed original when no compressed copy was
					// made.
					if (filePathTemp == null || "".equals(filePathTemp)) {
						FileBody fileBody = new FileBody(new File(filePath), type, "photo.jpg");
						reqEntity.addPart(fileparam, fileBody);
						Log.i(TAG, "--- Send Image : " + filePath + " ---");
					} else {
						FileBody fileBody = new FileBody(new File(filePathTemp), type, "photo.jpg");
						reqEntity.addPart(fileparam, fileBody);
						Log.i(TAG, "--- Send Image : " + filePathTemp + " ---");
					}
				} else if ("voice".equals(fileparam)) {
					ContentType type = ContentType.create("application/octet-stream");
					FileBody fileBody = new FileBody(new File(filePath), type, "record.mp3");
					reqEntity.addPart(fileparam, fileBody);
					Log.i(TAG, "--- Send MP3 :" + filePath + " ---");
				}
			}

			// Read only after every part is added, since the length covers them all and the
			// progress callback divides by it.
			totalSize = reqEntity.getContentLength();
			Log.i(TAG, "params---" + params_log.toString());
			Log.i(TAG, "multipartContent---" + reqEntity.toString());
			httpPost.setEntity(reqEntity);

			HttpResponse response = httpClient.execute(httpPost, localHttpContext);
			int code = response.getStatusLine().getStatusCode();
			Log.i(TAG, "---Resp Code: " + code + " ---");
			// Only status 200 counts as success. For any other code the body is consumed and null
			// is returned, which onPostExecute reports as a failure.
			if (code == 200) {
				String json = EntityUtils.toString(response.getEntity());
				Log.i(TAG, "---Resp Json: " + json + " ---");
				return json;
			} else {
				if (response.getEntity() != null) {
					response.getEntity().consumeContent();
				}
			}
		} catch (Exception e) {
			Log.i(TAG, "upload error---" + e.getMessage());
		}
		return null;

	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		setUploadState(2);
		if (listerner != null) {
			listerner.onProgressUpdate(values[0]);
		}
	}

	@Override
	protected void onPostExecute(String s) {
		Log.i(TAG, "onPostExecute");
		// The compressed copy is removed and the client shut down whether the upload succeeded or
		// not.
		deleteTempFile();
		if (httpClient != null) {
			httpClient.getConnectionManager().shutdown();
			httpClient = null;
		}
		if (s == null) {
			setUploadState(4);
			if (listerner != null) {
				listerner.onUploadFailed();
			}
		} else {
			setUploadState(3);
			if (listerner != null) {
				listerner.onUploadSuccess(s);
			}
		}

	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		// Read before state 5 is written. It is already 5 when cancelTask ran first, and that path
		// told the listener onUploadCancel, so onUploadFailed is skipped.
		boolean cancelledByTask = getUploadState() == 5;
		deleteTempFile();
		setUploadState(5);
		if (httpClient != null) {
			Log.i(TAG, "onCancelled");
			httpClient.getConnectionManager().shutdown();
			httpClient = null;
		}
		if (listerner != null && !cancelledByTask) {
			listerner.onUploadFailed();
		}
	}

	/**
	 * cancel upload task
	 */
	public void cancelTask() {
		// Shutting down the client first closes the connection a running post uses. State 5 is set
		// before cancel so that onCancelled sees it and does not report a failure as well.
		if (httpClient != null) {
			httpClient.getConnectionManager().shutdown();
			httpClient = null;
		}
		deleteTempFile();
		setUploadState(5);
		this.cancel(true);
		if (listerner != null) {
			Log.i(TAG, "onCancelled");
			listerner.onUploadCancel();
		}
	}

	/**
	 * delete temp file
	 */
	public void deleteTempFile() {
		if (filePathTemp != null && !"".equals(filePathTemp)) {
			File file = new File(filePathTemp);
			if (file.exists()) {
				file.delete();
			}
			// Clearing the path makes later calls from onPostExecute, onCancelled or cancelTask do
			// nothing.
			filePathTemp = null;
		}
	}

	public interface HttpMultipartPostUploadListerner {
		/*** start upload */
		public void onUploadStart();

		/**
		 * upload total progress
		 * 
		 * @param percentComplete
		 *            %
		 */
		public void onProgressUpdate(int percentComplete);

		/*** upload success */
		public void onUploadSuccess(String result);

		/*** upload failed */
		public void onUploadFailed();
		
		public void onUploadCancel();
	}

}
