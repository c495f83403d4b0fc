package com.alvavel.android.softKeyboard.jyutpingKeyboard;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
