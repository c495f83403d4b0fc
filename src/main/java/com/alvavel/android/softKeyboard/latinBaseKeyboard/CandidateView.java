/*
 * Draws a horizontally scrolling strip of input candidates decoded from a shared StringBuilder. It
 * turns touches, drags, keyboard navigation and page buttons into a picked candidate, which it
 * hands to the static BaseInputMethodService. setSuggestions stores the text and key-group lists
 * and resets state. onDraw then decodes and lays out only the candidates near the visible window,
 * caching each one's left x in mCandidateLeftX; the highlight and paging methods read that cache
 * to step between candidates. Scrolling works by setting mTargetScrollX and letting scrollToTarget
 * and onDraw close the gap over successive frames. The static resource ids, mPreference, mService
 * and mCandidateViewContainer are read during construction and drawing, so they must be assigned
 * before a view is built.
 */
package com.alvavel.android.softKeyboard.latinBaseKeyboard;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;

public class CandidateView extends View {
	/**
	 * Receives picks and dismiss requests, and its previewEnabled flag decides whether
	 * drawSelectionHighlight builds a balloon at all.
	 */
	static BaseInputMethodService mService;
	public static CandidateViewContainer mCandidateViewContainer;
	private Paint mPaint;
	/**
	 * True once the gesture detector has scrolled the strip; while it is set, touch highlighting
	 * is suppressed and lifting the finger picks nothing.
	 */
	private boolean mScrolling;
	/**
	 * Once the first move of a gesture is taken as a touch, this stays true so later moves in the
	 * same gesture keep highlighting instead of scrolling; ACTION_DOWN resets it.
	 */
	boolean scrollConsideredAsTouch;
	/**
	 * Scroll position the view is heading to. onDraw lays out around this value rather than the
	 * current scrollX, and keeps calling scrollToTarget until the two match.
	 */
	private int mTargetScrollX;
	
	/**
	 * mLastLeftInvisibleCandidateIndex is a position in mSuggestions left of the window where the
	 * layout loop starts, so earlier candidates are not re-measured. mValidCandidateLeftXIndex is
	 * the last position the loop finished. History colouring covers positions from
	 * mCandidateHistoryFirstIndex up to, but not including, mCandidateHistoryLastIndex.
	 */
	private int mSuggestionsLength, mLastLeftInvisibleCandidateIndex, mCandidateHistoryFirstIndex, mCandidateHistoryLastIndex, mValidCandidateLeftXIndex ;
	/**
	 * mTotalWidth is the right edge of the furthest candidate laid out so far and serves as the
	 * scroll range. mManualHighlightIndex holds the last character position of the
	 * keyboard-highlighted candidate, because that is the loop index onDraw compares it to.
	 */
	private int mTotalWidth, mManualHighlightIndex, mLastTargetScrollX;
	private String mDefaultCandidate, mLastSuggestions;

	/**
	 * Left x of the candidate covering each character position of mSuggestions. Every position of
	 * a multi-character entry, its length digits included, shares one value, so two equal
	 * neighbours belong to the same candidate. Positions from 6500 upward have no slot.
	 */
	private int[] mCandidateLeftX = new int[6500];
	/**
	 * Indexed by shortcut label position, each entry holds the loop position reached for the
	 * labelled candidate, which is the last character position for a multi-character entry.
	 */
	private int[] mHardkeyShortcutSuggestionIndexesCurrent = new int[30];
	private int[] mHardkeyShortcutSuggestionIndexesLast = new int[30];
	/**
	 * Current is refilled as labelled cells are drawn, and getCandidate and getKey read it. Last
	 * keeps the labels of the state drawn before.
	 */
	private String[] mHardkeyShortcutSuggestionsCurrent = new String[30];
	private String[] mHardkeyShortcutSuggestionsLast = new String[30];
	   
	private StringBuilder mSuggestions;
	private String mPickedSuggestion;
	
	/**
	 * Value of mTouchX when no touch should highlight anything.
	 */
	private static final int OUT_OF_BOUNDS = -1;
	/**
	 * Pixels between the bottom of the view and the baseline of the shortcut labels.
	 */
	private static final int mHardkeyShortCutYOffset = 4;
	
	public static int mRCandidateFontHeightNormal, mRCandidateHardkeyShortCutFontHeightNormal, 
		mRCandidatesHeightTall, mRCandidateVerticalPaddingTall, mRCandidateVerticalPaddingNormal;
	public static int mRCandidateFontHeightShort = R.dimen.candidate_font_height_short;
	public static int mRCandidateHardkeyShortCutFontHeightShort = R.dimen.candidate_hardkey_shortcut_font_height_short;

	/**
	 * Last touch x in view coordinates. onDraw adds scrollX to it before comparing it with a
	 * candidate's content x.
	 */
	private int mTouchX = CandidateView.OUT_OF_BOUNDS;
	public Drawable mSelectionHighlight;
    Rect padding=new Rect();
    /**
     * Cached by onPreferenceUpdated from the candidate font so that onDraw can centre the baseline
     * vertically.
     */
    private  float mTextSize, mAscent;
    /**
     * Added to the balloon's y position, so that it is shifted from sitting just above the strip.
     */
    public static int previewPopupOffsetY;
	private int mCandidateKeyColor, mBalloonTextColor, mCandidateHistoryColor, mCandidateTextColor, mCandidateTextShadowColor, mSeperatorColor;
	public static int mHardkeyShortCut ;
	private static String mHardkeyshortCutKeys;
	/**
	 * Caps how many shortcut labels onDraw draws; it is 0 when labels are off.
	 */
	private static int mHardkeyshortCutKeysLenght;
	public static final int HARDKEY_SHORTCUT_NONE = 0, HARDKEY_SHORTCUT_1 = 1, HARDKEY_SHORTCUT_Q = 2;
	public static SharedPreferences mPreference;
	private GestureDetector mGestureDetector;
	private BalloonHint mBalloonHint; 
	private Rect mBgPadding;
	private int mScreenWidth, mVerticalPaddingTall, mVerticalPaddingNormal, mVerticalPaddingShort, mCandidateLeftRightMargin;
	public static int mRColorCandidateText, mRColorCandidateKey, mRColorCandidateHistory, mRColorCandidateTextShadow,
						mRColorBalloonText, mRDrawableHighlightPressed, mRDrawableCandidateBalloonBg, mRCandidateSeperator,  mRStringCandidatesWidthThin,
						mRStringCandidatesWidthThick, mRStringDefaultCandidatesWidth, mRStringPreferenceKeyCandidatesWidth, mRDefaultCandidatesHeight,
						mRPreferenceKeyCandidatesHeight, mRStringPreferenceKeyShowKeyLooselyMatch,
						mRStringPreferenceKeyShowKeyOfSelectedCandidate;
	/**
	 * Set by setSuggestions. onDraw first rewinds the scroll to 0 and only draws the new content
	 * once scrollX is 0.
	 */
	boolean showNewSuggestion;
	boolean historyColorHighlight;
	private boolean isAllowSliding, mShowKeyOfSelectedCandidate;
	private int mEnableCandidateTextShadow;
    /**
     * candidateTouchThreshold is the horizontal distance per onScroll callback that must be
     * exceeded to start a drag. touchSensitiveHeight is the tap band, 1.5 times the view height,
     * used when there are no suggestions.
     */
    int candidateTouchThreshold, minWordWidth, touchSensitiveHeight;
    public static boolean mShowCandidatesSeperator = true, mShowCangjieKey = false, mShowCantonNCangjieKey = false;
    public static int mMaxCangjieKeyLength;
    /**
     * Raises the candidate text baseline: 6 when shortcut labels are drawn under the text, 2
     * otherwise.
     */
    private static int mCandidateYOffset;
	String mStringPreferenceKeyCandidatesWidth, mStringDefaultCandidatesWidth, mStringCandidatesHeightTall,
	mStringPreferenceKeyCandidatesHeight, mStringDefaultCandidatesHeight, mStringCandidatesWidthThin,
	mStringCandidatesWidthThick, mStringPreferenceKeyShowKeyLooselyMatch,
	mStringPreferenceKeyShowKeyOfSelectedCandidate;
	/**
	 * First character position, length digits included, of the candidate currently picked. It is
	 * passed to the service together with the candidate text.
	 */
	int mPickedSuggestionIndex;
	/**
	 * Key of the group containing the highlighted candidate, found in drawSelectionHighlight from
	 * the key-map lists.
	 */
	private String mPickedSuggestionKey;
	/**
	 * Parallel lists: each key names a group, and the count at the same index is summed
	 * cumulatively against a character position to find that position's group. Last holds the
	 * lists of the previous setSuggestions call.
	 */
	private ArrayList<String> mCandidateKeyMapKeysCurrent, mCandidateKeyMapKeysLast; 
	private ArrayList<Integer> mCandidateKeyMapsNumOfCandidatesCurrent, mCandidateKeyMapsNumOfCandidatesLast;
	/**
	 * Height setting for the current orientation, compared against candidatesHeightTall and
	 * candidatesHeightShort; any other value counts as normal.
	 */
	private String  candidatesHeight; 
	private String candidatesHeightTall, candidatesHeightShort, frequentlyUsedCharactersKey;
	private static String rarelyUsedCharactersKey, moreCandidateHistoryKey, moreRelatedWordsKey;
	
