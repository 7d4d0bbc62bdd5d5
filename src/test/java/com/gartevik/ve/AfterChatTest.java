/*
 * Robolectric tests of the screens that follow a chat: each test signs the user in from a saved
 * login, starts the app through a Launcher, and follows it with waitFor or settle to the screen
 * under test. They then drive that screen with clicks, touch events and broadcasts. Chat records
 * are written locally through ChatOrderDAO and ChatMessageDAO before the screens read them. The
 * balance, the order's star and the call records are read from and written to the backend through
 * StandInState. startAt sets the launcher field, so it must run before any helper that waits or
 * settles.
 */
package com.gartevik.ve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.gartevik.ve.common.persistence.preference.DefaultPref;
import com.gartevik.ve.common.po.ChatMessageDAO;
import com.gartevik.ve.common.po.ChatOrderDAO;
import com.gartevik.ve.common.po.MemberSkill;
import com.gartevik.ve.common.po.User;
import com.gartevik.ve.common.util.share.PlatformPage;
import com.gartevik.ve.module.chat.activity.ChatMainActivity;
import com.gartevik.ve.module.chat.activity.TranslatorDetailActivity;
import com.gartevik.ve.module.chat.po.ChatMessage;
import com.gartevik.ve.module.chat.po.ChatOrder;
import com.gartevik.ve.module.chat.po.Member;
import com.gartevik.ve.module.userside.callTranslator.activity.RealizeTranslatorGradeActivity;
import com.gartevik.ve.module.userside.callTranslator.activity.ShareActivity;
import com.gartevik.ve.module.userside.callTranslator.activity.SubmitTipActivity;
import com.gartevik.ve.module.userside.callTranslator.activity.TranslateHistoryActivity;
import com.gartevik.ve.module.userside.callTranslator.activity.TranslatorHistoryDetailActivity;
import com.gartevik.ve.module.userside.callTranslator.activity.UserEvaluateActivity;
import com.gartevik.ve.module.userside.callTranslator.activity.UserMainActivity;
import com.gartevik.ve.module.userside.callTranslator.activity.UserRechargeActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import backend.StandInState;

/** D5 to D9: what follows a chat (evaluation, tip), the call history, the translator's details, sharing. */
public class AfterChatTest extends AppTest {

	/**
	 * Id of the signed-in user, used both for the saved login and for the balance kept on the
	 * backend; the share number VE10001 asserted in d9 carries the same digits.
	 */
	private static final String ALICE = "10001";
	/** Alice's balance at the stand-in before the test: a tip takes from it, and the stand-in outlives the test. */
	private final String aliceBalance = StandInState.balance(AppRunner.backend, ALICE);
	/**
	 * Null until startAt runs; evaluationAfterChat and every waitFor in the tests read it.
	 */
	private Launcher launcher;

	@After
	public void restoreBalance() {
		// Runs after each test even when an assertion failed; JUnit builds a new instance per
		// test, so the field holds the balance read just before this test.
		StandInState.setBalance(AppRunner.backend, ALICE, aliceBalance);
	}

	@Test
	public void d5EvaluatesTranslatorOfTheEndedChat() {
		// Sign-in comes first because chat() stores the current user on the order it saves.
		signedIn();
		endedChat();

		UserEvaluateActivity evaluate = startAt(UserEvaluateActivity.class);
		assertEquals("Boris Ivanov", text(evaluate, R.id.tv_name));
		// Four stars also switch the label to the good-rating text asserted next.
		rate(evaluate, 4);
		assertEquals(evaluate.getString(R.string.user_evaluaregood), text(evaluate, R.id.tv_evaluate));
		evaluate.findViewById(R.id.btn_confirm).performClick();

		// Confirming goes back to the main screen; by then the backend must hold star 4 for order
		// 30003, and the last-order state kept in preferences for the user must read 0.
		launcher.waitFor(UserMainActivity.class);
		assertEquals("4", StandInState.callOrder(AppRunner.backend, "30003").get("star"));
		assertEquals("0", DefaultPref.getInstance().getLastOrderState(UserManager.getInstance().getUser()));
	}

