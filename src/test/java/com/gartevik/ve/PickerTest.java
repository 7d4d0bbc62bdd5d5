/*
 * Drives the country, language and language-pair pickers from a logged-in session and checks the
 * rows they list, how a typed keyword narrows them, and which choice reaches the calling screen,
 * the held user or the result intent. The rows helper turns every adapter position into one
 * string, so a whole list can be compared with a single assertion. Pickers are reached by taps on
 * the profile or main screen, or started directly through their intent and open helpers. After a
 * choice, each test waits for the calling screen to return to the top before it reads the outcome.
 */
package com.gartevik.ve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gartevik.ve.common.persistence.preference.DefaultPref;
import com.gartevik.ve.common.po.CountryInfo;
import com.gartevik.ve.common.po.Language;
import com.gartevik.ve.common.po.User;
import com.gartevik.ve.common.view.SearchBarHeaderView;
import com.gartevik.ve.common.view.SideBar;
import com.gartevik.ve.module.common.activity.CountrySelectActivity;
import com.gartevik.ve.module.common.activity.CountrySortedListViewActivity;
import com.gartevik.ve.module.common.activity.LangPairListActivity;
import com.gartevik.ve.module.common.activity.LanguageSelectActivity;
import com.gartevik.ve.module.common.activity.LanguageSortedListViewActivity;
import com.gartevik.ve.module.user.UserProfileActivity;
import com.gartevik.ve.module.userside.callTranslator.activity.UserMainActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** C13 and C14: the country, language and language-pair pickers. */
public class PickerTest extends AppTest {

	/**
	 * Every label id a picker row may carry across its row layouts. Each row's string follows this
	 * order, so a pair row reads source name then target name, e.g. "English Chinese".
	 */
	private static final int[] ROW_TEXTS = {R.id.tv_adapter_label, R.id.tv_adapter_label1, R.id.tv_adapter_label2,
			R.id.tv_adapter_label_right1, R.id.tvSrcFullName, R.id.tvTarFullName};

