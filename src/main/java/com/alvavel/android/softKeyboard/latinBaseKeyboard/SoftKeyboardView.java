package com.alvavel.android.softKeyboard.latinBaseKeyboard;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;
import android.view.Display;
import android.view.WindowManager;
import android.view.animation.Animation;

/**
 * Keyboard view that turns long presses into alternate characters, chosen by the loaded layout
 * resource id and the editor mode. It also hides the input method once a closing animation ends.
 */
public class SoftKeyboardView extends KeyboardView {
	private boolean closingAnimationStarted;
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
	BaseOnKeyboardActionListener listener;
	/**
	 * Layout ids compared in onLongPress alongside the fixed R.xml ids. They are static, so every
	 * view shares one set.
	 */
	public static int mRCangjieID, mRCangjieWithDirectionID, mRCangjieWithNumberID, mRCangjieWithNumberAndDirectionID, mRBigCangjieID, mRBigCangjieWithNumberID, mRBigCangjieWithDirectionID, mRBigCangjieWithNumberAndDirectionID;
	public static int mRPairLongPressCangjieID, mRPairLongPressCangjieWithDirectionID, mRPairLongPressCangjieWithNumberID, mRPairLongPressCangjieWithNumberAndDirectionID;
	/**
	 * Text committed on a long press of digits 0 to 9. A null or empty entry leaves the key to the
	 * default long-press handling.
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
    
	@Override
	protected void onAnimationEnd() {
		// Only the animation started by startClosingAnimation hides the input method. Clearing the
		// flag first keeps any later animation from hiding it again.
		if (closingAnimationStarted) {
			closingAnimationStarted = false;
			if(null == listener)
				listener = (BaseOnKeyboardActionListener) getOnKeyboardActionListener();
			listener.requestHideSelf();
		}
	}
	
	/**
	 * Always returns true. Hiding waits for onAnimationEnd, so the view stays visible while the
	 * animation runs.
	 */
	public boolean startClosingAnimation(Animation animation) {
		closingAnimationStarted = true;
		startAnimation(animation);
		return true;
	}
	
