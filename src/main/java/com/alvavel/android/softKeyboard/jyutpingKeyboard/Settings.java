package com.alvavel.android.softKeyboard.jyutpingKeyboard;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.Preference;

import com.alvavel.android.preference.BaseSettings;
import com.alvavel.android.softKeyboard.latinBaseKeyboard.Utility;

public class Settings extends BaseSettings {
    /**
     * Constructor sets constants.
     */
    public Settings() {
        // These ids are set here in the constructor, ahead of any lifecycle call on the activity.
        super();
        mRXmlPreferenceScreen = R.xml.preference_screen;
        mRStringPreferenceKeyAbout = R.string.preferenceKeyAbout;
        mRStringPreferenceTitleAbout = R.string.preferenceTitleAbout;
        mRStringApplicationName = R.string.ime_name;
        mRDrawableIcon = R.drawable.icon;
        mRStringVersion = R.string.version;
        mRStringVersionNumber = R.string.versionNumber;
        mRStringCopyright = R.string.copyright;
        mRStringPreferenceKeyEULA = R.string.preferenceKeyEULA;
        mRStringPreferenceTitleEULA = R.string.preferenceTitleEULA;
        mRStringEULA = R.string.eula;
        mRStringMadeIn = R.string.makeIn;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /*
         * Gets the maximum memory and enables or disables phase mode according to the check result.
         */
        final Resources resources = getResources();
        final Preference maxMemory =
            findPreference(resources.getString(R.string.preferenceKeyMaxMemory));
        final long maxHeapMemory = Utility.getMaxHeapMemory();
        // For example, a maximum heap of 64 shows as the summary "64MB".
        maxMemory.setSummary(maxHeapMemory + "MB");
        final Preference phase =
            findPreference(resources.getString(R.string.preferenceKeyEnablePhaseLookup));
        final int heapMemoryRequired = resources.getInteger(R.integer.heapMemoryRequired);
        // The check is strict, so a heap exactly equal to the requirement keeps phrase lookup
        // available; for example 32 below a requirement of 48 disables it.
        if (maxHeapMemory < heapMemoryRequired) {
            phase.setEnabled(false);
            phase.setSummary(resources.getString(R.string.preferenceSummaryPhaseLookupNotLoaded));
            final Application application = getApplication();
            // The packageName + "_preferences" name with MODE_PRIVATE is the default preferences
            // file the Android preference framework uses, so the write lands where the preference
            // screen reads from.
            final SharedPreferences preference =
                application.getSharedPreferences(
                    application.getPackageName() + "_preferences", MODE_PRIVATE);
            final SharedPreferences.Editor preferenceEditor = preference.edit();
            preferenceEditor.putBoolean(resources
                .getString(R.string.preferenceKeyEnablePhaseLookup), false);
            // commit writes synchronously, so the stored false is already in place when the screen
            // finishes creating.
            preferenceEditor.commit();
        } else {
            phase.setEnabled(true);
            // Passing null clears the not-loaded summary that an earlier low-memory check may have
            // set.
            phase.setSummary(null);
        }
    }
}
