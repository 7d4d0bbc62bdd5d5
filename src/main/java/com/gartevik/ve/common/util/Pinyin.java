package com.gartevik.ve.common.util;

import android.icu.text.Transliterator;

import java.util.Locale;

/**
 * Index letters for the sorted country and language lists. Chinese characters give the initial of
 * their pinyin, other scripts the Latin letter they transliterate to (the platform's ICU does the
 * transliteration).
 */
public class Pinyin {

	private static Transliterator toLatin;

	/**
	 * The uppercase initial A to Z of the text's first character, or "#" when it has none, e.g.
	 * "中" gives "Z", "английский" gives "A", "1" gives "#".
	 */
	public static synchronized String getPinYinHeadCharUpper(String text) {
		if (text == null || text.length() == 0) {
			return "#";
		}
		if (toLatin == null) {
			toLatin = Transliterator.getInstance("Any-Latin; Latin-ASCII");
		}
		String latin = toLatin.transliterate(text.substring(0, Character.charCount(text.codePointAt(0))));
		if (latin.length() > 0) {
			char head = latin.toUpperCase(Locale.ENGLISH).charAt(0);
			if (head >= 'A' && head <= 'Z') {
				return String.valueOf(head);
			}
		}
		return "#";
	}
}