	@Test
	public void d6TipsTranslatorFromTheBalance() {
		signedIn();
		UserMainActivity main = startAt(UserMainActivity.class);
		// The main screen shows the balance unchanged before any tip.
		assertEquals("Credit: USD " + aliceBalance, text(main, R.id.tvCredit));
		UserEvaluateActivity evaluate = evaluationAfterChat();
		rate(evaluate, 4);
		evaluate.findViewById(R.id.btn_confirm).performClick();

		SubmitTipActivity tip = launcher.waitFor(SubmitTipActivity.class);
		// Grid position 2 is the tip whose amount, 5.00, the test later takes off the balance.
		pick(tip, 2);
		tip.findViewById(R.id.btn_confirm).performClick();

		main = launcher.waitFor(UserMainActivity.class);
		assertEquals(tip.getString(R.string.encourage_success), toast());
		// BigDecimal keeps the operands' scale, so a balance of 20.00 gives 15.00, not 15,
		// matching the two-decimal text on screen.
		String left = new BigDecimal(aliceBalance).subtract(new BigDecimal("5.00")).toPlainString();
		assertEquals(left, StandInState.balance(AppRunner.backend, ALICE));
		assertEquals("Credit: USD " + left, text(main, R.id.tvCredit));
	}

	/** D5 and D6 refuse what is missing (the grade, the tip) and send a tip above the balance to the recharge. */
	@Test
	public void d5d6NoGradeNoTipAndTipAboveBalance() {
		// Set before sign-in so the tip check sees 1.50, less than the 5.00 tip at grid position
		// 2.
		StandInState.setBalance(AppRunner.backend, ALICE, "1.50");
		signedIn();
		startAt(UserMainActivity.class);
		UserEvaluateActivity evaluate = evaluationAfterChat();

		// Confirming with no stars must only toast and leave the evaluation screen in front.
		evaluate.findViewById(R.id.btn_confirm).performClick();
		assertEquals(evaluate.getString(R.string.please_evaluate_this_time_translate_service), toast());
		assertTrue(launcher.settle() == evaluate);
		rate(evaluate, 2);
		evaluate.findViewById(R.id.btn_confirm).performClick();
		SubmitTipActivity tip = launcher.waitFor(SubmitTipActivity.class);

		// Confirming with no tip picked gives its own toast.
		tip.findViewById(R.id.btn_confirm).performClick();
		assertEquals(tip.getString(R.string.choice_the_encourage_gold_please), toast());
		pick(tip, 2);
		tip.findViewById(R.id.btn_confirm).performClick();
		// The latest dialog is the low-balance one; its confirm button leads to the recharge
		// screen.
		Dialog lack = ShadowDialog.getLatestDialog();
		assertTrue(Launcher.texts(lack.getWindow().getDecorView()).contains(tip.getString(R.string.balance_is_lack)));
		lack.findViewById(R.id.btnDone).performClick();
		UserRechargeActivity recharge = launcher.waitFor(UserRechargeActivity.class);
		// Recharge opens in encourage mode for call 30003, and nothing has been charged yet.
		assertEquals(UserRechargeActivity.ENCOURAGEMODE, recharge.getIntent().getIntExtra(UserRechargeActivity.MODE, 0));
		assertEquals("30003", recharge.getIntent().getStringExtra(UserRechargeActivity.CALLID));
		assertEquals("1.50", StandInState.balance(AppRunner.backend, ALICE));
	}

