/*
 * Checks which keyboard XML and mode the service loads for each layout setting, row option and
 * editor type, and what long presses and special keys do. Layouts are changed by committing
 * preferences and then starting a new input, because the keyboard picks its layout when input
 * starts. Keyboards are identified by SoftKeyboard.mXmlLayoutResId and mMode, and keys by their
 * primary code.
 */
package com.alvavel.android.softKeyboard.latinBaseKeyboard;

import static org.junit.Assert.*;

import android.inputmethodservice.Keyboard;
import android.text.InputType;

import com.alvavel.android.softKeyboard.jyutpingKeyboard.Settings;

import org.junit.Test;
import org.robolectric.Shadows;

public class LayoutTest extends KeyboardHarness {
	/**
	 * The email and URI variations change both the keyboard's mode and the keys on its bottom row.
	 */
	private static final int EMAIL = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
	private static final int URI = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;

	private SoftKeyboard keyboard() {
		return (SoftKeyboard) keyboardView().getKeyboard();
	}

	/**
	 * Also serves as a bare assertion that a key exists, since it throws when no key has that
	 * code.
	 */
	private Keyboard.Key keyOf(int code) {
		for (Keyboard.Key key : keyboard().getKeys()) {
			if (key.codes[0] == code) {
				return key;
			}
		}
		throw new AssertionError("no key " + code);
	}

	/**
	 * Calls onLongPress directly, so no touch timing is involved, and returns whether the view
	 * consumed the press.
	 */
	private boolean longPress(int code) {
		final boolean consumed = keyboardView().onLongPress(keyOf(code));
		idle();
		return consumed;
	}

	/**
	 * commit writes the preferences synchronously, so the following startInput reads the new
	 * values.
	 */
	private void setLayout(String layout, boolean number, boolean arrow, int inputType) {
		prefs().edit().putString(key(R.string.preferenceKeyKeyboardLayout), layout)
			.putBoolean(key(R.string.preferenceKeyNumberRow), number)
			.putBoolean(key(R.string.preferenceKeyArrowRow), arrow).commit();
		startInput(inputType);
	}

