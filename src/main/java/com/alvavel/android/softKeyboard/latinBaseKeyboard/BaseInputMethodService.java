/*
 * Each soft or hardware key reaches onKey or onKeyDown. Letters gather in mComposing, which is
 * mirrored to the editor as composing text, and every change rebuilds the strip. The strip is one
 * string in which each entry is either a single character or a two-digit length followed by its
 * text; mKeys and mLengths hold each entry's key and character span in the same order, and picking
 * indexes are character offsets into that string. Picking an entry commits it and records it in
 * the history and related-word tables in one transaction, and Chinese text may bring related words
 * next.
 */
package com.alvavel.android.softKeyboard.latinBaseKeyboard;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.media.AudioManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Input method that turns the keys of a SoftKeyboardView into a typed key, looks its candidates up
 * in the subclass's maps and the history database, and shows them in a CandidateView.
 */
public abstract class BaseInputMethodService extends InputMethodService implements BaseOnKeyboardActionListener {
	protected Resources resources;
	protected SharedPreferences mPreference;
	protected long maxMemory;
	protected int heapMemoryRequired;
	protected boolean enablePhaseLookup;
	protected CandidateMap mCandidateMap, mChinesePhaseMap;
	protected DBHelper mDBHelper;
	public boolean previewEnabled, mEnglishSuggestionAtFront;

	/** History rows older than this many milliseconds are removed when the service starts. */
	private static final long HISTORY_KEPT = 180L * 24 * 60 * 60 * 1000;
	/** Entries shown before a "more" entry, and the most shown after it is picked. */
	private static final int SHOWN_FIRST = 5, SHOWN_ALL = 50;
	/** The most keys a loose match returns. */
	private static final int LOOSE_MATCH_KEYS = 20;
	/**
	 * Formats entry lengths with at least two digits, so 5 becomes "05"; candidateAt reads these
	 * two digits back.
	 */
	private static final DecimalFormat LENGTH_FORMAT = new DecimalFormat("00");
	/**
	 * Rows are keyboard families chosen by the LAYOUT_ constants, with row 0 as the plain qwerty.
	 * Columns are the number-row bit (1) plus the arrow-row bit (2). The phone row repeats its
	 * layouts, so for phone editors the number-row bit changes nothing.
	 */
	private static final int[][] LAYOUTS = {
		{R.xml.qwerty, R.xml.qwerty_w_num, R.xml.qwerty_w_arrows, R.xml.qwerty_w_num_n_arrows},
		{R.xml.big_qwerty, R.xml.big_qwerty_w_num, R.xml.big_qwerty_w_arrows, R.xml.big_qwerty_w_num_n_arrows},
		{R.xml.pair_long_press_qwerty, R.xml.pair_long_press_qwerty_w_num, R.xml.pair_long_press_qwerty_w_arrows, R.xml.pair_long_press_qwerty_w_num_n_arrows},
		{R.xml.pair_long_press_symbols, R.xml.pair_long_press_symbols_w_num, R.xml.pair_long_press_symbols_w_arrows, R.xml.pair_long_press_symbols_w_num_n_arrows},
		{R.xml.pair_long_press_symbols_shift, R.xml.pair_long_press_symbols_w_num_shift, R.xml.pair_long_press_symbols_w_arrows_shift, R.xml.pair_long_press_symbols_w_num_n_arrows_shift},
		{R.xml.phone, R.xml.phone, R.xml.phone_w_arrows, R.xml.phone_w_arrows}};
	private static final int LAYOUT_BIG = 1, LAYOUT_PAIR = 2, LAYOUT_SYMBOLS = 3, LAYOUT_SYMBOLS_SHIFT = 4, LAYOUT_PHONE = 5;

	private SoftKeyboardView mInputView;
	private CandidateViewContainer mCandidateViewContainer;
	private CandidateView mCandidateView;
	/**
	 * The key typed so far, also shown in the editor as composing text.
	 */
	private final StringBuilder mComposing = new StringBuilder();
	/**
	 * mCandidateHighlighted lets Enter pick the highlighted entry. mCandidatesShown records
	 * whether the strip was last shown, so the opening animation runs only once per showing.
	 */
	private boolean mCapsLock, mSymbols, mSymbolsShifted, mPhone, mCandidateHighlighted, mCandidatesShown;
	/**
	 * mShowRare and mShowAllHistory switch the strip to rare characters or to the full history
	 * list; updateComposing resets both on each change of the key.
	 */
	private boolean mShowRare, mShowAllHistory, mVibrate, mSound, mSimplified, mLooselyMatch;
	private int mEditorMode;
	/** The last Chinese word committed, parent of the related words; null after anything else. */
	private String mLastCommitted;

	/** The strip: its text, and for each entry its key and its length in characters. */
	private StringBuilder mSuggestions = new StringBuilder();
	private final ArrayList<String> mKeys = new ArrayList<String>();
	private final ArrayList<Integer> mLengths = new ArrayList<Integer>();
	/**
	 * Character offsets bounding the English entries in mSuggestions; both are 0 when there are
	 * none.
	 */
	private int mEnglishStart, mEnglishEnd;
	/**
	 * Group entries use these strings as both text and key, and pickSuggestionManually recognises
	 * them by key.
	 */
	private String rarelyUsedCharactersKey, frequentlyUsedCharactersKey, moreCandidateHistoryKey, moreRelatedWordsKey;

	protected abstract void initCandidateMap();

	/**
	 * Returns the keyboard for a layout and mode, or null to use a SoftKeyboard of that layout.
	 */
	protected abstract SoftKeyboard setCangjieKeyboard(int keyboard, int mode);

