/*
 * Adds to the platform keyboard action callbacks the hooks a keyboard view needs for suggestions,
 * long presses, shift state, settings, the input method picker and hiding.
 */
package com.alvavel.android.softKeyboard.latinBaseKeyboard;

import android.inputmethodservice.KeyboardView;

public interface BaseOnKeyboardActionListener extends KeyboardView.OnKeyboardActionListener
{
	public abstract void commitSuggestionAndClearCandidates(String newSuggestion, int mistakenLength);

	public abstract void handleLongPress(int newPrimaryCode, boolean newisShiftCombinedAction);

	public abstract boolean currentKeyboardIsShifted();
	
	public abstract void launchSettings();
	
	public abstract void showInputMethodPicker();
	
	public abstract void requestHideSelf();
}