	@Test
	public void d7ShowsCallHistoryCostAndDetail() {
		signedIn();
		UserMainActivity main = startAt(UserMainActivity.class);
		// Written after the main screen shows; the history screen reads them only when opened.
		pastChats();
		main.findViewById(R.id.recent_layout).performClick();
		TranslateHistoryActivity history = launcher.waitFor(TranslateHistoryActivity.class);

		ListView list = (ListView) history.findViewById(R.id.listview);
		// Row 0 is 30002 (the later start) and row 1 is 30001, so the list runs newest first; 300
		// s shows as 00:05:00 and 720 s as 00:12:00.
		assertEquals(2, list.getAdapter().getCount());
		// A null convertView makes the adapter build fresh rows that the test can inspect.
		View newest = list.getAdapter().getView(0, null, list), oldest = list.getAdapter().getView(1, null, list);
		assertEquals("Boris Ivanov", text(newest, R.id.tv_name));
		assertEquals("Duration: 00:05:00", text(newest, R.id.tv_duration));
		assertEquals("Duration: 00:12:00", text(oldest, R.id.tv_duration));

		// chat() sets no charge, tip or balance, so the values in this dialog come from the
		// backend's record of 30001.
		oldest.findViewById(R.id.tv_charge_detail).performClick();
		launcher.settle();
		Dialog cost = ShadowDialog.getLatestDialog();
		assertTrue(cost.isShowing());
		assertEquals("30001", text(cost.getWindow().getDecorView(), R.id.tvRecordNumber));
		assertEquals("-USD 5.40", text(cost.getWindow().getDecorView(), R.id.tvChargeAmount));
		assertEquals("Boris Ivanov", text(cost.getWindow().getDecorView(), R.id.tvName));
		assertEquals("00:12:00", text(cost.getWindow().getDecorView(), R.id.tvServiceDuration));
		assertEquals("USD 1.00", text(cost.getWindow().getDecorView(), R.id.tvTip));
		assertEquals("USD " + aliceBalance, text(cost.getWindow().getDecorView(), R.id.tvBalance));
		cost.dismiss();

		// Position 1 opens the detail of 30001, the only order with saved messages.
		list.performItemClick(oldest, 1, 1);
		TranslatorHistoryDetailActivity detail = launcher.waitFor(TranslatorHistoryDetailActivity.class);
		assertEquals("Duration: 00:12:00", text(detail, R.id.tvDuration));
		String shown = Launcher.texts(detail.getWindow().getDecorView());
		assertTrue(shown, shown.contains("2026-01-01") && shown.contains("Can you help me at the bank?")
				&& shown.contains("Of course, I am here."));
	}

	@Test
	public void d8ShowsTranslatorProfileAndGrades() {
		signedIn();
		UserMainActivity main = startAt(UserMainActivity.class);
		pastChats();
		main.findViewById(R.id.recent_layout).performClick();
		TranslateHistoryActivity history = launcher.waitFor(TranslateHistoryActivity.class);
		ListView list = (ListView) history.findViewById(R.id.listview);
		// getChildAt needs laid-out rows; row 1 is order 30001.
		list.performItemClick(list.getChildAt(1), 1, 1);
		TranslatorHistoryDetailActivity chat = launcher.waitFor(TranslatorHistoryDetailActivity.class);
		ListView messages = (ListView) chat.findViewById(R.id.listView);
		// Row 1 is expected to be the translator's reply, and its avatar opens the translator's
		// profile.
		messages.getChildAt(1).findViewById(R.id.userAvatarImageView).performClick();

		TranslatorDetailActivity detail = launcher.waitFor(TranslatorDetailActivity.class);
		assertEquals("Boris Ivanov", text(detail, R.id.tvName));
		assertEquals("boris", text(detail, R.id.tvID));
		assertEquals("Russian, English and Chinese interpreter.", text(detail, R.id.tvTranslatorInfo));
		// The skill codes RU and EN set in chat() must show as full language names.
		String languages = Launcher.texts(detail.findViewById(R.id.includeCallLanguage));
		assertTrue(languages, languages.contains("Russian") && languages.contains("English"));

		// Back presses unwind detail, chat and history to reach the main screen again.
		detail.onBackPressed();
		launcher.waitFor(TranslatorHistoryDetailActivity.class).onBackPressed();
		launcher.waitFor(TranslateHistoryActivity.class).onBackPressed();
		main = launcher.waitFor(UserMainActivity.class);
		main.findViewById(R.id.tv_realize_translator_type).performClick();
		RealizeTranslatorGradeActivity grades = launcher.waitFor(RealizeTranslatorGradeActivity.class);
		assertEquals(grades.getString(R.string.realize_transltaor_type), text(grades, R.id.tv_title));
		ViewPager pages = (ViewPager) grades.findViewById(R.id.viewpager);
		assertEquals(3, pages.getAdapter().getCount());
		int[] names = { R.string.tranlatorside_grade_noviciate, R.string.tranlatorside_grade_general, R.string.tranlatorside_grade_senior };
		for (int i = 0; i < names.length; i++) {
			// No smooth scroll plus a settle lets the chosen page lay out before its text is read.
			pages.setCurrentItem(i, false);
			launcher.settle();
			String page = Launcher.texts(pages);
			assertTrue(page, page.contains(grades.getString(names[i])));
		}
		// turned or restored: the pages come back
		grades.recreate();
		// The recreated screen must still hold the last page, index 2; grades is the old instance,
		// used here only for getString.
		String page = Launcher.texts(launcher.waitFor(RealizeTranslatorGradeActivity.class).findViewById(R.id.viewpager));
		assertTrue(page, page.contains(grades.getString(names[2])));
	}

