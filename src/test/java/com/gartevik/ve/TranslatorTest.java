package com.gartevik.ve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.gartevik.ve.common.persistence.preference.DefaultPref;
import com.gartevik.ve.common.po.Translator;
import com.gartevik.ve.common.view.VEFormInputView;
import com.gartevik.ve.common.view.YPFormMobileInputView;
import com.gartevik.ve.core.VoiceCore;
import com.gartevik.ve.module.chat.po.ChatOrder;
import com.gartevik.ve.module.common.activity.CountrySortedListViewActivity;
import com.gartevik.ve.module.common.po.CountrySortItem;
import com.gartevik.ve.module.login.LoginActivity;
import com.gartevik.ve.module.login.UserGuideNewActivity;
import com.gartevik.ve.module.translatorside.receiveuser.activity.BindPaypalAccountActivity;
import com.gartevik.ve.module.translatorside.receiveuser.activity.BindTurnAccountActivity;
import com.gartevik.ve.module.translatorside.receiveuser.activity.ChooseTurnAccountActivity;
import com.gartevik.ve.module.translatorside.receiveuser.activity.ExtractCommissionActivity;
import com.gartevik.ve.module.translatorside.receiveuser.activity.SystemNotificationActivity;
import com.gartevik.ve.module.translatorside.receiveuser.activity.SystemNotificationDetailActivity;
import com.gartevik.ve.module.translatorside.receiveuser.activity.TranslatorCommissionActivity;
import com.gartevik.ve.module.translatorside.receiveuser.activity.TranslatorCommissionDetailActivity;
import com.gartevik.ve.module.translatorside.receiveuser.activity.TranslatorEditRecordActivity;
import com.gartevik.ve.module.translatorside.receiveuser.activity.TranslatorEditUserInfoActivity;
import com.gartevik.ve.module.translatorside.receiveuser.activity.TranslatorInterruptActivity;
import com.gartevik.ve.module.translatorside.receiveuser.activity.TranslatorMainActivity;
import com.gartevik.ve.module.translatorside.receiveuser.activity.TranslatorProfileActivity;
import com.gartevik.ve.module.translatorside.receiveuser.po.TurnAccount;
import com.gartevik.ve.module.user.UserChooseModeActivity;
import com.gartevik.ve.module.userside.callTranslator.activity.UserMainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import backend.StandInState;

/** F1, F3 to F8: the translator side, with the seeded translator boris. */
public class TranslatorTest extends AppTest {

	private static final String BORIS = "10002";

	/**
	 * JUnit 4 creates a new instance for each test, so each test gets its own Launcher and its own
	 * start of the app.
	 */
	private final Launcher launcher = new Launcher(System.out);

	@Test
	public void f1GoesOnlineAndPausesOverTheCommandChannel() {
		TranslatorMainActivity home = home();
		assertEquals("Boris Ivanov", text(home, R.id.tvTranslatorName));
		assertEquals("Russian", text(home, R.id.tv_language_1));
		assertEquals("English", text(home, R.id.tv_language_2));
		assertEquals(home.getString(R.string.tranlatorside_grade_general), text(home, R.id.tvOrderType));
		assertEquals(home.getString(R.string.tranlatorside_accept_number) + " 0", text(home, R.id.tvOrderCount));
		// The listener is registered before any state change, so the callback for the first change
		// is already recorded.
		List<Object[]> office = listen("officeStateChangeRspCB");

		// Row 1 of the state popup is the await (online) state and row 0 is pause, as the label
		// checks below show.
		chooseState(home, 1);
		assertEquals(home.getString(R.string.tranlatorside_operating_state_await), text(home, R.id.tvStateName));
		// Matches a call whose first three arguments are 1, 2, 0. The list is cleared on a match,
		// so the wait for 2, 2, 0 below sees only later calls.
		waitForCall(office, 1, 2, 0);
		// Waiting over two seconds lets the on-guard timer tick at least once, so the duration no
		// longer reads 00:00:00.
		sleep(2200);
		launcher.settle();
		assertNotEquals(home.getString(R.string.tranlatorside_on_guard_duration) + " 00:00:00", text(home, R.id.tv_on_guard));

		chooseState(home, 0);
		// Pausing asks for confirmation in a dialog; btnDone confirms it.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnDone).performClick();
		launcher.settle();
		assertEquals(home.getString(R.string.tranlatorside_operating_state_pause), text(home, R.id.tvStateName));
		waitForCall(office, 2, 2, 0);
	}

