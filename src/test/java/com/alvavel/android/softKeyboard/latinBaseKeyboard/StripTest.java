/*
 * Drives the candidate strip and its container: the English-suggestion toggle, the paging buttons,
 * sliding, arrow keys, hardware keys with digit shortcuts, closing the empty strip, and the width
 * preference. Each test starts the service, types or presses keys, and calls draw before reading
 * layout fields such as mCandidateLeftX.
 */
package com.alvavel.android.softKeyboard.latinBaseKeyboard;

import static org.junit.Assert.*;

import android.content.Context;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;


public class StripTest extends KeyboardHarness {
	/**
	 * Touches at x 2 with an idle after down and after up, so posted click handling runs before
	 * the test reads state.
	 */
	private void pressButton(View button) {
		touch(button, MotionEvent.ACTION_DOWN, 2);
		idle();
		touch(button, MotionEvent.ACTION_UP, 2);
		idle();
	}

	@Test
	public void englishSuggestionMovesWithTheToggleWhichNamesTheNextOrder() throws Exception {
		start();
		type("hou");
		// By default the typed key itself is the last entry.
		assertEquals("hou", entries().get(entries().size() - 1));
		final Button toggle = container().mButtonRightToggleEnglishSuggestion;
		assertTrue(toggle.isShown());
		// The toggle's label names the order that a press will switch to: EC at first, CE after
		// one press.
		assertEquals(key(R.string.buttonLabelToggleEnglisSuggestionOrderEC), toggle.getText().toString());
		pressButton(toggle);
		assertEquals("hou", entries().get(0));
		assertEquals(key(R.string.buttonLabelToggleEnglisSuggestionOrderCE), toggle.getText().toString());
		assertTrue(prefs().getBoolean(key(R.string.preferenceKeyEnglishSuggestionAtFront), false));
		assertEquals("好", field(strip(), "mDefaultCandidate"));
		// The default candidate stays 好 after the toggle, while tapping the English entry commits
		// "hou" as plain text.
		tap("hou");
		assertEquals("hou", text());
		type("ho");
		// The new key "ho" comes first, followed by the committed "hou", and "ho" is composed into
		// the editor after it.
		assertEquals(java.util.Arrays.asList("ho", "hou"), entries().subList(0, 2));
		assertEquals("ho", text().substring(3));
		type("\n");
		assertFalse(toggle.isShown());
	}

	@Test
	@Config(qualifiers = "w320dp-h480dp")
	public void pagingButtonsScrollAndSlidingStopsAtTheEnd() throws Exception {
		// A narrow screen makes the candidates for "s" wider than the strip, so only the right
		// paging button starts enabled.
		start();
		type("s");
		draw();
		final CandidateViewContainer container = container();
		assertTrue(container.mButtonRightRight.isEnabled());
		assertFalse(container.mButtonLeftLeft.isEnabled());
		pressButton(container.mButtonRightRight);
		assertTrue(((BalloonHint) field(container, "mBalloonHint")).isShowing());
		draw();
		assertTrue(strip().getScrollX() > 0);
		assertTrue(container.mButtonLeftLeft.isEnabled());
		pressButton(container.mButtonLeftLeft);
		draw();
		assertEquals(0, strip().getScrollX());
		// Four drags from 300 to 0 scroll beyond what remains, and the scroll stops at mTotalWidth
		// minus the strip's width.
		for (int i = 0; i < 4; i++) {
			touch(strip(), MotionEvent.ACTION_DOWN, 300);
			touch(strip(), MotionEvent.ACTION_MOVE, 150);
			touch(strip(), MotionEvent.ACTION_MOVE, 0);
			touch(strip(), MotionEvent.ACTION_UP, 0);
			draw();
		}
		final int totalWidth = (Integer) field(strip(), "mTotalWidth");
		assertEquals(totalWidth - strip().getWidth(), strip().getScrollX());
	}

	@Test
	public void arrowKeysMoveTheHighlightOrTheCursorAndSelectPicks() throws Exception {
		prefs().edit().putBoolean(key(R.string.preferenceKeyArrowRow), true).commit();
		start();
		assertEquals(R.xml.qwerty_w_arrows, ((SoftKeyboard) keyboardView().getKeyboard()).mXmlLayoutResId);
		type("nei");
		draw();
		// The highlight moves 0 to 1 to 2 to 3 and back to 2, so select commits the third
		// candidate of 你呢尼, which is 尼.
		for (int code : new int[] {SoftKeyboardView.KEYCODE_RIGHT, SoftKeyboardView.KEYCODE_RIGHT, SoftKeyboardView.KEYCODE_RIGHT, SoftKeyboardView.KEYCODE_LEFT}) {
			press(code);
			draw();
		}
		press(SoftKeyboardView.KEYCODE_CANCIDATE_SELECT);
		assertEquals("尼", text());
		// With nothing composing, the left arrow moves the cursor to 0.
		press(SoftKeyboardView.KEYCODE_LEFT);
		assertEquals(0, editor.getSelectionStart());
		type("ngo");
		draw();
		// One right arrow moves the highlight to 餓, the second candidate for "ngo", and enter
		// commits it at the cursor, giving "餓尼".
		press(SoftKeyboardView.KEYCODE_RIGHT);
		draw();
		type("\n");
		assertEquals("餓尼", text());
	}

