/*
 * Checks the state right after start: the default qwerty keyboard and the strip are shown, and the
 * base dictionary answers lookups; phrase data loads only when its preference is on, and the
 * options key hides the keyboard before opening Settings.
 */
package com.alvavel.android.softKeyboard.latinBaseKeyboard;

import static org.junit.Assert.*;

import com.alvavel.android.softKeyboard.jyutpingKeyboard.Settings;

import org.junit.Test;
import org.robolectric.Shadows;

public class StartTest extends KeyboardHarness {
	@Test
	public void startsWithKeyboardAndStripAndLooksUpTheDictionary() throws Exception {
		start();
		final SoftKeyboard keyboard = (SoftKeyboard) keyboardView().getKeyboard();
		assertEquals(R.xml.qwerty, keyboard.mXmlLayoutResId);
		assertTrue(keyboardView().isShown());
		assertTrue(strip().isShown());
		// The candidates come back joined in one string; substring(1, 2) below picks the second
		// candidate.
		assertEquals("你呢尼", service.mCandidateMap.lookUp("nei", false, false, false, false).toString());
		assertEquals("餓", service.mCandidateMap.lookUp("ngo", false, false, false, false).substring(1, 2));
	}

	@Test
	public void loadsTheExtendedMapOnlyWithPhraseLookup() throws Exception {
		start();
		assertFalse(service.enablePhaseLookup);
		assertEquals("", service.mCandidateMap.lookUp("neihou", false, false, false, false).toString());
		prefs().edit().putBoolean(key(R.string.preferenceKeyEnablePhaseLookup), true).commit();
		// Starting again after committing the preference loads the phrase data, so "neihou"
		// returns 你好 with its two-digit length prefix.
		start();
		assertEquals("02你好", service.mCandidateMap.lookUp("neihou", false, false, false, false).toString());
		assertEquals("好哋們", service.mChinesePhaseMap.lookUp("你", false, false, false, false).toString());
	}

	@Test
	public void optionsKeyClosesTheKeyboardAndOpensSettings() throws Exception {
		start();
		// The options key triggers exactly one hide request and launches Settings.
		send(SoftKeyboardView.KEYCODE_OPTIONS);
		assertEquals(1, service.hides);
		assertEquals(Settings.class.getName(),
			Shadows.shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
	}
}
