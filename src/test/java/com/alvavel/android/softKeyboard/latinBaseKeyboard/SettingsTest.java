/*
 * Opens the Settings activity to check the heap summary, the About and EULA dialogs, and the
 * phrase-lookup switch, with the reported heap replaced in one test by a shadow that returns a
 * small value.
 */
package com.alvavel.android.softKeyboard.latinBaseKeyboard;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.preference.Preference;

import com.alvavel.android.softKeyboard.jyutpingKeyboard.Settings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

public class SettingsTest extends KeyboardHarness {
	/** A heap of 8 MB, below heapMemoryRequired. */
	@Implements(Utility.class)
	public static class SmallHeap {
		/**
		 * Replaces Utility.getMaxHeapMemory only in tests that list this class in their Config
		 * shadows.
		 */
		@Implementation
		public static long getMaxHeapMemory() {
			return 8;
		}
	}

	private Settings open() {
		return Robolectric.buildActivity(Settings.class).setup().get();
	}

	@Test
	public void showsTheHeapAndOpensAboutAndEula() {
		final Settings settings = open();
		// The summary is the reported heap followed by "MB".
		assertEquals(Utility.getMaxHeapMemory() + "MB",
			settings.findPreference(key(R.string.preferenceKeyMaxMemory)).getSummary().toString());
		assertTrue(settings.findPreference(key(R.string.preferenceKeyEnablePhaseLookup)).isEnabled());
		for (int[] keyAndText : new int[][] {{R.string.preferenceKeyAbout, R.string.copyright}, {R.string.preferenceKeyEULA, R.string.eula}}) {
			final Preference preference = settings.findPreference(key(keyAndText[0]));
			// Each click listener returns true and shows an AlertDialog whose message contains the
			// matching string.
			assertTrue(preference.getOnPreferenceClickListener().onPreferenceClick(preference));
			final AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
			assertTrue(dialog.isShowing());
			assertTrue(org.robolectric.Shadows.shadowOf(dialog).getMessage().toString().contains(key(keyAndText[1])));
		}
	}

	/**
	 * instrumentedPackages lets Robolectric instrument the app's own Utility class so that the
	 * shadow can replace its method.
	 */
	@Test
	@Config(shadows = SmallHeap.class, instrumentedPackages = "com.alvavel.android.softKeyboard.latinBaseKeyboard")
	public void belowTheRequiredHeapDisablesPhraseLookup() throws Exception {
		prefs().edit().putBoolean(key(R.string.preferenceKeyEnablePhaseLookup), true).commit();
		final Settings settings = open();
		assertEquals("8MB", settings.findPreference(key(R.string.preferenceKeyMaxMemory)).getSummary().toString());
		assertFalse(settings.findPreference(key(R.string.preferenceKeyEnablePhaseLookup)).isEnabled());
		// The default passed here is true, so reading false shows that Settings wrote false.
		assertFalse(prefs().getBoolean(key(R.string.preferenceKeyEnablePhaseLookup), true));
		start();
		// With phrase lookup off, the keyboard started afterwards finds nothing for a phrase key.
		assertEquals("", service.mCandidateMap.lookUp("neihou", false, false, false, false).toString());
	}
}
