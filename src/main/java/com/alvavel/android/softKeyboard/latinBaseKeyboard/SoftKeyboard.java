package com.alvavel.android.softKeyboard.latinBaseKeyboard;

import android.content.Context;
import android.inputmethodservice.Keyboard;

/**
 * Keyboard that remembers the layout and the editor mode it was made from, so that
 * SoftKeyboardView.onLongPress can map long presses per layout and mode.
 */
public class SoftKeyboard extends Keyboard {
	public final int mXmlLayoutResId;
	public final int mMode;

	public SoftKeyboard(Context context, int xmlLayoutResId, int mode) {
		super(context, xmlLayoutResId, mode);
		mXmlLayoutResId = xmlLayoutResId;
		mMode = mode;
	}
}
