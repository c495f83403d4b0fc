/*
 * Brings the keyboard service up inside Robolectric the way the system does, then drives it
 * through keys, touches and its candidate strip so the tests can check the editor's text and the
 * strip's state. start must run first: it sets service and editor, which every other helper reads.
 * Input reaches the service either through a direct onKey call (send, type) or as touch events on
 * the keyboard view or the strip (press, tap). After each step the main looper is idled so posted
 * work has finished before anything is asserted. The strip's private state is read by reflection
 * through field, and entries and indexOf parse its encoded suggestion string.
 */
package com.alvavel.android.softKeyboard.latinBaseKeyboard;

import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Binder;
import android.os.IBinder;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethod;
import android.widget.EditText;

import com.alvavel.android.softKeyboard.jyutpingKeyboard.JyutpingKeyboard;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the keyboard as Android does: the service is created, given a window token and an
 * editor's input connection, and its window is shown; keys then go to its listener.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "w700dp-h400dp")
public abstract class KeyboardHarness {
	/** The keyboard, recording the hide and picker requests that Android would carry out. */
	public static class RecordingKeyboard extends JyutpingKeyboard {
		/**
		 * Each override counts the call and then still passes it to the superclass, so tests can
		 * assert how many times the keyboard asked to hide itself or to show the input method
		 * picker.
		 */
		int hides, pickers;

		@Override
		public void requestHideSelf(int flags) {
			hides++;
			super.requestHideSelf(flags);
		}

		@Override
		public void showInputMethodPicker() {
			pickers++;
			super.showInputMethodPicker();
		}
	}

	/**
	 * Both stay null until start runs; startInput replaces editor each time it is called.
	 */
	protected RecordingKeyboard service;
	protected EditText editor;

	protected Application app() {
		return RuntimeEnvironment.getApplication();
	}