	@Test
	public void everyLayoutIsReachedFromSettingsOrTheEditorsType() throws Exception {
		start();
		// Rows are qwerty, big qwerty, pair, pair symbols, shifted pair symbols and phone; each
		// column index packs bit 0 for the number row and bit 1 for the arrow row, so column 3
		// means both. Phone has no number-row variant, so columns 0 and 1 are both phone.
		final int[][] expected = {
			{R.xml.qwerty, R.xml.qwerty_w_num, R.xml.qwerty_w_arrows, R.xml.qwerty_w_num_n_arrows},
			{R.xml.big_qwerty, R.xml.big_qwerty_w_num, R.xml.big_qwerty_w_arrows, R.xml.big_qwerty_w_num_n_arrows},
			{R.xml.pair_long_press_qwerty, R.xml.pair_long_press_qwerty_w_num, R.xml.pair_long_press_qwerty_w_arrows, R.xml.pair_long_press_qwerty_w_num_n_arrows},
			{R.xml.pair_long_press_symbols, R.xml.pair_long_press_symbols_w_num, R.xml.pair_long_press_symbols_w_arrows, R.xml.pair_long_press_symbols_w_num_n_arrows},
			{R.xml.pair_long_press_symbols_shift, R.xml.pair_long_press_symbols_w_num_shift, R.xml.pair_long_press_symbols_w_arrows_shift, R.xml.pair_long_press_symbols_w_num_n_arrows_shift},
			{R.xml.phone, R.xml.phone, R.xml.phone_w_arrows, R.xml.phone_w_arrows}};
		final String[] layouts = {key(R.string.keyboardLayoutQwerty), key(R.string.keyboardLayoutBigQwerty), key(R.string.keyboardLayoutPair)};
		// Each page of each layout shows one bottom row, the one of the field's type.
		for (int inputType : new int[] {InputType.TYPE_CLASS_TEXT, EMAIL, URI}) {
			// For example, row 2 has bit 0 clear and bit 1 set, so it means arrows without
			// numbers.
			for (int row = 0; row < 4; row++) {
				for (int layout = 0; layout < 3; layout++) {
					setLayout(layouts[layout], (row & 1) != 0, (row & 2) != 0, inputType);
					assertEquals(expected[layout][row], keyboard().mXmlLayoutResId);
					// Guards against a keyboard that loaded with few or no keys.
					assertTrue(keyboard().getKeys().size() > 20);
					assertOneBottomRow(inputType, false);
				}
				// The inner loop ends on the pair layout, so mode change goes to pair symbols,
				// shift goes to its shifted page, and a second mode change returns to pair rather
				// than to qwerty.
				send(Keyboard.KEYCODE_MODE_CHANGE);
				assertEquals(expected[3][row], keyboard().mXmlLayoutResId);
				assertOneBottomRow(inputType, true);
				send(Keyboard.KEYCODE_SHIFT);
				assertEquals(expected[4][row], keyboard().mXmlLayoutResId);
				assertOneBottomRow(inputType, true);
				send(Keyboard.KEYCODE_MODE_CHANGE);
				assertEquals(expected[2][row], keyboard().mXmlLayoutResId);
				// The phone class overrides the layout setting: qwerty is requested, but the phone
				// keyboard is expected.
				setLayout(layouts[0], (row & 1) != 0, (row & 2) != 0, InputType.TYPE_CLASS_PHONE);
				assertEquals(expected[5][row], keyboard().mXmlLayoutResId);
			}
		}
		setLayout(layouts[1], false, false, InputType.TYPE_CLASS_TEXT);
		// The big qwerty 'q' key must be taller than the plain qwerty one.
		final int bigKeyHeight = keyOf('q').height;
		setLayout(layouts[0], false, false, EMAIL);
		assertTrue(bigKeyHeight > keyOf('q').height);
		assertEquals(R.id.mode_email, keyboard().mMode);
		keyOf('@');
		send(Keyboard.KEYCODE_MODE_CHANGE);
		assertEquals(R.id.mode_email_sel, keyboard().mMode);
		// Starting a new input with a URI type keeps the layout but switches the mode and adds the
		// .com key.
		startInput(URI);
		assertEquals(R.id.mode_uri, keyboard().mMode);
		keyOf(SoftKeyboardView.KEYCODE_DOT_COM);
	}

	/**
	 * Every keyboard has exactly one cancel key and one enter key. A URI type also needs the .com
	 * key, email or a symbols page needs '@', and symbols also need '_'; plain text letters get no
	 * extra check.
	 */
	private void assertOneBottomRow(int inputType, boolean symbols) {
		int close = 0, enter = 0;
		for (Keyboard.Key key : keyboard().getKeys()) {
			close += key.codes[0] == Keyboard.KEYCODE_CANCEL ? 1 : 0;
			enter += key.codes[0] == '\n' ? 1 : 0;
		}
		assertEquals(1, close);
		assertEquals(1, enter);
		if (inputType == URI) {
			keyOf(SoftKeyboardView.KEYCODE_DOT_COM);
		} else if (inputType == EMAIL || symbols) {
			keyOf('@');
			if (symbols) {
				keyOf('_');
			}
		}
	}

