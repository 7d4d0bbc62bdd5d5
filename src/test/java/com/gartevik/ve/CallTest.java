package com.gartevik.ve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gartevik.ve.common.persistence.preference.DefaultPref;
import com.gartevik.ve.common.po.User;
import com.gartevik.ve.common.util.NotificationUtil;
import com.gartevik.ve.core.VoiceCore;
import com.gartevik.ve.module.chat.activity.ChatMainActivity;
import com.gartevik.ve.module.chat.fragment.CallFragment;
import com.gartevik.ve.module.chat.po.ChatMessage;
import com.gartevik.ve.module.common.activity.LangPairListActivity;
import com.gartevik.ve.module.common.po.LangPair;
import com.gartevik.ve.module.translatorside.receiveuser.activity.ReceiveUserActivity;
import com.gartevik.ve.module.translatorside.receiveuser.activity.SystemNotificationActivity;
import com.gartevik.ve.module.translatorside.receiveuser.activity.TranslatorMainActivity;
import com.gartevik.ve.module.user.SettingActivity;
import com.gartevik.ve.module.userside.callTranslator.activity.FindTranslatorActivity;
import com.gartevik.ve.module.userside.callTranslator.activity.UserMainActivity;
import com.gartevik.ve.service.GartevikService;
import com.gartevik.ve.service.SIPService;
import com.gartevik.ve.service.YPClientCallBackImpl;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

/**
 * A4, A5, D1-D4 and F2: the command and call stack, the main screen, finding a translator, the chat
 * and the call. The native stand-ins answer each command; the server's own events (a translator
 * taking the order, a message or a call from the translator) are played through the callback
 * objects SIPService holds, as the native client would deliver them.
 */
public class CallTest extends AppTest {

	private static final String BORIS_CALLER_ID = "810002";

	private Launcher launcher;
	private final Map<String, Object[]> heard = new ConcurrentHashMap<>();

	@Test
	public void a4StackComesUpRegistersReconnectsAndSignsOut() {
		UserMainActivity main = logIn("10001", "alice", "alice123", null);
		SipManager sip = SipManager.getInstance();
		assertNotNull(launcher.service(GartevikService.class));
		assertNotNull(launcher.service(SIPService.class));
		assertTrue(sip.isConnectedServer() && sip.isOnline());
		until(() -> UserManager.getInstance().getUser().getAccountId() >= 0);
		assertEquals(UserManager.getInstance().getUser().getAccountId(), VoiceCore.getInstance().getAccountId());

		// the server's heartbeat is kept
		int beat = (int) (System.currentTimeMillis() / 1000) + 7;
		yp().heartBeatCB(beat);
		until(() -> sip.getHeartbeatTimeStamp().equals("" + beat));

		launcher.network(false);
		until(() -> !sip.isConnectedServer());
		assertEquals(main.getString(R.string.network_tip_title_failed), text(main, R.id.tv_head_title));
		launcher.network(true);
		until(() -> sip.isConnectedServer() && sip.isOnline());
		assertEquals("", text(main, R.id.tv_head_title));

		main.findViewById(R.id.setting_layout).performClick();
		launcher.waitFor(SettingActivity.class).findViewById(R.id.logout_layout).performClick();
		launcher.waitFor(SplashActivity.class);
		assertFalse(sip.isOnline() || sip.isConnectedServer());
		assertNull(launcher.service(SIPService.class));
		assertNull(launcher.service(GartevikService.class));
	}

	@Test
	public void d1MainScreenShowsPanelCountNoticesAndOpensEachRow() {
		UserMainActivity main = logIn("10001", "alice", "alice123", "EN:ZH");
		until(() -> text(main, R.id.tvCount).length() > 0);
		assertEquals(main.getString(R.string.user_tranlator_online) + ":0", text(main, R.id.tvCount));
		assertEquals("Alice Chen", text(main, R.id.tvName).trim());
		assertEquals("Credit: USD 25.00", text(main, R.id.tvCredit));
		assertEquals("English", text(main, R.id.tvSrcFullName));
		assertEquals("Chinese", text(main, R.id.tvTarFullName));
		until(() -> ((android.widget.ImageView) main.findViewById(R.id.ivPhoto)).getDrawable() != null);

		main.findViewById(R.id.notification_layout).performClick();
		ListView notices = (ListView) launcher.waitFor(SystemNotificationActivity.class).findViewById(R.id.lv_system_notification);
		until(() -> notices.getAdapter().getCount() == 3);
		String shown = Launcher.texts(notices);
		assertTrue(shown, shown.contains("Welcome") && shown.contains("Night rates"));
		back(main);

		int[] rows = { R.id.user_info_layout, R.id.buy_layout, R.id.recent_layout, R.id.share_layout, R.id.help_layout,
				R.id.setting_layout, R.id.switch_layout, R.id.tv_realize_translator_type };
		String[] screens = { "UserProfileActivity", "UserRechargeActivity", "TranslateHistoryActivity", "ShareActivity",
				"HelpActivity", "SettingActivity", "UserChooseModeActivity", "RealizeTranslatorGradeActivity" };
		for (int i = 0; i < rows.length; i++) {
			main.findViewById(R.id.iv_head).performClick();
			main.findViewById(rows[i]).performClick();
			assertEquals(screens[i], launcher.settle().getClass().getSimpleName());
			back(main);
		}
	}

