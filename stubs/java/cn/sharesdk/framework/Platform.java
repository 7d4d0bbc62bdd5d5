/*
 * Stand-in for ShareSDK's Platform, one sign-in and share service. No platform app or account
 * is there: the platform is never valid, and each action it is asked for (user info, share)
 * ends at once in onError of its listener, on the calling thread.
 */
package cn.sharesdk.framework;

import android.content.Context;

public abstract class Platform {

	public static final int ACTION_USER_INFOR = 1;
	public static final int ACTION_SHARE = 2;

	private final Context context;
	private final PlatformDb db = new PlatformDb();
	private PlatformActionListener listener;

	protected Platform(Context context) {
		this.context = context;
	}

	public abstract String getName();

	public Context getContext() {
		return context;
	}

	public PlatformDb getDb() {
		return db;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/**
	 * With no platform app installed there is no single sign-on to switch; the setting is kept
	 * only as the caller's choice.
	 */
	public void SSOSetting(boolean disable) {
	}

	public boolean isValid() {
		return false;
	}

	/**
	 * No account is authorised here, so there is none to remove.
	 */
	public void removeAccount() {
	}

	public void showUser(String account) {
		fail(ACTION_USER_INFOR);
	}

	public void share(ShareParams params) {
		fail(ACTION_SHARE);
	}

	private void fail(int action) {
		if (listener != null) {
			listener.onError(this, action, new IllegalStateException(getName() + " is not installed"));
		}
	}

	/**
	 * What to share; kept for the platform, which shares nothing here.
	 */
	public static class ShareParams {

		private int shareType;
		private String title;
		private String url;
		private String imagePath;
		private String text;

		public void setShareType(int shareType) {
			this.shareType = shareType;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public void setImagePath(String imagePath) {
			this.imagePath = imagePath;
		}

		public void setText(String text) {
			this.text = text;
		}
	}
}
