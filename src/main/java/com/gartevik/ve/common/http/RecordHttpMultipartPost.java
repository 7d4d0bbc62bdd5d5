/*
 * Runs a multipart/form-data upload of one file as an AsyncTask and tracks its lifecycle in an
 * integer state that callers can read. onPreExecute marks the start, and postFile sends the fixed
 * device parts, merged with the caller's parameters, together with the file on the worker thread.
 * Published progress reaches the listener through onProgressUpdate on the UI thread. onPostExecute
 * maps a null result to failure and anything else to success. cancelTask and onCancelled
 * coordinate through the state value, so a cancel started by cancelTask reports onUploadCancel
 * while any other cancel reports onUploadFailed.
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

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.impl.client.DefaultHttpClient;

public class RecordHttpMultipartPost extends AsyncTask<HttpResponse, Integer, String> {

	private String TAG = RecordHttpMultipartPost.class.getSimpleName();
	private DefaultHttpClient httpClient;
	/**
	 * May be null or set later through setListerner; each callback checks it first.
	 */
	private RecordHttpMultipartPostUploadListerner listerner;

	private String url;
	private Context context;
	private String filePath;
	private String fileparam;
	/**
	 * Extra form fields from the caller; postFile copies them over the default fields, so a caller
	 * key such as lang replaces the default value.
	 */
	private HashMap<String, String> paramMap;

	/**
	 * Holds one of the values 1 to 5 listed at getUploadState; it is 0 until onPreExecute runs.
	 */
	private int uploadState; 
	private String result;
	
	private long totalSize;

	public RecordHttpMultipartPost(Context context, String url,
			String fileparam, String filePath,
			HashMap<String, String> paramMap) {
		this.context = context;
		this.url = url;
		this.fileparam = fileparam;
		this.filePath = filePath;
		this.paramMap = paramMap;
	}

	public RecordHttpMultipartPost(Context context, String url,
			String fileparam, String filePath,
			HashMap<String, String> paramMap,
			RecordHttpMultipartPostUploadListerner listerner) {
		this.context = context;
		this.url = url;
		this.fileparam = fileparam;
		this.filePath = filePath;
		this.paramMap = paramMap;
		this.listerner = listerner;
	}

	
	/**
	 * 上传的几种状态：
	 * 1.准备上传 2.上传中 3.上传成功 4.上传失败 5.上传取消
	 */
	public int getUploadState() {
		return uploadState;
	}

	public void setUploadState(int uploadState) {
		this.uploadState = uploadState;
	}

	public void setListerner(RecordHttpMultipartPostUploadListerner listerner) {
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
		Log.i(TAG, "doInBackground---");
        return postFile();
	}


	@Override
	protected void onProgressUpdate(Integer... progress) {
		// Runs on the UI thread for each publishProgress call, so state 2 is reached only when
		// postFile publishes, which it does only while a listener is attached.
		setUploadState(2);
		if (listerner != null) {
			listerner.onProgressUpdate(progress[0]);
		}
	}

	@Override
	protected void onPostExecute(String ui) {
		Log.i(TAG, "onPostExecute");
		// The temp file is removed before the outcome is reported, whether the upload succeeded or
		// failed.
		deleteTempFile();

		// postFile returns null for a non-200 status or any exception; a 200 reply with an empty
		// body gives the empty string and therefore counts as success.
		if (ui == null) {
			setUploadState(4);
			if (listerner != null) {
				listerner.onUploadFailed();
			}
		} else {
			// Upload success
			setUploadState(3);
			if (listerner != null) {
				listerner.onUploadSuccess(ui);
			}
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();

		deleteTempFile();
		// If the state is already 5, cancelTask started this cancel and has called onUploadCancel,
		// so onUploadFailed is skipped; any other cancel is reported as a failure.
		boolean cancelReported = getUploadState() == 5;
		setUploadState(5);

		if (httpClient != null) {
			Log.i(TAG, "onCancelled");
			httpClient.getConnectionManager().shutdown();
			httpClient = null;
		}

		if (listerner != null && !cancelReported) {
			listerner.onUploadFailed();
		}
	}

	/**
	 * The state must become 5 before cancel(true) so that onCancelled sees it and does not also
	 * report a failure; onUploadCancel is then called from here on the calling thread.
	 */
	public void cancelTask() {
		if (httpClient != null) {
			httpClient.getConnectionManager().shutdown();
			httpClient = null;
		}
		deleteTempFile();
		setUploadState(5);

		cancel(true);
		if (listerner != null) {
			Log.i(TAG, "onCancelled");
			listerner.onUploadCancel();
		}
	}

	/**
	 * Deletes the file at filePathTemp if it exists and then clears the path, so later calls from
	 * cancelTask, onCancelled or onPostExecute do nothing; a null or empty path is skipped.
	 */
	public void deleteTempFile() {
		if (filePathTemp != null && !"".equals(filePathTemp)) {
			File file = new File(filePathTemp);
			if (file.exists()) {
				file.delete();
			}
			filePathTemp = null;
		}
	}

	private String filePathTemp;



	/** 换行符 **/
	String LINE_END = "\r\n";
	/** 分隔线前缀 **/
	String PREFIX = "--";
	/** 随机得到输出流边界字符串 **/
	String BOUNDARY = UUID.randomUUID().toString();


	/**
	 * Returns the reply text only for HTTP 200 and null in every other case, with exceptions
	 * logged and swallowed; the finally block disconnects the connection on every path, including
	 * the early return.
	 */
	private String postFile() {
		String result = "";
		HttpURLConnection con = null;
		try {
			URL url = new URL(this.url);
			con = (HttpURLConnection) url.openConnection();
			con.setRequestMethod("POST");
			// The request has a body; only Android's own connection class sends one without this.
			con.setDoOutput(true);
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

			// Basic credentials built from ve_sys_id, a colon and the token are added only for a
			// user whose token is non-empty.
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

			HashMap<String, String> param = new HashMap<String, String>();

			param.put("lang", "utf-8");
			param.put("system_lang", Locale.getDefault().toString());
			param.put("device_id",
					DeviceInfo.getInstance(VEApplication.getInstance())
							.getAndroidId());
			param.put("device_model",
					DeviceInfo.getInstance(VEApplication.getInstance())
							.getModel());
			param.put("timezone", TimeZone.getDefault().getID());
			param.put("vernum", UpdateAPKProcessor.getVersionCodeString(VEApplication.getInstance()));
			param.put("channel", "android " + Build.VERSION.RELEASE);

			// Caller entries are applied after the defaults, so on a duplicate key HashMap.put
			// replaces the default with the caller value.
			if (paramMap != null && !paramMap.isEmpty()) {
				Iterator<Map.Entry<String, String>> it = paramMap.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry<String, String> entry = it.next();
					String key = entry.getKey();
					String value = entry.getValue();
					param.put(key, value);
				}
			}
			String form = buildTextPostForm(param);

			DataOutputStream dataOputStream = new DataOutputStream(
					con.getOutputStream());
			dataOputStream.write(form.getBytes("UTF-8"));

			// The file part follows the text parts; its field name and file name are fixed
			// strings, used the same way for every filePath.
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
			long imgLength = imgFile.length();
			FileInputStream fStream = new FileInputStream(imgFile);
			byte[] buffer = new byte[1024];
			int length = -1;

			int progress = 0;

			while ((length = fStream.read(buffer)) != -1) {
				dataOputStream.write(buffer, 0, length);

				progress += length;
				if (listerner != null) {
					// Percentage of bytes sent, e.g. 3072 of 4096 gives (3072/4096f)*100 = 75;
					// publishProgress routes it to onProgressUpdate so the listener runs on the UI
					// thread.
					publishProgress((int) ((progress  / (float) imgLength) * 100)); //更新进度
				}

				dataOputStream.flush();
			}

			dataOputStream.writeBytes(LINE_END);
			// The closing boundary has -- on both sides and ends the multipart body.
			dataOputStream.writeBytes(PREFIX + BOUNDARY + PREFIX + LINE_END);
			/** 关闭流 **/
			fStream.close();
			dataOputStream.flush();

			/** 获取响应码 **/
			int resultCode = con.getResponseCode();
			if (resultCode == HttpURLConnection.HTTP_OK) {
				InputStream is = con.getInputStream();
				// Decoding through a UTF-8 reader before appending characters keeps multi-byte
				// characters intact.
				InputStreamReader reader = new InputStreamReader(is, "UTF-8");
				StringBuffer reString = new StringBuffer();
				int ch = -1;
				while ((ch = reader.read()) != -1) {
					reString.append((char) ch);
				}
				result = reString.toString();
				reader.close();
				dataOputStream.close();
				return result;
			}

			dataOputStream.close();
		} catch (Exception e) {
			Log.i(TAG, "upload error---" + e.getMessage());
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
		return null;
	}

	/**
	 * One part per entry: a boundary line, Content-Disposition with the key, text/plain and 8bit
	 * headers, a blank line, then the value and CRLF; a null value becomes the text null.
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

	/**
	 * Lifecycle callbacks: onUploadStart before the work begins, onProgressUpdate with a
	 * percentage, then onUploadSuccess, onUploadFailed or onUploadCancel as chosen by the methods
	 * that call them.
	 */
	public interface RecordHttpMultipartPostUploadListerner {
		public void onUploadStart();

		public void onProgressUpdate(int progress);

		public void onUploadSuccess(String result);

		public void onUploadFailed();

		public void onUploadCancel();
	}
}
