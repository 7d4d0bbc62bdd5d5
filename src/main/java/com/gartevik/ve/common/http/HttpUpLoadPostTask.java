/*
 * Uploads one audio file as a multipart/form-data POST on a background thread and reports the
 * outcome to a HttpMultipartPost listener. doInBackground runs postFile, which sets the signed app
 * headers and, for a logged-in user, a Basic Authorization header. It then writes text parts for
 * device and locale fields plus call_order_id, followed by the file part and the closing boundary.
 * The success field carries the outcome from postFile on the worker thread to onPostExecute on the
 * UI thread, which picks onUploadSuccess or onUploadFailed.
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
import com.gartevik.ve.common.util.MD5Util;
import com.gartevik.ve.common.util.UpdateAPKProcessor;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

public class HttpUpLoadPostTask extends
		AsyncTask<Void, Integer, String> {


	private String TAG = HttpUpLoadPostTask.class.getSimpleName();

	/**
	 * Optional; every callback is guarded by a null check, so a null listener makes the upload
	 * silent.
	 */
	private HttpMultipartPost.HttpMultipartPostUploadListerner linstener;

	private String postUrl;
	private Context context;
	private String filePath;
	private String call_order_id;

	/** 换行符 **/
	String LINE_END = "\r\n";
	/** 分隔线前缀 **/
	String PREFIX = "--";
	/** 随机得到输出流边界字符串 **/
	String BOUNDARY = UUID.randomUUID().toString();

	/**
	 * Set to true only once an HTTP 200 status arrives; an exception at any later step, including
	 * while reading that reply, sets it back to false.
	 */
	private boolean success = false;

	public HttpUpLoadPostTask(Context context, String postUrl,
			String filePath,String call_order_id, HttpMultipartPost.HttpMultipartPostUploadListerner linstener) {
		this.context = context;
		this.postUrl = postUrl;
		this.filePath = filePath;
		this.call_order_id=call_order_id;
		this.linstener = linstener;
	}

	@Override
	protected void onPostExecute(String result) {
		Log.i(TAG, "onPostExecute---");
		if (linstener != null) {
			// The choice rests on success, not on result: a non-200 reply still hands back the
			// empty string but is reported as a failure.
			if (success) {
				linstener.onUploadSuccess(result);
			} else {
				linstener.onUploadFailed();
			}
		}
	}

	@Override
	protected String doInBackground(Void... params) {
		Log.i(TAG, "doInBackground---");
		return postFile();
	}

	/**
	 * Returns the UTF-8 body of a 200 reply, or the empty string for any other status or any
	 * exception; the caller can tell these cases apart only through success.
	 */
	private String postFile() {
		String result = "";
		HttpURLConnection con = null;
		DataOutputStream dataOputStream = null;
		FileInputStream fStream = null;
		try {
			URL url = new URL(postUrl);
			con = (HttpURLConnection) url.openConnection();
			con.setRequestMethod("POST");
			con.setRequestProperty("Connection", "Keep-Alive");
			con.setRequestProperty("Charset", "UTF-8");
			con.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);

			final String APPID = "YOUR_APP_ID";
			final String APPKEY = "YOUR_APP_KEY";

			con.setRequestProperty("X-GarteVik-AppId", APPID);
			String timeFlag = TimeExchange.DateToTimestamp(new Date());
			con.setRequestProperty("X-GarteVik-AppSecret",
					MD5Util.sha1(APPID + APPKEY + timeFlag) + "." + timeFlag);
			con.setRequestProperty("X-GarteVik-AppClient", "user");
			con.setRequestProperty("X-GarteVik-AppVer", "v2");

			// Only a user with a non-empty token gets an Authorization header: Basic followed by
			// the Base64 of ve_sys_id, a colon and the token, with NO_WRAP so no line break lands
			// inside the header value.
			if (UserManager.getInstance().getUser() != null
					&& UserManager.getInstance().getUser().getToken() != null
					&& UserManager.getInstance().getUser().getToken().length() > 0) {
				String credentials = UserManager.getInstance()
						.getUser().getVe_sys_id()
						+ ":"
						+ UserManager.getInstance().getUser().getToken();
				String base64EncodedCredentials = Base64.encodeToString(
						credentials.getBytes(), Base64.NO_WRAP);
				con.setRequestProperty("Authorization", "Basic "
						+ base64EncodedCredentials);
			}


			HashMap<String, String> paramMap = new HashMap<String, String>();

			paramMap.put("lang", "utf-8");
			paramMap.put("system_lang", Locale.getDefault().toString());
			paramMap.put("device_id",
					DeviceInfo.getInstance(VEApplication.getInstance())
							.getAndroidId());
			paramMap.put("device_model",
					DeviceInfo.getInstance(VEApplication.getInstance())
							.getModel());
			paramMap.put("timezone", TimeZone.getDefault().getID());
			paramMap.put("vernum", UpdateAPKProcessor.getVersionCodeString(VEApplication.getInstance()));
			paramMap.put("channel", "android " + Build.VERSION.RELEASE);
			paramMap.put("call_order_id", call_order_id);

			// The text parts must be written before the file part; each one ends with CRLF so the
			// next boundary line starts on a line of its own.
			String form = buildTextPostForm(paramMap);

			dataOputStream = new DataOutputStream(
					con.getOutputStream());
			dataOputStream.write(form.getBytes("UTF-8"));

			dataOputStream.writeBytes(PREFIX + BOUNDARY + LINE_END);
			/**
			 * 这里重点注意： name里面的值为服务器端需要key 只有这个key 才可以得到对应的文件
			 * filename是文件的名字，包含后缀名的 比如:abc.png
			 */
			dataOputStream
					.writeBytes("Content-Disposition: form-data; " + "name=\"voice\"; filename=\"record.mp3\"" + LINE_END);
			dataOputStream.writeBytes("Content-Type: application/octet-stream" + LINE_END);
			dataOputStream.writeBytes("Content-Transfer-Encoding: binary" + LINE_END);
			dataOputStream.writeBytes(LINE_END);


			File imgFile = new File(filePath);
			// imgLength is read once before streaming and is the divisor for every progress value.
			long imgLength = imgFile.length();
			fStream = new FileInputStream(imgFile);
			byte[] buffer = new byte[1024];
			int length = -1;

			int progress = 0;

			while ((length = fStream.read(buffer)) != -1) {
				dataOputStream.write(buffer, 0, length);
				progress += length;
				if (linstener != null) {
					// Running byte count over file length, e.g. 512 of 2048 bytes gives
					// (512/2048f)*100 = 25; the listener is called directly on the worker thread
					// here, and an empty file produces no calls.
					linstener.onProgressUpdate((int) ((progress / (float) imgLength) * 100)); //更新进度
				}
				dataOputStream.flush();
			}

			dataOputStream.writeBytes(LINE_END);
			// The closing boundary has -- on both sides; without it the multipart body is not
			// terminated.
			dataOputStream.writeBytes(PREFIX + BOUNDARY + PREFIX + LINE_END);
			/** 关闭流 **/
			fStream.close();
			dataOputStream.flush();

			/** 获取响应码 **/
			int resultCode = con.getResponseCode();
			if (resultCode == HttpURLConnection.HTTP_OK) {
				success = true;
				InputStream is = con.getInputStream();
				// Collecting raw bytes first and decoding them once keeps multi-byte UTF-8
				// characters intact.
				ByteArrayOutputStream reBytes = new ByteArrayOutputStream();
				int ch = -1;
				while ((ch = is.read()) != -1) {
					reBytes.write(ch);
				}
				result = reBytes.toString("UTF-8");
			}

			dataOputStream.close();
		} catch (Exception e) {
			success = false;
		} finally {
			// closeQuietly swallows any IOException from a repeated close on the success path and
			// skips the nulls left when a step before stream creation failed.
			closeQuietly(fStream);
			closeQuietly(dataOputStream);
			if (con != null) {
				con.disconnect();
			}
		}
		return result;
	}

	private void closeQuietly(Closeable c) {
		if (c == null) {
			return;
		}
		try {
			c.close();
		} catch (IOException e) {
			// ignored
		}
	}

	/**
	 * Builds one part per map entry: a boundary line, Content-Disposition with the key as name,
	 * text/plain and 8bit headers, a blank line, then the value and CRLF. HashMap order decides
	 * part order, and string concatenation writes a null value as the text null.
	 */
	private String buildTextPostForm(HashMap<String, String> paramMap) {
		StringBuffer postBuffer = new StringBuffer();
		for (String key : paramMap.keySet()) {
			postBuffer.append(PREFIX + BOUNDARY + LINE_END);
			postBuffer.append("Content-Disposition: form-data; name=\"" + key
					+ "\"" + LINE_END);
			postBuffer.append("Content-Type: text/plain; charset=UTF-8"
					+ LINE_END);
			postBuffer.append("Content-Transfer-Encoding: 8bit" + LINE_END);
			postBuffer.append(LINE_END);
			postBuffer.append(paramMap.get(key) + LINE_END);
		}
		return postBuffer.toString();
	}

}
