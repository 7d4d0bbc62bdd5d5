/*
 * Shows the user's promotion code and shares an invitation link built from it. If the cached user
 * has no code, the code is requested from the server, then shown and saved once it comes back.
 * Long-pressing the code opens a popup whose label copies an invitation text to the clipboard. The
 * share button runs OnekeyShare, which adds a per-platform link and a QR image for each platform.
 * Share SDK results come back through onComplete, onError and onCancel as Messages, which
 * handleMessage turns into toasts. onCreate must build the URL template and the popup before
 * either listener can fire.
 */
package com.gartevik.ve.module.userside.callTranslator.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.line.Line;

import com.alibaba.fastjson.JSONObject;
import com.mob.tools.utils.UIHandler;
import com.gartevik.common.http.HttpRequest;
import com.gartevik.common.util.EncodingUtils;
import com.gartevik.common.util.FileUtils;
import com.gartevik.common.util.Log;
import com.gartevik.ve.R;
import com.gartevik.ve.UserManager;
import com.gartevik.ve.VEApplication;
import com.gartevik.ve.common.base.HttpActivity;
import com.gartevik.ve.common.http.HttpConfig;
import com.gartevik.ve.common.http.HttpManager;
import com.gartevik.ve.common.http.Response;
import com.gartevik.ve.common.po.User;
import com.gartevik.ve.common.util.LocalUtil;
import com.gartevik.ve.common.util.ScreenUtil;
import com.gartevik.ve.common.util.Utils;
import com.gartevik.ve.common.util.share.OnekeyShare;
import com.gartevik.ve.common.util.share.ShareContentCustomizeCallback;

import java.util.HashMap;
import java.util.Random;

public class ShareActivity extends HttpActivity implements View.OnClickListener, PlatformActionListener ,Handler.Callback {
	
