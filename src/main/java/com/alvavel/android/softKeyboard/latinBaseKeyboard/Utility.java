/*
 * Stateless static helpers that classify strings and characters by code point ranges (ideographs,
 * full-width symbols, ASCII digits and letters) and report the heap limit in megabytes.
 */
package com.alvavel.android.softKeyboard.latinBaseKeyboard;

public class Utility {

	public static boolean hasChinese(String word) {
		for (int i = 0; i < word.length(); ++i) {
			if (isChinese(word.charAt(i)))
				return true;
		}
		return false;
	}

	/**
	 * All three ranges include both of their bounds.
	 */
	public static boolean isChinese(char c) {
		if ((c >= 0x4E00 && c <= 0x9FB3) || (c >= 0x3400 && c <= 0x4DB5)
				|| (c >= 0xF900 && c <= 0xFA2D))
			return true;
		return false;
	}

	public static boolean firstCharIsNumber(String word) {
		if ((word != null) && (word.length() > 0)) {
			return Character.isDigit(word.charAt(0));
		}
		return false;
	}

	/**
	 * Integer division truncates twice, so 268435456 bytes gives 262144 KB and then 256 MB.
	 */
	public static long getMaxHeapMemory() {
	    Runtime rt = Runtime.getRuntime();
	    long maxHeapSizeInBytes = rt.maxMemory();
	    long maxHeapSizeInKB = maxHeapSizeInBytes / 1024;
	    long maxHeapSizeInMB = maxHeapSizeInKB / 1024;
	    return maxHeapSizeInMB;
	}

	/**
	 * compareTo is lexicographic, so a one-char string is tested like isChinese(char). A longer
	 * string whose first char equals an upper bound fails, because it sorts after that bound, and
	 * the empty string returns false.
	 */
	public static boolean isChinese(String word) {
		if (("\u4e00".compareTo(word) <= 0 && "\u9fb3".compareTo(word) >= 0)
				|| ("\u3400".compareTo(word) <= 0 && "\u4db5".compareTo(word) >= 0)
				|| ("\uf900".compareTo(word) <= 0 && "\ufa2d".compareTo(word) >= 0))

			return true;
		return false;
	}

	/**
	 * The first range includes its upper bound, but the second excludes it because of the strict
	 * comparison.
	 */
	public static boolean isFullWidthSymbol(String word) {
		if (("\ufe30".compareTo(word) <= 0 && "\uffe5".compareTo(word) >= 0)
				|| ("\u3001".compareTo(word) <= 0 && "\u338e".compareTo(word) > 0))
			return true;
		return false;
	}

	/**
	 * An empty string returns true, since no character fails.
	 */
	public static boolean isNumber(String word) {
		for (int i = 0; i < word.length(); ++i) {
			char ch = word.charAt(i);
			if (!isNumber(ch))
				return false;
		}
		return true;
	}

	public static boolean hasVowel(String word) {
		for (int i = 0; i < word.length(); ++i) {
			char ch = word.charAt(i);
			if (ch == 'a' || ch == 'e' || ch == 'i' || ch == 'o' || ch == 'u'){
				return true;
			}
		}
		return false;
	}

	public static boolean isEnglish(String word){
		for (int i = 0; i < word.length(); ++i) {
			char ch = word.charAt(i);
			if (!(isAlphabet(ch) || '.' == ch || '\'' == ch)){
				return false;
			}
		}
		return true;
	}

	/**
	 * Accepts only ASCII '0' to '9', unlike Character.isDigit in firstCharIsNumber.
	 */
	public static boolean isNumber(int c) {
		if (c > 47 & c < 58)
			return true;
		return false;
	}

	/**
	 * & binds tighter than ||, so this reads as 'A' to 'Z' or 'a' to 'z'.
	 */
	public static boolean isAlphabet(int c) {
		if (c >= 65 & c <= 90 || c >= 97 & c <= 122)
			return true;
		return false;
	}
}