	@Test
	public void d2OrderTakenOpensTheChat() {
		UserMainActivity main = logIn("10001", "alice", "alice123", null);
		FindTranslatorActivity find = askForTranslator(main, true);
		String order = SipManager.getInstance().getOrderID();
		assertNotNull(order);
		assertEquals(main.getString(R.string.network_tip_title_connecting), text(find, R.id.tv_connecting));

		yp().onOrderIsCompeted(order, "Boris Ivanov", photo("10002"), "7", BORIS_CALLER_ID, "10002");
		ChatMainActivity chat = launcher.waitFor(ChatMainActivity.class);
		assertTrue(Launcher.texts(chat.getWindow().getDecorView()).contains("Boris Ivanov"));
		assertEquals(order, SipManager.getInstance().getOrderID());
		assertEquals("7", SipManager.getInstance().getSessionID());
	}

	/** Cancel, the wait dialog and the time-outs each close the order at the server and end the search. */
	@Test
	public void d2CancelAndTimeOutsCloseTheOrder() {
		UserMainActivity main = logIn("10001", "alice", "alice123", null);

		// back, confirmed
		FindTranslatorActivity find = askForTranslator(main, true);
		String order = SipManager.getInstance().getOrderID();
		find.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
		button(main.getString(R.string.common_yes)).performClick();
		launcher.waitFor(UserMainActivity.class);
		assertNull(SipManager.getInstance().getOrderID());
		assertEquals(3, orderStatus(order));

		// no translator within 10 s: the user chooses to finish
		askForTranslator(main, false);
		order = SipManager.getInstance().getOrderID();
		pass(10);
		button(main.getString(R.string.find_translator_finish)).performClick();
		launcher.waitFor(UserMainActivity.class);
		assertEquals(3, orderStatus(order));

		// waiting twice, the third time-out gives up
		askForTranslator(main, false);
		order = SipManager.getInstance().getOrderID();
		for (int i = 0; i < 2; i++) {
			pass(10);
			button(main.getString(R.string.find_translator_waiting)).performClick();
		}
		pass(10);
		launcher.waitFor(UserMainActivity.class);
		assertEquals(main.getString(R.string.all_translatro_is_busy), toast());
		assertEquals(3, orderStatus(order));

		// the dialog unanswered for 20 s
		ShadowToast.reset();
		askForTranslator(main, false);
		order = SipManager.getInstance().getOrderID();
		pass(10);
		pass(20);
		launcher.waitFor(UserMainActivity.class);
		assertEquals(main.getString(R.string.all_translatro_is_busy), toast());
		assertEquals(3, orderStatus(order));
	}

