/*
 * Arabic glyph shaping for text views that don't join letters themselves. Each basic Arabic letter
 * (U+0621 to U+064A) is replaced by its presentation form (isolated, final, initial or medial,
 * U+FE80 to U+FEF4) according to whether it joins the letters before and after it, and lam followed
 * by an alef becomes one lam-alef ligature (U+FEF5 to U+FEFC). Harakat are skipped when finding a
 * letter's neighbours. The text stays in logical order; everything else is left unchanged.
 */
package com.telrono.intafeen.utils;

public class Reshaping {

	private static final char FIRST_LETTER = '\u0621';
	private static final char TATWEEL = '\u0640';
	private static final char LAM = '\u0644';

	/**
	 * Number of presentation forms of each letter from U+0621, in the order of the letters; the
	 * forms of consecutive letters follow one another from U+FE80 on, each starting with the
	 * isolated one. 1: hamza, which never joins; 2: isolated and final, a letter that joins only
	 * the letter before it (alef, dal, reh, waw...); 4: isolated, final, initial and medial, a
	 * letter that joins on both sides. 0 marks the code points U+063B to U+0640, which have no
	 * forms.
	 */
	private static final String FORM_COUNTS = "12222424244444222244444444" + "000000" + "4444444224";
	private static final char[] ISOLATED = new char[FORM_COUNTS.length()];

	static {
		char form = '\uFE80';
		for (int i = 0; i < FORM_COUNTS.length(); i++) {
			ISOLATED[i] = form;
			form += FORM_COUNTS.charAt(i) - '0';
		}
	}

	/** Letters that lam joins with into a ligature, and the ligature's isolated form. */
	private static final String LAM_ALEFS = "\u0622\u0623\u0625\u0627";
	private static final String LAM_ALEF_LIGATURES = "\uFEF5\uFEF7\uFEF9\uFEFB";

	private static int formCount(char c) {
		if (c == TATWEEL)
			return 4;
		int i = c - FIRST_LETTER;
		return (i < 0 || i >= FORM_COUNTS.length()) ? 0 : FORM_COUNTS.charAt(i) - '0';
	}

	/** Harakat and the superscript alef sit on a letter and don't break its joining. */
	private static boolean isTransparent(char c) {
		return (c >= '\u064B' && c <= '\u065F') || c == '\u0670';
	}

	private static int previousLetter(String text, int index) {
		int i = index - 1;
		while (i >= 0 && isTransparent(text.charAt(i)))
			i--;
		return i;
	}

	private static int nextLetter(String text, int index) {
		int i = index + 1;
		while (i < text.length() && isTransparent(text.charAt(i)))
			i++;
		return i;
	}

	public String reshape(String text) {
		if (text == null)
			return null;
		StringBuilder shaped = new StringBuilder(text.length());
		int length = text.length();
		for (int i = 0; i < length; i++) {
			char c = text.charAt(i);
			int count = formCount(c);
			if (count == 0 || c == TATWEEL) {
				shaped.append(c);
				continue;
			}
			int prev = previousLetter(text, i);
			boolean joinsPrevious = count > 1 && prev >= 0 && formCount(text.charAt(prev)) == 4;
			int next = nextLetter(text, i);
			char nextChar = next < length ? text.charAt(next) : 0;

			int alef = LAM_ALEFS.indexOf(nextChar);
			if (c == LAM && alef >= 0) {
				// the ligature takes the alef's place; marks between the two follow it
				shaped.append((char) (LAM_ALEF_LIGATURES.charAt(alef) + (joinsPrevious ? 1 : 0)));
				shaped.append(text, i + 1, next);
				i = next;
				continue;
			}

			boolean joinsNext = count == 4 && next < length && formCount(nextChar) > 1;
			int form;
			if (joinsPrevious && joinsNext)
				form = 3;
			else if (joinsNext)
				form = 2;
			else if (joinsPrevious)
				form = 1;
			else
				form = 0;
			shaped.append((char) (ISOLATED[c - FIRST_LETTER] + form));
		}
		return shaped.toString();
	}
}