	/** Each row of a picker list as the texts it shows, joined by a space. */
	private static List<String> rows(ListView list) {
		// The adapter is read instead of the list's children, so rows scrolled off screen are
		// included as well.
		ListAdapter adapter = list.getAdapter();
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// A null convertView makes the adapter inflate a fresh view for each position, so no
			// recycled view can carry texts from another row.
			View row = adapter.getView(i, null, list);
			StringBuilder b = new StringBuilder();
			for (int id : ROW_TEXTS) {
				TextView t = row.findViewById(id);
				// An id missing from this row's layout gives null. Hidden or empty labels are
				// skipped too, so a letter row yields just its letter, e.g. "C".
				if (t != null && t.getVisibility() == View.VISIBLE && t.getText().length() > 0) {
					// A space goes only between parts, never before the first, so the string has
					// no leading space.
					b.append(b.length() > 0 ? " " : "").append(t.getText());
				}
			}
			rows.add(b.toString());
		}
		return rows;
	}

	/**
	 * The tests read the list right after this call, with no settle, so the narrowing has to
	 * follow from the text change itself.
	 */
	private static void search(Activity picker, String keyword) {
		((SearchBarHeaderView) picker.findViewById(R.id.searchBar)).getEtLangKeyword().setText(keyword);
	}

	private static UserProfileActivity profile(Launcher launcher) {
		// Taps the user info row of whatever screen is on top, so callers must have the main
		// screen showing.
		launcher.top().findViewById(R.id.user_info_layout).performClick();
		return launcher.waitFor(UserProfileActivity.class);
	}

	@Test
	public void c13CountryPickerSortsGroupsSearchesAndReturnsTheChoice() {
		Launcher launcher = SettingsTest.loggedIn("10001", "alice", "alice123");
		UserProfileActivity profile = profile(launcher);
		profile.findViewById(R.id.nation_layout).performClick();
		CountrySortedListViewActivity picker = launcher.waitFor(CountrySortedListViewActivity.class);
		ListView list = picker.findViewById(R.id.lv_sortlist);
		assertEquals(Arrays.asList("All countries", "C", "Canada", "China", "F", "France", "G", "Germany", "J", "Japan",
				"R", "Russia", "U", "United States", "United Kingdom"), rows(list));
		// Index 0 is the "All countries" title and letter rows are one character long. A flag is
		// therefore expected exactly where i > 0 and the text is longer than one character: "C" at
		// 1 has none, "Canada" at 2 has one.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// a country row shows its flag, a title or letter row none
			ImageView flag = list.getAdapter().getView(i, null, list).findViewById(R.id.iv_adapter_label);
			assertEquals(i > 0 && rows(list).get(i).length() > 1, flag.getVisibility() == View.VISIBLE && flag.getDrawable() != null);
		}

		// touching "R" on the side bar scrolls the list to the R group (as far as the list goes)
		SideBar bar = picker.findViewById(R.id.sidrbar);
		// Aims at the middle of R's slot, assuming equal slots: (index of R + 0.5) times the bar
		// height over the letter count.
		float y = (Arrays.asList(SideBar.LETTERS).indexOf("R") + 0.5f) * bar.getHeight() / SideBar.LETTERS.length;
		long now = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, y, 0));
		// The letter overlay is updated during the touch itself, before any settle.
		assertEquals("R", ((TextView) picker.findViewById(R.id.dialog)).getText().toString());
		launcher.settle();
		// "R" is position 10 in the full list above. Near the list's end it may not reach the top,
		// so the check only requires the list to have scrolled and position 10 to be visible.
		assertTrue(list.getFirstVisiblePosition() > 0 && list.getFirstVisiblePosition() <= 10 && list.getLastVisiblePosition() >= 10);

		search(picker, "ru");
		// The keyword keeps the title row, the letter R and one country, so Russia ends up at
		// position 2.
		assertEquals(Arrays.asList("All countries", "R", "Russia"), rows(list));
		list.performItemClick(null, 2, 2);
		launcher.waitFor(UserProfileActivity.class);
		assertEquals("Russia", ((TextView) profile.findViewById(R.id.tv_nation)).getText().toString());
		// The user holds the short code, while the row shows the full name.
		assertEquals("RU", UserManager.getInstance().getUser().getCountry()); // the server's value
		assertEquals("RU", DefaultPref.getInstance().getRecentCountries().getFirst());
	}

	@Test
	public void c14LanguagePairAndLanguagePickersComeFromTheStandInAndReturnTheChoice() {
		Launcher launcher = SettingsTest.loggedIn("10001", "alice", "alice123");
		launcher.top().findViewById(R.id.rl_choose_lan).performClick();
		LangPairListActivity pairs = launcher.waitFor(LangPairListActivity.class);
		ListView pairList = pairs.findViewById(R.id.lvLangPair);
		SettingsTest.until(launcher, () -> pairList.getCount() > 0);
		assertEquals(Arrays.asList("English Chinese", "Chinese English", "English Russian", "Russian English",
				"Russian Chinese", "Chinese Russian"), rows(pairList));
		// Position 2 is "English Russian", so the main screen's source and target swap to English
		// and Russian.
		pairList.performItemClick(null, 2, 2);
		UserMainActivity main = launcher.waitFor(UserMainActivity.class);
		assertEquals("English", ((TextView) main.findViewById(R.id.tvSrcFullName)).getText().toString());
		assertEquals("Russian", ((TextView) main.findViewById(R.id.tvTarFullName)).getText().toString());
		User user = UserManager.getInstance().getUser();
		assertEquals("EN", user.getSrc_lang());
		assertEquals("RU", user.getTar_lang());

		UserProfileActivity profile = profile(launcher);
		profile.findViewById(R.id.language_layout).performClick();
		LanguageSortedListViewActivity languages = launcher.waitFor(LanguageSortedListViewActivity.class);
		ListView list = languages.findViewById(R.id.lv_sortlist);
		// A language row shows the English name followed by the native name, and English repeats
		// because both are the same.
		assertEquals(Arrays.asList("All languages", "C", "Chinese 中文", "E", "English English", "R", "Russian русский"), rows(list));
		search(languages, "en");
		assertEquals(Arrays.asList("All languages", "E", "English English"), rows(list));
		list.performItemClick(null, 2, 2);
		launcher.waitFor(UserProfileActivity.class);
		assertEquals("English", ((TextView) profile.findViewById(R.id.tv_lan)).getText().toString());
		assertEquals("EN", UserManager.getInstance().getUser().getNative_language()); // the server's value
	}

	@Test
	public void c13c14PickersNothingOpensShowTheirListsAndSendTheChoice() {
		Launcher launcher = SettingsTest.loggedIn("10001", "alice", "alice123");
		Activity main = launcher.top();

		// the countries a phone call may reach, with the stand-in's charges
		main.startActivity(CountrySortedListViewActivity.getIntent(main, 2));
		// The picker opened with mode 2 lists dial codes and per-minute charges, which arrive
		// asynchronously. Waiting for more than the title row keeps the check from reading an
		// empty list.
		CountrySortedListViewActivity pstn = launcher.waitFor(CountrySortedListViewActivity.class);
		SettingsTest.until(launcher, () -> rows(pstn.findViewById(R.id.lv_sortlist)).size() > 1);
		assertEquals(Arrays.asList("All country codes", "C", "China +86 USD0.02/min", "R", "Russia +7 USD0.03/min",
				"U", "United States +1 USD0.01/min"), rows(pstn.findViewById(R.id.lv_sortlist)));
		// Finishing it brings the main screen back for the next helper.
		pstn.finish();

		CountrySelectActivity.open(launcher.waitFor(UserMainActivity.class), "CN");
		CountrySelectActivity countries = launcher.waitFor(CountrySelectActivity.class);
		ListView list = countries.findViewById(R.id.listview_item_choose);
		assertEquals(9, list.getCount()); // the search bar and eight countries
		((TextView) countries.findViewById(R.id.etLangKeyword)).setText("ger");
		// The keyword "ger" leaves the search bar plus one country, so position 1 is that country.
		assertEquals(2, list.getCount());
		list.performItemClick(null, 1, 1);
		// typing on while the server answers keeps the country tapped
		((TextView) countries.findViewById(R.id.etLangKeyword)).setText("ja");
		launcher.waitFor(UserMainActivity.class);
		// The choice is read from the result intent the finished picker set, under the key
		// "countryinfo".
		assertEquals("DE", ((CountryInfo) shadowOf(countries).getResultIntent().getSerializableExtra("countryinfo")).getShortName());

		LanguageSelectActivity.open(launcher.top(), "EN");
		LanguageSelectActivity languages = launcher.waitFor(LanguageSelectActivity.class);
		list = languages.findViewById(R.id.listview_item_choose);
		((TextView) languages.findViewById(R.id.etLangKeyword)).setText("chi");
		// With "chi" only one language remains after the search bar. Typing "en" afterwards must
		// not replace the tapped choice.
		assertEquals(2, list.getCount());
		list.performItemClick(null, 1, 1);
		((TextView) languages.findViewById(R.id.etLangKeyword)).setText("en");
		launcher.waitFor(UserMainActivity.class);
		Language chosen = (Language) shadowOf(languages).getResultIntent().getSerializableExtra("language");
		assertNotNull(chosen);
		assertEquals("ZH", chosen.getShortName());
		assertTrue(languages.isFinishing());
	}
}