	@Override
	public void onCreate() {
		super.onCreate();
		resources = getResources();
		// Defaults are filled before any read, so the getters below see the screen's default
		// values even if Settings was never opened.
		PreferenceManager.setDefaultValues(this, R.xml.preference_screen, false);
		mPreference = PreferenceManager.getDefaultSharedPreferences(this);
		maxMemory = Utility.getMaxHeapMemory();
		mDBHelper = new DBHelper(this);
		// Rows older than HISTORY_KEPT before this start time are removed from both the history
		// and the related-word tables.
		mDBHelper.mCurrentTime = System.currentTimeMillis();
		mDBHelper.deleteOldCandidateHistory(mDBHelper.mCurrentTime - HISTORY_KEPT);
		mDBHelper.deleteOldRelatedWord(mDBHelper.mCurrentTime - HISTORY_KEPT);
		rarelyUsedCharactersKey = getString(R.string.rarelyUsedCharactersKey);
		frequentlyUsedCharactersKey = getString(R.string.frequentlyUsedCharactersKey);
		moreCandidateHistoryKey = getString(R.string.moreCandidateHistoryKey);
		moreRelatedWordsKey = getString(R.string.moreRelatedWordsKey);

		// The view classes take the service, the preferences and the resource ids through static
		// fields, set here before onCreateInputView or onCreateCandidatesView inflates any view.
		CandidateView.mService = this;
		CandidateView.mPreference = mPreference;
		CandidateView.mRCandidateFontHeightNormal = R.dimen.candidate_font_height_normal;
		CandidateView.mRCandidateHardkeyShortCutFontHeightNormal = R.dimen.candidate_hardkey_shortcut_font_height_normal;
		CandidateView.mRCandidateVerticalPaddingTall = R.dimen.candidate_vertical_padding_tall;
		CandidateView.mRCandidateVerticalPaddingNormal = R.dimen.candidate_vertical_padding_normal;
		CandidateView.mRCandidatesHeightTall = R.string.candidatesHeightTall;
		CandidateView.mRDefaultCandidatesHeight = R.string.defaultCandidatesHeight;
		CandidateView.mRPreferenceKeyCandidatesHeight = R.string.preferenceKeyCandidatesHeight;
		CandidateView.mRStringCandidatesWidthThin = R.string.candidatesWidthThin;
		CandidateView.mRStringCandidatesWidthThick = R.string.candidatesWidthThick;
		CandidateView.mRStringDefaultCandidatesWidth = R.string.defaultCandidatesWidth;
		CandidateView.mRStringPreferenceKeyCandidatesWidth = R.string.preferenceKeyCandidatesWidth;
		CandidateView.mRStringPreferenceKeyShowKeyLooselyMatch = R.string.preferenceKeyShowKeyLooselyMatch;
		CandidateView.mRStringPreferenceKeyShowKeyOfSelectedCandidate = R.string.preferenceKeyShowKeyOfSelectedCandidate;
		CandidateView.mRColorCandidateText = R.color.candidate_text;
		CandidateView.mRColorCandidateKey = R.color.candidate_key;
		CandidateView.mRColorCandidateHistory = R.color.candidate_history;
		CandidateView.mRColorCandidateTextShadow = R.color.candidate_text_shadow;
		CandidateView.mRColorBalloonText = R.color.balloon_text;
		CandidateView.mRCandidateSeperator = R.color.candidate_separator;
		CandidateView.mRDrawableHighlightPressed = R.drawable.highlight_pressed;
		CandidateView.mRDrawableCandidateBalloonBg = R.drawable.balloon_background;

		CandidateViewContainer.mService = this;
		CandidateViewContainer.mPreference = mPreference;
		CandidateViewContainer.mRColorBalloonText = R.color.balloon_text;
		CandidateViewContainer.mCandidateBackgroundColor = resources.getColor(R.color.candidate_background);
		CandidateViewContainer.mToggleEnglishSuggestionOrderTextColorEnabled = resources.getColor(R.color.toggle_text_enabled);
		CandidateViewContainer.mToggleEnglishSuggestionOrderTextColorEnabledToogled = resources.getColor(R.color.toggle_text_enabled_toggled);
		CandidateViewContainer.mToggleEnglishSuggestionOrderTextColorDisabled = resources.getColor(R.color.toggle_text_disabled);
		CandidateViewContainer.mSuggestStripScrollLeftArrowLightDrawable = resources.getDrawable(R.drawable.arrow_left_light);
		CandidateViewContainer.mSuggestStripScrollRightArrowLightDrawable = resources.getDrawable(R.drawable.arrow_right_light);
		CandidateViewContainer.mRDrawableCandidateBalloonBg = R.drawable.balloon_background;
		CandidateViewContainer.mRDrawableStripDivider = R.drawable.strip_divider;
		CandidateViewContainer.mRDrawableSuggestStripScrollLeftArrowDisable = R.drawable.arrow_left_disabled;
		CandidateViewContainer.mRDrawableSuggestStripScrollLeftArrowEnable = R.drawable.arrow_left_enabled;
		CandidateViewContainer.mRDrawableSuggestStripScrollRightArrowDisable = R.drawable.arrow_right_disabled;
		CandidateViewContainer.mRDrawableSuggestStripScrollRightArrowEnable = R.drawable.arrow_right_enabled;
		CandidateViewContainer.mRDrawableButtonPressed = R.drawable.button_pressed;
		CandidateViewContainer.mRStringPagingButtonTypeNone = getString(R.string.pagingButtonTypeNone);
		CandidateViewContainer.mRStringPagingButtonTypeLeftRight = getString(R.string.pagingButtonTypeLeftRight);
		CandidateViewContainer.mRStringPagingButtonTypePairLeft = getString(R.string.pagingButtonTypePairLeft);
		CandidateViewContainer.mRStringPagingButtonTypePairRight = getString(R.string.pagingButtonTypePairRight);
		CandidateViewContainer.mRStringToggleEnglishSuggestionButtonNone = getString(R.string.toggleEnglishSuggestionButtonNone);
		CandidateViewContainer.mRStringToggleEnglishSuggestionButtonLeft = getString(R.string.toggleEnglishSuggestionButtonLeft);
		CandidateViewContainer.mRStringToggleEnglishSuggestionButtonRight = getString(R.string.toggleEnglishSuggestionButtonRight);
		CandidateViewContainer.mRIDCandidateLeftLeftParent = R.id.candidate_left_left_parent;
		CandidateViewContainer.mRIDCandidateLeftLeft = R.id.candidate_left_left;
		CandidateViewContainer.mRIDCandidateLeftRightParent = R.id.candidate_left_right_parent;
		CandidateViewContainer.mRIDCandidateLeftRight = R.id.candidate_left_right;
		CandidateViewContainer.mRIDCandidateRightLeftParent = R.id.candidate_right_left_parent;
		CandidateViewContainer.mRIDCandidateRightLeft = R.id.candidate_right_left;
		CandidateViewContainer.mRIDCandidateRightRightParent = R.id.candidate_right_right_parent;
		CandidateViewContainer.mRIDCandidateRightRight = R.id.candidate_right_right;
		CandidateViewContainer.mRIDCandidates = R.id.candidates;
		CandidateViewContainer.mRIDStripDividerLeftLeft = R.id.strip_divider_left_left;
		CandidateViewContainer.mRIDStripDividerLeftRight = R.id.strip_divider_left_right;
		CandidateViewContainer.mRIDStripDividerRightLeft = R.id.strip_divider_right_left;
		CandidateViewContainer.mRIDStripDividerRightRight = R.id.strip_divider_right_right;
		// The container is still null here, so only the settings that need no view load now;
		// onCreateCandidatesView calls this again.
		loadPreferences();
	}

