/*
 * Checks the server-configured latest version against the installed package, asks the user whether
 * to update, and then either installs a cached APK whose MD5 matches or starts ApkUpdateService to
 * download it. Control runs newVersionsUpdate → getApkVersionInfo → showDialog → downloadNewAPk →
 * setupApk. For a forced upgrade it also shows a progress dialog, which a broadcast receiver
 * updates from the update_percent extra and unlocks for install at 100. The fields bean, isShow,
 * receiver and mUpdateDialog are shared across these steps. newVersionsUpdate must run before a
 * download, because isMustUpgrade reads the bean it loads.
 */
package com.gartevik.ve.common.util;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.gartevik.common.util.FileUtils;
import com.gartevik.ve.R;
import com.gartevik.ve.VEApplication;
import com.gartevik.ve.common.po.VersionBean;
import com.gartevik.ve.common.view.dialog.ProgressiveDialog;
import com.gartevik.ve.common.view.dialog.VEDialog;
import com.gartevik.ve.service.ApkUpdateService;

import java.io.File;
import java.io.Serializable;

public class UpdateAPKProcessor {
	/**
	 * Host activity: dialogs, service start and stop, receiver registration and finish() all go
	 * through it, and its destruction triggers cleanup.
	 */
	private Activity context;
	/**
	 * Loaded by newVersionsUpdate; until then isMustUpgrade sees null and treats the update as
	 * optional.
	 */
	private VersionBean bean;
	private boolean isShow = false; // 标识是否正在展示更新提示框
	private ProgressiveDialog mUpdateDialog;
	private BroadcastReceiver receiver;
	private DialogDismissListener dismissListener;
	
	/**
	 * Together these build the cache file name, e.g. version name 2.1 gives <temp
	 * dir>/apk_temp/GarteVik2.1.apk.
	 */
	public static final String APK_NAME = "GarteVik";
	public static final String SUFFIX = ".apk";
	public static final String CACHE_FILE_PATH = "/apk_temp";
	
	public UpdateAPKProcessor(Activity context) {
		this.context = context;
	}

	/**
	 * Returns true whenever a newer version exists, even if no prompt is shown because one is
	 * already open. Returns false while an update is running or when the server config has no
	 * client record.
	 */
	public boolean newVersionsUpdate() {
		boolean needUpdate = false;
		if (VEApplication.getInstance().getGlobalConstant().isUpdating()) {
			Utils.showToast(context.getString(R.string.update_now));
			return needUpdate;
		}
		bean = UpdateAPKProcessor.getApkVersionInfo(context);
		if (bean == null) {
			return needUpdate;
		}
		if (bean.hasNewVersionUpdate()) {
			String updateHint = context.getResources().getString(R.string.sw_update_msg, bean.getCurrVersionName(), bean.getApkVersionName());
			// isShow keeps a second prompt from stacking on an open one; the dismiss listener
			// clears it.
			if (!isShow) {
				showDialog(updateHint, bean);
			}
			needUpdate = true;
		}
		return needUpdate;
	}
	

