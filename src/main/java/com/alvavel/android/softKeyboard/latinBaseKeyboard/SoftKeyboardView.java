/*
 * Extends KeyboardView with two behaviors: a closing animation that asks the input method to hide
 * itself once it ends, and long-press handling that types an alternate character chosen from the
 * loaded layout and input mode. The keyboard hides only after startClosingAnimation has run; other
 * animations just end. onLongPress reads mMode and mXmlLayoutResId from the current SoftKeyboard
 * and matches the layout against R.xml ids and the public static layout ids. It sends the result
 * to the BaseOnKeyboardActionListener, which it casts from the registered listener on first use.
 * Digit keys can commit the static quickEntry strings instead, and keys that no branch claims go
 * to the default KeyboardView long press.
 */
package com.alvavel.android.softKeyboard.latinBaseKeyboard;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;
import android.view.Display;
import android.view.WindowManager;
import android.view.animation.Animation;

public class SoftKeyboardView extends KeyboardView {
	/**
	 * Set only by startClosingAnimation and cleared on the next animation end, so only a closing
	 * animation leads to requestHideSelf.
	 */
	private boolean closingAnimationStarted;
	/**
	 * Custom key codes are negative so they cannot clash with the positive character codes that
	 * keys send.
	 */
	public final static int KEYCODE_OPTIONS = -100;
	public final static int KEYCODE_DOT_COM = -101;
	public final static int KEYCODE_SMILEY = -102;
	public final static int KEYCODE_SHIFT_LONGPRESS = -103;
	public final static int KEYCODE_CANCIDATE_SELECT = -104;
	public final static int KEYCODE_LEFT = -105;
	public final static int KEYCODE_RIGHT = -106;
	public final static int KEYCODE_UP = -107;
	public final static int KEYCODE_DOWN = -108;
	public final static int KEYCODE_BACKSPACE_LONGPRESS = -109;
	public final static int KEYCODE_DUMMY = -999;
	/**
	 * Filled lazily by casting getOnKeyboardActionListener(); the registered listener must be a
	 * BaseOnKeyboardActionListener or the cast throws.
	 */
	BaseOnKeyboardActionListener listener;
	/**
	 * Layout resource ids compared against SoftKeyboard.mXmlLayoutResId in onLongPress; this class
	 * never assigns them, so they stay 0 until set from outside.
	 */
	public static int mRCangjieID, mRCangjieWithDirectionID, mRCangjieWithNumberID, mRCangjieWithNumberAndDirectionID, mRBigCangjieID, mRBigCangjieWithNumberID, mRBigCangjieWithDirectionID, mRBigCangjieWithNumberAndDirectionID;
	public static int mRPairLongPressCangjieID, mRPairLongPressCangjieWithDirectionID, mRPairLongPressCangjieWithNumberID, mRPairLongPressCangjieWithNumberAndDirectionID;
	/**
	 * Text committed when a digit key 0 to 9 is long pressed in a layout that allows quick entry;
	 * null or empty leaves the key to the default handling.
	 */
	public static String quickEntry0, quickEntry1, quickEntry2, quickEntry3, quickEntry4, quickEntry5, quickEntry6, quickEntry7, quickEntry8, quickEntry9;