	/**
	 * Reads the preferences that Settings writes into the fields and the views' static fields.
	 */
	private void loadPreferences() {
		enablePhaseLookup = mPreference.getBoolean(getString(R.string.preferenceKeyEnablePhaseLookup), false);
		previewEnabled = mPreference.getBoolean(getString(R.string.preferenceKeyPreview), true);
		mEnglishSuggestionAtFront = mPreference.getBoolean(getString(R.string.preferenceKeyEnglishSuggestionAtFront), false);
		mVibrate = mPreference.getBoolean(getString(R.string.preferenceKeyVibrate), false);
		mSound = mPreference.getBoolean(getString(R.string.preferenceKeySound), false);
		mSimplified = mPreference.getBoolean(getString(R.string.preferenceKeySimplified), false);
		mLooselyMatch = mPreference.getBoolean(getString(R.string.preferenceKeyShowKeyLooselyMatch), true);
		// The hardkey shortcut preference is stored as a string and parsed to an int, with "0"
		// when it is unset.
		CandidateView.setHardkeyshortCut(Integer.parseInt(mPreference.getString(getString(R.string.preferenceKeyHardkeyShortcut), "0")));
		CandidateViewContainer.showStripDivider = mPreference.getBoolean(getString(R.string.preferenceKeyStripDivider), true);
		// Quick entries are stored under the key name with a digit from 0 to 9 appended; a missing
		// one gives null.
		final String quickEntry = getString(R.string.preferenceKeyQuickEntry);
		SoftKeyboardView.quickEntry0 = mPreference.getString(quickEntry + 0, null);
		SoftKeyboardView.quickEntry1 = mPreference.getString(quickEntry + 1, null);
		SoftKeyboardView.quickEntry2 = mPreference.getString(quickEntry + 2, null);
		SoftKeyboardView.quickEntry3 = mPreference.getString(quickEntry + 3, null);
		SoftKeyboardView.quickEntry4 = mPreference.getString(quickEntry + 4, null);
		SoftKeyboardView.quickEntry5 = mPreference.getString(quickEntry + 5, null);
		SoftKeyboardView.quickEntry6 = mPreference.getString(quickEntry + 6, null);
		SoftKeyboardView.quickEntry7 = mPreference.getString(quickEntry + 7, null);
		SoftKeyboardView.quickEntry8 = mPreference.getString(quickEntry + 8, null);
		SoftKeyboardView.quickEntry9 = mPreference.getString(quickEntry + 9, null);
		// These two settings need the container instance, so they load only after
		// onCreateCandidatesView has made it.
		if (mCandidateViewContainer != null) {
			mCandidateViewContainer.mPagingButtonType = mPreference.getString(getString(R.string.preferenceKeyPagingButtonType), getString(R.string.defaultPagingButtonType));
			mCandidateViewContainer.mToggleEnglishSuggestionOrderButton = mPreference.getString(getString(R.string.preferenceKeyToggleEnglishSuggestionButton), getString(R.string.defaultToggleEnglishSuggestionButton));
		}
	}

	@Override
	public View onCreateInputView() {
		mInputView = (SoftKeyboardView) getLayoutInflater().inflate(R.layout.input, null);
		mInputView.setOnKeyboardActionListener(this);
		// The keyboard is built at once, so the view has one before it is first shown.
		setKeyboardLayout();
		return mInputView;
	}

