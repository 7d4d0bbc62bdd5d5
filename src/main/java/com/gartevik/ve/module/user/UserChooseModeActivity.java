/*
 * Role-switch screen that moves the signed-in account between the user role and the translator
 * role. The incoming mode extra decides which row is highlighted. Tapping the row of the current
 * role just closes the screen. Tapping the other row checks the network and the SIP online state,
 * clears the SIP order and session IDs, and saves the new login type. It then messages the SIP
 * manager and broadcasts a destroy action for the screens of the old role. Non-partners who tap
 * translator are sent to the apply screen instead, and their profile is refreshed from the server
 * when this screen opens.
 */
package com.gartevik.ve.module.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.gartevik.common.http.HttpRequest;
import com.gartevik.ve.SipManager;
import com.gartevik.ve.R;
import com.gartevik.ve.UserManager;
import com.gartevik.ve.VEApplication;
import com.gartevik.ve.common.base.HttpActivity;
import com.gartevik.ve.common.http.HttpManager;
import com.gartevik.ve.common.http.Response;
import com.gartevik.ve.common.po.User;
import com.gartevik.ve.common.view.dialog.YPToast;
import com.gartevik.ve.module.userside.callTranslator.activity.UserApplyTranslatoractivity;

public class UserChooseModeActivity extends HttpActivity implements
		View.OnClickListener {

	/**
	 * Values compared against the mode extra; any value other than USER_MODE highlights the
	 * translator row.
	 */
	public static int USER_MODE = 17;
	public static int TRANSLATOR_MODE = 34;
	private RelativeLayout user_layout;
	private RelativeLayout translator_layout;

	private ImageView iv_user_select;
	private ImageView iv_user_icon;

	private ImageView iv_translator_select;
	private ImageView iv_translator_icon;

	private TextView tv_user;
	private TextView tv_translator;
	private int source_mode;
	private int choose_mode = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_activity_choose_mode);
		initView();
		initData();

		VEApplication.getInstance().sendCloseSideBroadcast();
	}

	private void initView() {
		setTitle(getString(R.string.role_switch));

		user_layout = (RelativeLayout) findViewById(R.id.user_layout);
		translator_layout = (RelativeLayout) findViewById(R.id.translator_layout);

		user_layout.setOnClickListener(this);
		translator_layout.setOnClickListener(this);

		tv_user = (TextView) findViewById(R.id.tv_user);
		tv_translator = (TextView) findViewById(R.id.tv_translator);

		iv_user_select = (ImageView) findViewById(R.id.iv_user_select);
		iv_user_icon = (ImageView) findViewById(R.id.iv_user);

		iv_translator_select = (ImageView) findViewById(R.id.iv_translator_select);
		iv_translator_icon = (ImageView) findViewById(R.id.iv_translator);

		// Falls back to 0 when the extra is missing, which matches neither role, so the translator
		// row is highlighted.
		source_mode = getIntent().getIntExtra("mode", 0);

		// The back button shares onClick and closes through the overridden finish, so it gets the
		// same exit animation.
		getBtnBack().setOnClickListener(this);

		if (source_mode == USER_MODE) {
			changeUserLayout();
		} else {
			changeTranslatorLayout();
		}

	}

	private void initData() {
		// Partners (is_partner "1") skip the request; other accounts fetch their profile, which
		// httpResponse parses and stores through UserManager.updateUser.
		if (!"1".equals(UserManager.getInstance().getUser().getIs_partner())) {
			HttpRequest request = HttpManager.getUserInfo();
			startRequest(request);
		}
	}

	@Override
	public void httpResponse(Response response) {
		try {
			if (response.match("/user/getuserinfo")) {
				User user = JSON.parseObject(response.getResultStr(),
						User.class);
				UserManager.updateUser(user);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only applies the highlight and never resets it, so it is called once from initView.
	 */
	private void changeUserLayout() {
		user_layout.setBackgroundResource(R.drawable.choose_mode_press_bg);
		iv_user_select.setVisibility(View.VISIBLE);
		tv_user.setTextColor(getResources().getColor(R.color.common_btn_blue));
		iv_user_icon.setImageResource(R.drawable.mode_user_press_bg);
	}

	private void changeTranslatorLayout() {
		translator_layout.setBackgroundResource(R.drawable.choose_mode_press_bg);
		iv_translator_select.setVisibility(View.VISIBLE);
		tv_translator.setTextColor(getResources().getColor(
				R.color.common_btn_blue));
		iv_translator_icon
				.setImageResource(R.drawable.mode_translator_press_bg);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;

		case R.id.tvDone:
			if (choose_mode == 0) {
				choose_mode = source_mode;
			}
			jump();
			break;

		case R.id.user_layout:
			// Tapping the role already in use just closes the screen.
			if (source_mode == USER_MODE) {
				finish();
			} else {
				switchoverUser();
			}

			break;
		case R.id.translator_layout:
			if (source_mode == TRANSLATOR_MODE) {
				finish();
			} else {
				switchoverTarnslator();
			}

			break;

		default:
			break;
		}
	}

	private void jump() {

		if (choose_mode == source_mode) {
			finish();
		} else {

			if (choose_mode == USER_MODE) {
				if (!VEApplication.getInstance().getSipManager()
						.checkNetwork()) {
					showToast(
							getString(R.string.call_network_unreachable_exception_alert),
							0, YPToast.WARM);
					finish();
					return;
				}

				VEApplication.getInstance().getSipManager().setOrderID(null);
				VEApplication.getInstance().getSipManager().setSessionID(null);
				UserManager.getInstance().getUser().setLoginType(1);
				UserManager.SaveUser(UserManager.getInstance().getUser());
				VEApplication.getInstance().getSipManager().sendMessage(SipManager.RELOGINIM);
				sendBroadcast(new Intent("translator_action_destroy"));
			} else {
				User user = UserManager.getInstance().getUser();
				if (user.getIs_partner() != null
						&& "1".equals(user.getIs_partner())) {

					if (!VEApplication.getInstance().getSipManager()
							.checkNetwork()) {
						showToast(
								getString(R.string.call_network_unreachable_exception_alert),
								0, YPToast.WARM);
						finish();
						return;
					}

					if (UserManager.getInstance().getTranslator()
							.getTranslatorState() == 1) {
						UserManager.getInstance().getTranslator()
								.setTranslatorState(2);
						UserManager.SaveTranslator(UserManager.getInstance()
								.getTranslator());
						VEApplication.getInstance().getSipManager()
								.sendMessage(SipManager.CHANGESTATUS);
					}
					VEApplication.getInstance().getSipManager().setOrderID(null);
					VEApplication.getInstance().getSipManager()
							.setSessionID(null);
					UserManager.getInstance().getUser().setLoginType(2);
					UserManager.SaveUser(UserManager.getInstance().getUser());
					VEApplication.getInstance().getSipManager().sendMessage(SipManager.RELOGINIM);
					sendBroadcast(new Intent("user_action_destroy"));
				} else {
					Intent i = new Intent(this,
							UserApplyTranslatoractivity.class);
					startActivity(i);
				}
			}
			finish();
		}
	}

	@Override
	public void finish() {
		// The transition must be set after super.finish() to replace the default exit animation;
		// every close path in this screen goes through here.
		super.finish();
		this.overridePendingTransition(R.anim.push_in_left_to_right,
				R.anim.push_out_left_to_right);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void switchoverUser() {

		// Network reachability is checked before the SIP online state; either failure shows a
		// warning and closes without changing the role.
		if (!VEApplication.getInstance().getSipManager().checkNetwork()) {
			showToast(
					getString(R.string.call_network_unreachable_exception_alert),
					0, YPToast.WARM);
			finish();
		} else if (!VEApplication.getInstance().getSipManager().checkIsOnline()) {
			showToast(
					getString(R.string.call_network_failed_exception_alert), 0,
					YPToast.WARM);
			finish();
		} else {
			// The IDs are cleared and login type 1 is saved before CHANGEROLETYPE is sent to the
			// SIP manager.
			VEApplication.getInstance().getSipManager().setOrderID(null);
			VEApplication.getInstance().getSipManager().setSessionID(null);
			UserManager.getInstance().getUser().setLoginType(1);
			UserManager.SaveUser(UserManager.getInstance().getUser());
			VEApplication.getInstance().getSipManager().sendMessage(SipManager.CHANGEROLETYPE);

			// Broadcasts the translator-side destroy action once the user role is saved.
			sendBroadcast(new Intent("translator_action_destroy"));
			finish();
		}
	}

	private void switchoverTarnslator() {
		User user = UserManager.getInstance().getUser();
		// Only partners (is_partner "1") can switch roles; other accounts are sent to the apply
		// screen and this screen then closes.
		if (user.getIs_partner() != null
				&& "1".equals(user.getIs_partner())) {

			if (!VEApplication.getInstance().getSipManager().checkNetwork()) {
				showToast(
						getString(R.string.call_network_unreachable_exception_alert),
						0, YPToast.WARM);
				finish();
				return;
			}

			if (!VEApplication.getInstance().getSipManager().checkIsOnline()) {
				showToast(
						getString(R.string.call_network_failed_exception_alert),
						0, YPToast.WARM);
				finish();
				return;
			}

			// A translator state of 1 is changed to 2, saved, and announced with CHANGESTATUS
			// before the role change; other states are left as they are.
			if (UserManager.getInstance().getTranslator().getTranslatorState() == 1) {
				UserManager.getInstance().getTranslator()
						.setTranslatorState(2);
				UserManager.SaveTranslator(UserManager.getInstance()
						.getTranslator());
				VEApplication.getInstance().getSipManager().sendMessage(SipManager.CHANGESTATUS);
			}
			VEApplication.getInstance().getSipManager().setOrderID(null);
			VEApplication.getInstance().getSipManager().setSessionID(null);
			UserManager.getInstance().getUser().setLoginType(2);
			UserManager.SaveUser(UserManager.getInstance().getUser());
			VEApplication.getInstance().getSipManager().sendMessage(SipManager.CHANGEROLETYPE);
			sendBroadcast(new Intent("user_action_destroy"));
		} else {
			Intent i = new Intent(this, UserApplyTranslatoractivity.class);
			startActivity(i);
		}
		// Reached after a successful switch or after opening the apply screen; failed checks
		// return earlier, after calling their own finish.
		finish();
	}
}