	private int candidateDimensionPixelSize,
	candidateHardkeyShortCutDimensionPixelSize;
	
    /**
     * Height is the candidate font size plus the vertical padding for the height setting plus the
     * highlight drawable's top and bottom padding. That padding is only filled in by onMeasure, so
     * the result depends on onMeasure having run.
     */
    public int getDesiredHeight() {

  	  	int desiredHeight;
  	  	if (candidatesHeight.equalsIgnoreCase(candidatesHeightTall))
  	  		desiredHeight = ((int)mPaint.getTextSize()) + mVerticalPaddingTall + padding.top + padding.bottom;
  	  	else if (candidatesHeight.equalsIgnoreCase(candidatesHeightShort))
  	  		desiredHeight = ((int)mPaint.getTextSize()) + mVerticalPaddingShort + padding.top + padding.bottom;
  	  	else 
  	  		desiredHeight = ((int)mPaint.getTextSize()) + mVerticalPaddingNormal + padding.top + padding.bottom;
  	  	return desiredHeight;

  }

    
	 /**
	  * Chooses the character drawn under each visible candidate and the baseline lift. onDraw and
	  * getHardkeyShortcutIndex read the static string, so the mode applies to every instance.
	  */
	 public static void setHardkeyshortCut(int hardkeyShortcut) {
		 mHardkeyShortCut = hardkeyShortcut;
		 if(hardkeyShortcut == HARDKEY_SHORTCUT_1) {
			 // onDraw labels the nth candidate at index n, except the 10th, which uses index 0.
			 // Here 1..9 give '1'..'9', the 10th gives '0' and the 11th gives index 11, the second
			 // 'q'. Index 10 is never drawn.
			 mHardkeyshortCutKeys = "0123456789qqwertyuiopasdfghjkl";
			 mHardkeyshortCutKeysLenght = mHardkeyshortCutKeys.length();
			 mCandidateYOffset = 6;
		 }
		 else if(hardkeyShortcut == HARDKEY_SHORTCUT_Q) {
			 // The same scheme: the 1st to 9th candidates get 'q'..'o', the 10th gets 'p', and the
			 // 11th gets index 11, the second 'a'.
			 mHardkeyshortCutKeys = "pqwertyuioaasdfghjklzxcvbnm";
			 mHardkeyshortCutKeysLenght = mHardkeyshortCutKeys.length();
			 mCandidateYOffset = 6;
		 } else {
			 mHardkeyshortCutKeys = null;
			 mHardkeyshortCutKeysLenght = 0;
			 mCandidateYOffset = 2;
		 }
	 }
	
   /**
    * Reads the static resource ids and mPreference, so these must be set before the view is
    * inflated. onPreferenceUpdated runs last because it needs the strings loaded above.
    */
   public CandidateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Resources r = getResources();
        mPaint = new Paint();
        mPaint.setAntiAlias(true); 
        mPaint.setStrokeWidth(0);
        // The drawable is put into a pressed, focused state once, so every later draw shows the
        // pressed look without any per-draw state change.
        mSelectionHighlight = r.getDrawable(mRDrawableHighlightPressed);
        mSelectionHighlight.setState(new int[] {	android.R.attr.state_enabled,
												android.R.attr.state_focused,
												android.R.attr.state_window_focused,
												android.R.attr.state_pressed
											});
        
        changeBackgoundResource();
        mCandidateHistoryColor = r.getColor(mRColorCandidateHistory);
        mCandidateKeyColor = r.getColor(mRColorCandidateKey);
        mBalloonTextColor = r.getColor(mRColorBalloonText);
        mVerticalPaddingNormal = r.getDimensionPixelSize(mRCandidateVerticalPaddingNormal);
        mVerticalPaddingTall = r.getDimensionPixelSize(mRCandidateVerticalPaddingTall);
        mVerticalPaddingShort = r.getDimensionPixelSize(R.dimen.candidate_vertical_padding_short);

