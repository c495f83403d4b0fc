/*
 * Tests drive the keyboard service through harness helpers: they start it, type keys, tap
 * candidate entries, then check the committed or composing text and the candidate strip. The cases
 * cover committing a candidate, history ordering and pruning across a restart, what space, delete,
 * enter and shift do, the rare-character list, and the simplified-characters preference.
 */
package com.alvavel.android.softKeyboard.latinBaseKeyboard;

import static org.junit.Assert.*;

import android.inputmethodservice.Keyboard;

import org.junit.Test;

import java.util.Arrays;

public class TypingTest extends KeyboardHarness {
	@Test
	public void typedKeyShowsCandidatesAndATapCommitsOne() throws Exception {
		start();
		press('n');
		press('e');
		press('i');
		assertEquals("nei", text());
		assertTrue(entries().containsAll(Arrays.asList("你", "呢", "尼")));
		tap("你");
		assertEquals("你", text());
		assertEquals("", suggestions());
	}

	@Test
	public void pickedCandidateComesFirstInHistoryColourAfterARestartAndOldRowsGo() throws Exception {
		start();
		type("nei");
		tap("尼");
		// The clock is set to 0 so the next two rows get timestamps far older than the real time
		// saved in now.
		final long now = service.mDBHelper.mCurrentTime;
		service.mDBHelper.mCurrentTime = 0;
		service.mDBHelper.insertCandidateHistory("nei", "呢", false);
		service.mDBHelper.insertRelatedWord("尼", "呢");
		assertTrue(now > 1000);
		// Restarting the service is what drops the zero-dated rows; only the row for the picked
		// candidate stays, as the next two counts show.
		service.onDestroy();
		start();
		assertEquals(1, service.mDBHelper.selectCandidateHistory("nei", "9", true, true).getCount());
		assertEquals(0, service.mDBHelper.selectRelatedWord("尼", "9", true).getCount());
		type("nei");
		assertEquals("尼", entries().get(0));
		final int first = (Integer) field(strip(), "mCandidateHistoryFirstIndex");
		final int last = (Integer) field(strip(), "mCandidateHistoryLastIndex");
		// The picked candidate must sit inside the history-coloured index range, and an unpicked
		// one after it.
		assertTrue(first <= indexOf("尼") && indexOf("尼") < last);
		assertTrue(indexOf("你") >= last);
	}

	@Test
	public void spaceCommitsTheUnderlinedCandidateAndOtherKeysBehave() throws Exception {
		start();
		type("hou");
		assertEquals("好", field(strip(), "mDefaultCandidate"));
		// The first space commits the default candidate; the second, with nothing composed,
		// inserts a literal space.
		type(" ");
		assertEquals("好", text());
		type(" ");
		assertEquals("好 ", text());
		type("neix");
		send(Keyboard.KEYCODE_DELETE);
		assertEquals("好 nei", text());
		// Enter commits the raw composing letters rather than a candidate.
		type("\n");
		assertEquals("好 nei", text());
		send(Keyboard.KEYCODE_DELETE);
		assertEquals("好 ne", text());
		// The "!" commits the default candidate for "ngo" before the punctuation.
		type("ngo!");
		assertEquals("好 ne我!", text());
		send(Keyboard.KEYCODE_SHIFT);
		type("ab");
		assertEquals("Ab", text().substring(text().length() - 2));
	}

	@Test
	public void rareEntryListsTheRareCharactersAndGoesBack() throws Exception {
		start();
		type("nei");
		final String rare = key(R.string.rarelyUsedCharactersKey);
		assertFalse(entries().contains("伲"));
		tap(rare);
		assertEquals("nei", text());
		assertTrue(entries().contains("伲"));
		assertFalse(entries().contains("你"));
		tap(key(R.string.frequentlyUsedCharactersKey));
		assertTrue(entries().contains("你"));
		assertTrue(entries().contains(rare));
		// Typing another letter rebuilds the strip, so the rare-list key disappears.
		type("m");
		assertFalse(entries().contains(rare));
	}

	@Test
	public void simplifiedPreferenceAddsSimplifiedForms() throws Exception {
		start();
		type("waa");
		assertFalse(entries().contains("话"));
		prefs().edit().putBoolean(key(R.string.preferenceKeySimplified), true).commit();
		// Input is restarted so the changed preference is read again.
		startInput(android.text.InputType.TYPE_CLASS_TEXT);
		type("waa");
		assertTrue(entries().containsAll(Arrays.asList("話", "话", "画")));
	}
}