	protected SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app());
	}

	/**
	 * Resolves a string resource, so tests write the same preference keys and values that the
	 * keyboard reads.
	 */
	protected String key(int rString) {
		return app().getString(rString);
	}

	protected void start() throws Exception {
		start(InputType.TYPE_CLASS_TEXT);
	}

	protected void start(int inputType) throws Exception {
		// setupService creates the service; the input method window then needs a token before
		// showWindow can show it.
		service = Robolectric.setupService(RecordingKeyboard.class);
		// setToken is not public, so it is looked up on the window's runtime class and called by
		// reflection with a new Binder.
		Method setToken = service.getWindow().getClass().getDeclaredMethod("setToken", IBinder.class);
		setToken.setAccessible(true);
		setToken.invoke(service.getWindow(), new Binder());
		startInput(inputType);
		service.showWindow(true);
		focusEditor();
		idle();
	}

	/** Moves the keyboard to a new editor, as when another field gets the focus. */
	protected void startInput(int inputType) {
		// Each call builds a new activity and a new EditText, so text typed into an earlier editor
		// is not carried over.
		final android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
		editor = new EditText(activity);
		editor.setInputType(inputType);
		activity.setContentView(editor);
		editor.requestFocus();
		final EditorInfo info = new EditorInfo();
		info.inputType = inputType;
		// The InputMethod interface delivers the editor's connection together with an EditorInfo
		// carrying the given inputType, and the keyboard chooses its layout and mode from that
		// type.
		final InputMethod im = (InputMethod) service.onCreateInputMethodInterface();
		im.startInput(editor.onCreateInputConnection(info), info);
		idle();
		focusEditor();
		idle();
	}

	/** The input method's window takes no focus from the editor's. */
	private void focusEditor() {
		((org.robolectric.shadows.ShadowViewRootImpl) org.robolectric.shadow.api.Shadow.extract(editor.getViewRootImpl())).callWindowFocusChanged(true);
	}

	/**
	 * Runs all work queued on the main looper, such as handler messages and view updates, so later
	 * reads see its results.
	 */
	protected void idle() {
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Goes straight to onKey with no key-codes array, so the keyboard view and its touch handling
	 * are never involved.
	 */
	protected void send(int code) {
		service.onKey(code, null);
		idle();
	}

	/**
	 * Each char's value is used as the key code, so typing "n" sends 110; the looper is idled once
	 * after the last key, not between keys.
	 */
	protected void type(String keys) {
		for (char c : keys.toCharArray()) {
			service.onKey(c, null);
		}
		idle();
	}

	/** Presses a key of the soft keyboard with a touch at its centre. */
	protected void press(int code) {
		// Uses the first key whose primary code matches, and throws an AssertionError when no key
		// on the current keyboard has that code.
		final SoftKeyboardView view = keyboardView();
		for (android.inputmethodservice.Keyboard.Key key : view.getKeyboard().getKeys()) {
			if (key.codes[0] == code) {
				final long now = SystemClock.uptimeMillis();
				// Touches the key's centre, so for example a key at x 10 with width 40 is pressed
				// at x 30; the down and up events are 10 ms apart, which keeps the press short of
				// a long press.
				final float x = key.x + key.width / 2f, y = key.y + key.height / 2f;
				view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
				view.onTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
				idle();
				return;
			}
		}
		throw new AssertionError("no key " + code);
	}

	protected String text() {
		return editor.getText().toString();
	}

	protected SoftKeyboardView keyboardView() {
		// Searches the input method window's decor view for the first SoftKeyboardView.
		return find(SoftKeyboardView.class, service.getWindow().getWindow().getDecorView());
	}

	@SuppressWarnings("unchecked")
	static <T extends View> T find(Class<T> type, View view) {
		if (type.isInstance(view)) {
			return (T) view;
		}
		if (view instanceof android.view.ViewGroup) {
			final android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				final T found = find(type, group.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	protected CandidateView strip() {
		return (CandidateView) service.getWindow().findViewById(R.id.candidates);
	}

	/**
	 * Casts the strip's direct parent, so it depends on the strip sitting immediately inside the
	 * container.
	 */
	protected CandidateViewContainer container() {
		return (CandidateViewContainer) strip().getParent();
	}

	/**
	 * Reads a field, private ones included, from the nearest class that declares it, starting at
	 * the object's own class.
	 */
	static Object field(Object object, String name) throws Exception {
		Class<?> type = object.getClass();
		// Walks up the superclasses until one declares the name; if no class declares it, the walk
		// passes Object and getDeclaredFields throws a NullPointerException.
		while (!java.util.Arrays.stream(type.getDeclaredFields()).anyMatch(f -> f.getName().equals(name))) {
			type = type.getSuperclass();
		}
		final Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(object);
	}

	/**
	 * Returns the raw mSuggestions text, or an empty string when it is null.
	 */
	protected String suggestions() throws Exception {
		final Object suggestions = field(strip(), "mSuggestions");
		return suggestions == null ? "" : suggestions.toString();
	}

	/** The strip's entries, read the way CandidateView reads them. */
	protected List<String> entries() throws Exception {
		// In the encoded text, an entry longer than one character is preceded by its length as two
		// digits, and every other character is an entry of its own; "02你好哋" gives 你好 and 哋.
		final String s = suggestions();
		final List<String> entries = new ArrayList<String>();
		for (int i = 0; i < s.length(); i++) {
			// For "02你好哋": at i 0 two digits give length 2, so the entry is characters 2 to 3; i
			// then becomes 3, and the loop's ++ moves it to 4, which is 哋.
			if (i + 1 < s.length() && Character.isDigit(s.charAt(i)) && Character.isDigit(s.charAt(i + 1))) {
				final int length = Integer.parseInt(s.substring(i, i + 2));
				entries.add(s.substring(i + 2, i + 2 + length));
				i += length + 1;
			} else {
				entries.add(s.substring(i, i + 1));
			}
		}
		return entries;
	}

	/** The index in the strip's text where an entry starts. */
	protected int indexOf(String entry) throws Exception {
		final String s = suggestions();
		// Builds the encoded form of the entry, so 你好 is searched as "02你好", and returns where it
		// begins, which is the position tap uses to index mCandidateLeftX.
		final int index = s.indexOf(entry.length() > 1 ? String.format("%02d", entry.length()) + entry : entry);
		if (index < 0) {
			throw new AssertionError(entry + " is not in " + entries());
		}
		return index;
	}

	/**
	 * Paints the strip into an off-screen bitmap of its own size and idles before and after each
	 * pass, so tests can read what drawing leaves in the strip's fields.
	 */
	protected void draw() {
		idle();
		final CandidateView view = strip();
		// Twice, as the view asks when it first scrolls back to the start.
		for (int i = 0; i < 2; i++) {
			view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
			idle();
		}
	}

	/**
	 * Sends one event at the view's vertical centre, with x in the view's own coordinates and the
	 * down time equal to the event time.
	 */
	protected void touch(View view, int action, float x) {
		final long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, view.getHeight() / 2f, 0));
	}

	/** Taps an entry of the strip: down, a draw that highlights it, up. */
	protected void tap(String entry) throws Exception {
		draw();
		final int index = indexOf(entry);
		// Takes the entry's left edge, subtracts the scroll to get view coordinates, and adds 2
		// pixels to land inside the cell; a left edge of 120 with a scroll of 100 gives x 22.
		final float x = ((int[]) field(strip(), "mCandidateLeftX"))[index] - strip().getScrollX() + 2;
		touch(strip(), MotionEvent.ACTION_DOWN, x);
		draw();
		touch(strip(), MotionEvent.ACTION_UP, x);
		idle();
	}
}