	/**
	 * data is the VersionBean, passed unchanged to downloadNewAPk when the user accepts.
	 */
	private void showDialog(String updateHint, final Serializable data) {
		final VEDialog dialog = new VEDialog(context);
		dialog.setTitle(context.getString(R.string.common_alert));
		dialog.setMessage(updateHint);
		// Both branches label the button the same, but in forced mode declining also finishes the
		// host activity, so the user cannot continue on the old version.
		if (isMustUpgrade()) {
			dialog.setCancelBtnTitle(context.getString(R.string.common_no));
			dialog.setCancelOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.cancel();
					context.finish();
				}
			});
		} else {
			dialog.setCancelBtnTitle(context.getString(R.string.common_no));
			dialog.setCancelOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.cancel();
				}
			});
		}
		// Back key and outside touches are disabled, so the prompt closes only through one of its
		// two buttons.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setDoneBtnTitle(context.getString(R.string.common_yes));
		dialog.setDoneOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				downloadNewAPk(data);
			}
		});
		// Runs on every dismissal, whichever button was pressed, so isShow is reset and a later
		// check can prompt again.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface arg0) {
				if(dismissListener != null){
					dismissListener.onDismiss();
				}
				isShow = false;
			}
		});
		dialog.show();
		isShow = true;
	}
	
	/**
	 * 当前版本是否为强制升级
	 * 
	 * @return
	 */
	private boolean isMustUpgrade() {
		// Only the value 1 means forced; any other value, or no bean loaded yet, means optional.
		if (bean != null && bean.getIsmustupgrade() == 1) {
			return true;
		}
		return false;
	}
	
	/**
	 * download apk file; this method just starts a new Service
	 */
	private void downloadNewAPk(Serializable data) {
		final VersionBean bean = (VersionBean) data;
		String url = bean.getApkVersionUrl();
		int versionCode = Integer.valueOf(bean.getApkVersionCode());
		final String versionName = bean.getApkVersionName();
			
		// A cached file is reused only when its MD5 equals the server's verifycode; a mismatch
		// deletes it so the service downloads a fresh copy.
		File cacheFile = new File(getApkCacheFilePath(versionName));
		// 如果文件已经存在
		if (cacheFile.exists()) {
			String verifycode = bean.getVerifycode();
			// 接口返回的md5值跟下载的文件的md5码一致
			if (isFileValid(verifycode, getApkCacheFilePath(versionName))) {
				setupApk(versionName);
				return;
			} else { // 删除文件
				cacheFile.delete();
			}
		}

		// Alert dialog to get into background downloading
		Utils.showToast(context.getString(R.string.msg_download_background));
		// download apk
		Intent intent = new Intent(context, ApkUpdateService.class);
		intent.putExtra("url", url);
		intent.putExtra("versionCode", versionCode);
		intent.putExtra("versionName", versionName);
		// update_type tells the service the mode: 1 for forced, 2 for optional.
		if (!isMustUpgrade()) { // 非强制更新
			intent.putExtra("update_type", 2);
		} else {
			intent.putExtra("update_type", 1);
		}

		context.startService(intent);
		// Only forced upgrades get the in-app progress dialog; optional ones continue in the
		// background after the toast.
		if (isMustUpgrade()) {
			// 注销广播接收者
			if (receiver != null) {
				context.unregisterReceiver(receiver);
				receiver = null;
			}
			if (mUpdateDialog != null) {
				mUpdateDialog.dismiss();
				mUpdateDialog = null;
			}
			mUpdateDialog = new ProgressiveDialog(context, R.string.sw_updating, -1, R.string.btn_confirm_install, R.string.btn_to_cancel);
			mUpdateDialog.setCancelable(false); // 点其他地方不提示
			// The install button stays disabled until MyBroadcastReceiver reports at least 100
			// percent.
			mUpdateDialog.setBtn1Clickable(false); // 正在升级是不能进行操作的
			// 下载完成后点击确认按钮安装apk
			mUpdateDialog.setBtn1OnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mUpdateDialog.dismiss();
					setupApk(versionName);
				}
			});
			// 取消升级：停止ApkUpdateService并关闭当前页面
			mUpdateDialog.setBtn2OnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mUpdateDialog.dismiss();
					Intent intent = new Intent(context, ApkUpdateService.class);
					context.stopService(intent);
					context.finish();
				}
			});
			// Dismissing the progress dialog unregisters the receiver, so no progress reaches a
			// dialog that is gone.
			mUpdateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface v) {
					if (receiver != null) {
						context.unregisterReceiver(receiver);
						receiver = null;
						isShow = false;
					}
				}
			});
			// Broadcasts with this action carry update_percent, which MyBroadcastReceiver forwards
			// to the progress dialog.
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.gartevik.ve.upgrade");
			receiver = new MyBroadcastReceiver(mUpdateDialog);
			// On API 33 and later the receiver is not exported, so only this app's own broadcasts reach it.
			if (Build.VERSION.SDK_INT >= 33) {
				context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				context.registerReceiver(receiver, filter);
			}
			// Watches for the destruction of this particular activity only, then releases the
			// receiver and the dialog and unregisters itself so the cleanup runs once.
			context.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
				@Override
				public void onActivityDestroyed(Activity activity) {
					if (activity != context) {
						return;
					}
					if (receiver != null) {
						context.unregisterReceiver(receiver);
						receiver = null;
					}
					if (mUpdateDialog != null) {
						mUpdateDialog.dismiss();
						mUpdateDialog = null;
					}
					isShow = false;
					context.getApplication().unregisterActivityLifecycleCallbacks(this);
				}
				@Override
				public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
				@Override
				public void onActivityStarted(Activity activity) {}
				@Override
				public void onActivityResumed(Activity activity) {}
				@Override
				public void onActivityPaused(Activity activity) {}
				@Override
				public void onActivityStopped(Activity activity) {}
				@Override
				public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
			});

			mUpdateDialog.show();
			isShow = true;
		}
	}
	
	// 返回临时目录下 apk_temp/GarteVik<versionName>.apk 的路径
	private String getApkCacheFilePath(String versionName) {
		String cachePath = StringUtil.mergeMultiString(FileUtils.getDiskTempDir(context), CACHE_FILE_PATH, File.separator, StringUtil.mergeMultiString(APK_NAME, versionName, SUFFIX));
		return cachePath;
	}
	
	/**
	 * The MD5 is computed and compared with the server code; a null digest or a null md5code both
	 * give false.
	 */
	private boolean isFileValid(String md5code, String filename) {
		return ByteUtil.getFileMd5Result(filename) != null && ByteUtil.getFileMd5Result(filename).equals(md5code);
	}
	
	/**
	 * Hands the cached APK to the system installer through ACTION_VIEW with a file Uri and the APK
	 * MIME type; NEW_TASK lets the intent start outside the activity's task.
	 */
	private void setupApk(String versionName) {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		File f = new File(getApkCacheFilePath(versionName));
		String type = "application/vnd.android.package-archive";
		intent.setDataAndType(Uri.fromFile(f), type);
		context.startActivity(intent);
	}

	/**
	 * Returns null if the package lookup fails.
	 */
	public static String getVersionName(Context ctx) {
		PackageManager pm = ctx.getPackageManager();
		String versionName = null;
		PackageInfo pkgInfo;
		try {
			pkgInfo = pm.getPackageInfo(ctx.getPackageName(), 0);
			versionName = pkgInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}
	
	/**
	 * Returns 0 if the package lookup fails.
	 */
	public static int getVersionCode(Context ctx) {
		PackageManager pm = ctx.getPackageManager();
		int versionCode = 0;
		PackageInfo pkgInfo;
		try {
			pkgInfo = pm.getPackageInfo(ctx.getPackageName(), 0);
			versionCode = pkgInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}
	
	/**
	 * Same lookup as getVersionCode but as text, e.g. code 42 gives "42" and a failed lookup gives
	 * "0".
	 */
	public static String getVersionCodeString(Context ctx) {
		PackageManager pm = ctx.getPackageManager();
		int versionCode = 0;
		PackageInfo pkgInfo;
		try {
			pkgInfo = pm.getPackageInfo(ctx.getPackageName(), 0);
			versionCode = pkgInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode+"";
	}

	/**
	 * Returns null when the config has no client record. Otherwise it joins the server's latest
	 * version (code from the client base list, other fields from the client record) with the
	 * installed version. The update description is always empty.
	 */
	public static VersionBean getApkVersionInfo(Context ctx) {
		VersionBean versionInfoBean = null;
		if (VEApplication.getInstance().getGlobalConstant().getConfigInfoNew().getClientDo() != null) {
			int apkVersionCode = Integer.valueOf(VEApplication.getInstance().getGlobalConstant().getConfigInfoNew().getClientBaseListInfo().getVersion());
			String apkVersionName = VEApplication.getInstance().getGlobalConstant().getConfigInfoNew().getClientDo().getVersionname();
			String apkVersionUrl = VEApplication.getInstance().getGlobalConstant().getConfigInfoNew().getClientDo().getDownloadurl();
			String updateDesc = "";
			int isMustUpgrade = VEApplication.getInstance().getGlobalConstant().getConfigInfoNew().getClientDo().getIsmustupgrade();
			String verifycode = VEApplication.getInstance().getGlobalConstant().getConfigInfoNew().getClientDo().getVerifycode();
			versionInfoBean = new VersionBean(apkVersionCode, apkVersionName, apkVersionUrl, updateDesc, isMustUpgrade,verifycode);

			// If this lookup fails, the current-version fields on the bean stay unset.
			try {
				PackageInfo packetInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
				versionInfoBean.setCurrVersionCode(packetInfo.versionCode);
				versionInfoBean.setCurrVersionName(packetInfo.versionName);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return versionInfoBean;
	}

	/**
	 * Drives the forced-upgrade progress dialog: each broadcast sets the percent, and at 100 or
	 * more it unlocks the install button and stops ApkUpdateService.
	 */
	public static class MyBroadcastReceiver extends BroadcastReceiver {

		public ProgressiveDialog dialog;

		public MyBroadcastReceiver(ProgressiveDialog dialog) {
			this.dialog = dialog;
		}

		@Override
		public void onReceive(Context receiverContext, Intent data) {
			// A missing update_percent key reads as 0, so the dialog stays locked.
			int precent = data.getExtras().getInt("update_percent");
			if (dialog != null) {
				dialog.setProgress(precent);
				if (precent >= 100) {
					dialog.setBtn1Clickable(true);
					// 下载完成，允许点击安装按钮并停止下载服务
					Intent intent = new Intent(receiverContext, ApkUpdateService.class);
					receiverContext.stopService(intent);
				}
			}
		}
	}

	/**
	 * 软件升级对话框被关闭的监听接口
	 */
	public interface DialogDismissListener {
		void onDismiss();
	}
	
	/**
	 * The listener fires whenever the update prompt is dismissed, whichever button was pressed.
	 */
	public DialogDismissListener getDismissListener() {
		return dismissListener;
	}

	public void setDismissListener(DialogDismissListener dismissListener) {
		this.dismissListener = dismissListener;
	}
}