    /**
     * Returns true when the press is consumed. Anything not mapped below falls through to
     * KeyboardView's own long press.
     */
    @Override
    protected boolean onLongPress(Keyboard.Key popupKey) {
		// The cast requires the current keyboard to be a SoftKeyboard.
		SoftKeyboard keyboard = (SoftKeyboard)getKeyboard();
		int mKeyboardMode = keyboard.mMode;
		int mXmlLayoutResId = keyboard.mXmlLayoutResId;
		if(null == listener)
			listener = (BaseOnKeyboardActionListener) getOnKeyboardActionListener();
		boolean b = true;
		// Only the key's first code decides the mapping.
		int keyCode = popupKey.codes[0];
		// These three keys act the same on every layout, so they are tested before the layout id.
		if (keyCode == Keyboard.KEYCODE_MODE_CHANGE) {
			listener.onKey(KEYCODE_OPTIONS, null);
		} else if (keyCode == Keyboard.KEYCODE_CANCEL) {
			listener.showInputMethodPicker();
		} else if (keyCode == Keyboard.KEYCODE_SHIFT) {
			listener.onKey(KEYCODE_SHIFT_LONGPRESS, null);
		} else if(mXmlLayoutResId == R.xml.pair_long_press_qwerty 
				|| mXmlLayoutResId == R.xml.pair_long_press_symbols
				|| mXmlLayoutResId == R.xml.pair_long_press_symbols_shift
				|| mXmlLayoutResId == mRPairLongPressCangjieID
				|| mXmlLayoutResId == R.xml.pair_long_press_qwerty_w_num
				|| mXmlLayoutResId == R.xml.pair_long_press_symbols_w_num
				|| mXmlLayoutResId == R.xml.pair_long_press_symbols_w_num_shift
				|| mXmlLayoutResId == mRPairLongPressCangjieWithNumberID
				|| mXmlLayoutResId == R.xml.pair_long_press_qwerty_w_arrows
				|| mXmlLayoutResId == R.xml.pair_long_press_qwerty_w_num_n_arrows
				|| mXmlLayoutResId == R.xml.pair_long_press_symbols_w_arrows
				|| mXmlLayoutResId == R.xml.pair_long_press_symbols_w_arrows_shift
				|| mXmlLayoutResId == R.xml.pair_long_press_symbols_w_num_n_arrows
				|| mXmlLayoutResId == R.xml.pair_long_press_symbols_w_num_n_arrows_shift
				|| mXmlLayoutResId == mRPairLongPressCangjieWithDirectionID
				|| mXmlLayoutResId == mRPairLongPressCangjieWithNumberAndDirectionID) {
			// paired layouts: a long press types the second character of the key
			switch (keyCode) {
			// Cases are character codes, e.g. 49 ('1') sends '2' and 97 ('a') sends 's'.
			case 32:
				listener.handleLongPress((int)' ', false);
				break;
			case 45: // -
				listener.handleLongPress((int)'+', false);
				break;
			case 64: // @
				if (mKeyboardMode == R.id.mode_email || mKeyboardMode == R.id.mode_email_sel)
					listener.handleLongPress((int)'@', false);
				else
					listener.handleLongPress((int)'#', false);
				break;
			case 46: // .
				if (mKeyboardMode == R.id.mode_uri || mKeyboardMode == R.id.mode_uri_sel)
					listener.handleLongPress((int)'/', false);
				else if (mKeyboardMode == R.id.mode_email || mKeyboardMode == R.id.mode_email_sel)
					listener.handleLongPress((int)'_', false);
				else
					listener.handleLongPress((int)',', false);
				break;
			case 95: // _
				// In email and URI modes an underscore long press sends nothing and returns false,
				// so the press is reported as not consumed.
				if (mKeyboardMode == R.id.mode_email || mKeyboardMode == R.id.mode_email_sel
					|| mKeyboardMode == R.id.mode_uri || mKeyboardMode == R.id.mode_uri_sel)
					b = false;
				else
					listener.handleLongPress((int)'=', false);
				break;
			case 9:
				listener.handleLongPress((int)'\t', false);
				break;
			case 49:
				listener.handleLongPress((int)'2', false);
				break;
			case 51:
				listener.handleLongPress((int)'4', false);
				break;
			case 53:
				listener.handleLongPress((int)'6', false);
				break;
			case 55:
				listener.handleLongPress((int)'8', false);
				break;
			case 57:
				listener.handleLongPress((int)'0', false);
				break;
			case 91:
				listener.handleLongPress((int)']', false);
				break;
			case 123:
				listener.handleLongPress((int)'}', false);
				break;
			case 36:
				listener.handleLongPress((int)'%', false);
				break;
			case 33:
				listener.handleLongPress((int)'"', false);
				break;
			case 40:
				listener.handleLongPress((int)')', false);
				break;
			case 38:
				listener.handleLongPress((int)'*', false);
				break;
			case 97:
				listener.handleLongPress((int)'s', false);
				break;
			case 100:
				listener.handleLongPress((int)'f', false);
				break;
			case 101:
				listener.handleLongPress((int)'r', false);
				break;
			case 103:
				listener.handleLongPress((int)'h', false);
				break;
			case 106:
				listener.handleLongPress((int)'k', false);
				break;
			case 108:
				listener.handleLongPress((int)'z', false);
				break;
			case 110:
				listener.handleLongPress((int)'m', false);
				break;
			case 111:
				listener.handleLongPress((int)'p', false);
				break;
			case 113:
				listener.handleLongPress((int)'w', false);
				break;
			case 116:
				listener.handleLongPress((int)'y', false);
				break;
			case 117:
				listener.handleLongPress((int)'i', false);
				break;
			case 118:
				listener.handleLongPress((int)'b', false);
				break;
			case 120:
				listener.handleLongPress((int)'c', false);
				break;
			case 28526: // 潮
				listener.handleLongPress((int)'火', false);
				break;
			// The candidate-select code is forwarded unchanged rather than mapped to a character.
			case KEYCODE_CANCIDATE_SELECT:
				listener.handleLongPress(keyCode, false);
				break;
			case KEYCODE_DOT_COM:
				listener.handleLongPress((int)'_', false);
				break;
			case 44:
				listener.handleLongPress((int)'?', false);
				break;
			case 59:
				listener.handleLongPress((int)'/', false);
				break;
			case 39:
				listener.handleLongPress((int)':', false);
				break;
			case 126:
				// '~' (126) gives a backslash only on the two symbol-with-number layouts,
				// otherwise a backquote.
				if (mXmlLayoutResId == R.xml.pair_long_press_symbols_w_num
					|| mXmlLayoutResId == R.xml.pair_long_press_symbols_w_num_n_arrows)
					listener.handleLongPress((int)'\\', false);
				else
					listener.handleLongPress((int)'`', false);
				break;
			case 60:
				listener.handleLongPress((int)'>', false);
				break;
			case 174: // ®
				listener.handleLongPress((int)'©', false);
				break;
			case 176: // °
				listener.handleLongPress((int)'^', false);
				break;
			case 8482:
				listener.handleLongPress((int)'ㄅ', false);
				break;
			case 8730: // square root
				listener.handleLongPress((int)'Π', false);
				break;
			case 247: // division
				listener.handleLongPress((int)'×', false);
				break;
			case 162: // ¢
				listener.handleLongPress((int)'€', false);
				break;
			case 169: // ©
				listener.handleLongPress((int)'\\', false);
				break;
			case 182: // ¶
				listener.handleLongPress((int)'\\', false);
				break;
			case 28207: // 港
				listener.handleLongPress((int)'¥', false);
				break;
			case 12353:
				listener.handleLongPress((int)'ㄅ', false);
				break;
			case 124:
				listener.handleLongPress((int)'•', false);
				break;
			default:
				b = super.onLongPress(popupKey);
			}
		} else if(mXmlLayoutResId == R.xml.qwerty 
				|| mXmlLayoutResId == mRCangjieID
				|| mXmlLayoutResId == mRBigCangjieID
				|| mXmlLayoutResId == R.xml.big_qwerty 
				|| mXmlLayoutResId == R.xml.qwerty_w_num
				|| mXmlLayoutResId == mRCangjieWithNumberID
				|| mXmlLayoutResId == R.xml.qwerty_w_arrows
				|| mXmlLayoutResId == R.xml.qwerty_w_num_n_arrows
				|| mXmlLayoutResId == R.xml.big_qwerty_w_num
				|| mXmlLayoutResId == R.xml.big_qwerty_w_arrows
				|| mXmlLayoutResId == R.xml.big_qwerty_w_num_n_arrows
				|| mXmlLayoutResId == mRCangjieWithDirectionID
				|| mXmlLayoutResId == mRCangjieWithNumberAndDirectionID
				|| mXmlLayoutResId == mRBigCangjieWithNumberID
				|| mXmlLayoutResId == mRBigCangjieWithDirectionID
				|| mXmlLayoutResId == mRBigCangjieWithNumberAndDirectionID) {
			// ASCII 'a' to 'z': when shifted, the lowercase code goes out with the flag set.
			// Otherwise 'a' (97) is sent as 'A' (65).
			if (keyCode >= 97 & keyCode <= 122) {
				if(listener.currentKeyboardIsShifted())
					listener.handleLongPress(keyCode, true);
				else
					listener.handleLongPress(Character.toUpperCase(keyCode), false);
			} else if (keyCode >= 48 & keyCode <= 57) {
				if(!handleQuickEntry(keyCode))
					b = super.onLongPress(popupKey);
			} else {
				b = super.onLongPress(popupKey);
			}
		} else if(mXmlLayoutResId == R.xml.phone
				|| mXmlLayoutResId == R.xml.phone_w_arrows) {
			// Phone layouts never remap a long press.
			b = super.onLongPress(popupKey);
		} else {
			// Remaining layouts: digits still try quick entries, and everything else uses the
			// default.
			if (keyCode < 48 | keyCode > 57)
				b = super.onLongPress(popupKey);
			else
				if(!handleQuickEntry(keyCode))
					b = super.onLongPress(popupKey);
		}
		return b;
    }
    
    /**
     * Returns true only when the digit has a non-empty quick entry and that text was committed.
     * Codes outside 48 to 57 return false.
     */
    private boolean handleQuickEntry(int code) {
    	boolean b = true;
    	String s = new String();
    	switch (code) {
			case 48:
				s = quickEntry0;
				break;
			case 49:
				s = quickEntry1;
				break;
			case 50:
				s = quickEntry2;
				break;
			case 51:
				s = quickEntry3;
				break;
			case 52:
				s = quickEntry4;
				break;
			case 53:
				s = quickEntry5;
				break;
			case 54:
				s = quickEntry6;
				break;
			case 55:
				s = quickEntry7;
				break;
			case 56:
				s = quickEntry8;
				break;
			case 57:
				s = quickEntry9;
				break;
			default:
				b = false;
    	}
    	if(null == s || s.length() == 0) {
			b = false;
		} else {
			listener.commitSuggestionAndClearCandidates(s, 0);
		}
		return b;
    }
    
    private String systemInfo() {
    	String info = new String();
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		info = "displayWidth=" + display.getWidth();
		info = info + " displayHeight=" + display.getHeight();
    	return info;
    }
}