	/**
	 * Set as msg.what by every share callback, but handleMessage switches only on arg1.
	 */
	private static final int MSG_ACTION_CCALLBACK = 34;
	
	
	private TextView tv_generalize_number;
	private Button btn_share;
	/**
	 * Stays empty until set from the cached user or the server reply; while empty, the share
	 * button does nothing.
	 */
	private String code ="";
	private OnekeyShare oks;
	private PopupWindow codePopupWindow;
	/**
	 * Despite the name, this holds the popup's horizontal offset, which is half the screen width
	 * minus 30 dp.
	 */
	private int screenWidth;
	/**
	 * A format template with five %s slots that getShareUrl fills. It is set in initDate, so
	 * getShareUrl must not run before onCreate finishes.
	 */
	private String shareUrl;//分享链接
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_activity_share);
		 // 在使用SDK各组件之前初始化context信息，传入ApplicationContext
        ShareSDK.initSDK(getApplicationContext());
        VEApplication.getInstance().sendCloseSideBroadcast();
		initView();
		initDate();
		initListener();
		initPopupWindow();
	}
	
	private void initView() {
		setNavConBgColor(getResources().getColor(R.color.user_primary_blue));
		setTitle(getString(R.string.user_share));
		tv_generalize_number = (TextView) findViewById(R.id.tv_generalize_number);
		btn_share = (Button) findViewById(R.id.btn_share);
	}
	
	private void initDate() {
		User user = UserManager.getInstance().getUser();
		code = user.getPt_code();
		// A null or empty cached code triggers the request; httpResponse later fills the view and
		// saves the user.
		if (TextUtils.isEmpty(code)) {
			HttpRequest request = HttpManager.memberPromotionCode();
			startRequest(request);
		}else {
			tv_generalize_number.setText(code);
		}
		if (HttpConfig.isDevMode) {
			shareUrl = "http://demo.share-host.example/share/index/index?lang=%s&pt=%s&st=%s&vt=%s&rd=%s";
		}else{
			shareUrl = "http://share-host.example/share/index/index?lang=%s&pt=%s&st=%s&vt=%s&rd=%s";
		}
	}
	
	private void initListener() {
		btn_share.setOnClickListener(this);
		tv_generalize_number.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// Shifts the popup right by the offset from initPopupWindow. Returning false
				// reports the long click as not handled.
				codePopupWindow.showAsDropDown(v, screenWidth, 0);
				return false;
			}
		});
	}
	
	private void initPopupWindow() {
		// For example, a 1080 px wide screen where 30 dp is 90 px gives an offset of 540 - 90 =
		// 450 px.
		screenWidth = (int) (ScreenUtil.getScreenWidth(getApplicationContext())/2 - Utils.dip2Dimension(30, this));
		View popupView = View.inflate(getApplicationContext(), R.layout.translatorside_popupwindow_del_account, null);
		TextView tv_copy = (TextView) popupView.findViewById(R.id.tv_del_account);
		tv_copy.setText(getString(R.string.copy));
		tv_copy.setOnClickListener(this);
		codePopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,true);
		codePopupWindow.setOutsideTouchable(true);
		codePopupWindow.setFocusable(true);
		codePopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.common_shape_black_radius));
	}
	
	@Override
	public void httpResponse(Response response) {
		try {
			// Any exception here, such as from parsing a null or malformed result, finishes the
			// activity.
			if (response.match("/user/getpromotioncode")) {
				String result = response.getResultStr();
				Log.e("result", result);
				JSONObject parseObject = JSONObject.parseObject(result);
				// If the reply has no pt_code key, code stays empty and sharing stays disabled.
				if (parseObject.containsKey("pt_code")) {
					code = (String) parseObject.get("pt_code");
					User user = UserManager.getInstance().getUser();
					user.setPt_code(code);
					// Saving the code lets later visits skip the server request.
					UserManager.SaveUser(user);
					tv_generalize_number.setText(code);
				}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}
		
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The popup's copy label reuses the tv_del_account view id, so its click lands here.
		case R.id.tv_del_account:
			copy();
			break;
		case R.id.btn_share:
			// Sharing is blocked until a promotion code is known, because every link and text
			// embeds it.
			if (!TextUtils.isEmpty(code)) {
				share();
			}
			break;
		}
	}
	
	private void copy() {
		ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		clip.setText(getString(R.string.share_invite_culture,code));
		codePopupWindow.dismiss();
		showToast(getString(R.string.copied_to_the_clipboard));
	}
	
	private void share() {
		//分享
		oks = new OnekeyShare();
		oks.setSilent(true);//静默分享 ，不展示操作页面
		oks.setTitle(getString(R.string.share_invite_titile, code));
		oks.setText(getString(R.string.share_invite_culture, code));
		// This default link uses the platform name "default" with channel "1". The callback below
		// replaces it for each platform.
		oks.setUrl(getShareUrl("default", "1"));
		oks.disableSSOWhenAuthorize();
		
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
			
			@Override
			public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
				// 4: 网页分享类型
				paramsToShare.setShareType(4);
				// The link uses channel "1" and the QR code encodes a link with channel "2". Each
				// getShareUrl call draws a new rd value, so the two links also differ there.
				paramsToShare.setUrl(getShareUrl(platform.getName(), "1"));
				// Every share writes to the same fixed temp path, overwriting the previous QR
				// image.
				String path = FileUtils.getDiskTempDir(getApplicationContext()) + "/shareLogo.png";
				boolean QR = EncodingUtils.createQRCode(getShareUrl(platform.getName(), "2"), 300, 300,
						   BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher), path);
				// If QR creation fails, no image is attached and the share goes out with text and
				// link only.
				if (QR) {//二维码创建完成
					paramsToShare.setImagePath(path);
				}
				// For Twitter, the text is set again to the invitation text that contains the
				// code.
				if ("Twitter".equals(platform.getName())) {
					paramsToShare.setText(getString(R.string.share_invite_culture,code));
				}
				
			}
		});
		
		// Share results are routed to onComplete, onError and onCancel below.
		oks.setCallback(this);
		//通过OneKeyShare实例发起分享请求
		oks.show(getApplicationContext());
			
	}

	@Override
	public boolean handleMessage(Message msg) {
		// arg1 is set by the callbacks: 1 means completed, 2 failed and 3 cancelled. Other values
		// show nothing.
		switch (msg.arg1) {
		case 1:{
			showToast(getResources().getString(R.string.ssdk_oks_share_completed));
			Log.i("share", "分享回调成功------------");
			}
			break;
		case 2:{
			showToast(getResources().getString(R.string.ssdk_oks_share_failed));
			Log.i("share", "分享回调失敗------------");
			}	
			break;
		case 3:{
			showToast(getResources().getString(R.string.ssdk_oks_share_canceled));
			Log.i("share", "分享取消------------");
			}	
			break;
		}
		return false;
	}

	@Override
	public void onCancel(Platform platform, int action) {
		  Message msg = new Message();
          msg.what = MSG_ACTION_CCALLBACK;
          msg.arg1 = 3;
          msg.arg2 = action;
          msg.obj  = platform;
          // Passing this as the callback makes UIHandler hand the message to handleMessage.
          UIHandler.sendMessage(msg, this);
		
	}

	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> res) {
		// A completed share on Line posts no message, so it shows no toast.
		if (!platform.getName().equals(Line.NAME)) {
			 Message msg = new Message();
             msg.what = MSG_ACTION_CCALLBACK;
             msg.arg1 = 1;
             msg.arg2 = action;
             msg.obj  = platform;
             UIHandler.sendMessage(msg, this);
		}
		
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		t.printStackTrace();
		Log.e("devlog", t.getMessage());
		 Message msg = new Message();
         msg.what = MSG_ACTION_CCALLBACK;
         msg.arg1 = 2;
         msg.arg2 = action;
         // Unlike the other callbacks, obj carries the Throwable, although handleMessage never
         // reads obj.
         msg.obj  = t;
         UIHandler.sendMessage(msg, this);
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with ShareSDK.initSDK in onCreate.
		ShareSDK.stopSDK();
	}
	
	/**
	 * 生成分享链接的方法
	 * @param shareType 分享类型（平台）
	 * @param ArParam 渠道
	 */
	private String getShareUrl(String shareType,String ArParam) {
		String serviceLang =LocalUtil.getPostLang(VEApplication.getInstance());
		String platForm = shareType;
		String arParam = ArParam;
		// Fills the slots in order: language, code, platform, channel, and a random number from 0
		// to 100 inclusive. For example, getShareUrl("Twitter", "2") gives
		// ...&pt=<code>&st=Twitter&vt=2&rd=57, where rd changes on every call.
		String shareUrl = String.format(this.shareUrl, serviceLang,code,platForm,arParam,new Random().nextInt(101));
		Log.e("devlog", "shareUrl "+shareUrl);
		return shareUrl;
	}
	
}