	public SoftKeyboardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}
	
    public SoftKeyboardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }
    
    private void init(Context c, AttributeSet attrs){

    }
    
	/**
	 * The flag is cleared before hiding, so a later, unrelated animation does not hide the
	 * keyboard again.
	 */
	@Override
	protected void onAnimationEnd() {
		if (closingAnimationStarted) {
			closingAnimationStarted = false;
			if(null == listener)
				listener = (BaseOnKeyboardActionListener) getOnKeyboardActionListener();
			listener.requestHideSelf();
		}
	}
	
	/**
	 * The flag must be set before startAnimation so the end callback sees it; the return value is
	 * always true.
	 */
	public boolean startClosingAnimation(Animation animation) {
		closingAnimationStarted = true;
		startAnimation(animation);
		return true;
	}
	
    /**
     * Returns true when the press is consumed. The mode change, cancel and shift keys are checked
     * before any layout test, so their long presses act the same in every layout.
     */
    @Override
    protected boolean onLongPress(Keyboard.Key popupKey) {
		// The cast requires the view to be showing a SoftKeyboard.
		SoftKeyboard keyboard = (SoftKeyboard)getKeyboard();
		int keyboardMode = keyboard.mMode;
		int xmlLayoutResId = keyboard.mXmlLayoutResId;
		if(null == listener)
			listener = (BaseOnKeyboardActionListener) getOnKeyboardActionListener();
		// Starts as true; branches that type nothing set it from super.onLongPress or to false.
		boolean handled = true;
		int keyCode = popupKey.codes[0];
		if (keyCode == Keyboard.KEYCODE_MODE_CHANGE) {
			listener.onKey(KEYCODE_OPTIONS, null);
		} else if (keyCode == Keyboard.KEYCODE_CANCEL) {
			listener.showInputMethodPicker();
		} else if (keyCode == Keyboard.KEYCODE_SHIFT) {
			listener.onKey(KEYCODE_SHIFT_LONGPRESS, null);
		} else if(xmlLayoutResId == R.xml.pair_long_press_qwerty 
				|| xmlLayoutResId == R.xml.pair_long_press_symbols
				|| xmlLayoutResId == R.xml.pair_long_press_symbols_shift
				|| xmlLayoutResId == mRPairLongPressCangjieID
				|| xmlLayoutResId == R.xml.pair_long_press_qwerty_w_num
				|| xmlLayoutResId == R.xml.pair_long_press_symbols_w_num
				|| xmlLayoutResId == R.xml.pair_long_press_symbols_w_num_shift
				|| xmlLayoutResId == mRPairLongPressCangjieWithNumberID
				|| xmlLayoutResId == R.xml.pair_long_press_qwerty_w_arrows
				|| xmlLayoutResId == R.xml.pair_long_press_qwerty_w_num_n_arrows
				|| xmlLayoutResId == R.xml.pair_long_press_symbols_w_arrows
				|| xmlLayoutResId == R.xml.pair_long_press_symbols_w_arrows_shift
				|| xmlLayoutResId == R.xml.pair_long_press_symbols_w_num_n_arrows
				|| xmlLayoutResId == R.xml.pair_long_press_symbols_w_num_n_arrows_shift
				|| xmlLayoutResId == mRPairLongPressCangjieWithDirectionID
				|| xmlLayoutResId == mRPairLongPressCangjieWithNumberAndDirectionID) {
			// paired layouts: a long press types the second character of the key
			switch (keyCode) {
			// In paired layouts each key's long press sends its partner character, for example '-'
			// (45) gives '+' and '1' (49) gives '2'.
			case 32:
				listener.handleLongPress(' ', false);
				break;
			case 45: // -
				listener.handleLongPress('+', false);
				break;
			// '@' keeps '@' in the email modes and gives '#' in all others.
			case 64: // @
				if (keyboardMode == R.id.mode_email || keyboardMode == R.id.mode_email_sel)
					listener.handleLongPress('@', false);
				else
					listener.handleLongPress('#', false);
				break;
			// '.' gives '/' in URI modes, '_' in email modes and ',' otherwise.
			case 46: // .
				if (keyboardMode == R.id.mode_uri || keyboardMode == R.id.mode_uri_sel)
					listener.handleLongPress('/', false);
				else if (keyboardMode == R.id.mode_email || keyboardMode == R.id.mode_email_sel)
					listener.handleLongPress('_', false);
				else
					listener.handleLongPress(',', false);
				break;
			// In email and URI modes '_' returns false without calling the default handler, so the
			// long press is not consumed.
			case 95: // _
				if (keyboardMode == R.id.mode_email || keyboardMode == R.id.mode_email_sel
					|| keyboardMode == R.id.mode_uri || keyboardMode == R.id.mode_uri_sel)
					handled = false;
				else
					listener.handleLongPress('=', false);
				break;
			case 9:
				listener.handleLongPress('\t', false);
				break;
			case 49:
				listener.handleLongPress('2', false);
				break;
			case 51:
				listener.handleLongPress('4', false);
				break;
			case 53:
				listener.handleLongPress('6', false);
				break;
			case 55:
				listener.handleLongPress('8', false);
				break;
			case 57:
				listener.handleLongPress('0', false);
				break;
			case 91:
				listener.handleLongPress(']', false);
				break;
			case 123:
				listener.handleLongPress('}', false);
				break;
			case 36:
				listener.handleLongPress('%', false);
				break;
			case 33:
				listener.handleLongPress('"', false);
				break;
			case 40:
				listener.handleLongPress(')', false);
				break;
			case 38:
				listener.handleLongPress('*', false);
				break;
			// Letter pairs follow the key codes, so 'a' (97) gives 's' and 'q' (113) gives 'w'.
			case 97:
				listener.handleLongPress('s', false);
				break;
			case 100:
				listener.handleLongPress('f', false);
				break;
			case 101:
				listener.handleLongPress('r', false);
				break;
			case 103:
				listener.handleLongPress('h', false);
				break;
			case 106:
				listener.handleLongPress('k', false);
				break;
			case 108:
				listener.handleLongPress('z', false);
				break;
			case 110:
				listener.handleLongPress('m', false);
				break;
			case 111:
				listener.handleLongPress('p', false);
				break;
			case 113:
				listener.handleLongPress('w', false);
				break;
			case 116:
				listener.handleLongPress('y', false);
				break;
			case 117:
				listener.handleLongPress('i', false);
				break;
			case 118:
				listener.handleLongPress('b', false);
				break;
			case 120:
				listener.handleLongPress('c', false);
				break;
			case 28526: // 潮
				listener.handleLongPress('火', false);
				break;
			// The candidate select key passes its own code on, not a character.
			case KEYCODE_CANCIDATE_SELECT:
				listener.handleLongPress(keyCode, false);
				break;
			case KEYCODE_DOT_COM:
				listener.handleLongPress('_', false);
				break;
			case 44:
				listener.handleLongPress('?', false);
				break;
			case 59:
				listener.handleLongPress('/', false);
				break;
			case 39:
				listener.handleLongPress(':', false);
				break;
			// '~' gives a backslash only in the two unshifted symbol layouts with numbers; every
			// other paired layout gets a backquote.
			case 126:
				if (xmlLayoutResId == R.xml.pair_long_press_symbols_w_num
					|| xmlLayoutResId == R.xml.pair_long_press_symbols_w_num_n_arrows)
					listener.handleLongPress('\\', false);
				else
					listener.handleLongPress('`', false);
				break;
			case 60:
				listener.handleLongPress('>', false);
				break;
			case 174: // ®
				listener.handleLongPress('©', false);
				break;
			case 176: // °
				listener.handleLongPress('^', false);
				break;
			case 8482:
				listener.handleLongPress('ㄅ', false);
				break;
			case 8730: // square root
				listener.handleLongPress('Π', false);
				break;
			case 247: // division
				listener.handleLongPress('×', false);
				break;
			case 162: // ¢
				listener.handleLongPress('€', false);
				break;
			case 169: // ©
				listener.handleLongPress('\\', false);
				break;
			case 182: // ¶
				listener.handleLongPress('\\', false);
				break;
			case 28207: // 港
				listener.handleLongPress('¥', false);
				break;
			case 12353:
				listener.handleLongPress('ㄅ', false);
				break;
			case 124:
				listener.handleLongPress('•', false);
				break;
			// Keys with no pair fall back to KeyboardView's own long-press handling.
			default:
				handled = super.onLongPress(popupKey);
			}
		} else if(xmlLayoutResId == R.xml.qwerty 
				|| xmlLayoutResId == mRCangjieID
				|| xmlLayoutResId == mRBigCangjieID
				|| xmlLayoutResId == R.xml.big_qwerty 
				|| xmlLayoutResId == R.xml.qwerty_w_num
				|| xmlLayoutResId == mRCangjieWithNumberID
				|| xmlLayoutResId == R.xml.qwerty_w_arrows
				|| xmlLayoutResId == R.xml.qwerty_w_num_n_arrows
				|| xmlLayoutResId == R.xml.big_qwerty_w_num
				|| xmlLayoutResId == R.xml.big_qwerty_w_arrows
				|| xmlLayoutResId == R.xml.big_qwerty_w_num_n_arrows
				|| xmlLayoutResId == mRCangjieWithDirectionID
				|| xmlLayoutResId == mRCangjieWithNumberAndDirectionID
				|| xmlLayoutResId == mRBigCangjieWithNumberID
				|| xmlLayoutResId == mRBigCangjieWithDirectionID
				|| xmlLayoutResId == mRBigCangjieWithNumberAndDirectionID) {
			// For lowercase ASCII letters, a shifted keyboard sends the lowercase code with true.
			// Otherwise the uppercase code goes out with false, so 'q' (113) becomes 'Q' (81).
			if (keyCode >= 97 & keyCode <= 122) {
				if(listener.currentKeyboardIsShifted())
					listener.handleLongPress(keyCode, true);
				else
					listener.handleLongPress(Character.toUpperCase(keyCode), false);
			} else if (keyCode >= 48 & keyCode <= 57) {
				// Digits try the quick entry first and fall back to the default handling when it
				// has no text.
				if(!handleQuickEntry(keyCode))
					handled = super.onLongPress(popupKey);
			} else {
				handled = super.onLongPress(popupKey);
			}
		} else if(xmlLayoutResId == R.xml.phone
				|| xmlLayoutResId == R.xml.phone_w_arrows) {
			// Phone layouts always use the default handling.
			handled = super.onLongPress(popupKey);
		} else {
			// Any other layout still gives digit keys their quick entry.
			if (keyCode < 48 | keyCode > 57)
				handled = super.onLongPress(popupKey);
			else
				if(!handleQuickEntry(keyCode))
					handled = super.onLongPress(popupKey);
		}
		return handled;
    }
    
    /**
     * Maps '0' to '9' (48 to 57) to quickEntry0 to quickEntry9. It returns true only when that
     * entry has text and was committed; for example, long pressing '3' with quickEntry3 set
     * commits it with 0 as the second argument.
     */
    private boolean handleQuickEntry(int code) {
    	boolean handled = true;
    	String entry = null;
    	switch (code) {
			case 48:
				entry = quickEntry0;
				break;
			case 49:
				entry = quickEntry1;
				break;
			case 50:
				entry = quickEntry2;
				break;
			case 51:
				entry = quickEntry3;
				break;
			case 52:
				entry = quickEntry4;
				break;
			case 53:
				entry = quickEntry5;
				break;
			case 54:
				entry = quickEntry6;
				break;
			case 55:
				entry = quickEntry7;
				break;
			case 56:
				entry = quickEntry8;
				break;
			case 57:
				entry = quickEntry9;
				break;
			default:
				handled = false;
    	}
    	// An empty or unset entry reports false even for a digit, and a non-digit code leaves
    	// entry null.
    	if(null == entry || entry.length() == 0) {
			handled = false;
		} else {
			listener.commitSuggestionAndClearCandidates(entry, 0);
		}
		return handled;
    }
    
    /**
     * Builds a "displayWidth=W displayHeight=H" text from the default display's size in pixels.
     */
    private String systemInfo() {
    	String info;
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		info = "displayWidth=" + display.getWidth();
		info = info + " displayHeight=" + display.getHeight();
    	return info;
    }
}