	@Override
	public View onCreateCandidatesView() {
		mCandidateViewContainer = (CandidateViewContainer) getLayoutInflater().inflate(R.layout.candidates, null);
		// Loaded again now that the container exists, so its paging and toggle-button settings are
		// set before initViews builds the views.
		loadPreferences();
		mCandidateViewContainer.initViews();
		mCandidateView = mCandidateViewContainer.mCandidateView;
		mCandidateViewContainer.onPreferenceUpdated(resources);
		return mCandidateViewContainer;
	}

	/**
	 * Shows the strip, empty until a key is typed, before the window is shown: the window takes
	 * the strip's visibility when it is first shown.
	 */
	@Override
	public void onStartInput(EditorInfo attribute, boolean restarting) {
		super.onStartInput(attribute, restarting);
		// Clearing the flag first makes showCandidatesView show the strip and run its animation
		// again.
		mCandidatesShown = false;
		showCandidatesView();
	}

	@Override
	public void onStartInputView(EditorInfo attribute, boolean restarting) {
		super.onStartInputView(attribute, restarting);
		// Preferences are reread on each start, so changes made in Settings apply to the next
		// field.
		loadPreferences();
		if (mCandidateViewContainer != null) {
			mCandidateView.onPreferenceUpdated();
			mCandidateViewContainer.onPreferenceUpdated(resources);
			mCandidateViewContainer.changeBackgoundResource();
		}
		// Phone, number and date-time fields get the phone layout. Email and URI text fields get
		// their own key modes: an email field gives mode_email, which becomes mode_email_sel on
		// the symbols page.
		final int inputClass = attribute.inputType & InputType.TYPE_MASK_CLASS;
		final int variation = attribute.inputType & InputType.TYPE_MASK_VARIATION;
		mPhone = inputClass == InputType.TYPE_CLASS_PHONE || inputClass == InputType.TYPE_CLASS_NUMBER
			|| inputClass == InputType.TYPE_CLASS_DATETIME;
		mEditorMode = R.id.mode_normal;
		if (inputClass == InputType.TYPE_CLASS_TEXT) {
			if (variation == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS || variation == InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS) {
				mEditorMode = R.id.mode_email;
			} else if (variation == InputType.TYPE_TEXT_VARIATION_URI) {
				mEditorMode = R.id.mode_uri;
			}
		}
		// Each new field starts on the letter page, unshifted, with no pending key and no parent
		// for related words.
		mSymbols = mSymbolsShifted = mCapsLock = false;
		mLastCommitted = null;
		mComposing.setLength(0);
		// The input view may not exist yet; onCreateInputView sets the layout itself when it makes
		// the view.
		if (mInputView != null) {
			setKeyboardLayout();
		}
		clearCandidates();
	}

	@Override
	public void onFinishInput() {
		super.onFinishInput();
		// The pending key is dropped, not committed.
		mComposing.setLength(0);
		clearCandidates();
	}

	@Override
	public void onDestroy() {
		// The database helper is released before the service itself is torn down.
		mDBHelper.cleanup();
		super.onDestroy();
	}

	/**
	 * Picks the layout from the keyboard, number row and arrow row preferences, the symbols page
	 * and the editor's type.
	 */
	private void setKeyboardLayout() {
		// The number row adds 1 and the arrow row adds 2, so both on gives column 3; a big qwerty
		// layout with both rows uses big_qwerty_w_num_n_arrows.
		final int row = (mPreference.getBoolean(getString(R.string.preferenceKeyNumberRow), false) ? 1 : 0)
			+ (mPreference.getBoolean(getString(R.string.preferenceKeyArrowRow), false) ? 2 : 0);
		final String layout = mPreference.getString(getString(R.string.preferenceKeyKeyboardLayout), getString(R.string.keyboardLayoutQwerty));
		// Phone fields come before the symbols page, and the symbols page before the layout
		// preference; an unrecognised preference value stays on row 0, the plain qwerty.
		int layouts = 0, mode = mEditorMode;
		if (mPhone) {
			layouts = LAYOUT_PHONE;
		} else if (mSymbols) {
			layouts = mSymbolsShifted ? LAYOUT_SYMBOLS_SHIFT : LAYOUT_SYMBOLS;
			if (mode == R.id.mode_email) {
				mode = R.id.mode_email_sel;
			} else if (mode == R.id.mode_uri) {
				mode = R.id.mode_uri_sel;
			}
		} else if (getString(R.string.keyboardLayoutBigQwerty).equals(layout)) {
			layouts = LAYOUT_BIG;
		} else if (getString(R.string.keyboardLayoutPair).equals(layout)) {
			layouts = LAYOUT_PAIR;
		}
		// The subclass supplies the keyboard first; null falls back to a plain SoftKeyboard of the
		// same layout and mode.
		SoftKeyboard keyboard = setCangjieKeyboard(LAYOUTS[layouts][row], mode);
		if (keyboard == null) {
			keyboard = new SoftKeyboard(this, LAYOUTS[layouts][row], mode);
		}
		mInputView.setKeyboard(keyboard);
		// The new keyboard is shifted for caps lock on the letter page or for the shifted symbols
		// page.
		mInputView.setShifted(mCapsLock || mSymbolsShifted);
	}