	@Test
	public void f1NewDayClearsOnGuardTimeAndOrderCount() {
		TranslatorMainActivity home = home();
		// Stores 3725 seconds of on-guard time, and setOrderNumber adds one order, which the label
		// shows as " 1" after settling.
		DefaultPref.getInstance().setOnGuardTime(BORIS, 3725);
		DefaultPref.getInstance().setOrderNumber();
		launcher.settle();
		assertEquals(home.getString(R.string.tranlatorside_accept_number) + " 1", text(home, R.id.tvOrderCount));

		// The date-change broadcast must reset both stored values to "0" and bring the count label
		// back to 0.
		home.sendBroadcast(new Intent(Intent.ACTION_DATE_CHANGED));
		launcher.settle();
		assertEquals("0", DefaultPref.getInstance().getOnGuardTime(BORIS));
		assertEquals("0", DefaultPref.getInstance().getOrderNumber(BORIS));
		assertEquals(home.getString(R.string.tranlatorside_accept_number) + " 0", text(home, R.id.tvOrderCount));
	}

	/** F1: partner info whose translator has no skill left is taken in and saved. */
	@Test
	public void f1PartnerInfoWithNoSkillLeftIsSaved() {
		TranslatorMainActivity home = home();
		// setSkills returns the skills it replaced, and the finally block puts them back so later
		// tests see the seeded list.
		Object skills = StandInState.setSkills(AppRunner.backend, BORIS, new ArrayList<>());
		try {
			home.getPartnerInfo();
			launcher.settle();
			assertTrue(UserManager.findTranslator(BORIS).getSkill().isEmpty());
		} finally {
			StandInState.setSkills(AppRunner.backend, BORIS, skills);
		}
	}

	@Test
	public void f3InterruptReasonReachesTheStandIn() {
		TranslatorMainActivity home = home();
		ChatOrder order = new ChatOrder();
		// nanoTime keeps the order id unique, so the feedback search below matches only this
		// test's entry.
		order.setOrderID("ord-f3-" + System.nanoTime());
		// what the chat does when the translator broke it off
		TranslatorInterruptActivity.saveOrder(order);
		// With isTranslatorClose true, the main screen offers the interrupt form in a dialog; its
		// btnDone opens that form.
		home.sendBroadcast(new Intent("action_chat_finish").putExtra("chatOrder", order).putExtra("isTranslatorClose", true));
		launcher.settle();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnDone).performClick();
		TranslatorInterruptActivity interrupt = launcher.waitFor(TranslatorInterruptActivity.class);

		// Pressing done with no reason chosen is refused with a toast.
		interrupt.getTvDone().performClick();
		assertEquals(interrupt.getString(R.string.translator_choose_the_interrupt_cause), toast());

