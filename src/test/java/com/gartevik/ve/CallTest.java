/*
 * Drives the app end to end through its screens and services: sign-in over the command channel,
 * ordering a translator, chatting with text, photos, voice records and drawings, and calling. Each
 * test logs in through a helper that saves an earlier login, then launches the app with a fresh
 * Launcher after installing a listener that records every command-server callback by name in a
 * shared map. Server-side events are injected by calling the callback object the running
 * SIPService holds. Results are polled with until, which settles the launcher between checks, and
 * time-outs are crossed by moving the main looper's clock forward with pass. State is read back
 * through views, the MessageAdapter's data, Robolectric shadows and order-status queries to the
 * command server.
 */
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
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gartevik.ve.common.http.HttpConfig;
import com.gartevik.ve.common.localphoto.SelectPhotoActivity;
import com.gartevik.ve.common.persistence.preference.DefaultPref;
import com.gartevik.ve.common.po.ChatOrderDAO;
import com.gartevik.ve.common.po.User;
import com.gartevik.ve.common.util.NotificationUtil;
import com.gartevik.ve.common.view.tuya.TuyaView;
import com.gartevik.ve.core.VoiceCore;
import com.gartevik.ve.module.chat.activity.ChatMainActivity;
import com.gartevik.ve.module.chat.activity.UserDrawActivity;
import com.gartevik.ve.module.chat.adapter.MessageAdapter;
import com.gartevik.ve.module.chat.fragment.CallFragment;
import com.gartevik.ve.module.chat.fragment.ChatFragment;
import com.gartevik.ve.module.chat.po.ChatMessage;
import com.gartevik.ve.module.common.activity.LangPairListActivity;
import com.gartevik.ve.module.common.po.LangPair;
import com.gartevik.ve.module.translatorside.receiveuser.activity.ReceiveUserActivity;
import com.gartevik.ve.module.translatorside.receiveuser.activity.SystemNotificationActivity;
import com.gartevik.ve.module.translatorside.receiveuser.activity.TranslatorMainActivity;
import com.gartevik.ve.module.user.SettingActivity;
import com.gartevik.ve.module.userside.callTranslator.activity.ChatAlbumActivity;
import com.gartevik.ve.module.userside.callTranslator.activity.FindTranslatorActivity;
import com.gartevik.ve.module.userside.callTranslator.activity.TranslateHistoryActivity;
import com.gartevik.ve.module.userside.callTranslator.activity.TranslatorHistoryDetailActivity;
import com.gartevik.ve.module.userside.callTranslator.activity.UserMainActivity;
import com.gartevik.ve.service.ChatService;
import com.gartevik.ve.service.GartevikService;
import com.gartevik.ve.service.SIPService;
import com.gartevik.ve.service.YPClientCallBackImpl;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.List;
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

	/**
	 * Passed as the partner's caller id when the order is taken and again to the call-state and
	 * terminate callbacks, so both places name the same partner.
	 */
	private static final String BORIS_CALLER_ID = "810002";

	/**
	 * Replaced on each start, so a test has one launcher per login; yp, service lookups and every
	 * wait need it set first.
	 */
	private Launcher launcher;
	/**
	 * Filled from whichever thread delivers the callbacks, hence the concurrent map; a later
	 * callback of the same name overwrites the earlier arguments, so a reader that needs a fresh
	 * answer removes the key before asking.
	 */
	private final Map<String, Object[]> heard = new ConcurrentHashMap<>();

	@Test
	public void a4StackComesUpRegistersReconnectsAndSignsOut() {
		UserMainActivity main = logInAsUser(null);
		SipManager sip = SipManager.getInstance();
		assertNotNull(launcher.service(GartevikService.class));
		assertNotNull(launcher.service(SIPService.class));
		assertTrue(sip.isConnectedServer() && sip.isOnline());
		// The account id is set asynchronously after login, so it is polled until non-negative
		// before it is compared with the one VoiceCore holds.
		until(() -> UserManager.getInstance().getUser().getAccountId() >= 0);
		assertEquals(UserManager.getInstance().getUser().getAccountId(), VoiceCore.getInstance().getAccountId());

		// the server's heartbeat is kept
		int beat = (int) (System.currentTimeMillis() / 1000) + 7;
		yp().heartBeatCB(beat);
		until(() -> sip.getHeartbeatTimeStamp().equals("" + beat));

		// With the network off the server connection must drop and the failure tip fill the title;
		// with it back on the connection returns and the title is cleared to an empty string.
		launcher.network(false);
		until(() -> !sip.isConnectedServer());
		assertEquals(main.getString(R.string.network_tip_title_failed), text(main, R.id.tv_head_title));
		launcher.network(true);
		until(() -> sip.isConnectedServer() && sip.isOnline());
		assertEquals("", text(main, R.id.tv_head_title));

		// Signing out from the settings screen must return to the splash screen and stop both
		// services, so the service lookups then give null.
		main.findViewById(R.id.setting_layout).performClick();
		launcher.waitFor(SettingActivity.class).findViewById(R.id.logout_layout).performClick();
		launcher.waitFor(SplashActivity.class);
		assertFalse(sip.isOnline() || sip.isConnectedServer());
		assertNull(launcher.service(SIPService.class));
		assertNull(launcher.service(GartevikService.class));
	}

	@Test
	public void d1MainScreenShowsPanelCountNoticesAndOpensEachRow() {
		UserMainActivity main = logInAsUser("EN:ZH");
		// The online count arrives after the screen shows, so its text is waited for before it is
		// compared.
		until(() -> text(main, R.id.tvCount).length() > 0);
		assertEquals(main.getString(R.string.user_tranlator_online) + ":0", text(main, R.id.tvCount));
		assertEquals("Alice Chen", text(main, R.id.tvName).trim());
		assertEquals("Credit: USD 25.00", text(main, R.id.tvCredit));
		// The stored "EN:ZH" pair must appear by its full language names.
		assertEquals("English", text(main, R.id.tvSrcFullName));
		assertEquals("Chinese", text(main, R.id.tvTarFullName));
		until(() -> ((android.widget.ImageView) main.findViewById(R.id.ivPhoto)).getDrawable() != null);

		main.findViewById(R.id.notification_layout).performClick();
		ListView notices = (ListView) launcher.waitFor(SystemNotificationActivity.class).findViewById(R.id.lv_system_notification);
		// The notice list fills asynchronously; three entries are expected and two of them are
		// checked by text.
		until(() -> notices.getAdapter().getCount() == 3);
		String shown = Launcher.texts(notices);
		assertTrue(shown, shown.contains("Welcome") && shown.contains("Night rates"));
		// Finishing the notice screen puts the main screen on top again before the rows are tried.
		back(main);

		// rows and screens are parallel arrays: the row at index i must open the activity whose
		// simple name sits at index i, e.g. index 2, recent_layout, opens
		// TranslateHistoryActivity.
		int[] rows = { R.id.user_info_layout, R.id.buy_layout, R.id.recent_layout, R.id.share_layout, R.id.help_layout,
				R.id.setting_layout, R.id.switch_layout, R.id.tv_realize_translator_type };
		String[] screens = { "UserProfileActivity", "UserRechargeActivity", "TranslateHistoryActivity", "ShareActivity",
				"HelpActivity", "SettingActivity", "UserChooseModeActivity", "RealizeTranslatorGradeActivity" };
		for (int i = 0; i < rows.length; i++) {
			// The head icon is tapped before each row, so every row is reached from the same state
			// after back has returned to the main screen.
			main.findViewById(R.id.iv_head).performClick();
			main.findViewById(rows[i]).performClick();
			// Compared by simple class name, so each screen is checked without importing its
			// class.
			assertEquals(screens[i], launcher.settle().getClass().getSimpleName());
			back(main);
		}
	}

	@Test
	public void d2OrderTakenOpensTheChat() {
		UserMainActivity main = logInAsUser(null);
		FindTranslatorActivity find = askForTranslator(main, true);
		// The order id is set once the search starts; status 1 means the server holds the order as
		// waiting.
		String order = SipManager.getInstance().getOrderID();
		assertEquals(1, orderStatus(order));
		assertEquals(main.getString(R.string.network_tip_title_connecting), text(find, R.id.tv_connecting));

		// Played as the server's event that a translator took the order; the "7" passed here must
		// come back as the session id, and the order id must stay unchanged.
		yp().onOrderIsCompeted(order, "Boris Ivanov", photo("10002"), "7", BORIS_CALLER_ID, "10002");
		ChatMainActivity chat = launcher.waitFor(ChatMainActivity.class);
		assertTrue(Launcher.texts(chat.getWindow().getDecorView()).contains("Boris Ivanov"));
		assertEquals(order, SipManager.getInstance().getOrderID());
		assertEquals("7", SipManager.getInstance().getSessionID());
	}

	/** Cancel, the wait dialog and the time-outs each close the order at the server and end the search. */
	@Test
	public void d2CancelAndTimeOutsCloseTheOrder() {
		UserMainActivity main = logInAsUser(null);

		// back, confirmed
		FindTranslatorActivity find = askForTranslator(main, true);
		String order = SipManager.getInstance().getOrderID();
		// The back key on the search screen asks for confirmation; confirming must clear the local
		// order id and close the order at the server (status 3).
		find.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
		button(main.getString(R.string.common_yes)).performClick();
		launcher.waitFor(UserMainActivity.class);
		assertNull(SipManager.getInstance().getOrderID());
		assertEquals(3, orderStatus(order));

		// no translator within 10 s: the user chooses to finish
		askForTranslator(main, false);
		order = SipManager.getInstance().getOrderID();
		// Ten seconds with no translator bring up the dialog that offers to finish or to keep
		// waiting.
		pass(10);
		button(main.getString(R.string.find_translator_finish)).performClick();
		launcher.waitFor(UserMainActivity.class);
		assertEquals(3, orderStatus(order));

		// waiting twice, the third time-out gives up
		askForTranslator(main, false);
		order = SipManager.getInstance().getOrderID();
		// Two waits, then a third ten-second time-out: the app gives up by itself with the busy
		// toast, with no button pressed.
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
		// After 10 s the dialog shows; left for 20 s more it must end the search on its own.
		pass(10);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		pass(20);
		launcher.waitFor(UserMainActivity.class);
		assertEquals(main.getString(R.string.all_translatro_is_busy), toast());
		assertEquals(3, orderStatus(order));
	}

	@Test
	public void d3ChatTextPhotosVoiceDrawingAlbumAndEnd() throws Exception {
		UserMainActivity main = logInAsUser(null);
		ChatMainActivity chat = chatWithBoris(main);
		String order = SipManager.getInstance().getOrderID();
		// Checked again after the chat ends, when ChatService must be gone.
		assertNotNull(launcher.service(ChatService.class));

		// text both ways
		((TextView) chat.findViewById(R.id.etMessage)).setText("Hello Boris");
		// The sent text must reach the SUCCESS state with a server message id above zero; the
		// reply is injected as UTF-8 bytes of the text type with id 101.
		chat.findViewById(R.id.btnSend).performClick();
		ChatMessage sent = lastMessage(chat);
		until(() -> sent.getState() == ChatMessage.MSG_STATE_SUCCESS && sent.getMsgId() > 0);
		yp().onReceiveMessage("" + ChatMessage.MSG_TYPE_TEXT, "101", "Hello Alice".getBytes("UTF-8"));
		until(() -> "Hello Alice".equals(lastMessage(chat).getContent()));
		String shown = Launcher.texts(chat.findViewById(R.id.lvMessage));
		assertTrue(shown, shown.contains("Hello Boris") && shown.contains("Hello Alice"));

		// a photo from the gallery, uploaded and sent
		ChatMessage photo = sendFromGallery(chat);
		until(() -> photo.getState() == ChatMessage.MSG_STATE_SUCCESS);
		// The upload URL carries the order id after "/media/chat", which shows the photo was
		// stored for this order.
		assertTrue(photo.getContent(), photo.getTempPhoto().getUrl().contains("/media/chat" + order + "-"));

		// a photo from the translator, fetched
		yp().onReceiveMessage("" + ChatMessage.MSG_TYPE_PHOTO, "102", ("{\"small_photo\":\"" + photo("10002") + "\",\"large_photo\":\""
				+ photo("10002") + "\",\"url\":\"" + photo("10002") + "\"}").getBytes("UTF-8"));
		// Ids 101, 102 and 103 differ, so each wait can tell the new message from the earlier
		// ones.
		until(() -> lastMessage(chat).getMsgId() == 102);
		ChatMessage received = lastMessage(chat);
		until(() -> received.getState() == ChatMessage.MSG_STATE_DOWNLOADSUCCESS);
		assertTrue(new java.io.File(received.getTempPhoto().getFilePath()).length() > 0);

		// a voice record, held to talk
		chat.findViewById(R.id.btnVoice).performClick();
		launcher.settle();
		View record = chat.findViewById(R.id.tvRecord);
		int[] at = new int[2];
		record.getLocationOnScreen(at);
		float x = at[0] + record.getWidth() / 2f, y = at[1] + record.getHeight() / 2f;
		// Down at time 0 and up at 3000 ms, with three seconds of looper time in between, give a
		// record of at least 3 seconds, as the check on seconds expects.
		chat.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		pass(3);
		chat.dispatchTouchEvent(MotionEvent.obtain(0, 3000, MotionEvent.ACTION_UP, x, y, 0));
		until(() -> lastMessage(chat).getType() == ChatMessage.MSG_TYPE_RECORD);
		ChatMessage voice = lastMessage(chat);
		until(() -> voice.getState() == ChatMessage.MSG_STATE_SUCCESS);
		// The regex requires the upload to end in "/media/chat", the order id, a dash, digits and
		// ".mp3".
		assertTrue(voice.getContent(), voice.getTempRecord().getUrl().matches(".*/media/chat" + order + "-\\d+\\.mp3"));
		assertTrue(Integer.parseInt(voice.getTempRecord().getSeconds()) >= 3);

		// a voice record from the translator, fetched and played
		yp().onReceiveMessage("" + ChatMessage.MSG_TYPE_RECORD, "103", ("{\"url\":\"" + voice.getTempRecord().getUrl()
				+ "\",\"seconds\":\"2\"}").getBytes("UTF-8"));
		until(() -> lastMessage(chat).getMsgId() == 103);
		ChatMessage heard = lastMessage(chat);
		until(() -> heard.getState() == ChatMessage.MSG_STATE_DOWNLOADSUCCESS);
		// Tapping the row's text plays through MessageAdapter's static mMediaPlayer, whose source
		// must be the downloaded file, and marks the record read; the field returns to null once
		// playback ends.
		row(chat, heard).findViewById(R.id.recorderTextView).performClick();
		android.media.MediaPlayer player = ReflectionHelpers.getStaticField(MessageAdapter.class, "mMediaPlayer");
		assertEquals(DataSource.toDataSource(heard.getTempRecord().getFilePath()), shadowOf(player).getDataSource());
		assertTrue(heard.getTempRecord().isRead());
		until(() -> ReflectionHelpers.getStaticField(MessageAdapter.class, "mMediaPlayer") == null);

		// the album: a photo drawn on and sent
		chat.findViewById(R.id.btnAlbum).performClick();
		launcher.settle();
		android.widget.GridView album = (android.widget.GridView) chat.findViewById(R.id.photoGridView);
		// The in-chat album holds the two photos so far: the one sent from the gallery and the one
		// received.
		assertEquals(2, album.getAdapter().getCount());
		album.getChildAt(0).findViewById(R.id.ivPhoto).performClick();
		Activity draw = launcher.waitFor(UserDrawActivity.class);
		TuyaView canvas = (TuyaView) draw.findViewById(R.id.tuyaView);
		// Waited for so that the drag from (10,10) to (60,60) is drawn on a canvas that has
		// finished its setup.
		until(() -> canvas.init);
		canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		canvas.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 60, 60, 0));
		canvas.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 60, 60, 0));
		draw.findViewById(R.id.btnOk).performClick();
		launcher.waitFor(ChatMainActivity.class);
		// The check against photo is needed because the earlier gallery photo also matches a sent
		// photo; the drawing must be a new message.
		until(() -> lastMessage(chat).getType() == ChatMessage.MSG_TYPE_PHOTO && lastMessage(chat).getKind() == ChatMessage.MSG_KING_SEND
				&& lastMessage(chat) != photo);
		ChatMessage drawing = lastMessage(chat);
		until(() -> drawing.getState() == ChatMessage.MSG_STATE_SUCCESS);
		// The file path shows the picture came from the drawing screen, and the URL shows it was
		// uploaded for this order.
		assertTrue(drawing.getTempPhoto().getFilePath(), drawing.getTempPhoto().getFilePath().contains("/scrawl/scrawl"));
		assertTrue(drawing.getContent(), drawing.getTempPhoto().getUrl().contains("/media/chat" + order + "-"));

		// the chat ends: the order is kept
		fragment(chat, ChatFragment.class).getView().findViewById(R.id.tvDone).performClick();
		button(main.getString(R.string.common_yes)).performClick();
		launcher.waitFor(UserMainActivity.class);
		assertNull(launcher.service(ChatService.class));
		assertEquals(3, orderStatus(order));
		assertTrue(new ChatOrderDAO(main).findByChatOrderId(UserManager.getInstance().getUser(), order).getEndTime() > 0);

		// the history: the chat's messages and its album
		main.findViewById(R.id.recent_layout).performClick();
		ListView orders = (ListView) launcher.waitFor(TranslateHistoryActivity.class).findViewById(R.id.listview);
		assertEquals(1, orders.getAdapter().getCount());
		orders.performItemClick(orders.getChildAt(0), 0, 0);
		Activity detail = launcher.waitFor(TranslatorHistoryDetailActivity.class);
		android.widget.Adapter history = ((ListView) detail.findViewById(R.id.listView)).getAdapter();
		// Seven messages: the two texts, the sent and received photos, the two voice records and
		// the drawing, starting with the text sent first.
		assertEquals(7, history.getCount());
		assertEquals("Hello Boris", ((ChatMessage) history.getItem(0)).getContent());
		assertEquals("Hello Alice", ((ChatMessage) history.getItem(1)).getContent());
		detail.findViewById(R.id.btnDone).performClick();
		Activity albumScreen = launcher.waitFor(ChatAlbumActivity.class);
		// The finished chat's album holds three pictures: the gallery photo, the received photo
		// and the drawing.
		assertEquals(3, ((android.widget.GridView) albumScreen.findViewById(R.id.photoGridView)).getAdapter().getCount());
	}

	/** A photo whose upload or download failed is tried again from the photo: for the same order, kept as a photo. */
	@Test
	public void d3RetriedUploadKeepsTheOrderAndRetriedDownloadThePhotoType() throws Exception {
		UserMainActivity main = logInAsUser(null);
		ChatMainActivity chat = chatWithBoris(main);
		String order = SipManager.getInstance().getOrderID();

		// the backend cannot be reached for the upload, then it can
		int down = freePort();
		HttpConfig.setHttpHost("http://127.0.0.1:" + down);
		ChatMessage photo = sendFromGallery(chat);
		until(() -> photo.getState() == ChatMessage.MSG_STATE_UPLOADFAIL);
		HttpConfig.setHttpHost(System.getProperty("ve.http.host"));
		// The fail icon on the message's row retries the upload; the retried photo must still be
		// filed under this order.
		row(chat, photo).findViewById(R.id.iv_error).performClick();
		until(() -> photo.getState() == ChatMessage.MSG_STATE_SUCCESS);
		assertTrue(photo.getContent(), photo.getTempPhoto().getUrl().contains("/media/chat" + order + "-"));

		// the host of the translator's photo cannot be reached, then it can
		String url = "http://127.0.0.1:" + down + "/photo.jpg";
		byte[] sent = ("{\"small_photo\":\"" + url + "\",\"large_photo\":\"" + url + "\",\"url\":\"" + url + "\"}").getBytes("UTF-8");
		yp().onReceiveMessage("" + ChatMessage.MSG_TYPE_PHOTO, "102", sent);
		until(() -> lastMessage(chat).getMsgId() == 102);
		ChatMessage received = lastMessage(chat);
		until(() -> received.getState() == ChatMessage.MSG_STATE_DOWNLOADFAIL);
		// a second one is retried from its row's fail icon
		yp().onReceiveMessage("" + ChatMessage.MSG_TYPE_PHOTO, "103", sent);
		until(() -> lastMessage(chat).getMsgId() == 103);
		ChatMessage again = lastMessage(chat);
		until(() -> again.getState() == ChatMessage.MSG_STATE_DOWNLOADFAIL);
		// A server is then bound to that port and answers every path with the bytes of a freshly
		// written JPEG, so retries now succeed; it is stopped in finally so the port is freed even
		// when an assertion fails.
		com.sun.net.httpserver.HttpServer host = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", down), 0);
		byte[] jpeg = java.nio.file.Files.readAllBytes(java.nio.file.Path.of(gallery("sent.jpg")));
		host.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, jpeg.length);
			exchange.getResponseBody().write(jpeg);
			exchange.close();
		});
		host.start();
		try {
			// The first photo is retried from iv_error and must keep a .jpg file; the second is
			// retried from failImageView.
			row(chat, received).findViewById(R.id.iv_error).performClick();
			until(() -> received.getState() == ChatMessage.MSG_STATE_DOWNLOADSUCCESS);
			assertTrue(received.getTempPhoto().getFilePath(), received.getTempPhoto().getFilePath().endsWith(".jpg"));
			row(chat, again).findViewById(R.id.failImageView).performClick();
			until(() -> again.getState() == ChatMessage.MSG_STATE_DOWNLOADSUCCESS);
		} finally {
			host.stop(0);
		}
	}

	@Test
	public void d4CallRingsConnectsWithTimerSpeakerMuteAndHangsUp() throws Exception {
		UserMainActivity main = logInAsUser(null);
		ChatMainActivity chat = chatWithBoris(main);
		SipManager sip = SipManager.getInstance();
		SIPService service = launcher.service(SIPService.class);
		fragment(chat, ChatFragment.class).getView().findViewById(R.id.btnCall).performClick();
		launcher.settle();
		View call = fragment(chat, CallFragment.class).getView();
		assertTrue(Launcher.texts(call).contains("Boris Ivanov"));
		// the room is given, the account registered there and the call made: the translator's phone rings
		until(() -> sip.getCurrentCallId() > 0 && sip.getmAccountId() >= 0);
		assertEquals(sip.getmAccountId(), service.getAccountId());
		assertEquals(5, service.getStatus());
		assertEquals(View.GONE, call.findViewById(R.id.tvCallTime).getVisibility());

		// the translator answers
		yp().callAstStatCB(BORIS_CALLER_ID, 3);
		until(() -> text(call, R.id.tvCallTime).length() > 0);
		assertEquals(View.VISIBLE, call.findViewById(R.id.llControlView).getVisibility());

		// the speaker starts as the sound settings say (on), and each tap turns it over
		android.media.AudioManager audio = (android.media.AudioManager) service.getSystemService(android.content.Context.AUDIO_SERVICE);
		until(() -> audio.isSpeakerphoneOn());
		assertTrue(call.findViewById(R.id.btnSpeaker).isSelected());
		call.findViewById(R.id.btnSpeaker).performClick();
		until(() -> !audio.isSpeakerphoneOn());
		call.findViewById(R.id.btnSpeaker).performClick();
		until(() -> audio.isSpeakerphoneOn());
		call.findViewById(R.id.btnMute).performClick();
		until(() -> audio.isMicrophoneMute());

		// hung up here: the chat tells how long the call was
		call.findViewById(R.id.btnEndCall).performClick();
		until(() -> fragment(chat, CallFragment.class) == null);
		assertEquals(-1, sip.getCurrentCallId());
		assertEquals(-1, sip.getmAccountId());
		assertEquals(-1, service.getAccountId());
		until(() -> lastMessage(chat).getType() == ChatMessage.MSG_TYPE_NOTIFY);
		assertTrue(lastMessage(chat).getContent(), lastMessage(chat).getContent().matches("Call duration 00:00:\\d\\d"));
	}

	/** The translator hangs up the call. */
	@Test
	public void d4TheTranslatorHangsUp() {
		UserMainActivity main = logInAsUser(null);
		ChatMainActivity chat = chatWithBoris(main);
		SipManager sip = SipManager.getInstance();
		fragment(chat, ChatFragment.class).getView().findViewById(R.id.btnCall).performClick();
		until(() -> sip.getCurrentCallId() > 0);
		yp().callAstStatCB(BORIS_CALLER_ID, 3);
		View call = fragment(chat, CallFragment.class).getView();
		until(() -> text(call, R.id.tvCallTime).length() > 0);

		// Ending from the partner's side must remove the call screen and reset the call id,
		// account id and service status to -1.
		yp().callTerminateCB(BORIS_CALLER_ID);
		until(() -> fragment(chat, CallFragment.class) == null);
		assertEquals(-1, sip.getCurrentCallId());
		assertEquals(-1, sip.getmAccountId());
		assertEquals(-1, launcher.service(SIPService.class).getStatus());
	}

	/** With the app in the background, the translator is told of each event by a notification with its text. */
	@Test
	public void a5NotificationsOfOrderNoticeMessageAndCallWithRingtone() throws Exception {
		Activity home = logInAsTranslator();
		// The back key on the home screen moves the app to the background, confirmed through
		// GlobalConstant before any event is played.
		home.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
		assertTrue(VEApplication.getInstance().getGlobalConstant().isBackground());
		android.app.NotificationManager notifications = (android.app.NotificationManager) home.getSystemService(android.content.Context.NOTIFICATION_SERVICE);

		// Order 55, the id later queried in f2; both the receive screen and the order notification
		// must come up.
		yp().onNewOrder("810001", "55", "Alice Chen", photo("10001"), "EN", "ZH", "ZH", "EN", "CN", 2, 2);
		Activity receive = launcher.waitFor(ReceiveUserActivity.class);
		assertEquals(home.getString(R.string.tranlator_vie_hint), notificationText(notifications, NotificationUtil.ORDER_NOTIFICATION));

		// The timestamp is in seconds, built the same way as the heartbeat in a4.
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
		// Ring volume 5 makes the ringer audible, so the ringtone is expected to play; it is read
		// from the service's ringtone handler by reflection.
		audio.setStreamVolume(android.media.AudioManager.STREAM_RING, 5, 0);
		incomingCall(chat, 51);
		android.app.Notification call = shadowOf(service).getLastForegroundNotification();
		assertEquals("CALL INCOMING", call.extras.getCharSequence(android.app.Notification.EXTRA_TEXT).toString());
		android.media.Ringtone ringtone = ReflectionHelpers.getField(service.getRingtoneHandler(), "ringtone");
		assertTrue(ringtone.isPlaying());
		// Declining must remove the call screen, stop the foreground notification and stop the
		// ringtone.
		fragment(chat, CallFragment.class).getView().findViewById(R.id.btnDeline).performClick();
		until(() -> fragment(chat, CallFragment.class) == null);
		assertTrue(shadowOf(service).isForegroundStopped());
		assertFalse(ringtone.isPlaying());
	}

	/** The translator gets the order, grabs it over the command channel, chats, and answers the user's call. */
	@Test
	public void f2TranslatorGrabsTheOrderChatsAndAnswersTheCall() throws Exception {
		logInAsTranslator();
		yp().onNewOrder("810001", "55", "Alice Chen", photo("10001"), "EN", "ZH", "ZH", "EN", "CN", 2, 2);
		Activity receive = launcher.waitFor(ReceiveUserActivity.class);
		String shown = Launcher.texts(receive.getWindow().getDecorView());
		assertTrue(shown, shown.contains("Alice Chen") && shown.contains("English") && shown.contains("Chinese"));

		receive.findViewById(R.id.btnGrab).performClick();
		ChatMainActivity chat = launcher.waitFor(ChatMainActivity.class);
		// Grabbing must move order 55 to status 2, taken, at the server.
		assertEquals(2, orderStatus("55"));
		assertTrue(Launcher.texts(chat.getWindow().getDecorView()).contains("Alice Chen"));

		yp().onReceiveMessage("" + ChatMessage.MSG_TYPE_TEXT, "201", "Hello, can you help?".getBytes("UTF-8"));
		until(() -> "Hello, can you help?".equals(lastMessage(chat).getContent()));
		((TextView) chat.findViewById(R.id.etMessage)).setText("Yes, of course");
		chat.findViewById(R.id.btnSend).performClick();
		ChatMessage sent = lastMessage(chat);
		assertEquals("Yes, of course", sent.getContent());
		until(() -> sent.getState() == ChatMessage.MSG_STATE_SUCCESS && sent.getMsgId() > 0);

		SIPService service = incomingCall(chat, 52);
		View call = fragment(chat, CallFragment.class).getView();
		assertTrue(Launcher.texts(call).contains("Alice Chen"));
		call.findViewById(R.id.btnAnswer).performClick();
		// Answering must bring the service status to 5 and start the timer; the foreground
		// notification text changes to "CALLING".
		until(() -> service.getStatus() == 5 && text(call, R.id.tvCallTime).length() > 0);
		assertEquals("CALLING", shadowOf(service).getLastForegroundNotification().extras.getCharSequence(android.app.Notification.EXTRA_TEXT).toString());
		call.findViewById(R.id.btnEndCall).performClick();
		until(() -> fragment(chat, CallFragment.class) == null);
		assertEquals(-1, SipManager.getInstance().getCurrentCallId());
	}

	// ------------------------------------------------------------------ helpers

	/**
	 * Alice logs in again with a login saved by an earlier run, as A1 does, and the app signs in to
	 * the command server. pair "EN:ZH" is a language pair chosen in that run.
	 */
	private UserMainActivity logInAsUser(String pair) {
		// savedLogin stores the user and the last user id; the user is saved again below so a pair
		// set on it is kept.
		User saved = savedLogin("10001", "alice", "alice123");
		if (pair != null) {
			// The pair string is split on ':' for each side: "EN:ZH" gives source "EN" at index 0
			// and target "ZH" at index 1.
			saved.setSrc_lang(pair.split(":")[0]);
			saved.setTar_lang(pair.split(":")[1]);
			LangPair langPair = new LangPair();
			langPair.setLanguage_1(saved.getSrc_lang());
			langPair.setLanguage_2(saved.getTar_lang());
			// The pair is also stored as the last one chosen, under the same login id passed to
			// savedLogin.
			DefaultPref.getInstance().setLastLangRes("alice", langPair);
		}
		UserManager.SaveUser(saved);
		UserMainActivity main = start(UserMainActivity.class);
		// The app counts as signed in only once SipManager reports online.
		until(() -> SipManager.getInstance().isOnline());
		return main;
	}

	/** Boris logs in again in translator mode and goes on duty (the server offers orders to translators on duty). */
	private Activity logInAsTranslator() {
		User saved = savedLogin("10002", "boris", "boris123");
		// The login type is set before saving, so the app starts in translator mode.
		saved.setLoginType(2);
		UserManager.SaveUser(saved);
		Activity home = start(TranslatorMainActivity.class);
		// Going on duty is seen as the officeStateChangeRspCB callback, which the listener
		// records.
		until(() -> heard.containsKey("officeStateChangeRspCB"));
		return home;
	}

	private <T extends Activity> T start(Class<T> home) {
		// pictures is static, so it is emptied here to keep a test's gallery free of files written
		// by earlier tests.
		Gallery.pictures.clear();
		// The listener is installed before the launcher starts, so callbacks fired during start-up
		// are recorded too.
		listen();
		launcher = new Launcher(System.out);
		launcher.start();
		return launcher.waitFor(home);
	}

	/** The partner calls in the chat: the server tells of the call, then the call engine rings. */
	private SIPService incomingCall(ChatMainActivity chat, int callId) {
		SipManager sip = SipManager.getInstance();
		SIPService service = launcher.service(SIPService.class);
		String host = java.net.URI.create(System.getProperty("ve.http.host")).getHost();
		String partner = "810001";
		// First the server notifies the callee; this must open CallFragment with its incoming
		// layout visible and register an account.
		yp().onCalleeNotify(partner, host, "", UserManager.getInstance().getUser().getCaller_id(), "EN", "ZH", "a1", "");
		until(() -> fragment(chat, CallFragment.class) != null && sip.getmAccountId() >= 0);
		assertEquals(View.VISIBLE, fragment(chat, CallFragment.class).getView().findViewById(R.id.rlIncoming).getVisibility());
		// Then the call engine's callbacks announce the call on that account with the URI
		// "sip:810001@" plus the host and report state 3; the helper returns once SipManager holds
		// callId as the current call.
		service.getVeCallBackImpl().on_incoming_call(sip.getmAccountId(), callId, "\"Caller\" <sip:" + partner + "@" + host + ">");
		service.getVeCallBackImpl().on_call_state(callId, 3);
		until(() -> sip.getCurrentCallId() == callId);
		return service;
	}

	private static String notificationText(android.app.NotificationManager notifications, int id) {
		// Fails if no notification with that id was posted, so callers wait for one first where it
		// may come late.
		return shadowOf(notifications).getNotification(id).extras.getCharSequence(android.app.Notification.EXTRA_TEXT).toString();
	}

	/** D2 up to the chat: Boris takes the order. */
	private ChatMainActivity chatWithBoris(UserMainActivity main) {
		askForTranslator(main, true);
		// The order id is read back from SipManager so the event names the order just created.
		yp().onOrderIsCompeted(SipManager.getInstance().getOrderID(), "Boris Ivanov", photo("10002"), "7", BORIS_CALLER_ID, "10002");
		return launcher.waitFor(ChatMainActivity.class);
	}

	private static ChatMessage lastMessage(ChatMainActivity chat) {
		List<ChatMessage> messages = ((MessageAdapter) ((ListView) chat.findViewById(R.id.lvMessage)).getAdapter()).getData();
		// An empty list yields a new blank ChatMessage, so polling conditions can call its getters
		// before any message exists.
		return messages.isEmpty() ? new ChatMessage() : messages.get(messages.size() - 1);
	}

	/** Sends a new picture of the device's gallery in the chat. */
	private ChatMessage sendFromGallery(ChatMainActivity chat) throws java.io.IOException {
		// The file name uses the list size, so each call writes a new picture: picture0.jpg, then
		// picture1.jpg.
		gallery("picture" + Gallery.pictures.size() + ".jpg");
		chat.findViewById(R.id.btnPhoto).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tvSelectPhote).performClick();
		Activity select = launcher.waitFor(SelectPhotoActivity.class);
		android.widget.GridView grid = (android.widget.GridView) select.findViewById(R.id.gv_photos);
		// Row 0 is the newest picture, the one just written, since gallery puts it first; the view
		// comes from the adapter because performItemClick needs a view for the position.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		select.findViewById(R.id.tvDone).performClick();
		launcher.waitFor(ChatMainActivity.class);
		until(() -> lastMessage(chat).getType() == ChatMessage.MSG_TYPE_PHOTO && lastMessage(chat).getKind() == ChatMessage.MSG_KING_SEND);
		return lastMessage(chat);
	}

	/** The row of the chat that shows message. */
	private View row(ChatMainActivity chat, ChatMessage message) {
		launcher.settle();
		ListView list = (ListView) chat.findViewById(R.id.lvMessage);
		// Subtracting the first visible position turns a data index into a child index, e.g. item
		// 5 with item 3 at the top is child 2; the message must be on screen, or getChildAt gives
		// null.
		int position = ((MessageAdapter) list.getAdapter()).getData().indexOf(message);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** A picture in the device's gallery, as the camera app would leave it. */
	private static String gallery(String name) throws java.io.IOException {
		// A blank 320 by 240 RGB image is written as JPEG into the app's external files dir; its
		// path goes first in pictures and the provider is registered again under MediaStore's
		// authority.
		java.io.File file = new java.io.File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
		java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(320, 240, java.awt.image.BufferedImage.TYPE_INT_RGB);
		javax.imageio.ImageIO.write(image, "jpg", file);
		Gallery.pictures.add(0, file.getAbsolutePath());
		org.robolectric.Robolectric.setupContentProvider(Gallery.class, android.provider.MediaStore.AUTHORITY);
		return file.getAbsolutePath();
	}

	/** The device's media store: the pictures in it, newest first. */
	public static class Gallery extends android.content.ContentProvider {
		/**
		 * Shared by every provider instance and by the gallery helper; the newest path is at index
		 * 0.
		 */
		static final List<String> pictures = new java.util.ArrayList<>();

		@Override
		public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
			// Projection, selection and sort order are ignored: one DATA column with every path in
			// list order, so an empty list gives an empty cursor.
			android.database.MatrixCursor cursor = new android.database.MatrixCursor(new String[] { android.provider.MediaStore.Images.Media.DATA });
			for (String picture : pictures) {
				cursor.addRow(new Object[] { picture });
			}
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(android.net.Uri uri) {
			return "image/jpeg";
		}

		@Override
		public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
			// Writes change nothing: insert returns null, and delete and update report 0 rows.
			return null;
		}

		@Override
		public int delete(android.net.Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** From the main screen: the first language pair (English to Chinese), a grade (the first time) and the call button. */
	private FindTranslatorActivity askForTranslator(UserMainActivity main, boolean choosePair) {
		// Choosing a pair opens the list, waits for its six pairs, takes the first row, picks the
		// normal grade and checks its cost.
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
		// The search counts as started only once SipManager holds an order id.
		until(() -> SipManager.getInstance().getOrderID() != null);
		return find;
	}

	/** Keeps the arguments of each command-server callback the app gets, by callback name. */
	private void listen() {
		// One dynamic proxy answers every YPStateListener method, registered under the key
		// "CallTest"; every call returns null.
		VoiceCore.getInstance().putYPListener("CallTest", (VoiceCore.YPStateListener) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { VoiceCore.YPStateListener.class }, (proxy, method, args) -> {
					// Callbacks without arguments are stored as an empty array, so the map never
					// holds null.
					heard.put(method.getName(), args == null ? new Object[0] : args);
					return null;
				}));
	}

	/** The order's state at the command server (native stand-in): 1 waiting, 2 taken, 3 closed. */
	private int orderStatus(String order) {
		// The old answer is removed first, so the wait below sees only the reply to this request;
		// the status is the callback's first argument.
		heard.remove("orderStatusRspCB");
		VoiceCore.getInstance().orderStatus(UserManager.getInstance().getUser().getCaller_id(), order);
		until(() -> heard.containsKey("orderStatusRspCB"));
		return (Integer) heard.get("orderStatusRspCB")[0];
	}

	private YPClientCallBackImpl yp() {
		// Works only while SIPService runs; after sign-out the service lookup gives null.
		return launcher.service(SIPService.class).getYpCallBackImpl();
	}

	private static String photo(String sysId) {
		return System.getProperty("ve.http.host") + "/media/u" + sysId + ".png";
	}

	@SuppressWarnings("unchecked")
	private static <T extends android.support.v4.app.Fragment> T fragment(ChatMainActivity chat, Class<T> cls) {
		// Returns the first attached fragment of the class, or null, which tests poll for to see a
		// call screen close.
		for (android.support.v4.app.Fragment f : chat.getSupportFragmentManager().getFragments()) {
			if (cls.isInstance(f)) {
				return (T) f;
			}
		}
		return null;
	}

	/** The button of the showing dialog that reads label. */
	private TextView button(String label) {
		launcher.settle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// Only btnDone and btnCancel are compared with the label; when neither matches, the
		// failure lists the dialog's texts.
		for (int id : new int[] { R.id.btnDone, R.id.btnCancel }) {
			TextView b = (TextView) dialog.findViewById(id);
			if (b.getText().toString().equals(label)) {
				return b;
			}
		}
		throw new AssertionError("no button " + label + " in " + Launcher.texts(dialog.getWindow().getDecorView()));
	}

	/** Lets seconds pass on the app's clock at once. */
	private void pass(int seconds) {
		// idleFor moves the main looper's clock ahead and runs what falls due, so timers of
		// several seconds fire at once; settle then lets the app follow.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
		launcher.settle();
	}

	/** Finishes the screens above the given one. */
	private void back(Activity to) {
		// The target must be on the launcher's stack; each finish is followed by settle so top
		// reflects it.
		while (launcher.top() != to) {
			launcher.top().finish();
			launcher.settle();
		}
	}

	/** Follows the app until the condition holds (at most about 20 seconds). */
	private void until(BooleanSupplier condition) {
		// At most 20 settle rounds; the final assert checks once more, so a condition that never
		// holds fails with an assertion instead of hanging.
		for (int i = 0; i < 20 && !condition.getAsBoolean(); i++) {
			launcher.settle();
		}
		assertTrue(condition.getAsBoolean());
	}
}