	/**
	 * Dispatches one key code from the soft keyboard; codes with no case of their own are typed as
	 * characters, upper-cased when the keyboard is shifted.
	 */
	public void onKey(int primaryCode, int[] keyCodes) {
		switch (primaryCode) {
		case Keyboard.KEYCODE_DELETE:
			// Delete first takes back the last letter of the pending key; only with no pending key
			// does the editor get a DEL key event.
			if (mComposing.length() > 0) {
				mComposing.setLength(mComposing.length() - 1);
				updateComposing();
			} else {
				sendDownUpKeyEvents(KeyEvent.KEYCODE_DEL);
			}
			break;
		case SoftKeyboardView.KEYCODE_BACKSPACE_LONGPRESS:
			if (mComposing.length() > 0) {
				mComposing.setLength(0);
				updateComposing();
			} else {
				// Deletes the last word within 100 characters before the cursor: trailing
				// whitespace first, then the run of non-whitespace before it. For "foo bar  "
				// start goes from 9 to 7, then to 4, so 5 characters, "bar  ", are removed.
				final CharSequence before = getCurrentInputConnection().getTextBeforeCursor(100, 0);
				int start = before.length();
				while (start > 0 && Character.isWhitespace(before.charAt(start - 1))) {
					start--;
				}
				while (start > 0 && !Character.isWhitespace(before.charAt(start - 1))) {
					start--;
				}
				getCurrentInputConnection().deleteSurroundingText(before.length() - start, 0);
			}
			break;
		case Keyboard.KEYCODE_SHIFT:
			// On the symbols page shift switches between the two symbol layouts; on letters it
			// toggles shift and always ends caps lock.
			if (mSymbols) {
				mSymbolsShifted = !mSymbolsShifted;
				setKeyboardLayout();
			} else {
				mCapsLock = false;
				mInputView.setShifted(!mInputView.isShifted());
			}
			break;
		case SoftKeyboardView.KEYCODE_SHIFT_LONGPRESS:
			// Caps lock keeps shift on after letters, which the default case checks.
			mCapsLock = true;
			mInputView.setShifted(true);
			break;
		case Keyboard.KEYCODE_MODE_CHANGE:
			// Switching pages always lands on the unshifted symbols page.
			mSymbols = !mSymbols;
			mSymbolsShifted = false;
			setKeyboardLayout();
			break;
		case Keyboard.KEYCODE_CANCEL:
			handleClose();
			break;
		case SoftKeyboardView.KEYCODE_OPTIONS:
			launchSettings();
			break;
		case SoftKeyboardView.KEYCODE_DOT_COM:
			onText(".com");
			break;
		case SoftKeyboardView.KEYCODE_SMILEY:
			onText(":-)");
			break;
		case SoftKeyboardView.KEYCODE_DUMMY:
			break;
		case SoftKeyboardView.KEYCODE_LEFT:
		case SoftKeyboardView.KEYCODE_RIGHT:
			// Arrow keys move the strip highlight while the candidate view can move it; otherwise
			// they go to the editor as DPAD events.
			if (mCandidateView != null && mCandidateView.highlightNextCandidate(primaryCode == SoftKeyboardView.KEYCODE_LEFT)) {
				mCandidateHighlighted = true;
			} else {
				sendDownUpKeyEvents(primaryCode == SoftKeyboardView.KEYCODE_LEFT ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT);
			}
			break;
		case SoftKeyboardView.KEYCODE_UP:
		case SoftKeyboardView.KEYCODE_DOWN:
			if (mCandidateView != null && mCandidateView.highlightNextPageCandidate(primaryCode == SoftKeyboardView.KEYCODE_UP)) {
				mCandidateHighlighted = true;
			} else {
				sendDownUpKeyEvents(primaryCode == SoftKeyboardView.KEYCODE_UP ? KeyEvent.KEYCODE_DPAD_UP : KeyEvent.KEYCODE_DPAD_DOWN);
			}
			break;
		case SoftKeyboardView.KEYCODE_CANCIDATE_SELECT:
			if (mCandidateView != null) {
				mCandidateView.pickSuggestionManually();
			}
			break;
		case '\n':
			// Enter picks the highlighted entry when one is highlighted and the pick succeeds;
			// otherwise it commits the pending key as typed, or sends a newline when there is
			// none.
			if (mCandidateHighlighted && mCandidateView.pickSuggestionManually()) {
				break;
			}
			if (mComposing.length() > 0) {
				commitText(mComposing.toString());
			} else {
				sendKeyChar('\n');
			}
			break;
		case ' ':
			if (mComposing.length() > 0) {
				// Space with a pending key picks the default entry, passing its text, its key and
				// its character offset.
				final int defaultIndex = defaultCandidateIndex();
				pickSuggestionManually(candidateAt(defaultIndex), keyAt(defaultIndex), defaultIndex);
			} else {
				commitText(" ");
			}
			break;
		default:
			// After one shifted letter, shift turns off unless caps lock is on; non-letters leave
			// shift alone.
			final boolean shifted = mInputView != null && mInputView.isShifted();
			handleCharacter(shifted ? Character.toUpperCase(primaryCode) : primaryCode);
			if (shifted && !mCapsLock && Utility.isAlphabet(primaryCode)) {
				mInputView.setShifted(false);
			}
		}
	}

	/**
	 * A letter joins the key being typed; anything else is committed, after the default candidate
	 * of a pending key.
	 */
	private void handleCharacter(int code) {
		if (Utility.isAlphabet(code)) {
			mComposing.appendCodePoint(code);
			updateComposing();
		} else {
			onText(new String(Character.toChars(code)));
		}
	}