		interrupt.findViewById(R.id.rl_choose_state).performClick();
		ListView reasons = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView);
		reasons.performItemClick(null, 2, 2);
		((TextView) interrupt.findViewById(R.id.et_des)).setText("The line kept dropping");
		interrupt.getTvDone().performClick();
		launcher.waitFor(TranslatorMainActivity.class);

		Map<String, Object> feedback = null;
		for (long end = System.currentTimeMillis() + 5000; feedback == null && System.currentTimeMillis() < end; sleep(50)) {
			for (Object o : (List<?>) backend.Translator.partner(AppRunner.backend, BORIS).getOrDefault("feedback", List.of())) {
				if (order.getOrderID().equals(((Map<?, ?>) o).get("call_order_id"))) feedback = castMap(o);
			}
		}
		assertEquals("3", feedback.get("reason"));
		assertEquals("The line kept dropping", feedback.get("content"));
		assertEquals("0", DefaultPref.getInstance().getLastFeedbackState());
	}

	@Test
	public void f4CommissionAndItsRecordsFromTheStandIn() {
		TranslatorCommissionActivity commission = commission(home());
		Map<String, Object> held = backend.Translator.commission(AppRunner.backend, BORIS);
		assertEquals("$ " + money(held.get("commi_balance")), text(commission, R.id.tv_commission_balance));
		assertEquals("$ " + money(held.get("commi_history")), text(commission, R.id.tv_commission_total));

		commission.getTvDone().performClick();
		TranslatorCommissionDetailActivity detail = launcher.waitFor(TranslatorCommissionDetailActivity.class);
		List<String> rows = lines(detail.findViewById(R.id.lv_commission_detail));
		// lines splits the list's texts one per element, and rows.toString() as the message shows
		// every row if the check fails.
		assertTrue(rows.toString(), rows.contains("Translation RU-ZH, 40 min") && rows.contains("+$ 20.00"));
		assertTrue(rows.toString(), rows.contains("Transfer to PayPal boris@example.com") && rows.contains("-$ 219.5"));
	}

	/** F4 with no commission total cached: the screen asks the stand-in for it. */
	@Test
	public void f4CommissionWithNothingCachedComesFromTheStandIn() {
		TranslatorMainActivity home = home();
		Translator cached = UserManager.getInstance().getTranslator();
		cached.setCommi_history(null);
		cached.setCommi_account(null);
		TranslatorCommissionActivity commission = commission(home);
		launcher.settle();
		Map<String, Object> held = backend.Translator.commission(AppRunner.backend, BORIS);
		assertEquals("$ " + money(held.get("commi_history")), text(commission, R.id.tv_commission_total));
	}

	@Test
	public void f4CommissionOverAThousandOpensAgain() {
		TranslatorMainActivity home = home();
		// The screen is opened, closed and opened again, and the second opening must still show
		// the balance. For a balance such as 1234.5, money gives "1,234.50".
		commission(home).finish();
		launcher.waitFor(TranslatorMainActivity.class);
		TranslatorCommissionActivity again = commission(home);
		assertEquals("$ " + money(backend.Translator.commission(AppRunner.backend, BORIS).get("commi_balance")),
				text(again, R.id.tv_commission_balance));
	}

	@Test
	public void f5BindChooseAndDeleteAPaypalAccount() throws Exception {
		TranslatorCommissionActivity commission = commission(home());
		commission.findViewById(R.id.btnExtract).performClick();
		ExtractCommissionActivity extract = launcher.waitFor(ExtractCommissionActivity.class);
		// A visible empty layout means no account has been chosen yet.
		assertEquals(View.VISIBLE, extract.findViewById(R.id.emptylayout).getVisibility());
		extract.findViewById(R.id.emptylayout).performClick();
		ChooseTurnAccountActivity choose = launcher.waitFor(ChooseTurnAccountActivity.class);
		int before = accounts(choose).getAdapter().getCount();
		assertTrue(before > 1);

		// A unique email, so that row and standInAccount find only this account.
		String email = "boris." + System.nanoTime() + "@example.com";
		choose.getBtnDone().performClick();
		launcher.waitFor(BindTurnAccountActivity.class).findViewById(R.id.layout_paypal).performClick();
		BindPaypalAccountActivity bind = launcher.waitFor(BindPaypalAccountActivity.class);
		((TextView) bind.findViewById(R.id.et_email)).setText("not an email");
		bind.findViewById(R.id.btn_submit).performClick();
		assertEquals(bind.getString(R.string.translator_bind_paypal_email_hint), toast());
		((TextView) bind.findViewById(R.id.et_email)).setText(email);
		bind.findViewById(R.id.btn_submit).performClick();
		launcher.settle();
		// send the verification mail
		ShadowDialog.getLatestDialog().findViewById(R.id.btnDone).performClick();
		ListView list = accounts(launcher.waitFor(ChooseTurnAccountActivity.class));
		assertEquals(before + 1, list.getAdapter().getCount());
		// The verify-state mark is visible while the new account is unverified.
		assertEquals(View.VISIBLE, list.getChildAt(row(list, email)).findViewById(R.id.tv_verify_state).getVisibility());
		// not verified yet: a tap offers the mail again instead of choosing it
		list.performItemClick(null, row(list, email), 0);
		assertEquals(choose.getString(R.string.tranlatorside_send_verify_email_explain), text(ShadowDialog.getLatestDialog(), R.id.tvMessage));
		ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel).performClick();

		// the translator opens the link in the mail, then chooses the account
		openVerifyLink(email);
		// Closes the choose screen to return to the extract screen.
		launcher.top().finish();
		launcher.waitFor(ExtractCommissionActivity.class).findViewById(R.id.emptylayout).performClick();
		list = accounts(launcher.waitFor(ChooseTurnAccountActivity.class));
		assertEquals(View.GONE, list.getChildAt(row(list, email)).findViewById(R.id.tv_verify_state).getVisibility());
		list.performItemClick(null, row(list, email), 0);
		// Tapping a verified account returns to the extract screen with it shown as the last
		// account.
		extract = launcher.waitFor(ExtractCommissionActivity.class);
		assertEquals(email, text(extract, R.id.tv_last_turn_account_num));
		extract.finish();
		// Reopening the extract screen from the commission screen shows the chosen account is
		// kept.
		launcher.waitFor(TranslatorCommissionActivity.class).findViewById(R.id.btnExtract).performClick();
		extract = launcher.waitFor(ExtractCommissionActivity.class);
		assertEquals(View.VISIBLE, extract.findViewById(R.id.account_layout).getVisibility());
		assertEquals(email, text(extract, R.id.tv_last_turn_account_num));

		// delete the chosen one: gone at the stand-in, and no longer the chosen account
		extract.findViewById(R.id.account_layout).performClick();
		list = accounts(launcher.waitFor(ChooseTurnAccountActivity.class));
		// The long-click listener is called directly with a null view, since only the position is
		// needed.
		list.getOnItemLongClickListener().onItemLongClick(list, null, row(list, email), 0);
		// In the dialog that opens, tvDescribe is the delete option.
		ShadowDialog.getLatestDialog().findViewById(R.id.tvDescribe).performClick();
		launcher.settle();
		assertEquals(before, list.getAdapter().getCount());
		assertFalse(lines(list).contains(email));
		assertEquals(null, standInAccount(email));
		launcher.top().finish();
		extract = launcher.waitFor(ExtractCommissionActivity.class);
		// The empty layout shows again, so the deleted account is no longer the chosen one.
		assertEquals(View.VISIBLE, extract.findViewById(R.id.emptylayout).getVisibility());
	}

	/** Opens the link of the verification mail the stand-in "sent" for the account, as its owner would. */
	private static void openVerifyLink(String email) throws Exception {
		Map<?, ?> account = null;
		// Checks every 50 ms for up to 5 s until the account exists and has a code. If it never
		// gets one, account.get below fails the test.
		for (long end = System.currentTimeMillis() + 5000; (account == null || account.get("code") == null) && System.currentTimeMillis() < end; sleep(50)) {
			account = standInAccount(email);
		}
		// The verify request carries the account's receipt_id and code, and the reply must contain
		// an error_code of "0".
		java.net.HttpURLConnection link = (java.net.HttpURLConnection) new java.net.URL(AppRunner.backend.url() + "/card/verify?receipt_id="
				+ account.get("receipt_id") + "&code=" + account.get("code")).openConnection();
		assertTrue(new String(link.getInputStream().readAllBytes(), "UTF-8").contains("\"error_code\":\"0\""));
	}

	private static Map<?, ?> standInAccount(String cardNo) {
		// Looks for the account whose card_no matches in the partner map's "accounts" list; null
		// means there is none.
		for (Object a : (List<?>) backend.Translator.partner(AppRunner.backend, BORIS).get("accounts")) {
			if (cardNo.equals(((Map<?, ?>) a).get("card_no"))) return (Map<?, ?>) a;
		}
		return null;
	}

	/** Puts an account to choose in place as F5 does, then opens the extract screen. */
	private ExtractCommissionActivity extractWithAccount() {
		TranslatorCommissionActivity commission = commission(home());
		commission.findViewById(R.id.btnExtract).performClick();
		launcher.waitFor(ExtractCommissionActivity.class).findViewById(R.id.emptylayout).performClick();
		ChooseTurnAccountActivity choose = launcher.waitFor(ChooseTurnAccountActivity.class);
		// Picks the account at position 0 of the list, which returns to the extract screen.
		accounts(choose).performItemClick(null, 0, 0);
		return launcher.waitFor(ExtractCommissionActivity.class);
	}

	@Test
	public void f6ExtractToTheChosenAccountLowersTheCommission() {
		ExtractCommissionActivity extract = extractWithAccount();
		// The balance is parsed from its string so the subtraction is exact. BigDecimal equals
		// also compares scale, so "300.00" minus 60 must come back as "240.00".
		BigDecimal before = new BigDecimal((String) backend.Translator.commission(AppRunner.backend, BORIS).get("commi_balance"));
		((TextView) page(extract, false).findViewById(R.id.etSum)).setText("60");
		page(extract, false).findViewById(R.id.btn_extract).performClick();
		// Confirms the extract in its dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnDone).performClick();
		TranslatorCommissionActivity commission = launcher.waitFor(TranslatorCommissionActivity.class);
		launcher.settle();

		BigDecimal after = new BigDecimal((String) backend.Translator.commission(AppRunner.backend, BORIS).get("commi_balance"));
		assertEquals(before.subtract(new BigDecimal("60")), after);
		assertEquals("$ " + money(after), text(commission, R.id.tv_commission_balance));
		commission.getTvDone().performClick();
		List<String> rows = lines(launcher.waitFor(TranslatorCommissionDetailActivity.class).findViewById(R.id.lv_commission_detail));
		// The detail row for this extract reads "-$ 60.0".
		assertTrue(rows.toString(), rows.contains("-$ 60.0"));
	}

	@Test
	public void f6RefusesAmountsUnderTheMinimumOrAboveTheCommission() {
		ExtractCommissionActivity extract = extractWithAccount();
		String before = (String) backend.Translator.commission(AppRunner.backend, BORIS).get("commi_balance");
		((TextView) page(extract, false).findViewById(R.id.etSum)).setText("49.99");
		page(extract, false).findViewById(R.id.btn_extract).performClick();
		assertEquals(extract.getString(R.string.tranlatorside_extract_minimum_amount), toast());

		// Switches to the own-account page; settling lets the pager show it before its fields are
		// used.
		extract.findViewById(R.id.rb_extract_type2).performClick();
		launcher.settle();
		((TextView) page(extract, true).findViewById(R.id.etSum)).setText(new BigDecimal(before).add(BigDecimal.ONE).toPlainString());
		page(extract, true).findViewById(R.id.btn_extract).performClick();
		assertEquals(extract.getString(R.string.tranlatorside_extract_over_balance), toast());
		assertEquals(before, backend.Translator.commission(AppRunner.backend, BORIS).get("commi_balance"));
	}

	@Test
	public void f7NotificationsListDetailAndReadState() {
		TranslatorMainActivity home = home();
		home.findViewById(R.id.inform_layout).performClick();
		ListView list = (ListView) launcher.waitFor(SystemNotificationActivity.class).findViewById(R.id.lv_system_notification);
		// the app's own welcome notice and the two the stand-in holds
		assertEquals(3, list.getAdapter().getCount());
		// unread counts the rows whose dot is visible, among the rows laid out.
		assertEquals(3, unread(list));

		int night = position(list, "Night rates");
		// The click passes the row's own view, along with its position as the item id.
		list.performItemClick(list.getChildAt(night), night, night);
		SystemNotificationDetailActivity detail = launcher.waitFor(SystemNotificationDetailActivity.class);
		assertEquals("Chats between 22:00 and 6:00 cost less.", text(detail, R.id.tvContent));
		detail.finish();
		launcher.waitFor(SystemNotificationActivity.class).finish();
		launcher.waitFor(TranslatorMainActivity.class).findViewById(R.id.inform_layout).performClick();

		list = (ListView) launcher.waitFor(SystemNotificationActivity.class).findViewById(R.id.lv_system_notification);
		assertEquals(3, list.getAdapter().getCount());
		// After one notice has been opened, reopening the list shows one fewer unread.
		assertEquals(2, unread(list));
		assertEquals(View.GONE, list.getChildAt(position(list, "Night rates")).findViewById(R.id.ivPoint).getVisibility());
		int welcome = position(list, home.getString(R.string.system_default_notification_title));
		list.performItemClick(list.getChildAt(welcome), welcome, welcome);
		detail = launcher.waitFor(SystemNotificationDetailActivity.class);
		assertEquals(home.getString(R.string.system_default_notification_content), text(detail, R.id.tvContent));
	}

	@Test
	public void f8ProfileCountryChangeReachesTheStandInAndShowsAgain() {
		TranslatorMainActivity home = home();
		home.findViewById(R.id.user_info_layout).performClick();
		TranslatorProfileActivity profile = launcher.waitFor(TranslatorProfileActivity.class);
		assertEquals("boris", text(profile, R.id.tv_veid));
		assertEquals("Boris Ivanov", text(profile, R.id.tv_name));
		assertEquals("Russia", text(profile, R.id.tv_nation));

		profile.findViewById(R.id.nation_layout).performClick();
		CountrySortedListViewActivity countries = launcher.waitFor(CountrySortedListViewActivity.class);
		ListView list = (ListView) countries.findViewById(R.id.lv_sortlist);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			// Only items of type 2 with the short name GB are clicked, and the loop stops at the
			// first.
			if (item instanceof CountrySortItem && ((CountrySortItem) item).getType() == 2 && "GB".equals(((CountrySortItem) item).getShortname())) {
				list.performItemClick(null, i, i);
				break;
			}
		}
		profile = launcher.waitFor(TranslatorProfileActivity.class);
		assertEquals("United Kingdom", text(profile, R.id.tv_nation));
		assertEquals("GB", backend.Translator.user(AppRunner.backend, BORIS).get("country"));
		profile.finish();
		launcher.waitFor(TranslatorMainActivity.class).findViewById(R.id.user_info_layout).performClick();
		// Reopening the profile from the main screen still shows the new country, so the change
		// outlives the profile screen.
		assertEquals("United Kingdom", text(launcher.waitFor(TranslatorProfileActivity.class), R.id.tv_nation));

		launcher.top().findViewById(R.id.userinfo_layout).performClick();
		TranslatorEditUserInfoActivity info = launcher.waitFor(TranslatorEditUserInfoActivity.class);
		assertEquals("Russian, English and Chinese interpreter.", text(info, R.id.tvUserInfo));
		info.finish();
		launcher.waitFor(TranslatorProfileActivity.class).findViewById(R.id.record_layout).performClick();
		TranslatorEditRecordActivity record = launcher.waitFor(TranslatorEditRecordActivity.class);
		record.findViewById(R.id.tv_play).performClick();
		// Tapping play turns the label into the stop text.
		assertEquals(record.getString(R.string.translator_stop_voice_intro), text(record, R.id.tv_play));
	}

	// ---------------------------------------------------------------- helpers

	/** Logs boris in by phone and password, and switches to translator mode. */
	private TranslatorMainActivity home() {
		// The cast expects the launcher to start on the guide; a different first screen fails with
		// a ClassCastException.
		UserGuideNewActivity guide = (UserGuideNewActivity) launcher.start();
		guide.findViewById(R.id.tv_skip).performClick();
		launcher.waitFor(SplashActivity.class).findViewById(R.id.tvEnter).performClick();
		LoginActivity login = launcher.waitFor(LoginActivity.class);
		YPFormMobileInputView phone = (YPFormMobileInputView) login.findViewById(R.id.yp_reg_mobile_input_view);
		// The phone field takes the country code and the number separately.
		phone.getCodeEditText().setText("+7");
		phone.getNumEditText().setText("9160000002");
		((VEFormInputView) login.findViewById(R.id.etPassword)).setText("boris123");
		login.findViewById(R.id.btnLogin).performClick();
		// Login lands on the user main screen; the switch there leads to mode choice, where
		// translator mode is picked.
		launcher.waitFor(UserMainActivity.class).findViewById(R.id.switch_layout).performClick();
		launcher.waitFor(UserChooseModeActivity.class).findViewById(R.id.translator_layout).performClick();
		return launcher.waitFor(TranslatorMainActivity.class);
	}

	private TranslatorCommissionActivity commission(TranslatorMainActivity home) {
		home.findViewById(R.id.commission_layout).performClick();
		return launcher.waitFor(TranslatorCommissionActivity.class);
	}

	private void chooseState(TranslatorMainActivity home, int row) {
		home.findViewById(R.id.rl_choose_state).performClick();
		// The state list sits in a popup window, reached through Robolectric's shadow of the
		// application as its latest popup.
		ListView states = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		states.performItemClick(null, row, row);
		launcher.settle();
	}

	/** The extract screen's page to a transfer account, or to the own account. */
	private static View page(ExtractCommissionActivity extract, boolean own) {
		ViewGroup pager = (ViewGroup) extract.findViewById(R.id.vp_extract);
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			// A page without account_layout counts as the own-account page. So own=true returns
			// the first page lacking it, and own=false the first page that has it.
			if ((page.findViewById(R.id.account_layout) == null) == own) return page;
		}
		throw new AssertionError("no such page");
	}

	private static ListView accounts(Activity choose) {
		return (ListView) choose.findViewById(R.id.listView);
	}

	/** Records the arguments of each call of the named command-channel callback. */
	private static List<Object[]> listen(String callback) {
		List<Object[]> calls = Collections.synchronizedList(new ArrayList<>());
		// The dynamic proxy implements every method of the listener interface, records the
		// arguments only for the named callback, and returns null for all calls. It is registered
		// under the key "TranslatorTest".
		VoiceCore.getInstance().putYPListener("TranslatorTest", (VoiceCore.YPStateListener) Proxy.newProxyInstance(
				VoiceCore.YPStateListener.class.getClassLoader(), new Class<?>[] {VoiceCore.YPStateListener.class},
				(proxy, method, args) -> {
					if (method.getName().equals(callback)) calls.add(args);
					return null;
				}));
		return calls;
	}

	/** Waits for a call with these arguments, and takes it out. */
	private static void waitForCall(List<Object[]> calls, Object... args) {
		for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; sleep(20)) {
			// Iterating over a synchronizedList needs its lock held, since callbacks may add to it
			// from other threads.
			synchronized (calls) {
				for (Object[] call : calls) {
					// Compares only the leading arguments: a call (1, 2, 0, x) matches args 1, 2,
					// 0.
					if (java.util.Arrays.asList(call).subList(0, args.length).equals(java.util.Arrays.asList(args))) {
						// Clears every recorded call, not only the match, so a later wait sees
						// only newer calls.
						calls.clear();
						return;
					}
				}
			}
		}
		throw new AssertionError("no call with " + java.util.Arrays.toString(args));
	}

	private static int row(ListView list, String cardNo) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Returns the adapter position of the account with this card number, or fails the test
			// if there is none.
			if (cardNo.equals(((TurnAccount) list.getAdapter().getItem(i)).getCard_no())) return i;
		}
		throw new AssertionError("no account " + cardNo);
	}

	private static int position(ListView list, String subject) {
		// Scans only the laid-out child rows, so the index is a child index and can be used with
		// getChildAt.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (subject.equals(((TextView) list.getChildAt(i).findViewById(R.id.tvSubject)).getText().toString())) return i;
		}
		throw new AssertionError("no notice " + subject);
	}

	private static int unread(ListView list) {
		int n = 0;
		for (int i = 0; i < list.getChildCount(); i++) {
			if (list.getChildAt(i).findViewById(R.id.ivPoint).getVisibility() == View.VISIBLE) n++;
		}
		return n;
	}

	/** The visible texts under a view, one a line. */
	private static List<String> lines(View v) {
		// Launcher.texts gives the texts joined by newlines. They are trimmed, then split with the
		// whitespace around each break dropped.
		return java.util.Arrays.asList(Launcher.texts(v).trim().split("\\s*\n\\s*"));
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	private static String money(Object amount) {
		return String.format(java.util.Locale.US, "%,.2f", new BigDecimal(String.valueOf(amount)));
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> castMap(Object o) {
		return (Map<String, Object>) o;
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// The interrupt is set again instead of being lost, so code further up can still see
			// it.
			Thread.currentThread().interrupt();
		}
	}
}