	/** With the app in the background, the translator is told of each event by a notification with its text. */
	@Test
	public void a5NotificationsOfOrderNoticeMessageAndCallWithRingtone() throws Exception {
		Activity home = logInAsTranslator();
		home.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
		assertTrue(VEApplication.getInstance().getGlobalConstant().isBackground());
		android.app.NotificationManager notifications = (android.app.NotificationManager) home.getSystemService(android.content.Context.NOTIFICATION_SERVICE);

		yp().onNewOrder("810001", "55", "Alice Chen", photo("10001"), "EN", "ZH", "ZH", "EN", "CN", 2, 2);
		Activity receive = launcher.waitFor(ReceiveUserActivity.class);
		assertEquals(home.getString(R.string.tranlator_vie_hint), notificationText(notifications, NotificationUtil.ORDER_NOTIFICATION));

		yp().onAppSystemNotify("Prices change on Monday", (int) (System.currentTimeMillis() / 1000));
		until(() -> shadowOf(notifications).getNotification(NotificationUtil.SYSTEM_NOTIFICATION) != null);
		assertEquals(home.getString(R.string.new_system_notification_hint), notificationText(notifications, NotificationUtil.SYSTEM_NOTIFICATION));

		receive.findViewById(R.id.btnGrab).performClick();
		ChatMainActivity chat = launcher.waitFor(ChatMainActivity.class);
		yp().onReceiveMessage("" + ChatMessage.MSG_TYPE_TEXT, "201", "Are you there?".getBytes("UTF-8"));
		until(() -> shadowOf(notifications).getNotification(NotificationUtil.MESSAGE_NOTIFICATION) != null);
		assertEquals(home.getString(R.string.chat_new_message), notificationText(notifications, NotificationUtil.MESSAGE_NOTIFICATION));

		// the user calls: the call notification and the ringtone (the phone's ringer is up), until the call is declined
		SIPService service = launcher.service(SIPService.class);
		android.media.AudioManager audio = (android.media.AudioManager) service.getSystemService(android.content.Context.AUDIO_SERVICE);
		audio.setStreamVolume(android.media.AudioManager.STREAM_RING, 5, 0);
		incomingCall(chat, 51);
		android.app.Notification call = shadowOf(service).getLastForegroundNotification();
		assertEquals("CALL INCOMING", call.extras.getCharSequence(android.app.Notification.EXTRA_TEXT).toString());
		android.media.Ringtone ringtone = ReflectionHelpers.getField(service.getRingtoneHandler(), "ringtone");
		assertTrue(ringtone.isPlaying());
		fragment(chat, CallFragment.class).getView().findViewById(R.id.btnDeline).performClick();
		until(() -> fragment(chat, CallFragment.class) == null);
		assertTrue(shadowOf(service).isForegroundStopped());
		assertFalse(ringtone.isPlaying());
	}

	// ------------------------------------------------------------------ helpers

	/**
	 * Logs in again with a login saved by an earlier run, as A1 does, and waits until the app is
	 * signed in to the command server. pair "EN:ZH" is a language pair chosen in that run.
	 */
	private UserMainActivity logIn(String sysId, String loginId, String password, String pair) {
		User saved = new User();
		saved.setVe_sys_id(sysId);
		saved.setVe_login_id(loginId);
		saved.setPassword(password);
		saved.setToken("from-an-earlier-run");
		if (pair != null) {
			saved.setSrc_lang(pair.split(":")[0]);
			saved.setTar_lang(pair.split(":")[1]);
			LangPair langPair = new LangPair();
			langPair.setLanguage_1(saved.getSrc_lang());
			langPair.setLanguage_2(saved.getTar_lang());
			DefaultPref.getInstance().setLastLangRes(loginId, langPair);
		}
		UserManager.SaveUser(saved);
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("LastUserID", sysId).commit();
		listen();
		launcher = new Launcher(System.out);
		launcher.start();
		UserMainActivity main = launcher.waitFor(UserMainActivity.class);
		until(() -> SipManager.getInstance().isOnline());
		return main;
	}

	/** Boris logs in again in translator mode and goes on duty (the server offers orders to translators on duty). */
	private Activity logInAsTranslator() {
		User saved = new User();
		saved.setVe_sys_id("10002");
		saved.setVe_login_id("boris");
		saved.setPassword("boris123");
		saved.setToken("from-an-earlier-run");
		saved.setLoginType(2);
		UserManager.SaveUser(saved);
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("LastUserID", "10002").commit();
		listen();
		launcher = new Launcher(System.out);
		launcher.start();
		Activity home = launcher.waitFor(TranslatorMainActivity.class);
		until(() -> heard.containsKey("officeStateChangeRspCB"));
		return home;
	}

	/** The partner calls in the chat: the server tells of the call, then the call engine rings. */
	private SIPService incomingCall(ChatMainActivity chat, int callId) {
		SipManager sip = SipManager.getInstance();
		SIPService service = launcher.service(SIPService.class);
		String host = java.net.URI.create(System.getProperty("ve.http.host")).getHost();
		String partner = "810001";
		yp().onCalleeNotify(partner, host, "", UserManager.getInstance().getUser().getCaller_id(), "EN", "ZH", "a1", "");
		until(() -> fragment(chat, CallFragment.class) != null && sip.getmAccountId() >= 0);
		assertEquals(View.VISIBLE, fragment(chat, CallFragment.class).getView().findViewById(R.id.rlIncoming).getVisibility());
		service.getVeCallBackImpl().on_incoming_call(sip.getmAccountId(), callId, "\"Caller\" <sip:" + partner + "@" + host + ">");
		service.getVeCallBackImpl().on_call_state(callId, 3);
		until(() -> sip.getCurrentCallId() == callId);
		return service;
	}