	public void onText(CharSequence text) {
		// A pending key is first resolved by a space press, which picks the default entry, so the
		// text follows that entry.
		if (mComposing.length() > 0) {
			onKey(' ', null);
		}
		commitText(text.toString());
	}

	/**
	 * Types the code as its key would, except that a letter ignores the shift state; with
	 * newisShiftCombinedAction it goes out in lower case.
	 */
	public void handleLongPress(int newPrimaryCode, boolean newisShiftCombinedAction) {
		if (Utility.isAlphabet(newPrimaryCode)) {
			handleCharacter(newisShiftCombinedAction ? Character.toLowerCase(newPrimaryCode) : newPrimaryCode);
		} else {
			onKey(newPrimaryCode, null);
		}
	}

	/**
	 * Hardware keys: a candidate's shortcut label picks it (a label that is a letter only with
	 * Alt), letters build the key, and delete takes back a letter.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// getUnicodeChar(0) gives the key's character without meta state, used to match shortcut
		// labels and to test for a letter. The letter typed below uses the event's own meta state,
		// so shift gives a capital.
		final int label = event.getUnicodeChar(0);
		if (mCandidateView != null && mCandidatesShown && mSuggestions.length() > 0
				&& (!Utility.isAlphabet(label) || event.isAltPressed())) {
			// A label that maps to no shown candidate falls through to the normal handling below.
			final int index = CandidateView.getHardkeyShortcutIndex((char) label);
			if (index >= 0 && mCandidateView.getCandidate(index) != null) {
				pickSuggestionManually(mCandidateView.getCandidate(index), mCandidateView.getKey(index), mCandidateView.getCandidateIndex(index));
				return true;
			}
		}
		if (Utility.isAlphabet(label) && !event.isAltPressed() && !event.isCtrlPressed()) {
			handleCharacter(event.getUnicodeChar());
			return true;
		}
		// Delete reaches onKey only while a key is pending; otherwise the editor gets the hardware
		// key.
		if (keyCode == KeyEvent.KEYCODE_DEL && mComposing.length() > 0) {
			onKey(Keyboard.KEYCODE_DELETE, null);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void commitText(String text) {
		// Without an input connection the text is dropped, but the pending key, the parent word
		// and the strip are still reset.
		final InputConnection ic = getCurrentInputConnection();
		if (ic != null) {
			ic.commitText(text, 1);
		}
		mComposing.setLength(0);
		// Every commit clears the related-word parent; pickSuggestionManually sets it again
		// afterwards for Chinese text.
		mLastCommitted = null;
		clearCandidates();
	}

	public void commitSuggestionAndClearCandidates(String newSuggestion, int mistakenLength) {
		// mistakenLength characters before the cursor are deleted first, so the suggestion
		// replaces them.
		if (mistakenLength > 0) {
			getCurrentInputConnection().deleteSurroundingText(mistakenLength, 0);
		}
		commitText(newSuggestion);
	}

	/**
	 * Commits a picked candidate and records it; a group entry opens its list instead, and a
	 * loosely matched key returned without candidates becomes the typed key.
	 */
	public void pickSuggestionManually(String suggestion, String key, int index) {
		// Group entries change what the strip lists and commit nothing.
		if (rarelyUsedCharactersKey.equals(key) || frequentlyUsedCharactersKey.equals(key)) {
			mShowRare = rarelyUsedCharactersKey.equals(key);
			updateCandidates();
			return;
		}
		if (moreCandidateHistoryKey.equals(key)) {
			mShowAllHistory = true;
			updateCandidates();
			return;
		}
		if (moreRelatedWordsKey.equals(key)) {
			showRelatedWords(mLastCommitted, SHOWN_ALL);
			return;
		}
		// index is a character offset into the strip text, compared with the English bounds; with
		// no pending key nothing counts as English.
		final boolean typed = mComposing.length() > 0;
		final boolean english = typed && index >= mEnglishStart && index < mEnglishEnd;
		// English entries are excluded because the first one always has the typed key as both text
		// and key, and it must commit.
		if (typed && !english && suggestion.equals(key)) {
			mComposing.setLength(0);
			mComposing.append(key);
			updateComposing();
			return;
		}
		// The parent is read before commitText, which sets mLastCommitted to null.
		final String parent = mLastCommitted;
		commitText(suggestion);
		// Both records go into one transaction; when an insert returns a negative value, the
		// matching update is called instead.
		mDBHelper.beginTransaction();
		if (typed && mDBHelper.insertCandidateHistory(key, suggestion, english) < 0) {
			mDBHelper.updateCandidateHistory(key, suggestion, english);
		}
		if (!english && parent != null && mDBHelper.insertRelatedWord(parent, suggestion) < 0) {
			mDBHelper.updateRelatedWord(parent, suggestion);
		}
		mDBHelper.commitTransaction();
		// Only Chinese text from non-English entries becomes the parent of the next related words;
		// anything else leaves the parent null.
		if (!english && Utility.hasChinese(suggestion)) {
			mLastCommitted = suggestion;
			if (enablePhaseLookup) {
				showRelatedWords(suggestion, SHOWN_FIRST);
			}
		}
	}

	private void updateComposing() {
		// Any change of the key returns the strip to frequent characters and the short history
		// list.
		mShowRare = mShowAllHistory = false;
		// The composing text is set even for an empty key, which clears the composing region in
		// the editor.
		getCurrentInputConnection().setComposingText(mComposing, 1);
		if (mComposing.length() > 0) {
			updateCandidates();
		} else {
			clearCandidates();
		}
	}

