/*
 * Adds tokenizing and filtering to the library text helper: punctuation becomes separators before
 * splitting, symbols are blanked to spaces, and long hex-like codes are told apart from words.
 */
package com.lornerex.solution.util;

import com.lornerex.solution.cortex.CorpusBase;

public class TextHelper extends mk.advanced.computing.util.TextHelper {

	private final static String NoneSenseNumber = "00000000000000";

	private final static int NoneSenseLength = NoneSenseNumber.length();

	public final static String[] LinguisticSymbolCut = new String[] { "!", "#",
			"$", "&", "'", "*", "+", ",", ":", ";", "<", "=", ">", "?", "^",
			"{", "}", "|", "~", "_", ".", ",", "-", "[", "]", "(", ")" };

	private static final float IS_HEX_CODE_RATIO = 0.8f;

	public static String[] getTextSections(String text) {
		return getTextSections(text, CommonDefine.SPACE);
	}

	public static String[] getTextSections(String text, String splitChar) {

		for (int sp = 0; sp < CorpusBase.Punctuation.length; sp++) {
			text = text.replace(CorpusBase.Punctuation[sp], splitChar);
		}
		// split reads splitChar as a regular expression, while replace above reads it literally;
		// adjacent separators leave empty sections, and trailing ones are dropped.
		String[] textSet = text.split(splitChar);
		return textSet;
	}

	// Long patterns made mostly of digits and lowercase hex letters are treated as codes, not language
	public static boolean isMeaningful(String pattern) {

		boolean isRealLanguage = true;
		int len = pattern.length();
		// Only patterns of 14 or more characters are tested; shorter ones always count as
		// meaningful.
		if (NoneSenseLength <= len) {
			int digitAmount = 0;
			int hexSymbolAmount = 0;
			for (int i = 0; i < len; i++) {
				Character c = pattern.charAt(i);
				digitAmount += (c >= '0') && (c <= '9') ? 1 : 0;
				hexSymbolAmount += (c >= 'a') && (c <= 'f') ? 1 : 0;
			}

			// With 20 characters the limit is 16: 17 digits or a-f letters mark a code, 16 pass;
			// uppercase A-F is not counted.
			isRealLanguage = !((digitAmount + hexSymbolAmount) > len
					* IS_HEX_CODE_RATIO);

		}

		return isRealLanguage;
	}

	public static String getSymbolFiltered(String rawSeq) {

		String filtered = rawSeq;
		for (String cut : TextHelper.LinguisticSymbolCut) {
			// Each one-character symbol becomes one space, so length is kept: a-b.c becomes a b c.
			filtered = filtered.replace(cut, CommonDefine.SPACE);
		}
		return filtered;
	}
}