	private static String notificationText(android.app.NotificationManager notifications, int id) {
		return shadowOf(notifications).getNotification(id).extras.getCharSequence(android.app.Notification.EXTRA_TEXT).toString();
	}

	/** From the main screen: the first language pair (English to Chinese), a grade (the first time) and the call button. */
	private FindTranslatorActivity askForTranslator(UserMainActivity main, boolean choosePair) {
		if (choosePair) {
			main.findViewById(R.id.rl_choose_lan).performClick();
			ListView pairs = (ListView) launcher.waitFor(LangPairListActivity.class).findViewById(R.id.lvLangPair);
			until(() -> pairs.getAdapter().getCount() == 6);
			pairs.performItemClick(pairs.getAdapter().getView(0, null, pairs), 0, 0);
			launcher.waitFor(UserMainActivity.class);
			main.findViewById(R.id.btnNormal).performClick();
			assertEquals("USD 0.40/min", text(main, R.id.tvCost));
		}
		main.findViewById(R.id.btnCallTranslator).performClick();
		FindTranslatorActivity find = launcher.waitFor(FindTranslatorActivity.class);
		until(() -> SipManager.getInstance().getOrderID() != null);
		return find;
	}

	/** Keeps the arguments of each command-server callback the app gets, by callback name. */
	private void listen() {
		VoiceCore.getInstance().putYPListener("CallTest", (VoiceCore.YPStateListener) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { VoiceCore.YPStateListener.class }, (proxy, method, args) -> {
					heard.put(method.getName(), args == null ? new Object[0] : args);
					return null;
				}));
	}

	/** The order's state at the command server (native stand-in): 1 waiting, 2 taken, 3 closed. */
	private int orderStatus(String order) {
		heard.remove("orderStatusRspCB");
		VoiceCore.getInstance().orderStatus(UserManager.getInstance().getUser().getCaller_id(), order);
		until(() -> heard.containsKey("orderStatusRspCB"));
		return (Integer) heard.get("orderStatusRspCB")[0];
	}

	private YPClientCallBackImpl yp() {
		return launcher.service(SIPService.class).getYpCallBackImpl();
	}

	private static String photo(String sysId) {
		return System.getProperty("ve.http.host") + "/media/u" + sysId + ".png";
	}

	@SuppressWarnings("unchecked")
	private static <T extends android.support.v4.app.Fragment> T fragment(ChatMainActivity chat, Class<T> cls) {
		for (android.support.v4.app.Fragment f : chat.getSupportFragmentManager().getFragments()) {
			if (cls.isInstance(f)) {
				return (T) f;
			}
		}
		return null;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The button of the showing dialog that reads label. */
	private TextView button(String label) {
		launcher.settle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		for (int id : new int[] { R.id.btnDone, R.id.btnCancel }) {
			TextView b = (TextView) dialog.findViewById(id);
			if (b.getText().toString().equals(label)) {
				return b;
			}
		}
		throw new AssertionError("no button " + label + " in " + Launcher.texts(dialog.getWindow().getDecorView()));
	}

	/** The text of the latest toast, the app's own kind (YPToast) included. */
	private static String toast() {
		android.widget.Toast t = ShadowToast.getLatestToast();
		TextView message = t == null || t.getView() == null ? null : (TextView) t.getView().findViewById(R.id.tvMessage);
		return message != null ? message.getText().toString() : ShadowToast.getTextOfLatestToast();
	}

	/** Lets seconds pass on the app's clock at once. */
	private void pass(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
		launcher.settle();
	}

	/** Finishes the screens above the given one. */
	private void back(Activity to) {
		while (launcher.top() != to) {
			launcher.top().finish();
			launcher.settle();
		}
	}

	/** Follows the app until the condition holds (at most about 20 seconds). */
	private void until(BooleanSupplier condition) {
		for (int i = 0; i < 20 && !condition.getAsBoolean(); i++) {
			launcher.settle();
		}
		assertTrue(condition.getAsBoolean());
	}
}