	/**
	 * Builds the strip for the typed key: English suggestions (at the front or the back), the
	 * key's history, the map's candidates and the rare-character entry.
	 */
	private void updateCandidates() {
		final String key = mComposing.toString();
		startStrip();
		if (mEnglishSuggestionAtFront) {
			addEnglishSuggestions(key);
		}
		// historyFirstIndex and historyLastIndex are character offsets bounding the history
		// entries, passed on to the candidate view.
		final int historyFirstIndex = mSuggestions.length();
		final int limit = mShowAllHistory ? SHOWN_ALL : SHOWN_FIRST;
		// One row more than the limit is requested, so addRows can tell whether to add the "more"
		// entry; selectLikeCandidateHistory is used when loose matching is on.
		final Cursor cursor = mLooselyMatch ? mDBHelper.selectLikeCandidateHistory(key, String.valueOf(limit + 1), true, true)
			: mDBHelper.selectCandidateHistory(key, String.valueOf(limit + 1), true, true);
		addRows(cursor, 0, 1, limit, moreCandidateHistoryKey);
		final int historyLastIndex = mSuggestions.length();
		if (mShowRare) {
			// In rare mode the strip ends with the entry that returns to frequent characters.
			// Otherwise it ends with the rare-characters entry when the map has rare characters,
			// before any English entries at the back.
			addMapCandidates(mCandidateMap, mCandidateMap.lookUpRare(key, mSimplified, true, mLooselyMatch, mLooselyMatch, LOOSE_MATCH_KEYS));
			addEntry(frequentlyUsedCharactersKey, frequentlyUsedCharactersKey);
		} else {
			addMapCandidates(mCandidateMap, mCandidateMap.lookUp(key, mSimplified, false, mLooselyMatch, mLooselyMatch, LOOSE_MATCH_KEYS));
			if (CandidateMap.hasRareCharacters) {
				addEntry(rarelyUsedCharactersKey, rarelyUsedCharactersKey);
			}
		}
		if (!mEnglishSuggestionAtFront) {
			addEnglishSuggestions(key);
		}
		showStrip(historyLastIndex, historyFirstIndex);
	}

	/**
	 * After a Chinese word: the words recorded after it, then what the phrase map gives for its
	 * last character.
	 */
	private void showRelatedWords(String word, int limit) {
		startStrip();
		// Related-word rows give the candidate in column 0, and keyColumn -1 makes each entry's
		// key mLastCommitted, which both callers pass as word.
		addRows(mDBHelper.selectRelatedWord(word, String.valueOf(limit + 1), true), -1, 0, limit, moreRelatedWordsKey);
		final int historyLastIndex = mSuggestions.length();
		// The phrase map is looked up with the word's last character only and without loose
		// matching; a two-character word looks up its second character.
		addMapCandidates(mChinesePhaseMap, mChinesePhaseMap.lookUp(word.substring(word.length() - 1), mSimplified, false, false, false));
		// The history part starts at offset 0 because the related rows open the strip.
		showStrip(historyLastIndex, 0);
	}

	/**
	 * Adds up to limit rows of a cursor as entries, then moreKey when there are more. A key
	 * column of -1 gives each entry the parent word of the related words.
	 */
	private void addRows(Cursor cursor, int keyColumn, int candidateColumn, int limit, String moreKey) {
		if (cursor == null) {
			return;
		}
		try {
			int rows = 0;
			for (boolean more = DBHelper.cursorMoveToFirst(cursor); more; more = DBHelper.cursorMoveToNext(cursor)) {
				// With limit 5 and 6 rows returned, 5 entries are added, then moreKey, and the
				// loop stops.
				if (++rows > limit) {
					addEntry(moreKey, moreKey);
					break;
				}
				addEntry(DBHelper.cursorGetString(cursor, candidateColumn),
					keyColumn < 0 ? mLastCommitted : DBHelper.cursorGetString(cursor, keyColumn));
			}
			DBHelper.cursorClose(cursor);
		} catch (CursorException e) {
			e.printStackTrace();
		}
	}

	private void addEnglishSuggestions(String key) {
		mEnglishStart = mSuggestions.length();
		// The typed key itself is always the first English entry; at most one matching English
		// word from history follows, and only if it differs from the key.
		addEntry(key, key);
		final String word = mDBHelper.selectLikeEnglishCandidateHistory(key, true);
		if (word != null && !word.equals(key)) {
			addEntry(word, key);
		}
		mEnglishEnd = mSuggestions.length();
	}

	private void addMapCandidates(CandidateMap map, StringBuilder candidates) {
		// The map's text is appended as returned. Its key and count lists are added as they stand
		// after the lookUp call that produced the argument, and keyAt reads the counts as
		// character spans of this text.
		mSuggestions.append(candidates);
		mKeys.addAll(map.mCandidateKeyMapKeys);
		mLengths.addAll(map.mCandidateKeyMapsNumOfCandidates);
	}

	/**
	 * Adds one entry; text of several characters carries its two-digit length.
	 */
	private void addEntry(String text, String key) {
		final int start = mSuggestions.length();
		// On an empty strip addEntry("hello", "hel") appends "05hello" and a length of 7; a
		// one-character entry such as "x" is appended bare with length 1.
		if (text.length() > 1) {
			mSuggestions.append(LENGTH_FORMAT.format(text.length()));
		}
		mSuggestions.append(text);
		mKeys.add(key);
		mLengths.add(mSuggestions.length() - start);
	}

