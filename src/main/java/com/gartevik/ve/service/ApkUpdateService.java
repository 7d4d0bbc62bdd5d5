/*
 * Downloads an APK from the URL in the start intent on a background thread and shows progress in a
 * foreground notification. For update types other than 1, it then opens the package installer.
 * onStartCommand reads the extras and starts a thread that runs download(). download() streams
 * into a cache temp file, posts percentages to the main-thread handler, and then renames the file
 * into apk_temp under the disk temp dir. The handler redraws the notification through
 * notificationDownloading, and a DOWNLOAD_FAIL message also shows a toast and stops the service.
 * Cancelling works through isDownloadInterrupt, which onDestroy sets. The app-wide updating flag
 * is set while a download is started and cleared in onDestroy.
 */
package com.gartevik.ve.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.widget.RemoteViews;

import com.gartevik.common.util.CacheManager;
import com.gartevik.common.util.FileUtils;
import com.gartevik.common.util.Log;
import com.gartevik.ve.R;
import com.gartevik.ve.VEApplication;
import com.gartevik.ve.common.http.HttpConfig;
import com.gartevik.ve.common.util.StringUtil;
import com.gartevik.ve.common.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class ApkUpdateService extends Service  {
	
	/**
	 * Recomputed on every start command; download, reSetupApk and the completed notification all
	 * build the final path apk_temp/saveFileName from it.
	 */
	private String SDCARD_ROOT_PATH ; //SDCARD路径
	
	/**
	 * Timeouts are in milliseconds: 60,000 ms to connect and 500,000 ms (about 8.3 minutes) per
	 * socket read. The buffer size is 1000 × 1024 = 1,024,000 bytes.
	 */
	public static final int DEFAULT_TIMEOUT_CONNECTION = 60000 * 1;
	public static final int DEFAULT_TIMEOUT_SOCKET = 500000;
	public static final int DEFAULT_BUFFER_SIZE = 1000 * 1024;
	
	private static final int DOWNLOAD_UPDATE = 100;//正在下载
	private static final int DOWNLOAD_FAIL = 400;//下载失败

	private Thread mDownloadThread;
	/**
	 * Written on the main thread in onDestroy and read by the download thread after each chunk,
	 * hence volatile.
	 */
	private volatile boolean isDownloadInterrupt; //是否取消下载
	private String saveFileName; //保存文件名(名称+版本号)
	/**
	 * Type 1 skips the automatic install, broadcasts each progress step, and hides the progress
	 * area in the notification.
	 */
	private int type; //更新类型
	
	/**
	 * Starts true, so a service destroyed before any download succeeds posts a failure
	 * notification in onDestroy. It is set false only after a successful download.
	 */
	private boolean isDownloadFail = true; //是否下载失败,用于判断notification样式

	// 在状态拦展示进度
	private NotificationManager mNotificationManager;
	/**
	 * Rebuilt on every notificationDownloading call rather than updated in place.
	 */
	private RemoteViews contentView;

	private String downloadTxt;

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i("Dicky","ApkUpdateService onCreate");
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.i("Dicky","ApkUpdateService onBind");
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
	    Log.i("Dicky","ApkUpdateService onStartCommand "+flags);
		// The apk_temp folder is created up front; download() creates it again before the rename
		// in case it is missing.
		SDCARD_ROOT_PATH = FileUtils.getDiskTempDir(ApkUpdateService.this);
		File f = new File(SDCARD_ROOT_PATH + "/apk_temp");
		if (!f.exists()) {
			f.mkdirs();
		}
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		downloadTxt = getResources().getString(R.string.apk_update_downloading);
		// With no intent, or an intent without a url extra, the service stops itself. The return
		// below still asks for redelivery.
		if(intent != null && intent.hasExtra("url")) {
			// Missing extras default to 0, so an absent update_type means install after download.
			type = intent.getIntExtra("update_type", 0);
			final String url = intent.getStringExtra("url");
			int versionCode = intent.getIntExtra("versionCode", 0);
			String versionName = intent.getStringExtra("versionName");
			
			if(url == null || "".equals(url)) {
				stopSelf();//不存在url结束service
			}else {
			    saveFileName = StringUtil.mergeMultiString("GarteVik", versionName, ".apk");
				Log.i(ApkUpdateService.class.getSimpleName(), "onStart..." + url);
				
				// 使用线程下载
				isDownloadInterrupt = false;
				mDownloadThread = new Thread() {
                    @Override
					public void run() {
						try {
							File tmp = download(url, saveFileName, true);
							// download returns null both when the user cancelled and when the temp
							// file could not be created. Either way, a DOWNLOAD_FAIL message with
							// no exception is sent, which the handler shows as the generic failure
							// text.
							if (tmp == null) {
							    isDownloadFail = true;
								Message msg = handler.obtainMessage(DOWNLOAD_FAIL);
								handler.sendMessage(msg);
							} else {
							    isDownloadFail = false;
								// For type 1, the finished file is left in apk_temp and no
								// installer is started from here.
								if(type != 1) {
									//安装文件
									reSetupApk(saveFileName);
								}
								
							}
						} catch (Exception e) {
						    isDownloadFail = true;
							// The exception travels in msg.obj so the handler can pick the message
							// text by exception type.
							Message msg = handler.obtainMessage(DOWNLOAD_FAIL, e);
							handler.sendMessage(msg);
						}
					}
				};
				mDownloadThread.start();
				// Cleared again in onDestroy.
				VEApplication.getInstance().getGlobalConstant().setUpdating(true);
			}
		} else {
			stopSelf();
		}
		// If the process is killed, the system restarts the service with the same intent. The
		// download then starts from byte zero, because download() deletes any old temp file.
		return Service.START_REDELIVER_INTENT;
	}
	
	@Override
	public void onDestroy(){
	    Log.i("Dicky","onDestroy");
		VEApplication.getInstance().getGlobalConstant().setUpdating(false);
		// The flag is what actually stops the loop at its next chunk; interrupt() does not break a
		// blocking java.net socket read.
		isDownloadInterrupt = true;
		if(mDownloadThread != null && mDownloadThread.isAlive()){
			mDownloadThread.interrupt();
			Log.i("test_service","onDestroy and mDownload is: "+ mDownloadThread.isInterrupted());
			mDownloadThread = null;
		}
		// Still true after a user cancel or a failure, so a 0% failure notification replaces
		// whatever was shown under id 6000.
		if(isDownloadFail){//如果是异常退出
			notificationDownloading(getResources().getString(R.string.apk_download_fail), 0, true);
		}
	}

	/**
	 * Picks one of three layouts. With isCancal, it shows the failure title whatever tickerText
	 * says. Below 100% without isCancal, it shows ongoing progress. Otherwise it shows the
	 * completed state. For example, percent 100 with isCancal false reaches the completed branch.
	 */
	private void notificationDownloading(String tickerText, int percent, boolean isCancal) {
	    Log.i("Dicky","notificationDownloading "+tickerText+" "+percent+" "+isCancal);
		Notification notification = new Notification(android.R.drawable.stat_sys_download,
				tickerText, System.currentTimeMillis());
		contentView = new RemoteViews(getPackageName(),
				R.layout.common_view_notification_view_apkdownload);
		if(type == 1) {
			contentView.setViewVisibility(R.id.llprogress, View.GONE);
		} else {
		    contentView.setViewVisibility(R.id.llprogress, View.VISIBLE);
		}
		if (isCancal) {
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			contentView.setTextViewText(R.id.notificationTitle, getResources().getString(R.string.apk_download_fail));
			contentView.setTextViewText(R.id.notificationPercent,
					percent + "%");
			contentView.setProgressBar(R.id.notificationProgress, 100,
					percent, false);
			Intent notificationIntent = new Intent(this, getClass());
			notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
					notificationIntent, 0);
			notification.contentView = contentView;
			notification.contentIntent = contentIntent;
			if(type == 1) {
				// Both branches drop the foreground notification; only types other than 1 then
				// post the failure notification under the same id 6000.
				stopForeground(true);
			} else {
				stopForeground(true);
				mNotificationManager.notify(6000, notification);
			}
			
		} else if (percent < 100 && !isCancal) {
			// FLAG_NO_CLEAR together with startForeground under id 6000 makes every progress
			// update replace the same notification and keeps the service in the foreground while
			// downloading.
			notification.flags = Notification.FLAG_NO_CLEAR;
			contentView.setTextViewText(R.id.notificationTitle, getResources().getString(R.string.apk_update_downloading));
			contentView.setTextViewText(R.id.notificationPercent,
					percent + "%");
			contentView.setProgressBar(R.id.notificationProgress, 100,
					percent, false);
            Intent notificationIntent = new Intent(this, getClass());
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                    notificationIntent, 0);
			notification.contentView = contentView;
			notification.contentIntent = contentIntent;
			startForeground(6000, notification);
		} else {
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			contentView.setTextViewText(R.id.notificationTitle, getResources().getString(R.string.apk_update_downloaded));
			contentView.setTextViewText(R.id.notificationPercent, "100%");
			contentView.setProgressBar(R.id.notificationProgress, 100, 100, false);

			// Tapping the completed notification opens the downloaded file as an APK, the same
			// intent that reSetupApk starts.
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(android.content.Intent.ACTION_VIEW);
			File file = new File(StringUtil.mergeMultiString(SDCARD_ROOT_PATH, "/apk_temp", File.separator, saveFileName));
			intent.setDataAndType(Uri.fromFile(file), getMIMEType());

			PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
					intent, 0);
			notification.contentView = contentView;
			notification.contentIntent = contentIntent;
			
			//下载结束后
			if(type == 1) {
				stopForeground(true);
			} else {
				stopForeground(true);
				mNotificationManager.notify(6000, notification);
			}
		}

	}


	/**
	 * Created during service construction on the main thread, so all notification, broadcast and
	 * stopSelf work runs there; the download thread only sends messages.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD_UPDATE: {
				// Type 1 additionally broadcasts the percent under the action
				// com.gartevik.ve.upgrade with extra update_percent.
				if(type == 1) {//下载进度发送广播
				    Intent i = new Intent("com.gartevik.ve.upgrade");
					Log.i("test_service","now update percent is : "+msg.arg1);
					i.putExtra("update_percent", msg.arg1);
					sendBroadcast(i);
					notificationDownloading(downloadTxt, msg.arg1, false);
				} else {
				    notificationDownloading(downloadTxt, msg.arg1, false);
				}
			}
				break;
			case DOWNLOAD_FAIL: {//根据异常类型提示下载失败信息
				String msgTxt = null;
				Exception e = (Exception) msg.obj;
				// A null exception comes from the path where download() returned null.
				if (e == null) {
					msgTxt = getResources().getString(R.string.apk_download_fail);
				} else if (e instanceof SocketTimeoutException) {
					msgTxt = getResources().getString(R.string.apk_download_timeout);
				} else if (e instanceof IOException) {
					msgTxt = getResources().getString(R.string.apk_download_ioexception);
				} else {
					msgTxt = getResources().getString(R.string.apk_download_exception, e.getMessage());
				}

				// Failure messages never set arg1, so it is 0 here. stopSelf then triggers
				// onDestroy, which posts a second failure notification under the same id.
				notificationDownloading(msgTxt, msg.arg1, true);
				Utils.showToast(msgTxt);
				stopSelf();
			}
				break;
			default:
				break;
			}

		}
	};

	/**
	 * 下载方法
	 * 
	 * @param urlStr
	 * @param fileName
	 * @param useTmpFileIfPossible
	 * @return 下载后的文件,失败或取消时为null
	 * @throws Exception
	 */
	public File download(String urlStr, String fileName, boolean useTmpFileIfPossible) throws Exception {
		FileOutputStream fos = null;
		InputStream in = null;
		HttpGet request = new HttpGet(urlStr);
		DefaultHttpClient client = null;
		File newFile = null ;
		try {
			client = getHttpClient(DEFAULT_TIMEOUT_CONNECTION, DEFAULT_TIMEOUT_SOCKET, DEFAULT_BUFFER_SIZE);
			// The temp path is keyed on the HTTP domain plus the URL. Any leftover file is deleted
			// so each attempt starts empty.
			String path = CacheManager.getInstance(ApkUpdateService.this).makeTempPath(HttpConfig.httpDomain() + urlStr);
			File tmp = new File(path);
			if(tmp.exists()) {
				tmp.delete();
			}
			File f = FileUtils.createFileInSDCard(path);
			HttpResponse resp = client.execute(request);
			int respCode = resp.getStatusLine().getStatusCode();
			// Any status other than 200 becomes an exception. The catch below logs and rethrows
			// it, and the thread turns it into DOWNLOAD_FAIL.
			if(respCode != 200) {
				throw new RuntimeException("HttpStatusCode:" + respCode);
			}
			HttpEntity ent = resp.getEntity();
			long download = 0;
			// getContentLength returns a negative value when the length is unknown. In that case
			// only the initial 0 and the final 100 are posted.
			long totalLength = ent.getContentLength();
			in = ent.getContent();
			// If the temp file could not be created, nothing is read and newFile stays null, which
			// the caller treats as failure.
			if(f.exists()) {
				fos = new FileOutputStream(f);
				Message msg = handler.obtainMessage(DOWNLOAD_UPDATE);
				msg.arg1 = 0;
				handler.sendMessage(msg);
				byte[] b = new byte[256 * 1024];
				int length = -1;
				int readCount = 0;
				while( (length = in.read(b)) != -1) {
					fos.write(b, 0, length);
					download = download + length;
					 
					// Checked after each chunk is written. On cancel, the streams are closed, the
					// partial temp file is deleted, the client is shut down, and null is returned;
					// the finally block then runs as well.
					if(isDownloadInterrupt) {
						if(fos != null) {
							fos.close();	
						}
						if(in != null) {
							in.close();
						}
						Log.i("Dicky","tmp.delete()");
						f.delete();
						if(client != null) {
							client.getConnectionManager().shutdown();
						}
						return null;
					}
					readCount++;
					// A percentage is posted every fifth read. Example: with a total of 10,000,000
					// bytes and 3,000,000 received, 3,000,000 × 100 / 10,000,000 = 30. The long
					// arithmetic keeps the product from overflowing an int.
					if(readCount %  5 == 0 && totalLength > 0) {
						Message msg2 = handler.obtainMessage(DOWNLOAD_UPDATE);
						msg2.arg1 = (int) (download*100 / totalLength);
						Log.i("test_service","download now update percent is : "+msg2.arg1);
						handler.sendMessage(msg2);
					}
				}
				fos.flush();
				File folder = new File(StringUtil.mergeMultiString(SDCARD_ROOT_PATH, "/apk_temp"));
				if (!folder.exists()) {
					folder.mkdirs();
				}
				newFile = new File(folder.getPath()+File.separator+saveFileName);

				// Moves the temp file to apk_temp/saveFileName; newFile is what the thread
				// receives as success.
				f.renameTo(newFile);
				
				// The final 100 sends notificationDownloading into its completed branch.
				Message msg2 = handler.obtainMessage(DOWNLOAD_UPDATE);
				msg2.arg1 = 100;
				handler.sendMessage(msg2);
				
			}
		}catch(Exception e) {
			Log.i(ApkUpdateService.class.getSimpleName(), "error occurs while download file:" + fileName, e);
			throw e;
		} finally {
			// Runs on every exit path, including the early cancel return, so each stream and the
			// connection manager are released.
			try {
				if(fos != null) {
					fos.close();	
				}
				if(in != null) {
					in.close();
				}
				if(client != null) {
					client.getConnectionManager().shutdown();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return newFile;
	}


	/**
	 * 重新安装
	 */
	private void reSetupApk(String saveFileName) {
		// Starts the installer for the downloaded APK and then stops the service. Since
		// isDownloadFail is already false, onDestroy posts no failure notification.
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(android.content.Intent.ACTION_VIEW);
		File file = new File(StringUtil.mergeMultiString(SDCARD_ROOT_PATH, "/apk_temp", File.separator, saveFileName)) ;
		String type = getMIMEType();
		intent.setDataAndType(Uri.fromFile(file), type);
		startActivity(intent);
		// 结束当前Service
		stopSelf();
	}

	/**
	 * 获得内容类型
	 * 
	 * @return
	 */
	private String getMIMEType() {
		String type = "application/vnd.android.package-archive";
		return type;
	}

	/**
	 * 
	 * @param conTimeOut
	 *            链接超时时长的自定义
	 * @param socketTimeOut
	 *            Socket超时时长的自定义
	 * @param socketBufferSize
	 *            Socket缓冲区大小
	 * @return client
	 */
	public static DefaultHttpClient getHttpClient(int conTimeOut,
			int socketTimeOut, int socketBufferSize) {
		// Each call builds a new client on a SingleClientConnManager, which handles one connection
		// at a time. download() creates its own client and shuts it down when finished.
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams
				.setConnectionTimeout(httpParams, conTimeOut);
		HttpConnectionParams.setSoTimeout(httpParams, socketTimeOut);

		HttpConnectionParams.setSocketBufferSize(httpParams, socketBufferSize);
		// Redirects are followed, so a URL that answers 3xx still ends in a 200 that passes the
		// status check.
		HttpClientParams.setRedirecting(httpParams, true);

		HttpClientParams.setCookiePolicy(httpParams,
				org.apache.http.client.params.CookiePolicy.BROWSER_COMPATIBILITY);
		HttpProtocolParams
				.setUserAgent(httpParams, "apache.http.client");

		SchemeRegistry schemeRegistry = new SchemeRegistry();
		// Plain HTTP is mapped to port 80 and HTTPS to port 443, using the library's default
		// socket factories.
		schemeRegistry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", SSLSocketFactory
				.getSocketFactory(), 443));

		// 使用单连接管理器创建HttpClient
		SingleClientConnManager connManager = new SingleClientConnManager(
				httpParams, schemeRegistry);
		DefaultHttpClient client = new DefaultHttpClient(connManager,
				httpParams);

		return client;
	}

}
