/*
 * Loads the preference screen named by the subclass's resource ids and attaches click listeners to
 * the About and EULA preferences. Each listener opens an alert dialog with the shared icon, its
 * title, its message and an OK button. Every id field must hold its value when onCreate runs,
 * since onCreate reads them all.
 */
package com.alvavel.android.preference;

import android.app.AlertDialog;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

/**
 * Preference screen whose subclass supplies the resource ids; the About and EULA preferences
 * open dialogs built from them.
 */
public class BaseSettings extends PreferenceActivity {
	protected int mRXmlPreferenceScreen, mRStringPreferenceKeyAbout, mRStringPreferenceTitleAbout,
		mRStringApplicationName, mRDrawableIcon, mRStringVersion, mRStringVersionNumber, mRStringCopyright,
		mRStringPreferenceKeyEULA, mRStringPreferenceTitleEULA, mRStringEULA, mRStringMadeIn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(mRXmlPreferenceScreen);
		final String about = getString(mRStringApplicationName) + '\n' + getString(mRStringVersion) + ' '
			+ getString(mRStringVersionNumber) + '\n' + getString(mRStringCopyright) + '\n' + getString(mRStringMadeIn);
		showDialogOnClick(mRStringPreferenceKeyAbout, mRStringPreferenceTitleAbout, about);
		showDialogOnClick(mRStringPreferenceKeyEULA, mRStringPreferenceTitleEULA, getString(mRStringEULA));
	}

	private void showDialogOnClick(int rStringKey, final int rStringTitle, final String message) {
		// The preference is found by the string value of its key id; returning true marks the
		// click as handled.
		findPreference(getString(rStringKey)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				new AlertDialog.Builder(BaseSettings.this).setIcon(mRDrawableIcon).setTitle(rStringTitle)
					.setMessage(message).setPositiveButton(android.R.string.ok, null).show();
				return true;
			}
		});
	}
}