	@Test
	public void longPressesTypeTheMappedCharacters() throws Exception {
		// The quick-entry key is the preference key string followed by the digit, here 1, so a
		// long press on '1' in the number row types 你好.
		prefs().edit().putString(key(R.string.preferenceKeyQuickEntry) + 1, "你好").commit();
		start();
		// A long press types the opposite case: 'a' gives "A", and after shift 'b' gives "b".
		assertTrue(longPress('a'));
		assertEquals("A", text());
		send(Keyboard.KEYCODE_SHIFT);
		assertTrue(longPress('b'));
		assertEquals("Ab", text());
		type(" ");
		// setLayout starts a new editor, so 你好 becomes the whole text; '2' has no quick entry, so
		// its long press is not consumed.
		setLayout(key(R.string.keyboardLayoutQwerty), true, false, InputType.TYPE_CLASS_TEXT);
		assertTrue(longPress('1'));
		assertEquals("你好", text());
		assertFalse(longPress('2'));
		assertEquals("你好", text());
		setLayout(key(R.string.keyboardLayoutPair), false, false, InputType.TYPE_CLASS_TEXT);
		// With "hou" still composing, a long press on space replaces it with its first candidate
		// 好.
		type("hou");
		assertTrue(longPress(' '));
		assertEquals("好", text());
		// In the pair layout a long press gives the key's paired character: 'a' gives 's' and '.'
		// gives ','.
		assertTrue(longPress('a'));
		assertEquals("好s", text());
		type("\n");
		assertTrue(longPress('.'));
		assertEquals("好s,", text());
		send(Keyboard.KEYCODE_MODE_CHANGE);
		// On the symbols page a press types '@' and its long press types '#'; '_' and its long
		// press give '_' and '='.
		press('@');
		assertTrue(longPress('@'));
		press('_');
		assertTrue(longPress('_'));
		assertEquals("好s,@#_=", text());
		// The email pair layout maps differently: the long presses on '@' and '.' give "@_", and
		// '_' has no mapping.
		setLayout(key(R.string.keyboardLayoutPair), false, false, EMAIL);
		assertTrue(longPress('@'));
		assertTrue(longPress('.'));
		assertFalse(longPress('_'));
		assertEquals("@_", text());
		// In URI mode, '.' gives '/' and .com gives '_'; after mode change, '~' gives '`'.
		startInput(URI);
		assertTrue(longPress('.'));
		assertTrue(longPress(SoftKeyboardView.KEYCODE_DOT_COM));
		assertEquals("/_", text());
		send(Keyboard.KEYCODE_MODE_CHANGE);
		assertTrue(longPress('~'));
		assertEquals("/_`", text());
	}

	@Test
	public void longPressesOnModeCloseAndShiftOpenSettingsPickerAndCapsLock() throws Exception {
		// A long press on cancel opens the picker, on shift sets caps lock so "nei" types as NEI,
		// and on mode change opens Settings and leaves the editor empty.
		start();
		assertTrue(longPress(Keyboard.KEYCODE_CANCEL));
		assertEquals(1, service.pickers);
		assertTrue(longPress(Keyboard.KEYCODE_SHIFT));
		type("nei");
		assertEquals("NEI", text());
		assertTrue(longPress(Keyboard.KEYCODE_MODE_CHANGE));
		assertEquals(Settings.class.getName(),
			Shadows.shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
		assertEquals("", text());
	}

	@Test
	public void specialKeysTypeTheirTextAndDeleteAWord() throws Exception {
		// The smiley key types ":-)", and .com first commits the composing "hou" as 好; the
		// word-delete key removes back to the last space, and a second press removes the rest.
		start();
		send(SoftKeyboardView.KEYCODE_SMILEY);
		type("hou");
		send(SoftKeyboardView.KEYCODE_DOT_COM);
		send(SoftKeyboardView.KEYCODE_DUMMY);
		assertEquals(":-)好.com", text());
		type(" ab");
		send(SoftKeyboardView.KEYCODE_BACKSPACE_LONGPRESS);
		assertEquals(":-)好.com ", text());
		send(SoftKeyboardView.KEYCODE_BACKSPACE_LONGPRESS);
		assertEquals("", text());
	}

	@Test
	public void closeKeyHidesTheKeyboardWithAndWithoutAnimation() throws Exception {
		// With the translate animation, cancel clears the text and the strip at once, but the hide
		// request waits for onAnimationEnd.
		prefs().edit().putString(key(R.string.preferenceKeyAnimationType), key(R.string.keyAnimationTypeBotton2TopTranslate)).commit();
		start();
		type("nei");
		service.onKey(Keyboard.KEYCODE_CANCEL, null);
		assertTrue(keyboardView().getAnimation() instanceof android.view.animation.TranslateAnimation);
		assertEquals(0, service.hides);
		assertEquals("", text());
		assertEquals("", suggestions());
		// The end of the animation, which the framework reports after its last frame.
		keyboardView().onAnimationEnd();
		assertEquals(1, service.hides);
		// With no animation, cancel hides at once, so the count goes up inside send.
		prefs().edit().putString(key(R.string.preferenceKeyAnimationType), key(R.string.keyAnimationTypeNone)).commit();
		send(Keyboard.KEYCODE_CANCEL);
		assertEquals(2, service.hides);
	}
}