        // Horizontal drags either scroll the strip or, when they start small, are treated as a
        // touch that moves the highlight.
        mGestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // The first move whose distance exceeds 7 pixels starts a scroll. A smaller first
                // move marks the gesture as a touch, and later moves then only scroll if scrolling
                // had already begun.
                if (!scrollConsideredAsTouch && Math.abs(distanceX) > candidateTouchThreshold) {
                	scroll(distanceX);
                } else if (!mScrolling){
            		mHighlighByTouch = true;
            		mScrolling = false;
            		scrollConsideredAsTouch = true;
                } else {
                	scroll(distanceX);
                }
                invalidate();
                return true;
            }

            // Clears the pick so that lifting after a drag picks nothing. It then clamps the new
            // scroll to the range 0 to mTotalWidth minus width. For example, with scroll 100,
            // distance 30, width 480 and total 560, the result clamps to 80.
            private void scroll(float distanceX) {
                mPickedSuggestion = null;
                mScrolling = true;
                int sx = getScrollX();
                final int width = getWidth();
                sx += (int) distanceX;
                if (sx < 0) {
                    sx = 0;
                } else if (width + sx > mTotalWidth) {
                    sx = mTotalWidth - width;
                }
                // The target is set to the same value so that onDraw does not call scrollToTarget
                // and pull the view back.
                mTargetScrollX = sx;
        		scrollTo(sx, getScrollY());
        		scrollConsideredAsTouch = false;
            }
            
        });
        setHorizontalFadingEdgeEnabled(true);
        setWillNotDraw(false);
        
    	mBalloonHint = new BalloonHint(context, this, 0);
        mBalloonHint.setBalloonBackground(getResources().getDrawable(mRDrawableCandidateBalloonBg));
        
        mBgPadding = new Rect(0, 0, 0, 0);
        // Background padding: its top is used as the upper bound of the highlight and of the
        // separators.
        if (getBackground() != null) getBackground().getPadding(mBgPadding);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // The screen width is the largest step scrollToTarget takes per frame.
        mScreenWidth = display.getWidth();

        
        mStringCandidatesHeightTall = r.getString(mRCandidatesHeightTall);
        mStringDefaultCandidatesHeight = r.getString(mRDefaultCandidatesHeight);
        mStringPreferenceKeyCandidatesHeight = r.getString(mRPreferenceKeyCandidatesHeight);
        mStringCandidatesWidthThin = r.getString(mRStringCandidatesWidthThin);
        mStringPreferenceKeyCandidatesWidth = r.getString(mRStringPreferenceKeyCandidatesWidth);
        mStringDefaultCandidatesWidth = r.getString(mRStringDefaultCandidatesWidth);
    	mStringCandidatesWidthThick = r.getString(mRStringCandidatesWidthThick);
    	mStringPreferenceKeyShowKeyLooselyMatch = r.getString(mRStringPreferenceKeyShowKeyLooselyMatch);
    	mStringPreferenceKeyShowKeyOfSelectedCandidate = r.getString(mRStringPreferenceKeyShowKeyOfSelectedCandidate);

    	candidatesHeightShort = r.getString(R.string.candidatesHeightShort);
    	candidatesHeightTall = r.getString(R.string.candidatesHeightTall);
    	frequentlyUsedCharactersKey = r.getString(R.string.frequentlyUsedCharactersKey);
        rarelyUsedCharactersKey = r.getString(R.string.rarelyUsedCharactersKey);
        moreCandidateHistoryKey = r.getString(R.string.moreCandidateHistoryKey);
        moreRelatedWordsKey = r.getString(R.string.moreRelatedWordsKey);
    	onPreferenceUpdated();
    }
    
    /**
     * Re-reads the display preferences. It must run before the next measure and draw, because font
     * size, margins and minWordWidth all feed the layout cached in mCandidateLeftX.
     */
    public void onPreferenceUpdated() {
    	// Thin setting gives a 6 px margin, thick gives 22 and anything else gives 14. The margin
    	// is added to each candidate's measured width.
    	if(mStringCandidatesWidthThin.equalsIgnoreCase( mPreference.getString(mStringPreferenceKeyCandidatesWidth, mStringDefaultCandidatesWidth)))
    		mCandidateLeftRightMargin = 6;
    	else if(mStringCandidatesWidthThick.equalsIgnoreCase( mPreference.getString(mStringPreferenceKeyCandidatesWidth,mStringDefaultCandidatesWidth)))
    		mCandidateLeftRightMargin = 22;
    	else 
    		mCandidateLeftRightMargin = 14;
    	
    	// The key is shown in the balloon only when both the loosely-match and show-key
    	// preferences are on.
    	if (mPreference.getBoolean(mStringPreferenceKeyShowKeyLooselyMatch, true)) {
    		mShowKeyOfSelectedCandidate = mPreference.getBoolean(mStringPreferenceKeyShowKeyOfSelectedCandidate, true);
    	} else {
    		mShowKeyOfSelectedCandidate = false;
    	}
    	
    	Resources r = getResources();
        if (r.getString(R.string.candidateTextDecorationShadow).equalsIgnoreCase(mPreference.getString(r.getString(R.string.preferenceKeyCandidateTextDecoration),r.getString(R.string.defaultCandidateTextDecoration)))) {
        	// Shadow radius used only for ordinary candidates; history and key-coloured candidates
        	// are drawn with radius 0.
        	mEnableCandidateTextShadow = 17;
        } else {
        	mEnableCandidateTextShadow = 0;
        }
        Configuration config = getResources().getConfiguration();
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
        	candidatesHeight = mPreference.getString( r.getString(R.string.preferenceKeyCandidatesHeightLandscape), r.getString(R.string.defaultCandidatesHeightLandscape));
        }
        else {
        	candidatesHeight = mPreference.getString(mStringPreferenceKeyCandidatesHeight, mStringDefaultCandidatesHeight);
        }
        
        // Tall and unrecognised settings share the normal font sizes and differ only in the
        // padding added by getDesiredHeight.
        if (candidatesHeight.equalsIgnoreCase(candidatesHeightTall)) {
        	candidateDimensionPixelSize = r.getDimensionPixelSize(mRCandidateFontHeightNormal);
        	candidateHardkeyShortCutDimensionPixelSize = r.getDimensionPixelSize(mRCandidateHardkeyShortCutFontHeightNormal);
        }
        else if (candidatesHeight.equalsIgnoreCase(candidatesHeightShort))
        {
        	candidateDimensionPixelSize = r.getDimensionPixelSize(mRCandidateFontHeightShort);
        	candidateHardkeyShortCutDimensionPixelSize = r.getDimensionPixelSize(mRCandidateHardkeyShortCutFontHeightShort);
        }
        else
        {
        	candidateDimensionPixelSize = r.getDimensionPixelSize(mRCandidateFontHeightNormal);
        	candidateHardkeyShortCutDimensionPixelSize = r.getDimensionPixelSize(mRCandidateHardkeyShortCutFontHeightNormal);
        }
        
        // Resets the scale left over from the last candidate drawn, so that ascent and the
        // minWordWidth measurement use the unscaled font.
        mPaint.setTextScaleX(1);
        mPaint.setTextSize(candidateDimensionPixelSize);
    	mTextSize = mPaint.getTextSize();
    	mAscent = mPaint.ascent();
    	
    	isAllowSliding = mPreference.getBoolean(r.getString(R.string.preferenceKeyAllowCandidatesSliding), true);
    	historyColorHighlight = mPreference.getBoolean(r.getString(R.string.preferenceKeyHistoryColorHighlight), true);
        
    	// Every candidate cell is at least one full-width character plus the margin wide, so
    	// single narrow candidates are not squeezed.
    	minWordWidth = 	(int) mPaint.measureText("梁") + mCandidateLeftRightMargin;
        candidateTouchThreshold = 7;
    }
    
   @Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	   // Fills padding before getDesiredHeight reads it. Width asks for 50, so the parent's spec
	   // normally decides it.
	   mSelectionHighlight.getPadding(padding);
  	   setMeasuredDimension(resolveSize(50, widthMeasureSpec), resolveSize(getDesiredHeight(), heightMeasureSpec));
    }
    
    @Override
    public int computeHorizontalScrollRange() {
        return mTotalWidth;
    }
    
	@Override
	protected void onDraw(Canvas canvas) {
		if (mSuggestions == null || canvas == null ) return;
		int scrollX, width, height, x, y, xLimit, targetScrollX, touchX, hardkeyShortCutCount, hardkeyShortcutSuggestionsCurrentLength, rightExtraCandidatesWidth;
		boolean scrolling;
		Paint paint;
		Rect bgPadding;
		

		scrollX = getScrollX();
		// After new suggestions arrive with the view scrolled, the else branch rewinds the scroll
		// to 0 and redraws. Only the draw at scrollX 0 clears the flag and lays out the new strip.
		if(!showNewSuggestion || (showNewSuggestion && scrollX == 0 )) {
			showNewSuggestion = false;
			height = getHeight();
			width = getWidth(); 
			bgPadding = mBgPadding;
			paint = mPaint;
			touchX = mTouchX;
			targetScrollX = mTargetScrollX;
			scrolling = mScrolling;
			
			// Centres the text vertically, then lifts it by the offset. For example, with height
			// 60, text size 30 and ascent -28, the baseline is 15 + 28 - 6 = 37 when labels are
			// on.
			y = (int)((height - mTextSize) / 2 - mAscent - mCandidateYOffset);
			// x one page left of the current scroll. Layout starts at a candidate at or before
			// this point, so the page to the left of the view gets recorded positions as well.
			xLimit = scrollX - width;
			
			// Walks back from the previous start position until a candidate lies at or left of
			// xLimit, stopping at position 0.
			while(mCandidateLeftX[mLastLeftInvisibleCandidateIndex] > xLimit) {
				mLastLeftInvisibleCandidateIndex--;
				if(mLastLeftInvisibleCandidateIndex <= 0) {
					mLastLeftInvisibleCandidateIndex = 0;
					break;
				}
			}
			// Moves to the first position of the multi-character entry found, so that decoding
			// starts on its length digits and not in the middle.
			if(mLastLeftInvisibleCandidateIndex > 0) {
				while(mCandidateLeftX[mLastLeftInvisibleCandidateIndex] == mCandidateLeftX[mLastLeftInvisibleCandidateIndex-1]) {
					if(--mLastLeftInvisibleCandidateIndex <= 0) {
						mLastLeftInvisibleCandidateIndex = 0;
						break;
					}
				}
			}
			
			x = mCandidateLeftX[mLastLeftInvisibleCandidateIndex];
			rightExtraCandidatesWidth = 0;
			hardkeyShortCutCount = 0;
			
			hardkeyShortcutSuggestionsCurrentLength = mHardkeyShortcutSuggestionsCurrent.length;
			final String suggestions =  mSuggestions.toString();
			int i;
			// When the scroll target or the text changes, the labels just shown move to Last and
			// Current is emptied. This way a position with no visible candidate reads as null in
			// getCandidate.
			if(targetScrollX != mLastTargetScrollX || !suggestions.equals(mLastSuggestions) ) {
				for (i = 0; i < hardkeyShortcutSuggestionsCurrentLength; i++) {
					mHardkeyShortcutSuggestionsLast[i] = mHardkeyShortcutSuggestionsCurrent[i];
					mHardkeyShortcutSuggestionsCurrent[i] = null;
					mHardkeyShortcutSuggestionIndexesLast[i] = mHardkeyShortcutSuggestionIndexesCurrent[i];
				}
		
			}
			mLastTargetScrollX = targetScrollX; 
			mLastSuggestions = suggestions;
		
			// i is a character position. Decoding a multi-character entry advances i to its last
			// character, and x0 keeps its first position.
			for (i = mLastLeftInvisibleCandidateIndex; i < mSuggestionsLength; i++) {
				final int x0 = i;
                String suggestion;
                // Multi-character candidates are prefixed by their length in one or two digits
                if (i >= mSuggestionsLength - 1 ) {
                	suggestion = mSuggestions.substring(i, i+1);
                }
                else {
                	char c1 = mSuggestions.charAt(i);
            		if(c1 >= '0' && c1 <= '9') {
		           		char c2 = mSuggestions.charAt(i+1);
		           		if(c2 >= '0' && c2 <= '9') {
		           			// For example, in "我2你好x", position 1 holds '2' followed by a
		           			// non-digit, so the entry is "你好" and i moves to 3. The next loop step
		           			// reads 'x'. Two digits such as "12" take the 12 characters that
		           			// follow.
		           			int j = Integer.parseInt(mSuggestions.substring(i, i+2));
		           			suggestion = mSuggestions.substring(i+2, i+2+j);
		           			i += j + 1;
		           		}
		           		else {
		           			int j = Integer.parseInt(mSuggestions.substring(i, i+1));
	                		suggestion = mSuggestions.substring(i+1, i+1+j);
	                		i += j;
		           		}
		           	}
		           	else {
		           		suggestion = mSuggestions.substring(i, i+1);
		           	}
                }
				
                final int suggestionLength = suggestion.length();
                   if (suggestionLength > 0) {
                    	// Longer candidates are squeezed horizontally so that they fit a cell. For
                    	// example, a 3-character word is drawn at 45% width.
                    	switch(suggestionLength) {
                    	case 1 : 
                    		paint.setTextScaleX(1f); 
                    		break;
                    	case 2 : 
                    		paint.setTextScaleX(0.6f); 
                    		break;
                    	case 3 : 
                    		paint.setTextScaleX(0.45f);
                    		break;
                    	default : 
                    		paint.setTextScaleX(0.37f);
                    		break;
                    	}
                   final int wordWidthActual = (int) paint.measureText(suggestion);
                   int wordWidth = (wordWidthActual + mCandidateLeftRightMargin);
                   if(wordWidth < minWordWidth)
                	   wordWidth = minWordWidth;

                   // A candidate is visible if any part of it lies within the window starting at
                   // targetScrollX, including one cut off at the left edge.
                   if (x >= targetScrollX - wordWidth && x <= targetScrollX + width) {
                	if (mHighlighByTouch) {
                		// The touch point is converted to content x and must fall in the cell's
                		// half-open range. A scroll in progress blocks the pick.
                		if(touchX != OUT_OF_BOUNDS && touchX + scrollX >= x && touchX + scrollX < x + wordWidth && !scrolling) {
                			mPickedSuggestion = suggestion;
                			mPickedSuggestionIndex = x0;
                			drawSelectionHighlight(canvas, x, wordWidth, height, suggestion, i, scrollX);
                    	}
                	} else if (i == mManualHighlightIndex) {
                			mPickedSuggestion = suggestion;
                			mPickedSuggestionIndex = x0;
                			drawSelectionHighlight(canvas, x, wordWidth, height, suggestion, i, scrollX);
                	}
                    	// Positions inside the history range get the history colour when that
                    	// preference is on. Positions before the range get the key colour, and
                    	// only the remaining candidates get the shadow.
                    	if(i >= mCandidateHistoryFirstIndex && i < mCandidateHistoryLastIndex) {
                    		if(historyColorHighlight) {
                    			paint.setColor(mCandidateHistoryColor);
                    		} else {
                    			paint.setColor(mCandidateTextColor);
                    		}
                    		paint.setShadowLayer(0, 0, 0, mCandidateTextShadowColor);
                    	}else if(i < mCandidateHistoryFirstIndex) {
                    		paint.setColor(mCandidateKeyColor);
                    		paint.setShadowLayer(0, 0, 0, mCandidateTextShadowColor);
                    	}else {
                    		paint.setColor(mCandidateTextColor);
                    		paint.setShadowLayer(mEnableCandidateTextShadow, 0, 0, mCandidateTextShadowColor);
                    	}
                    	
                    	// Centres the text within a cell that may be wider than the text because
                    	// of minWordWidth.
                    	canvas.drawText(suggestion, (wordWidth-wordWidthActual)/2 + x, y, paint);
                    	if(mHardkeyshortCutKeys != null) {
                    		if(suggestion.equals(mDefaultCandidate) ) {
								// The underline starts 13 px in when labels are drawn, so it
								// clears the label at x + 2. Without labels it starts 3 px in.
								drawDefaultCandidateUnderline(canvas, paint, x, 13, wordWidth, height);
                    		}
	   	    			// Only candidates starting at or right of the target get a label, so a
	   	    			// candidate cut off at the left edge never takes label 1.
	   	    			if (x >= targetScrollX) {
	   	    				if(++hardkeyShortCutCount < mHardkeyshortCutKeysLenght) {
	   	    					int hardkeyShortCutIndex = 0;
	   	    					if(hardkeyShortCutCount != 10) {
	   	    						hardkeyShortCutIndex = hardkeyShortCutCount;
	   	    					}
	   	    					paint.setTextScaleX(1f);
	   	    					paint.setTextSize(candidateHardkeyShortCutDimensionPixelSize);
	   	    					canvas.drawText(mHardkeyshortCutKeys.substring(hardkeyShortCutIndex, hardkeyShortCutIndex + 1), x + 2, height - mHardkeyShortCutYOffset, paint);
           	    					// Records which candidate the label points to, so that a key
           	    					// press can map to it through getCandidate and
           	    					// getCandidateIndex.
           	    					mHardkeyShortcutSuggestionsCurrent[hardkeyShortCutIndex] = suggestion;
			    	    			mHardkeyShortcutSuggestionIndexesCurrent[hardkeyShortCutIndex] = i;
		   	    					// Restores the candidate font size before the next candidate
		   	    					// is measured.
		   	    					paint.setTextSize(candidateDimensionPixelSize);
	   	    				}
	   	    			}
                    	} else {
                    		if(suggestion.equals(mDefaultCandidate) ) {
                    			drawDefaultCandidateUnderline(canvas, paint, x, 3, wordWidth, height);
                    		}
                    	}
                    	if (mShowCandidatesSeperator) {
                    		paint.setColor(mSeperatorColor);
							// The separator is drawn at the cell's right edge and inset 13 px from
							// the padded top and 12 px from the bottom.
							canvas.drawLine(x + wordWidth + 0.5f, bgPadding.top + 13, x +  wordWidth + 0.5f, height - 12, paint);
                    	}
					// Positions are recorded only until the whole text has been laid out once.
					// After that the cached values are reused unchanged.
					if (!allCandidateLoopedOnce()) {
						if(suggestionLength > 1) {
							for(int z = x0; z <= i;z++) {
								mCandidateLeftX[z] = x;
							}
						}else {
							mCandidateLeftX[i] = x;
						}
						
	                }
                   } else if(x > targetScrollX + width) {
                	   if (allCandidateLoopedOnce()) {
                		   x += wordWidth;
                		   break;
                	   }
                	   if(suggestionLength > 1) {
                		   for(int z = x0; z <= i;z++) {
                			   mCandidateLeftX[z] = x;
                		   }
                	   }else {
                		   mCandidateLeftX[i] = x;
                	   }
                	   rightExtraCandidatesWidth += wordWidth;
                	   if (rightExtraCandidatesWidth > width) {
                		   x += wordWidth;
                		   break;
                	   }
                   } else {
                	   // A candidate fully left of the window becomes the new starting point for
                	   // the next draw.
                	   mLastLeftInvisibleCandidateIndex = i;
                   }
					x += wordWidth;
                   }
				// Reaching the final position here makes allCandidateLoopedOnce true. The two
				// breaks above skip this assignment.
				mValidCandidateLeftXIndex = i;
			}

			
			// x is now the right edge of the last candidate processed. The scroll range only grows
			// and never falls below the view width.
			if(x > mTotalWidth)
				if(x < width)
					mTotalWidth = width;
				else 
					mTotalWidth = x; 
		
			// Continues a multi-step scroll started by scrollToTarget, one screen width per frame.
			if (targetScrollX != scrollX) {
				scrollToTarget();
			}
        }else {
        	scrollTo(0, getScrollY());
        	invalidate();
        }

        // If this draw highlighted nothing, for example because the finger left every cell, a
        // balloon left over is dismissed at once.
        if (mPickedSuggestion == null && mBalloonHint.isShowing ( ) ) {
        	mBalloonHint.delayedDismiss (  0 );
    	 }
      	enableLeftRightButtons();
    }
	
	/**
	 * True only after onDraw has processed the final character position. It is always false after
	 * clear sets the length to -1.
	 */
	private boolean allCandidateLoopedOnce() {
		return (mSuggestionsLength >= 0)? (mValidCandidateLeftXIndex == mSuggestionsLength - 1) : false;
	}

	/**
	 * index is a shortcut label position. The candidate is the one labelled on screen, or null past
	 * the array.
	 */
	public String getCandidate(int index) {
		return (index < mHardkeyShortcutSuggestionsCurrent.length)? mHardkeyShortcutSuggestionsCurrent[index] : null;
		
	}

	/**
	 * The index in the suggestions of the candidate labelled at a shortcut label position.
	 */
	public int getCandidateIndex(int index) {
		return mHardkeyShortcutSuggestionIndexesCurrent[index];
	}

	/**
	 * The shortcut label position of a key's character, or -1 when it labels no candidate.
	 */
	public static int getHardkeyShortcutIndex(char label) {
		// lastIndexOf matters where a character appears twice in the key string: 'q' maps to 11,
		// the index onDraw used when it labelled the 11th candidate.
		return mHardkeyshortCutKeys == null ? -1 : mHardkeyshortCutKeys.lastIndexOf(label);
	}
	
	/**
	 * Finds the key group of the candidate at label position index by summing group counts until
	 * they exceed its position. For example, counts [3, 5] with position 4 fall past 3 but under
	 * 8, so the second key is returned. It returns null when there are no key maps or no group
	 * covers the position.
	 */
	public String getKey(int index) {
		if (mCandidateKeyMapKeysCurrent != null) {
			int nextCandidateIndexFromLeft = 0;
			final int length = mCandidateKeyMapKeysCurrent.size();
			for (int i = 0; i < length; i++) {
				nextCandidateIndexFromLeft += mCandidateKeyMapsNumOfCandidatesCurrent.get(i);
				if (mHardkeyShortcutSuggestionIndexesCurrent[index] < nextCandidateIndexFromLeft) {
					return mCandidateKeyMapKeysCurrent.get(i);
				}	
			}
		}
		return null;
	}
	
	/**
	 * Moves the keyboard highlight one candidate left or right and scrolls only when that
	 * candidate would not be fully visible. It returns false when the view is hidden or empty, so
	 * the caller can handle the key itself.
	 */
	public boolean highlightNextCandidate(boolean prev) {
		if (isShown() && mSuggestions != null) {
			// The first key press after touch mode only switches to keyboard mode. It highlights
			// the first candidate after the left starting point and scrolls it to the left edge.
			if (mHighlighByTouch) {
				mHighlighByTouch = false;
				mManualHighlightIndex = nextCandidateLeftX(mLastLeftInvisibleCandidateIndex+1);
				mTargetScrollX = mCandidateLeftX[mManualHighlightIndex];
				scrollToTarget();	
			 }	
			else if (prev) {
				// Steps back to the first position of the current entry, and the decrement below
				// then lands on the last position of the previous entry.
				while (mCandidateLeftX[mManualHighlightIndex] == mCandidateLeftX[mManualHighlightIndex - 1]) {
					mManualHighlightIndex--;
					if (mManualHighlightIndex < 2) {
						break;
					}
				}
				mManualHighlightIndex--;
				// The index is never allowed below 2. It is then advanced to the last position of
				// the entry covering position 2.
				if (mManualHighlightIndex < 2) {
					mManualHighlightIndex = 2;
					mManualHighlightIndex = nextCandidateLeftX(mManualHighlightIndex);
				}
				final int scrollX = getScrollX();
				final int width = getWidth();
				// The candidate counts as visible when its left edge is at or after scrollX and
				// its right edge is at or before the right edge of the window.
				if (mCandidateLeftX[mManualHighlightIndex] <= scrollX + width - widthOfCandidate(mManualHighlightIndex) 
						&& mCandidateLeftX[mManualHighlightIndex] >= scrollX) {
					invalidate();
				} else {
					// When it is off-screen to the left, the scroll is set so the candidate's
					// right edge lines up with the view's right edge, clamped at 0.
					mTargetScrollX = mCandidateLeftX[mManualHighlightIndex] - width + widthOfCandidate(mManualHighlightIndex);
					if (mTargetScrollX < 0) {
						mTargetScrollX = 0;
					}
					scrollToTarget();
				}
			}
			else {
				// Steps to the next entry's last position, clamped to the final position of the
				// text.
				mManualHighlightIndex++;
				if (mManualHighlightIndex >= mSuggestionsLength - 1) {
					mManualHighlightIndex = mSuggestionsLength - 1;
				} else {
					mManualHighlightIndex = nextCandidateLeftX(mManualHighlightIndex);
					if (mManualHighlightIndex >= mSuggestionsLength) {
						mManualHighlightIndex = mSuggestionsLength - 1;
					}
				}
				final int scrollX = getScrollX();
				final int width = getWidth();
				if (mCandidateLeftX[mManualHighlightIndex] <= scrollX + width - widthOfCandidate(mManualHighlightIndex) 
						&& mCandidateLeftX[mManualHighlightIndex] >= scrollX) {
					invalidate();
				} else {
					mTargetScrollX = mCandidateLeftX[mManualHighlightIndex];
					// Once every candidate is laid out, the scroll is capped so the strip's end
					// does not move past the view's right edge.
					if (allCandidateLoopedOnce() && mTargetScrollX + width > mTotalWidth) {
						mTargetScrollX = mTotalWidth - width;
					}
					scrollToTarget();
				}				
			}
		} else {
			return false;
		}		
		enableLeftRightButtons();
		return true;
	}
	
	/**
	 * Page version of highlightNextCandidate. The first press after touch mode only switches to
	 * keyboard mode at the first visible candidate.
	 */
	public boolean highlightNextPageCandidate(boolean prev) {
		if (isShown() && mSuggestions != null) {
			if (mHighlighByTouch) {
				mHighlighByTouch = false;
				mManualHighlightIndex = nextCandidateLeftX(mLastLeftInvisibleCandidateIndex+1);
				mTargetScrollX = mCandidateLeftX[mManualHighlightIndex];
				scrollToTarget();
				enableLeftRightButtons();
			 }	
			else if (prev) {
				scrollPrevPage();
			}
			else {
				scrollNextPage();									
			}
		} else {
			return false;
		}		
		return true;
	}
	
	/**
	 * Draws a double underline 6 and 4 px above the bottom, from the left margin to one pixel
	 * short of the cell's right edge.
	 */
	private void drawDefaultCandidateUnderline(Canvas canvas, Paint paint, int offsetX, int leftMargin, float width, float height) {
		float lineBound = leftMargin + offsetX;
		float right = offsetX + width - 1;
		canvas.drawLine(lineBound, height - 6, right, height - 6, paint);
		canvas.drawLine(lineBound, height - 4, right, height - 4, paint);

	}
	/**
	 * Reused for every balloon label to avoid building a new buffer on each draw.
	 */
	StringBuilder balloonLabel = new StringBuilder();
	/**
	 * Called from inside the onDraw loop, before the candidate's own text is drawn. x0 receives
	 * the loop position i, which is the last character position of the candidate.
	 */
	private void drawSelectionHighlight(Canvas canvas, int x, int wordWidth,
			int height, String suggestion, int x0, int xScroll) {
		
		// The drawable's bounds are cell-relative, so the canvas is shifted to the cell and
		// shifted back afterwards for the next candidates.
		canvas.translate(x, 0);
		mSelectionHighlight.setBounds(2, mBgPadding.top + 1, wordWidth-1, height-1);
		mSelectionHighlight.draw(canvas);
		canvas.translate(-x, 0);

		
        
		// Same cumulative-count search as getKey, applied to the highlighted position.
		mPickedSuggestionKey = null;
		if (mCandidateKeyMapKeysCurrent != null) {
			int nextCandidateIndexFromLeft = 0;
			final int length = mCandidateKeyMapKeysCurrent.size();
			for (int i = 0; i < length; i++) {
				nextCandidateIndexFromLeft += mCandidateKeyMapsNumOfCandidatesCurrent.get(i);
				if (x0 < nextCandidateIndexFromLeft) {
					mPickedSuggestionKey = mCandidateKeyMapKeysCurrent.get(i);
					break;
				}	
			}
		}
		
		if (mService.previewEnabled) {
			
			balloonLabel.setLength(0);
			
			// In touch mode the balloon starts with the candidate text itself, unless the group
			// key is one of the four special keys.
			if(mHighlighByTouch && !rarelyUsedCharactersKey.equalsIgnoreCase(mPickedSuggestionKey) && !moreCandidateHistoryKey.equalsIgnoreCase(mPickedSuggestionKey) && !frequentlyUsedCharactersKey.equalsIgnoreCase(mPickedSuggestionKey) && !moreRelatedWordsKey.equalsIgnoreCase(mPickedSuggestionKey)) {
				balloonLabel.append(suggestion);
			}
			
			// The key is added only when it differs from the candidate, ignoring case. Keys
			// starting with a letter or digit are shown with a bullet separator; the four special
			// keys are shown as they are.
			if (mShowKeyOfSelectedCandidate && mPickedSuggestionKey != null && !suggestion.equalsIgnoreCase(mPickedSuggestionKey)) {
					if (Utility.isAlphabet(mPickedSuggestionKey.codePointAt(0)) || Character.isDigit(mPickedSuggestionKey.codePointAt(0))) {
						if(mHighlighByTouch && !rarelyUsedCharactersKey.equalsIgnoreCase(mPickedSuggestionKey) && !moreCandidateHistoryKey.equalsIgnoreCase(mPickedSuggestionKey) && !frequentlyUsedCharactersKey.equalsIgnoreCase(mPickedSuggestionKey) && !moreRelatedWordsKey.equalsIgnoreCase(mPickedSuggestionKey)) {
							balloonLabel = balloonLabel.append(" • ");
						}
						// With the Cangjie option, a letter key may be replaced or joined by the
						// code returned from CangjieHelper. This only happens for one-character
						// candidates whose key is no longer than mMaxCangjieKeyLength. In every
						// other case the raw key is shown.
						if (mShowCangjieKey) {
							if (Utility.isAlphabet(mPickedSuggestionKey.charAt(0))) {
								if (mShowCantonNCangjieKey) {
									balloonLabel = balloonLabel.append(mPickedSuggestionKey);
								}
								if (suggestion.length() == 1) {
									if(mPickedSuggestionKey.length() <= mMaxCangjieKeyLength) {
										final StringBuilder suggestionKey = CangjieHelper.getCangjieKey(mPickedSuggestionKey);
										if (suggestionKey != null) {
											if(mShowCantonNCangjieKey) {
												balloonLabel = balloonLabel.append(" / ");
											}
											balloonLabel = balloonLabel.append(suggestionKey);
										}
									} else if (!mShowCantonNCangjieKey) {
										balloonLabel = balloonLabel.append(mPickedSuggestionKey);
									}
								} else if (!mShowCantonNCangjieKey) {
									balloonLabel = balloonLabel.append(mPickedSuggestionKey);
								}
		
							} else {
								balloonLabel = balloonLabel.append(mPickedSuggestionKey);
							}
						} else {
							balloonLabel = balloonLabel.append(mPickedSuggestionKey);
						}
					} else if (frequentlyUsedCharactersKey.equalsIgnoreCase(mPickedSuggestionKey) || rarelyUsedCharactersKey.equalsIgnoreCase(mPickedSuggestionKey) || moreCandidateHistoryKey.equalsIgnoreCase(mPickedSuggestionKey) || moreRelatedWordsKey.equalsIgnoreCase(mPickedSuggestionKey)) {
						if(mHighlighByTouch && !rarelyUsedCharactersKey.equalsIgnoreCase(mPickedSuggestionKey) && !moreCandidateHistoryKey.equalsIgnoreCase(mPickedSuggestionKey) && !frequentlyUsedCharactersKey.equalsIgnoreCase(mPickedSuggestionKey) && !moreRelatedWordsKey.equalsIgnoreCase(mPickedSuggestionKey)) {
							balloonLabel = balloonLabel.append(" • ");
						}
						balloonLabel = balloonLabel.append(mPickedSuggestionKey);
					}
			}
			
			// An empty label, for example in keyboard mode with no key to show, dismisses the
			// balloon instead of showing an empty one.
			if(balloonLabel.length() > 0) {
				final String ballonLabelString = balloonLabel.toString();
				
				if (mHighlighByTouch) {
					// onDraw calls this on every frame during a touch, so the balloon is only
					// re-shown when it is hidden or its text has changed.
					if(!mBalloonHint.isShowing() || !ballonLabelString.equals(mBalloonHint.getLabel())) {
						showBalloon(ballonLabelString, x-xScroll+wordWidth/2);
					}
				} else {
					showBalloon(ballonLabelString, x-xScroll+wordWidth/2);
				}
			}else {
				mBalloonHint.delayedDismiss(0);
			}
		}
	}

	/**
	 * Returns to touch mode with nothing picked, and hides the balloon through
	 * onWindowVisibilityChanged.
	 */
	public void dismissBalloonHint ( ) {
		mHighlighByTouch = true;
		mPickedSuggestion = null;
		invalidate ( );
		onWindowVisibilityChanged ( View.GONE );
	}
    
	@Override
	protected  void onWindowVisibilityChanged ( int visibility ) {
		if ( visibility == View.GONE && mBalloonHint.isShowing ( ) ) {
						
			mBalloonHint.delayedDismiss (  0 );
		}
		
	}
   /**
    * True while touch decides the highlight and false during keyboard navigation. onDraw checks it
    * to choose between the mTouchX and mManualHighlightIndex highlight.
    */
   private boolean mHighlighByTouch;
    
	@Override
	public boolean onTouchEvent(MotionEvent me) {
        // When sliding is allowed, moves that the detector reports as handled, such as those
        // reaching onScroll, stop here. Other events fall through to the switch below.
        if (isAllowSliding && mGestureDetector.onTouchEvent(me)) {
                return true;
        }        	
        
        int action = me.getAction();
        int y = (int) me.getY();
        // Stored so that the next onDraw can find the cell under the finger and set
        // mPickedSuggestion.
        mTouchX = (int) me.getX();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mScrolling = false;
			mHighlighByTouch = true;
			scrollConsideredAsTouch = false;
			invalidate();
			break;
		case MotionEvent.ACTION_MOVE:
			// A finger that stays strictly between the top edge and twice the view height keeps
			// the highlight. Moving beyond that range drops the highlight and the balloon.
			if (y > 0 && y < getHeight() * 2) {
				mHighlighByTouch = true;
				invalidate();
			} else {
				removeHighlight();
				mBalloonHint.dismiss();
			}
			break;
		case MotionEvent.ACTION_UP:
			// With no suggestions, a tap in the top 1.5 view heights asks the service to close the
			// candidate view.
			if (mSuggestions == null){		    
			    if(y > 0 && y < touchSensitiveHeight) {
			    	mService.dismissCandidateView();
					mScrolling = false;
					scrollConsideredAsTouch = false;
				}
				break;
			}
			
			// The pick below uses mPickedSuggestion from the last draw. removeHighlight only
			// schedules a redraw, so that value is still in place.
			removeHighlight();
			mBalloonHint.delayedDismiss(200);
			
			if(!mScrolling && y > 0 && y < getHeight() * 2) {
				if(mPickedSuggestion != null) {
					mService.vibrateAndPlaySound();
					mService.pickSuggestionManually(mPickedSuggestion, mPickedSuggestionKey, mPickedSuggestionIndex);
					mScrolling = false;
					scrollConsideredAsTouch = false;
				}
			}
			break;				
    		}
    	return true;
	}
    
    /**
     * Keyboard confirm of the highlighted candidate. It returns false when nothing is highlighted,
     * so the caller can handle the key itself.
     */
    public boolean pickSuggestionManually() {
    	if (mPickedSuggestion != null) {
    		mBalloonHint.delayedDismiss(200);
    		// Suggestions are dropped before the service is told, so the view does not redraw the
    		// old strip meanwhile.
    		mSuggestions = null;
    		mService.pickSuggestionManually(mPickedSuggestion, mPickedSuggestionKey, mPickedSuggestionIndex);
    		mPickedSuggestion = null;
    		return true;
    	}
    	return false;
    }
    
    private void removeHighlight() {
    	mTouchX = OUT_OF_BOUNDS;
    	invalidate();
    }
	/**
	 * Left is enabled whenever the target is not at 0. Right is disabled only once every candidate
	 * is laid out and the window reaches the total width.
	 */
	private void enableLeftRightButtons () {
		
		mCandidateViewContainer.enableButtonLeft ( !scrolledToLeftMost(  ) );
		mCandidateViewContainer.enableButtonRight ( !( allCandidateLoopedOnce ()&&  ( mTargetScrollX + getWidth (  ) >= mTotalWidth ) ) );
	 
    }
    
    public boolean scrolledToLeftMost(){
    	return mTargetScrollX == 0;
    }
    
    /**
     * Returns the first position at or after i whose left x differs from the next one, which is
     * the last position of i's entry. For example, with left x values [0, 40, 40, 40, 90], i = 1
     * gives 3. When i is at or past the final position, i is returned unchanged.
     */
    private int nextCandidateLeftX(int i) {
    	if (i < mSuggestionsLength -1) {
			do {
				if (mCandidateLeftX[i] != mCandidateLeftX[i+1]) {
					return i;
				}
				i++;
			} while (i < mSuggestionsLength - 1);
		}	
    	return i;
    	
    }
    
    /**
     * Width is the next entry's left x minus this one's, or the total width minus it for the final
     * position. It reads mManualHighlightIndex, which every caller passes in as i.
     */
    private int widthOfCandidate(int i) {
    	return  (i == mSuggestionsLength - 1)? mTotalWidth - mCandidateLeftX[mManualHighlightIndex] : mCandidateLeftX[mManualHighlightIndex + 1] - mCandidateLeftX[mManualHighlightIndex];
    }
    
    
    /**
     * Advances the highlight until it reaches the first candidate not fully inside the window or
     * the final position. That candidate is then scrolled to the left edge, capped at the strip's
     * end.
     */
    private void scrollNextPage () {
    	
		final int scrollX = getScrollX();
		final int width = getWidth();
    	while (mCandidateLeftX[mManualHighlightIndex] <= (scrollX + width) - widthOfCandidate(mManualHighlightIndex)) {
			mManualHighlightIndex++;
			if (mManualHighlightIndex >= mSuggestionsLength - 1) {
				mManualHighlightIndex = mSuggestionsLength - 1;
				break;
			} else {
				mManualHighlightIndex = nextCandidateLeftX(mManualHighlightIndex);
				if (mManualHighlightIndex >= mSuggestionsLength) {
					mManualHighlightIndex = mSuggestionsLength - 1;
					break;
				}
			}
		}
	    if (mCandidateLeftX[mManualHighlightIndex] > (scrollX + width) - widthOfCandidate(mManualHighlightIndex)) {
	     	mTargetScrollX = mCandidateLeftX[mManualHighlightIndex];
	     	if (allCandidateLoopedOnce() && mTargetScrollX + width > mTotalWidth) {
	     		mTargetScrollX = mTotalWidth - width;
	     	}
	     	scrollToTarget();	
	    } else {
	    	invalidate();
	    }
    }
	/**
	 * Page button handler: the highlight starts at the first candidate after the left starting
	 * point and then moves one page right. Touch mode is set again, so the highlight is not drawn.
	 */
	public void scrollNextPageByPageButton () {
		if (mSuggestions != null) {
			mHighlighByTouch = true;
			mManualHighlightIndex = nextCandidateLeftX(mLastLeftInvisibleCandidateIndex+1);
			mTargetScrollX = mCandidateLeftX[mManualHighlightIndex];
			dismissBalloonHint();
			scrollNextPage();
		}
	}
    /**
     * Moves the highlight back entry by entry until it starts left of the current scroll, never
     * going below position 2. The view then scrolls so that candidate's right edge meets the
     * view's right edge.
     */
    private void scrollPrevPage () {
		while (mCandidateLeftX[mManualHighlightIndex] >= getScrollX()) {
			while ((mCandidateLeftX[mManualHighlightIndex] == mCandidateLeftX[mManualHighlightIndex - 1])) {
				mManualHighlightIndex--;
				if (mManualHighlightIndex < 2) {
					break;
				}
			}
			
			mManualHighlightIndex--;
			if (mManualHighlightIndex < 2) {
				mManualHighlightIndex = 2;
				mManualHighlightIndex = nextCandidateLeftX(mManualHighlightIndex);
				break;
			}
		}
		if (mCandidateLeftX[mManualHighlightIndex] < getScrollX()) {
			mTargetScrollX = mCandidateLeftX[mManualHighlightIndex] - getWidth() + widthOfCandidate(mManualHighlightIndex);
			if (mTargetScrollX < 0) {
				mTargetScrollX = 0;
			}
			scrollToTarget();
	    }else {
				invalidate();
		}
    }
	/**
	 * Same as the next-page button, but pages left through scrollPrevPage.
	 */
	public void scrollPrevPageByPageButton () {
		if (mSuggestions != null) {
			mHighlighByTouch = true;
			mManualHighlightIndex = nextCandidateLeftX(mLastLeftInvisibleCandidateIndex+1);
			mTargetScrollX = mCandidateLeftX[mManualHighlightIndex];
			dismissBalloonHint();
			scrollPrevPage();
		}
	}

	/**
	 * Moves at most one screen width toward the target. onDraw calls this again until the target
	 * is reached. For example, with scroll 0, target 1500 and screen 720, the steps go to 720,
	 * then 1440, then 1500, and only the last step requests a layout.
	 */
	private void scrollToTarget() {
    	int sx = getScrollX();
        if (mTargetScrollX > sx) {
            sx += mScreenWidth;
            if (sx >= mTargetScrollX) {
                sx = mTargetScrollX;
                requestLayout();
            }
        } else {
            sx -= mScreenWidth;
            if (sx <= mTargetScrollX) {
                sx = mTargetScrollX;
                requestLayout();
            }
        }
        scrollTo(sx, getScrollY());
        invalidate();
	}
    
    /**
     * The key maps shown so far move to Last before clear. The incoming lists are shallow-cloned,
     * but the StringBuilder is kept by reference.
     */
    public void setSuggestions(StringBuilder suggestions, ArrayList<String>candidateKeyMapKeys, ArrayList<Integer>candidateKeyMapsNumOfCandidates, int candidateHistoryLastIndex, int candidateHistoryFirstIndex, String defaultCandidate) {
    	// Snapshots the current key maps before clear wipes them, so that the Last lists describe
    	// what was shown before.
    	if (mCandidateKeyMapKeysCurrent == null) {
    		mCandidateKeyMapKeysLast = null;
    	}else {
    		mCandidateKeyMapKeysLast = (ArrayList<String>) mCandidateKeyMapKeysCurrent.clone();
    	}
    	
    	
    	if (mCandidateKeyMapsNumOfCandidatesCurrent == null) {
    		mCandidateKeyMapsNumOfCandidatesLast = null;
    	}else {
    		mCandidateKeyMapsNumOfCandidatesLast = (ArrayList<Integer>) mCandidateKeyMapsNumOfCandidatesCurrent.clone();
    	}
    	// Resets scroll target, highlight, total width and length, so the layout cache in
    	// mCandidateLeftX is rebuilt for the new text.
    	clear();
    	
    	
        if (suggestions != null) {
            // Kept by reference, so later changes the caller makes to this builder show up on the
            // next draw.
            mSuggestions = suggestions;
            
	    	 if (candidateKeyMapKeys == null) {
	    		 mCandidateKeyMapKeysCurrent = null;
	    	}else {
	    		mCandidateKeyMapKeysCurrent = (ArrayList<String>) candidateKeyMapKeys.clone();
	    	}
	    	
	    	if (candidateKeyMapsNumOfCandidates == null) {
	    		mCandidateKeyMapsNumOfCandidatesCurrent = null;
	    	}else {
	    		mCandidateKeyMapsNumOfCandidatesCurrent = (ArrayList<Integer>) candidateKeyMapsNumOfCandidates.clone();
	    	}
        	mCandidateHistoryLastIndex = candidateHistoryLastIndex;
        	mCandidateHistoryFirstIndex = candidateHistoryFirstIndex;
        	// The character length, digits included, which is the upper bound of every position
        	// index in this class.
        	mSuggestionsLength = suggestions.length();
        	mDefaultCandidate = defaultCandidate;
        	invalidate();
     	
        }
        else {
        	// With no suggestions, the paging buttons are disabled. onDraw returns at once because
        	// mSuggestions stays null.
        	disableLeftRightButtons();
        	mCandidateViewContainer.enableToggleEnglishSuggestionOrderButton(false);

        }
        showNewSuggestion = true;
        mBalloonHint.delayedDismiss(200);
        mCandidateViewContainer.dismissBalloonHint();
        mScrolling = false;
        scrollConsideredAsTouch = false; 
        // The tap band is taken from the current height, so it reflects the height at the time of
        // this call.
        touchSensitiveHeight = (int) (getHeight()*1.5);
        
    }
    
    private void disableLeftRightButtons() {
        mCandidateViewContainer.enableButtonLeft (false);
        mCandidateViewContainer.enableButtonRight (false);

      }
    
	/**
	 * Setting the length to -1 keeps allCandidateLoopedOnce false until a new text has been fully
	 * laid out.
	 */
	private void clear() {
		mSuggestions = null;
    	mCandidateKeyMapKeysCurrent = null;
    	mCandidateKeyMapsNumOfCandidatesCurrent = null;
    	mTouchX = OUT_OF_BOUNDS;
    	mPickedSuggestion = null;
    	mTargetScrollX = 0;
		mLastLeftInvisibleCandidateIndex = 0;
        mCandidateHistoryLastIndex = 0;
        mCandidateHistoryFirstIndex = 0;
    	mSuggestionsLength = -1;
		mManualHighlightIndex = 0;
		mHighlighByTouch = true;
		mTotalWidth = 0;
		mDefaultCandidate = null;
	}
   
    /**
     * Reloads colours that depend on the current theme resources; the constructor calls it and it
     * can be called again after a theme change.
     */
    public void changeBackgoundResource() {
    	Resources r = getResources();
    	mCandidateTextColor = r.getColor(mRColorCandidateText);
    	mCandidateTextShadowColor = r.getColor(mRColorCandidateTextShadow);
    	mSeperatorColor = r.getColor(mRCandidateSeperator);
    }
    
    /**
     * Uses the shared candidate paint, and it can run in the middle of the draw loop. Its text
     * scale is therefore saved and restored, or else the candidate would be drawn at the balloon's
     * scale.
     */
    private void showBalloon(String pickedSuggestion, int x) {
    	mBalloonHint.removeTimer();
        float tempTextScaleX = mPaint.getTextScaleX();
        
        mPaint.setTextScaleX(1);
        int wordActualWidth = (int) mPaint.measureText(pickedSuggestion);
        
        float textScaleX = 1f;
        // Text wider than the view minus the balloon's horizontal padding is squeezed to 60% and
        // measured again.
        if(wordActualWidth > getWidth() - mBalloonHint.getPaddingLeft() - mBalloonHint.getPaddingRight()) {
        	textScaleX = 0.6f;
        	mPaint.setTextScaleX(textScaleX);
        	wordActualWidth = (int) mPaint.measureText(pickedSuggestion);
        }
        mPaint.setTextScaleX(tempTextScaleX);
        
        mBalloonHint.setBalloonConfig(pickedSuggestion, candidateDimensionPixelSize, false, mBalloonTextColor, wordActualWidth,  50, textScaleX);
        // Centres the balloon over the candidate in the parent's coordinates and places it its own
        // height above the strip, shifted by previewPopupOffsetY.
        hintPositionToInputView[0] = x - mBalloonHint.getWidth()/2 + getLeft();
        hintPositionToInputView[1] = -mBalloonHint.getHeight() + previewPopupOffsetY;
        // An already visible balloon is moved and relabelled in place instead of being shown
        // again.
        if (mBalloonHint.isShowing()) {
           
        	mBalloonHint.delayedUpdate(0, hintPositionToInputView, mBalloonHint.getWidth(), -1);
        } else {
	        mBalloonHint.delayedShow(0, hintPositionToInputView);
        }
    }
    /**
     * Reused x and y buffer for the balloon position.
     */
    private int[] hintPositionToInputView = new int[2];

}