	@Test
	public void hardwareKeysTypeAndShortcutDigitsPickTheLabelledCandidate() throws Exception {
		// The hardware-shortcut preference "1" lets digit keys pick candidates; digit 3 picks the
		// third candidate, 尼.
		prefs().edit().putString(key(R.string.preferenceKeyHardkeyShortcut), "1").commit();
		start();
		for (int code : new int[] {KeyEvent.KEYCODE_N, KeyEvent.KEYCODE_E, KeyEvent.KEYCODE_I}) {
			assertTrue(service.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code)));
		}
		draw();
		assertEquals("nei", text());
		assertTrue(service.onKeyDown(KeyEvent.KEYCODE_3, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_3)));
		assertEquals("尼", text());
	}

	@Test
	@Config(qualifiers = "w1400dp-h400dp")
	public void aWideStripLabelsEveryShortcutAndKeepsOneDigitLengthCellsWhole() throws Exception {
		prefs().edit().putString(key(R.string.preferenceKeyHardkeyShortcut), "1").commit();
		start();
		// The text begins with "2你好" and is filled with consecutive characters until it is 40
		// long, which is enough to label every shortcut on the wide strip.
		final StringBuilder suggestions = new StringBuilder("2你好");
		for (char c = '\u4e00'; suggestions.length() < 40; c++) {
			suggestions.append(c);
		}
		strip().setSuggestions(suggestions, null, null, 0, 0, "你好");
		draw();
		final int[] leftX = (int[]) field(strip(), "mCandidateLeftX");
		// Indices 0 to 2 share one left edge, so "2你好" is read as a single cell of 你好 with a
		// one-digit length, and candidate 1 is 你好.
		assertEquals(leftX[0], leftX[2]);
		assertTrue(leftX[3] > leftX[2]);
		// Candidate 1 spans indices 0 to 2 and every later candidate is one character, so
		// candidate n sits at index n plus 1, and candidate 29 is at 30.
		assertEquals("你好", strip().getCandidate(1));
		// The 29th label, l, is the last of the digit shortcuts.
		assertEquals(suggestions.substring(30, 31), strip().getCandidate(29));
	}

	@Test
	public void tapOnTheEmptyStripClosesItAfterItsAnimation() throws Exception {
		prefs().edit().putString(key(R.string.preferenceKeyAnimationType), key(R.string.keyAnimationTypeAlpha)).commit();
		start();
		// "nei " commits the first candidate and empties the strip; a touch-up on the empty strip
		// starts the alpha animation, and the strip stays visible until onAnimationEnd.
		type("nei ");
		assertEquals("", suggestions());
		touch(strip(), MotionEvent.ACTION_UP, 10);
		assertTrue(strip().isShown());
		assertTrue(container().getAnimation() instanceof android.view.animation.AlphaAnimation);
		// The end of the animation, which the framework reports after its last frame.
		container().onAnimationEnd();
		assertFalse(strip().isShown());
		type("nei");
		assertTrue(strip().isShown());
	}

	@Test
	public void widthPreferenceTakesEffectOnTheNextInputAndKeysVibrate() throws Exception {
		// Vibration is switched on before start, and is checked after a key press at the end.
		prefs().edit().putBoolean(key(R.string.preferenceKeyVibrate), true).commit();
		start();
		type("nei");
		draw();
		final int[] leftX = (int[]) field(strip(), "mCandidateLeftX");
		final int normal = leftX[1] - leftX[0];
		// The thick width applies only once a new input starts, and then widens the gap between
		// the first two cells by 8.
		prefs().edit().putString(key(R.string.preferenceKeyCandidatesWidth), key(R.string.candidatesWidthThick)).commit();
		startInput(android.text.InputType.TYPE_CLASS_TEXT);
		type("nei");
		draw();
		assertEquals(normal + 8, leftX[1] - leftX[0]);
		press('a');
		// Pressing 'a' on the keyboard leaves the vibrator running.
		assertTrue(Shadows.shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
	}
}