	@Test
	public void d9SharesToEachPlatformOffered() {
		signedIn();
		UserMainActivity main = startAt(UserMainActivity.class);
		main.findViewById(R.id.share_layout).performClick();
		ShareActivity share = launcher.waitFor(ShareActivity.class);
		assertEquals("VE10001", text(share, R.id.tv_generalize_number));

		List<String> shared = new ArrayList<String>();
		// Starts at 1 so the loop runs once before the real count is known; each pass reopens the
		// platform page and replaces it with the grid adapter's count.
		int offered = 1;
		for (int i = 0; i < offered; i++) {
			share.findViewById(R.id.btn_share).performClick();
			GridView platforms = (GridView) launcher.waitFor(PlatformPage.Shell.class).findViewById(R.id.gv_platforms);
			offered = platforms.getAdapter().getCount();
			// Each platform row is a TextView; its text is recorded and then the row is clicked.
			View platform = platforms.getChildAt(i);
			shared.add(((TextView) platform).getText().toString());
			platforms.performItemClick(platform, i, i);
			assertTrue(launcher.waitFor(ShareActivity.class) == share);
			// Every platform ends with the share-failed toast; the reset clears it so the next
			// pass reads a new toast.
			assertEquals(shared.get(i), share.getString(R.string.ssdk_oks_share_failed), toast());
			ShadowToast.reset();
		}
		// All platforms offered, in grid order.
		assertEquals(List.of("Wechat", "VKontakte", "Line"), shared);
	}

	// ------------------------------------------------------------------ helpers

	/** Alice's login kept from an earlier run, as StartTest.a1SavedLogin... does. */
	private static void signedIn() {
		// Saves the id, user name and password as a kept login, so the launcher skips sign-in.
		savedLogin(ALICE, "alice", "alice123");
	}

	/** The app started from its launcher, followed until the given screen shows. */
	private <T extends Activity> T startAt(Class<T> screen) {
		// A new Launcher for every start, logging to System.out.
		launcher = new Launcher(System.out);
		launcher.start();
		return launcher.waitFor(screen);
	}

	/**
	 * A chat of alice with boris (order grade 1, 2 or 4), as FindTranslatorActivity.competed makes
	 * it and ChatFragment keeps it when it ends.
	 */
	private static ChatOrder chat(String orderId, long startMillis, int seconds, int grade) {
		Member boris = new Member();
		boris.setIs_partner("1");
		boris.setCaller_id("810002");
		boris.setDisplay_name("Boris Ivanov");
		boris.setVe_sys_id("10002");
		MemberSkill skill = new MemberSkill();
		skill.setLanguage_1("RU");
		skill.setLanguage_2("EN");
		// One skill pair, RU and EN, which d8 expects to see as language names.
		boris.setSkill(new ArrayList<MemberSkill>(List.of(skill)));

		ChatOrder order = new ChatOrder();
		order.setOrderID(orderId);
		order.setSessionID("s" + orderId);
		order.setTranslatorName("Boris Ivanov");
		order.setTranslatorPhoto("");
		order.setTranslatorCallId("810002");
		order.setTranslator(boris);
		order.setStartTime(startMillis);
		order.setUser(UserManager.getInstance().getUser());
		order.setSide(1);
		order.setOrderGrade(grade);
		// The 1000L makes the sum long arithmetic; 720 s gives an end 720 000 ms after the start.
		order.setEndTime(startMillis + seconds * 1000L);
		// Taken from getChatTime only after both the start and end times are set.
		order.setDuration(order.getChatTime());
		new ChatOrderDAO(RuntimeEnvironment.getApplication()).saveOrUpdate(order);
		return order;
	}

