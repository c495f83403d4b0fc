/*
 * Covers what the strip offers once phrase lookup is on: words that follow a committed Chinese
 * word, the more-entries keys that open the full history or the full related-word list, and
 * loosely matched keys. The preference is committed before start because the phrase data is read
 * when the service starts.
 */
package com.alvavel.android.softKeyboard.latinBaseKeyboard;

import static org.junit.Assert.*;

import org.junit.Test;

import java.util.Arrays;

public class RelatedWordsTest extends KeyboardHarness {
	private void startWithPhraseLookup() throws Exception {
		prefs().edit().putBoolean(key(R.string.preferenceKeyEnablePhaseLookup), true).commit();
		start();
	}

	@Test
	public void afterAChineseWordTheStripOffersWhatFollowsIt() throws Exception {
		startWithPhraseLookup();
		// Tapping 你 commits it and fills the strip with the words that follow it, 好 哋 們; tapping 好
		// then does the same for 好.
		type("nei");
		tap("你");
		assertEquals(Arrays.asList("好", "哋", "們"), entries());
		tap("好");
		assertEquals("你好", text());
		assertEquals(Arrays.asList("人", "耐"), entries());
		// Choosing 你好 once moves 好 to the front of the following words, and the strip's
		// mCandidateHistoryLastIndex is then 1.
		type("nei");
		tap("你");
		assertEquals("好", entries().get(0));
		final int last = (Integer) field(strip(), "mCandidateHistoryLastIndex");
		assertEquals(1, last);
	}

	@Test
	public void moreEntriesOpenTheFullHistoryAndRelatedWords() throws Exception {
		startWithPhraseLookup();
		// Six history entries for "nei" and six related words for 我 are inserted, one more than
		// the five the strip shows before its more key at index 5.
		final String[] words = {"你", "呢", "尼", "你好", "好", "哋"};
		for (String word : words) {
			service.mDBHelper.insertCandidateHistory("nei", word, false);
			service.mDBHelper.insertRelatedWord("我", word);
		}
		type("nei");
		final String moreHistory = key(R.string.moreCandidateHistoryKey);
		assertEquals(5, entries().indexOf(moreHistory));
		tap(moreHistory);
		assertTrue(entries().subList(0, 6).containsAll(Arrays.asList(words)));
		assertFalse(entries().contains(moreHistory));
		// Enter commits "nei" as typed, which is why the final text starts with "nei".
		type("\n");
		type("ngo");
		tap("我");
		final String moreRelated = key(R.string.moreRelatedWordsKey);
		assertEquals(5, entries().indexOf(moreRelated));
		tap(moreRelated);
		// After the more key, all six related words are listed along with two further entries.
		assertEquals(6 + 2, entries().size());
		tap("哋");
		assertEquals("nei我哋", text());
	}

	@Test
	public void looselyMatchedKeyWithoutCandidatesBecomesTheTypedKey() throws Exception {
		startWithPhraseLookup();
		// For "gwongd" the strip offers the loosely matched key "gwongdung" next to 廣東話; tapping
		// the key commits it as plain text.
		type("gwongd");
		assertTrue(entries().containsAll(Arrays.asList("gwongdung", "廣東話")));
		tap("gwongdung");
		assertEquals("gwongdung", text());
		assertTrue(entries().contains("廣東話"));
		// Turning the preference off takes effect at the next input, after which 廣東話 is no longer
		// offered.
		prefs().edit().putBoolean(key(R.string.preferenceKeyShowKeyLooselyMatch), false).commit();
		startInput(android.text.InputType.TYPE_CLASS_TEXT);
		type("gwongd");
		assertFalse(entries().contains("廣東話"));
	}
}