	private void startStrip() {
		// A new builder, not setLength(0), leaves the builder already handed to the candidate view
		// unchanged.
		mSuggestions = new StringBuilder();
		mKeys.clear();
		mLengths.clear();
		mEnglishStart = mEnglishEnd = 0;
		mCandidateHighlighted = false;
	}

	private void showStrip(int historyLastIndex, int historyFirstIndex) {
		// An empty strip is cleared instead of shown.
		if (mSuggestions.length() == 0) {
			clearCandidates();
			return;
		}
		if (mCandidateView != null) {
			mCandidateView.setSuggestions(mSuggestions, mKeys, mLengths, historyLastIndex, historyFirstIndex, candidateAt(defaultCandidateIndex()));
			// The toggle button is enabled only when English entries exist.
			mCandidateViewContainer.enableToggleEnglishSuggestionOrderButton(mEnglishEnd > mEnglishStart);
		}
		showCandidatesView();
	}

	private void showCandidatesView() {
		if (!mCandidatesShown) {
			mCandidatesShown = true;
			setCandidatesViewShown(true);
			if (mCandidateViewContainer != null) {
				mCandidateViewContainer.startOpeningAnimation();
			}
		}
	}

	private void clearCandidates() {
		startStrip();
		if (mCandidateView != null) {
			mCandidateView.setSuggestions(null, null, null, 0, 0, null);
		}
	}

	/**
	 * The first entry after English suggestions at the front, or the first entry.
	 */
	private int defaultCandidateIndex() {
		// English is at the front when it starts at 0 and is non-empty. Key "ab" with history word
		// "abc" gives "02ab03abc", so the default is offset 9 if more entries follow, and 0 when
		// English is all there is.
		return mEnglishStart == 0 && mEnglishEnd > 0 && mEnglishEnd < mSuggestions.length() ? mEnglishEnd : 0;
	}

	private String candidateAt(int index) {
		// Two digits at index mark a multi-character entry: for "05hello" at 0 it returns the 5
		// characters from offset 2, "hello". Otherwise it returns the single character at index.
		if (index + 1 < mSuggestions.length() && Character.isDigit(mSuggestions.charAt(index)) && Character.isDigit(mSuggestions.charAt(index + 1))) {
			return mSuggestions.substring(index + 2, index + 2 + Integer.parseInt(mSuggestions.substring(index, index + 2)));
		}
		return mSuggestions.substring(index, index + 1);
	}

	private String keyAt(int index) {
		int end = 0;
		// Walks the entries summing their spans. With spans [7, 1] and keys ["hel", "x"], offset 7
		// is not below the first end of 7 and returns "x"; offsets past the strip give null.
		for (int i = 0; i < mKeys.size(); i++) {
			end += mLengths.get(i);
			if (index < end) {
				return mKeys.get(i);
			}
		}
		return null;
	}

	/**
	 * Flips the order of English suggestions, keeps it and rebuilds the strip. It returns false:
	 * the toggle button then names the order that its next press gives.
	 */
	public boolean toggleEnglishSuggestionOrder() {
		mEnglishSuggestionAtFront = !mEnglishSuggestionAtFront;
		// The new order is saved, so loadPreferences reads it back on the next start.
		mPreference.edit().putBoolean(getString(R.string.preferenceKeyEnglishSuggestionAtFront), mEnglishSuggestionAtFront).commit();
		if (mComposing.length() > 0) {
			updateCandidates();
		}
		return false;
	}

	public void dismissCandidateView() {
		// Hides at once when there is no container or its closing animation does not start.
		if (mCandidateViewContainer == null || !mCandidateViewContainer.startClosingAnimation()) {
			setCandidatesViewOff();
		}
	}

	public void setCandidatesViewOff() {
		mCandidatesShown = false;
		setCandidatesViewShown(false);
	}

	public void vibrateAndPlaySound() {
		// A 40 ms vibration; the click sound plays at volume -1, the default volume.
		if (mVibrate) {
			((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(40);
		}
		if (mSound) {
			((AudioManager) getSystemService(AUDIO_SERVICE)).playSoundEffect(AudioManager.FX_KEY_CLICK, -1);
		}
	}

	/**
	 * Drops the typed key, clears the strip and hides the keyboard, after the closing animation
	 * where the preference gives one.
	 */
	public void handleClose() {
		final InputConnection ic = getCurrentInputConnection();
		// Emptying the composing text before finishing it removes the pending key from the editor,
		// so it is not left there as typed text.
		if (ic != null && mComposing.length() > 0) {
			ic.setComposingText("", 1);
			ic.finishComposingText();
		}
		mComposing.setLength(0);
		clearCandidates();
		final Animation animation = mInputView == null ? null
			: AnimationFactory.build(mInputView, mInputView.getWidth(), mInputView.getHeight(), mPreference, true);
		// Without an input view or an animation, or when the closing animation does not start, the
		// keyboard hides at once.
		if (animation == null || !mInputView.startClosingAnimation(animation)) {
			requestHideSelf(0);
		}
	}

	public boolean currentKeyboardIsShifted() {
		return mInputView != null && mInputView.isShifted();
	}

	public void showInputMethodPicker() {
		((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showInputMethodPicker();
	}

	public void requestHideSelf() {
		requestHideSelf(0);
	}

	/**
	 * Feedback is given on press, not on release.
	 */
	public void onPress(int primaryCode) {
		vibrateAndPlaySound();
	}

	/**
	 * The release and swipe callbacks do nothing.
	 */
	public void onRelease(int primaryCode) {
	}

	public void swipeLeft() {
	}

	public void swipeRight() {
	}

	public void swipeDown() {
	}

	public void swipeUp() {
	}
}