	/** The chat of the seeded order 30003 (grade 1, trainee) just ended, saved as ChatFragment.finishChat saves it. */
	private static ChatOrder endedChat() {
		// Started 300 000 ms ago and lasting 300 s, so it ends about now; grade 1.
		ChatOrder order = chat("30003", System.currentTimeMillis() - 300_000, 300, 1);
		// d5 opens the evaluation screen straight from the launcher and expects this saved order's
		// translator on it.
		UserEvaluateActivity.saveOrder(order);
		return order;
	}

	/**
	 * The chat ends while the main screen shows: ChatFragment.finishChat's broadcast brings up the
	 * main screen's dialog, whose confirmation opens the evaluation.
	 */
	private UserEvaluateActivity evaluationAfterChat() {
		// The same action, order extra and isTranslatorClose flag that the main screen's receiver
		// reads.
		Intent intent = new Intent(ChatMainActivity.ACTION_CHAT_FINISH);
		intent.putExtra("chatOrder", endedChat());
		intent.putExtra("isTranslatorClose", false);
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		// settle lets the receiver run and show its dialog before it is fetched.
		launcher.settle();
		Dialog finished = ShadowDialog.getLatestDialog();
		assertTrue(finished.isShowing());
		finished.findViewById(R.id.btnDone).performClick();
		return launcher.waitFor(UserEvaluateActivity.class);
	}

	/**
	 * Two chats with boris that ended before (the seeded orders 30001 and 30002), kept as
	 * ChatFragment keeps them: the orders, and two messages of the first.
	 */
	private static void pastChats() {
		// The second start is 604 800 000 ms (seven days) after the first, which is what puts
		// 30002 first in the history list.
		ChatOrder first = chat("30001", 1767268800_000L, 720, 2);
		chat("30002", 1767873600_000L, 300, 1);
		ChatMessageDAO messages = new ChatMessageDAO(RuntimeEnvironment.getApplication());
		User alice = UserManager.getInstance().getUser();
		// Sent 10 s into the first chat, in that chat's session s30001.
		ChatMessage sent = new ChatMessage(ChatMessage.MSG_TYPE_TEXT, ChatMessage.MSG_STATE_SUCCESS, alice.getDisplay_name(),
				alice.getSmall_photo(), alice.getCaller_id(), "Boris Ivanov", "", "810002", "Can you help me at the bank?",
				ChatMessage.MSG_KING_SEND, true, first.getStartTime() + 10_000, null, first.getSessionID());
		sent.setChatOrder(first);
		messages.saveOrUpdate(sent);
		// The translator's reply 20 s in, with sender and receiver swapped.
		ChatMessage received = new ChatMessage(ChatMessage.MSG_TYPE_TEXT, ChatMessage.MSG_STATE_SUCCESS, "Boris Ivanov", "", "810002",
				alice.getDisplay_name(), alice.getSmall_photo(), alice.getCaller_id(), "Of course, I am here.",
				ChatMessage.MSG_KING_RECEIVE, true, first.getStartTime() + 20_000, null, first.getSessionID());
		received.setChatOrder(first);
		received.setMsgId(1);
		messages.saveOrUpdate(received);
	}

	/** A tap on the rating bar at the given star, as a finger gives it. */
	private static void rate(Activity screen, int stars) {
		RatingBar bar = (RatingBar) screen.findViewById(R.id.ratingBar);
		// Aims at the middle of the wanted star: with no padding, width 500 and five stars, 4
		// stars gives x = 500 × 3.5 / 5 = 350.
		float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * (stars - 0.5f) / bar.getNumStars();
		long now = SystemClock.uptimeMillis();
		// Down and then up 50 ms later, at the bar's vertical centre, as one tap.
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
		// The bar must land on exactly the asked rating.
		assertEquals(stars, (int) bar.getRating());
	}

	/** A tap on the tip grid's item. */
	private static void pick(Activity tip, int position) {
		GridView grid = (GridView) tip.findViewById(R.id.gridView);
		// getChildAt needs the grid laid out; the position also serves as the row id.
		grid.performItemClick(grid.getChildAt(position), position, position);
	}

}
