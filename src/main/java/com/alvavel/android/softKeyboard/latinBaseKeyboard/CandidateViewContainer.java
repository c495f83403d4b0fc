/*
 * Hosts the candidate strip together with optional paging arrow buttons and optional buttons that
 * switch the English suggestion order, and shows a balloon preview while one of those buttons is
 * held. Resource IDs, colors, drawables, preferences and the input method service live in static
 * fields that must be filled before the view is inflated, because the constructor already reads
 * the balloon background and the service width. initViews looks up the children once, registers
 * this view as their touch listener, links the CandidateView back here and applies colors. Every
 * requestLayout re-applies button visibility from the two type strings. onPreferenceUpdated must
 * run before the animation methods can start anything, and the end of a closing animation switches
 * the candidates view off through the service.
 */
package com.alvavel.android.softKeyboard.latinBaseKeyboard;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class CandidateViewContainer extends LinearLayout implements View.OnTouchListener {

    /**
     * Shared by every instance; the constructor calls getMaxWidth on it, so it must be non-null
     * before this view is created.
     */
    public static BaseInputMethodService mService = null;
    /*
     * buttons for paging
     */
    public View mButtonLeftLeftLayout;
    /**
     * LeftLeft and RightLeft page backward, LeftRight and RightRight page forward; each button
     * sits in a parent layout whose visibility changePagingButtonType sets, while the arrow image
     * and enabled state come from enableButtonLeft or enableButtonRight.
     */
    public ImageButton mButtonLeftLeft;
    public View mButtonLeftRightLayout;
    public ImageButton mButtonLeftRight;
    public View mButtonRightLeftLayout;
    public ImageButton mButtonRightLeft;
    public View mButtonRightRightLayout;
    public ImageButton mButtonRightRight;

    //button for English suggestion order toggle
    public View mButtonLeftToggleEnglishSuggestionLayout;
    /**
     * The label alternates between the EC and CE strings, and the balloon label is kept in step
     * with it.
     */
    public Button mButtonLeftToggleEnglishSuggestion;
    public View mButtonRightToggleEnglishSuggestionLayout;
    public Button mButtonRightToggleEnglishSuggestion;

    /**
     * Color resource ID, resolved through getColor only when a text balloon is built.
     */
    public static int mRColorBalloonText;

    /**
     * Applied as the text color of both toggle buttons in changeBackgoundResource and
     * resetEnglishSuggestionOrderToggle.
     */
    public static int mToggleEnglishSuggestionOrderTextColorEnabled ;
    public static int mToggleEnglishSuggestionOrderTextColorEnabledToogled ;
    public static int mToggleEnglishSuggestionOrderTextColorDisabled ;

    /**
     * Drawn inside the balloon while a forward (right) or backward (left) paging button is held.
     */
    public static Drawable mSuggestStripScrollRightArrowLightDrawable;
    public static Drawable mSuggestStripScrollLeftArrowLightDrawable;

    public CandidateView mCandidateView;
    /**
     * Applied with setBackgroundColor, not as a resource, each time changeBackgoundResource runs.
     */
    public static int mCandidateBackgroundColor;
    /**
     * Drawable resource ID read by the constructor, so it must be assigned before inflation.
     */
    public static int mRDrawableCandidateBalloonBg;

    /**
     * Paging button type: none, left-right, left pair, right pair
     */
    public String mPagingButtonType;


    /**
     * Compared case-insensitively with mPagingButtonType; isPagingButtonsShown tests only against
     * the None string, while a value that matches none of the other three hides all four layouts.
     */
    public static String mRStringPagingButtonTypeNone;
    public static String mRStringPagingButtonTypeLeftRight;
    public static String mRStringPagingButtonTypePairLeft;
    public static String mRStringPagingButtonTypePairRight;

    /**
     * Compared case-insensitively with the three strings below: Left or Right shows that side's
     * toggle layout, and any other value, null included, hides both.
     */
    public String mToggleEnglishSuggestionOrderButton;


    public static String mRStringToggleEnglishSuggestionButtonNone;
    public static String mRStringToggleEnglishSuggestionButtonLeft;
    public static String mRStringToggleEnglishSuggestionButtonRight;

    /**
     * Set only by startClosingAnimation so that onAnimationEnd can tell the end of a closing
     * animation from the end of an opening one.
     */
    private boolean closingAnimationStarted;
    /**
     * Stays null until onPreferenceUpdated builds it; while null, both start methods return false
     * and start nothing.
     */
    private Animation openingAnimation;

    /**
     * Child view IDs used by initViews; only the toggle buttons and their dividers are looked up
     * through R.id constants instead.
     */
    public static int mRIDCandidateLeftLeftParent;
    public static int mRIDCandidateLeftLeft;
    public static int mRIDCandidateLeftRightParent;
    public static int mRIDCandidateLeftRight;
    public static int mRIDCandidateRightLeftParent;
    public static int mRIDCandidateRightLeft;
    public static int mRIDCandidateRightRightParent;
    public static int mRIDCandidateRightRight;
    public static int mRIDCandidates;

    /**
     * Chooses whether the divider images are shown next to the buttons.
     */
    public static boolean showStripDivider;
    /**
     * Added to the balloon's y offset so that the preview can be moved relative to its default
     * spot just above the strip.
     */
    public static int previewPopupOffsetY;
    private ImageView mStripDividerLeftLeft;
    private ImageView mStripDividerLeftRight;
    private ImageView mStripDividerLeftToggleEnglishSuggestion;
    private ImageView mStripDividerRightLeft;
    private ImageView mStripDividerRightRight;
    private ImageView mStripDividerRightToggleEnglishSuggestion;

    /**
     * Text shown in the balloon while a toggle button is held; written by
     * resetEnglishSuggestionOrderToggle and by each toggle release.
     */
    private String toggleEnglisSuggestionOrderBalloonLabel;

    /**
     * Passed to AnimationFactory when both the opening and the closing animation are built.
     */
    public static SharedPreferences mPreference;

    public static int mRDrawableStripDivider;
    public static int mRDrawableSuggestStripScrollLeftArrowDisable;
    public static int mRDrawableSuggestStripScrollLeftArrowEnable;
    public static int mRDrawableSuggestStripScrollRightArrowDisable;
    public static int mRDrawableSuggestStripScrollRightArrowEnable;
    public static int mRDrawableButtonPressed;

    public static int mRIDStripDividerLeftLeft;
    public static int mRIDStripDividerLeftRight;
    public static int mRIDStripDividerRightLeft;
    public static int mRIDStripDividerRightRight;
    /**
     * Read once from the service in the constructor and reused for every animation built later.
     */
    private int screenWidth;

    /**
     * Label pairs for the toggle: resetEnglishSuggestionOrderToggle shows CE while English
     * suggestions are at the front and EC otherwise.
     */
    private String buttonLabelToggleEnglisSuggestionOrderEC;
    private String buttonLabelToggleEnglisSuggestionOrderCE;
    private String balloonLabelToggleEnglisSuggestionOrderEC;
    private String balloonLabelToggleEnglisSuggestionOrderCE;

    /**
     * Reused x/y array handed to the balloon; x centers the balloon over a point and y places it
     * above the strip.
     */
    private int[] hintPositionToInputView = new int[2];
    private BalloonHint mBalloonHint;


    /**
     * Cached from the CandidateView in onPreferenceUpdated so that the closing animation can be
     * built later with the same height.
     */
    int desiredHeight;

    /**
     * Loads the toggle labels and the balloon background at once; mRDrawableCandidateBalloonBg and
     * mService must already be set, or the resource lookup or the width call fails.
     */
    public CandidateViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBalloonHint = new BalloonHint(context, this, 0);
        Resources res = getResources();
        mBalloonHint.setBalloonBackground(res.getDrawable(mRDrawableCandidateBalloonBg));
        buttonLabelToggleEnglisSuggestionOrderEC = res.getString(R.string.buttonLabelToggleEnglisSuggestionOrderEC);
        buttonLabelToggleEnglisSuggestionOrderCE = res.getString(R.string.buttonLabelToggleEnglisSuggestionOrderCE);
        balloonLabelToggleEnglisSuggestionOrderEC = res.getString(R.string.balloonLabelToggleEnglisSuggestionOrderEC);
        balloonLabelToggleEnglisSuggestionOrderCE = res.getString(R.string.balloonLabelToggleEnglisSuggestionOrderCE);
        screenWidth = mService.getMaxWidth();
    }

    /**
     * Applies the current theme: background color, divider images and visibility, button
     * backgrounds and toggle labels. It dereferences every child found by initViews without null
     * checks, so it must run only after those lookups succeed.
     */
    public void changeBackgoundResource() {
        setBackgroundColor(mCandidateBackgroundColor);

        mStripDividerLeftLeft.setImageResource(mRDrawableStripDivider);
        mStripDividerLeftRight.setImageResource(mRDrawableStripDivider);
        mStripDividerLeftToggleEnglishSuggestion.setImageResource(mRDrawableStripDivider);
        mStripDividerRightLeft.setImageResource(mRDrawableStripDivider);
        mStripDividerRightRight.setImageResource(mRDrawableStripDivider);
        mStripDividerRightToggleEnglishSuggestion.setImageResource(mRDrawableStripDivider);
        // Hidden dividers here become INVISIBLE and keep their space, whereas
        // enableToggleEnglishSuggestionOrderButton uses GONE for the toggle dividers.
        if (showStripDivider) {
            mStripDividerLeftLeft.setVisibility(VISIBLE);
            mStripDividerLeftRight.setVisibility(VISIBLE);
            mStripDividerRightLeft.setVisibility(VISIBLE);
            mStripDividerRightRight.setVisibility(VISIBLE);
            mStripDividerLeftToggleEnglishSuggestion.setVisibility(VISIBLE);
            mStripDividerRightToggleEnglishSuggestion.setVisibility(VISIBLE);
        } else {
            mStripDividerLeftLeft.setVisibility(INVISIBLE);
            mStripDividerLeftRight.setVisibility(INVISIBLE);
            mStripDividerRightLeft.setVisibility(INVISIBLE);
            mStripDividerRightRight.setVisibility(INVISIBLE);
            mStripDividerLeftToggleEnglishSuggestion.setVisibility(INVISIBLE);
            mStripDividerRightToggleEnglishSuggestion.setVisibility(INVISIBLE);
        }

        mButtonLeftToggleEnglishSuggestion.setTextColor(mToggleEnglishSuggestionOrderTextColorEnabled);
        mButtonRightToggleEnglishSuggestion.setTextColor(mToggleEnglishSuggestionOrderTextColorEnabled);
        // Resets labels and balloon text to match the service's current English suggestion order.
        resetEnglishSuggestionOrderToggle();
        mButtonLeftLeft.setBackgroundResource(mRDrawableButtonPressed);
        mButtonLeftRight.setBackgroundResource(mRDrawableButtonPressed);
        mButtonRightLeft.setBackgroundResource(mRDrawableButtonPressed);
        mButtonRightRight.setBackgroundResource(mRDrawableButtonPressed);
        mButtonLeftToggleEnglishSuggestion.setBackgroundResource(mRDrawableButtonPressed);
        mButtonRightToggleEnglishSuggestion.setBackgroundResource(mRDrawableButtonPressed);
        // The override re-applies paging and toggle visibility before layout, so a theme change
        // also refreshes which buttons are shown.
        requestLayout();
        mCandidateView.changeBackgoundResource();
    }

    /**
     * Shows or hides the four paging layouts according to mPagingButtonType; for example, PairLeft
     * shows both left layouts and hides both right ones. It does nothing until initViews has found
     * the CandidateView, which covers calls to requestLayout made during construction.
     */
    public void changePagingButtonType() {
        if (mCandidateView != null) {
            // equalsIgnoreCase is called on the static string, so a null mPagingButtonType matches
            // nothing and falls through to hiding all four layouts.
            if (mRStringPagingButtonTypeLeftRight.equalsIgnoreCase(mPagingButtonType)) {
                if (mButtonLeftLeftLayout != null) {
                    mButtonLeftLeftLayout.setVisibility(View.VISIBLE);
                }
                if (mButtonLeftRightLayout != null) {
                    mButtonLeftRightLayout.setVisibility(View.GONE);
                }
                if (mButtonRightLeftLayout != null) {
                    mButtonRightLeftLayout.setVisibility(View.GONE);
                }
                if (mButtonRightRightLayout != null) {
                    mButtonRightRightLayout.setVisibility(View.VISIBLE);
                }
            } else if (mRStringPagingButtonTypePairLeft.equalsIgnoreCase(mPagingButtonType)) {
                if (mButtonLeftLeftLayout != null) {
                    mButtonLeftLeftLayout.setVisibility(View.VISIBLE);
                }
                if (mButtonLeftRightLayout != null) {
                    mButtonLeftRightLayout.setVisibility(View.VISIBLE);
                }
                if (mButtonRightLeftLayout != null) {
                    mButtonRightLeftLayout.setVisibility(View.GONE);
                }
                if (mButtonRightRightLayout != null) {
                    mButtonRightRightLayout.setVisibility(View.GONE);
                }
            } else if (mRStringPagingButtonTypePairRight.equalsIgnoreCase(mPagingButtonType)) {
                if (mButtonLeftLeftLayout != null) {
                    mButtonLeftLeftLayout.setVisibility(View.GONE);
                }
                if (mButtonLeftRightLayout != null) {
                    mButtonLeftRightLayout.setVisibility(View.GONE);
                }
                if (mButtonRightLeftLayout != null) {
                    mButtonRightLeftLayout.setVisibility(View.VISIBLE);
                }
                if (mButtonRightRightLayout != null) {
                    mButtonRightRightLayout.setVisibility(View.VISIBLE);
                }
            } else {
                if (mButtonLeftLeftLayout != null) {
                    mButtonLeftLeftLayout.setVisibility(View.GONE);
                }
                if (mButtonLeftRightLayout != null) {
                    mButtonLeftRightLayout.setVisibility(View.GONE);
                }
                if (mButtonRightLeftLayout != null) {
                    mButtonRightLeftLayout.setVisibility(View.GONE);
                }
                if (mButtonRightRightLayout != null) {
                    mButtonRightRightLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Same scheme as the paging buttons for the two toggle layouts, and it is likewise skipped
     * until the CandidateView has been found.
     */
    public void changeToogleEnglishSuggestionOrderButtonType() {
        if (mCandidateView != null) {
            if (mRStringToggleEnglishSuggestionButtonLeft.equalsIgnoreCase(mToggleEnglishSuggestionOrderButton)) {
                if (mButtonLeftToggleEnglishSuggestionLayout != null) {
                    mButtonLeftToggleEnglishSuggestionLayout.setVisibility(View.VISIBLE);
                }
                if (mButtonRightToggleEnglishSuggestionLayout != null) {
                    mButtonRightToggleEnglishSuggestionLayout.setVisibility(View.GONE);
                }
            } else if (mRStringToggleEnglishSuggestionButtonRight.equalsIgnoreCase(mToggleEnglishSuggestionOrderButton)) {
                if (mButtonLeftToggleEnglishSuggestionLayout != null) {
                    mButtonLeftToggleEnglishSuggestionLayout.setVisibility(View.GONE);
                }
                if (mButtonRightToggleEnglishSuggestionLayout != null) {
                    mButtonRightToggleEnglishSuggestionLayout.setVisibility(View.VISIBLE);
                }
            }  else {
                if (mButtonLeftToggleEnglishSuggestionLayout != null) {
                    mButtonLeftToggleEnglishSuggestionLayout.setVisibility(View.GONE);
                }
                if (mButtonRightToggleEnglishSuggestionLayout != null) {
                    mButtonRightToggleEnglishSuggestionLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Schedules a delayed dismissal instead of closing the balloon at once.
     */
    public void dismissBalloonHint(){
        mBalloonHint.delayedDismiss(200);
    }

    /**
     * Updates both backward buttons together, whichever pair is visible; nothing happens when the
     * paging type is None. Clearing the pressed state before disabling keeps a held button from
     * staying drawn as pressed.
     */
    public void enableButtonLeft(boolean left) {
        if (isPagingButtonsShown()) {
            if (left) {
                mButtonLeftLeft.setImageResource(mRDrawableSuggestStripScrollLeftArrowEnable);
                mButtonRightLeft.setImageResource(mRDrawableSuggestStripScrollLeftArrowEnable);
            } else {
                mButtonLeftLeft.setPressed(false);
                mButtonLeftLeft.setImageResource(mRDrawableSuggestStripScrollLeftArrowDisable);

                mButtonRightLeft.setPressed(false);
                mButtonRightLeft.setImageResource(mRDrawableSuggestStripScrollLeftArrowDisable);
            }
            mButtonLeftLeft.setEnabled(left);
            mButtonRightLeft.setEnabled(left);
        }
    }

    /**
     * Mirror of enableButtonLeft for the two forward buttons.
     */
    public void enableButtonRight(boolean right) {
        if (isPagingButtonsShown()) {
            if (right) {
                mButtonLeftRight.setImageResource(mRDrawableSuggestStripScrollRightArrowEnable);
                mButtonRightRight.setImageResource(mRDrawableSuggestStripScrollRightArrowEnable);

            } else {
                mButtonLeftRight.setPressed(false);
                mButtonLeftRight.setImageResource(mRDrawableSuggestStripScrollRightArrowDisable);
                mButtonRightRight.setPressed(false);
                mButtonRightRight.setImageResource(mRDrawableSuggestStripScrollRightArrowDisable);
            }
            mButtonLeftRight.setEnabled(right);
            mButtonRightRight.setEnabled(right);
        }
    }

    /**
     * Hides or shows the toggle buttons and their dividers when the toggle type is not None; here
     * a disabled showStripDivider removes the dividers with GONE instead of INVISIBLE.
     */
    public void enableToggleEnglishSuggestionOrderButton(boolean enable) {
        if (isToggleEnglishSuggestionOrderButtonsShown()) {
            if (enable) {
                mButtonLeftToggleEnglishSuggestion.setVisibility(View.VISIBLE);
                mButtonRightToggleEnglishSuggestion.setVisibility(VISIBLE);
                if (showStripDivider) {
                    mStripDividerLeftToggleEnglishSuggestion.setVisibility(VISIBLE);
                    mStripDividerRightToggleEnglishSuggestion.setVisibility(VISIBLE);
                } else {
                    mStripDividerLeftToggleEnglishSuggestion.setVisibility(GONE);
                    mStripDividerRightToggleEnglishSuggestion.setVisibility(GONE);
                }
            }else {
                mButtonLeftToggleEnglishSuggestion.setVisibility(View.GONE);
                mButtonRightToggleEnglishSuggestion.setVisibility(GONE);
                mStripDividerLeftToggleEnglishSuggestion.setVisibility(GONE);
                mStripDividerRightToggleEnglishSuggestion.setVisibility(GONE);
            }
        }
    }

    /**
     * Runs its body only while mCandidateView is null, so after the first successful lookup
     * repeated calls change nothing. Paging and toggle buttons get this view as touch listener
     * when found; dividers are used later without checks.
     */
    public void initViews() {
        if (mCandidateView == null) {
            mButtonLeftLeftLayout = findViewById(mRIDCandidateLeftLeftParent);
            mButtonLeftLeft = (ImageButton) findViewById(mRIDCandidateLeftLeft);
            if (mButtonLeftLeft != null) {
                mButtonLeftLeft.setOnTouchListener(this);
            }

            mButtonLeftRightLayout = findViewById(mRIDCandidateLeftRightParent);
            mButtonLeftRight = (ImageButton) findViewById(mRIDCandidateLeftRight);
            if (mButtonLeftRight != null) {
                mButtonLeftRight.setOnTouchListener(this);
            }

            mButtonRightLeftLayout = findViewById(mRIDCandidateRightLeftParent);
            mButtonRightLeft = (ImageButton) findViewById(mRIDCandidateRightLeft);
            if (mButtonRightLeft != null) {
                mButtonRightLeft.setOnTouchListener(this);
            }

            mButtonRightRightLayout = findViewById(mRIDCandidateRightRightParent);
            mButtonRightRight = (ImageButton) findViewById(mRIDCandidateRightRight);
            if (mButtonRightRight != null) {
                mButtonRightRight.setOnTouchListener(this);
            }
            // The static back link is set before the CandidateView is fetched, so every
            // CandidateView shares this latest container.
            CandidateView.mCandidateViewContainer = this;
            mCandidateView = (CandidateView) findViewById(mRIDCandidates);

            mStripDividerLeftLeft = (ImageView) findViewById(mRIDStripDividerLeftLeft);
            mStripDividerLeftRight = (ImageView) findViewById(mRIDStripDividerLeftRight);
            mStripDividerLeftToggleEnglishSuggestion = (ImageView) findViewById(R.id.strip_divider_left_toggle_english_suggestion_order);
            mStripDividerRightLeft = (ImageView) findViewById(mRIDStripDividerRightLeft);
            mStripDividerRightRight = (ImageView) findViewById(mRIDStripDividerRightRight);
            mStripDividerRightToggleEnglishSuggestion = (ImageView) findViewById(R.id.strip_divider_right_toggle_english_suggestion_order);

            mButtonLeftToggleEnglishSuggestionLayout = findViewById(R.id.candidate_left_toggle_english_suggestion_order_parent);
            mButtonLeftToggleEnglishSuggestion = (Button) findViewById(R.id.candidate_left_toggle_english_suggestion_order);
            if (mButtonLeftToggleEnglishSuggestion != null) {
                mButtonLeftToggleEnglishSuggestion.setOnTouchListener(this);
            }
            mButtonRightToggleEnglishSuggestionLayout = findViewById(R.id.candidate_right_toggle_english_suggestion_order_parent);
            mButtonRightToggleEnglishSuggestion = (Button) findViewById(R.id.candidate_right_toggle_english_suggestion_order);
            if (mButtonRightToggleEnglishSuggestion != null) {
                mButtonRightToggleEnglishSuggestion.setOnTouchListener(this);
            }
            // Applies colors and, through the overridden requestLayout, the initial button
            // visibility.
            changeBackgoundResource();
        }
    }

    /**
     * True for every paging type other than None, compared case-insensitively.
     */
    private boolean isPagingButtonsShown() {
        return !mRStringPagingButtonTypeNone.equalsIgnoreCase(mPagingButtonType);
    }

    private boolean isToggleEnglishSuggestionOrderButtonsShown() {
        return !mRStringToggleEnglishSuggestionButtonNone.equalsIgnoreCase(mToggleEnglishSuggestionOrderButton);
    }

    /**
     * Reacts only to the end of a closing animation; the end of an opening animation leaves the
     * flag false and does nothing.
     */
    @Override
    protected void onAnimationEnd() {
        if (closingAnimationStarted) {
            closingAnimationStarted = false;
            mService.setCandidatesViewOff();
        }
    }

    /**
     * Rebuilds the opening animation from the CandidateView's current desired height, which is
     * also cached for later closing animations; mCandidateView must already be set by initViews.
     */
    public void onPreferenceUpdated(Resources res) {
        desiredHeight = mCandidateView.getDesiredHeight();
        openingAnimation =  AnimationFactory.build(this, screenWidth, desiredHeight, mPreference, false);
    }

    /**
     * Always returns false, so each button still gets its own touch handling, such as its pressed
     * state. A down press gives feedback and shows the balloon; a release acts only inside the
     * button's width and while y lies strictly between 0 and twice this container's height (for a
     * height of 40, y from 1 to 79); moving outside that band dismisses the balloon.
     */
    public boolean onTouch(View v, MotionEvent me) {
        int action = me.getAction();
        int x;
        if (MotionEvent.ACTION_UP == action) {
            int y = (int) me.getY();
            if (y > 0 && y < getHeight() * 2) {
                x = (int) me.getX();
                if (v == mButtonRightRight) {
                    // Both bounds are tested with non-short-circuit &; the release may be up to
                    // the full width, edge included.
                    if (x >= 0 & x <= mButtonRightRight.getWidth()) {
                        mCandidateView.scrollNextPageByPageButton();
                    }
                } else if (v == mButtonLeftLeft) {
                    if (x >= 0 & x <= mButtonLeftLeft.getWidth()) {
                        mCandidateView.scrollPrevPageByPageButton();
                    }
                } else if (v == mButtonLeftRight) {
                    if (x >= 0 & x <= mButtonLeftRight.getWidth()) {
                        mCandidateView.scrollNextPageByPageButton();
                    }
                } else if (v == mButtonRightLeft) {
                    if (x >= 0 & x <= mButtonRightLeft.getWidth()) {
                        mCandidateView.scrollPrevPageByPageButton();
                    }
                } else if (v == mButtonLeftToggleEnglishSuggestion) {
                    if (x >= 0 & x <= mButtonLeftToggleEnglishSuggestion.getWidth()) {
                        // When toggleEnglishSuggestionOrder returns true, the label follows the
                        // new order (EC while English is at the front, CE otherwise); when it
                        // returns false, the opposite mapping is used, the same one
                        // resetEnglishSuggestionOrderToggle uses.
                        boolean isCandidatePickUp = mService.toggleEnglishSuggestionOrder();
                        if (isCandidatePickUp) {
                            if (mService.mEnglishSuggestionAtFront) {
                                mButtonLeftToggleEnglishSuggestion.setText(buttonLabelToggleEnglisSuggestionOrderEC);
                                toggleEnglisSuggestionOrderBalloonLabel = balloonLabelToggleEnglisSuggestionOrderEC;
                            } else {
                                mButtonLeftToggleEnglishSuggestion.setText(buttonLabelToggleEnglisSuggestionOrderCE);
                                toggleEnglisSuggestionOrderBalloonLabel = balloonLabelToggleEnglisSuggestionOrderCE;
                            }
                        } else {
                            if (mService.mEnglishSuggestionAtFront) {
                                mButtonLeftToggleEnglishSuggestion.setText(buttonLabelToggleEnglisSuggestionOrderCE);
                                toggleEnglisSuggestionOrderBalloonLabel = balloonLabelToggleEnglisSuggestionOrderCE;
                            } else {
                                mButtonLeftToggleEnglishSuggestion.setText(buttonLabelToggleEnglisSuggestionOrderEC);
                                toggleEnglisSuggestionOrderBalloonLabel = balloonLabelToggleEnglisSuggestionOrderEC;
                            }
                        }
                    }
                } else if (v == mButtonRightToggleEnglishSuggestion) {
                    if (x >= 0 & x <= mButtonRightToggleEnglishSuggestion.getWidth()) {
                        // Same handling as the left toggle, applied to the right button's label.
                        boolean isCandidatePickUp = mService.toggleEnglishSuggestionOrder();
                        if (isCandidatePickUp) {
                            if (mService.mEnglishSuggestionAtFront) {
                                mButtonRightToggleEnglishSuggestion.setText(buttonLabelToggleEnglisSuggestionOrderEC);
                                toggleEnglisSuggestionOrderBalloonLabel = balloonLabelToggleEnglisSuggestionOrderEC;
                            } else {
                                mButtonRightToggleEnglishSuggestion.setText(buttonLabelToggleEnglisSuggestionOrderCE);
                                toggleEnglisSuggestionOrderBalloonLabel = balloonLabelToggleEnglisSuggestionOrderCE;
                            }
                        } else {
                            if (mService.mEnglishSuggestionAtFront) {
                                mButtonRightToggleEnglishSuggestion.setText(buttonLabelToggleEnglisSuggestionOrderCE);
                                toggleEnglisSuggestionOrderBalloonLabel = balloonLabelToggleEnglisSuggestionOrderCE;
                            } else {
                                mButtonRightToggleEnglishSuggestion.setText(buttonLabelToggleEnglisSuggestionOrderEC);
                                toggleEnglisSuggestionOrderBalloonLabel = balloonLabelToggleEnglisSuggestionOrderEC;
                            }
                        }
                    }
                }
            }
            // Runs on every release, even one outside the button, so a balloon never outlives the
            // touch.
            mBalloonHint.delayedDismiss(200);
        } else if (action == MotionEvent.ACTION_DOWN) {
            // Balloon centers sit over the pressed button: RightRight at the right edge, LeftLeft
            // at 0, LeftRight at the LeftLeft width plus half its own (40 and 40 give 60),
            // RightLeft mirrored from the right (width 480 gives 480 - (40 + 20) = 420).
            if (v == mButtonRightRight) {
                mService.vibrateAndPlaySound();
                if (mService.previewEnabled) {
                    showBalloon(mSuggestStripScrollRightArrowLightDrawable, getWidth());
                }
            } else if (v == mButtonLeftLeft) {
                mService.vibrateAndPlaySound();
                if (mService.previewEnabled) {
                    showBalloon(mSuggestStripScrollLeftArrowLightDrawable, 0);
                }
            } else if (v == mButtonLeftRight) {
                mService.vibrateAndPlaySound();
                if (mService.previewEnabled) {
                    showBalloon(mSuggestStripScrollRightArrowLightDrawable, (mButtonLeftLeft.getWidth() + mButtonLeftRight.getWidth() / 2));
                }
            } else if (v == mButtonRightLeft) {
                mService.vibrateAndPlaySound();
                if (mService.previewEnabled) {
                    showBalloon(mSuggestStripScrollLeftArrowLightDrawable, getWidth() - (mButtonRightRight.getWidth() + mButtonRightLeft.getWidth() / 2));
                }
            } else if (v == mButtonLeftToggleEnglishSuggestion) {
                mService.vibrateAndPlaySound();
                if (mService.previewEnabled) {
                    // Counts only the left paging buttons that are shown; with both shown at 40
                    // pixels and a toggle 60 wide, the center is 40 + 40 + 30 = 110.
                    x = 0;
                    if (mButtonLeftLeft.isShown()) {
                        x += mButtonLeftLeft.getWidth();
                    }
                    if (mButtonLeftRight.isShown()) {
                        x += mButtonLeftRight.getWidth();
                    }
                    showBalloon(toggleEnglisSuggestionOrderBalloonLabel, x + (mButtonLeftToggleEnglishSuggestion.getWidth() / 2));
                }
            } else if (v == mButtonRightToggleEnglishSuggestion) {
                mService.vibrateAndPlaySound();
                if (mService.previewEnabled) {
                    // Mirror of the left toggle from the right edge: 480 - 40 - 40 - 30 = 370 with
                    // the same widths.
                    x = getWidth();
                    if (mButtonRightRight.isShown()) {
                        x -= mButtonRightRight.getWidth();
                    }
                    if (mButtonRightLeft.isShown()) {
                        x -= mButtonRightLeft.getWidth();
                    }
                    showBalloon(toggleEnglisSuggestionOrderBalloonLabel, x - (mButtonRightToggleEnglishSuggestion.getWidth() / 2));
                }
            }
        } else if (MotionEvent.ACTION_MOVE == action) {
            // The same vertical band as the release check; leaving it cancels the preview at once
            // instead of after a delay.
            int y = (int) me.getY();
            if (y <= 0 || y >= getHeight() * 2) {
                mBalloonHint.dismiss();
            }
        }
        return false;
    }

    /**
     * Every layout request, including ones the framework makes, first re-applies paging and toggle
     * visibility from the current type strings.
     */
    public void requestLayout() {
        changePagingButtonType();
        changeToogleEnglishSuggestionOrderButtonType();
        super.requestLayout();
    }

    /**
     * Matches the toggle labels and balloon text to mEnglishSuggestionAtFront, then restores the
     * enabled text color on both buttons.
     */
    public void resetEnglishSuggestionOrderToggle() {
        if (mService.mEnglishSuggestionAtFront) {
            mButtonLeftToggleEnglishSuggestion.setText(buttonLabelToggleEnglisSuggestionOrderCE);
            mButtonRightToggleEnglishSuggestion.setText(buttonLabelToggleEnglisSuggestionOrderCE);
            toggleEnglisSuggestionOrderBalloonLabel = balloonLabelToggleEnglisSuggestionOrderCE;
        } else {
            mButtonLeftToggleEnglishSuggestion.setText(buttonLabelToggleEnglisSuggestionOrderEC);
            mButtonRightToggleEnglishSuggestion.setText(buttonLabelToggleEnglisSuggestionOrderEC);
            toggleEnglisSuggestionOrderBalloonLabel = balloonLabelToggleEnglisSuggestionOrderEC;
        }
        mButtonLeftToggleEnglishSuggestion.setTextColor(mToggleEnglishSuggestionOrderTextColorEnabled);
        mButtonRightToggleEnglishSuggestion.setTextColor(mToggleEnglishSuggestionOrderTextColorEnabled);
    }

    /**
     * Closes any balloon shown by the CandidateView first, so only one preview is visible, then
     * uses a 50 by 50 balloon. For center 60 and width 50, x is 35; for height 50 and offset 10, y
     * is -40, above the strip.
     */
    private void showBalloon(Drawable drawable, int centerXToParentLayout) {
        mCandidateView.dismissBalloonHint();
        mBalloonHint.removeTimer();

        mBalloonHint.setBalloonConfig(drawable, 50, 50);
        hintPositionToInputView[0] = centerXToParentLayout - (mBalloonHint.getWidth() / 2);
        hintPositionToInputView[1] = -mBalloonHint.getHeight() + previewPopupOffsetY;
        if (mBalloonHint.isShowing()) {
            // An already showing balloon is moved and resized in place; otherwise it is shown with
            // no delay.
            mBalloonHint.delayedUpdate(0, hintPositionToInputView, mBalloonHint.getWidth(), -1);
        } else {
            mBalloonHint.delayedShow(0, hintPositionToInputView);
        }
    }

    /**
     * The text is measured with a fresh Paint at scale 1.0; if it is wider than this container
     * minus the balloon's side padding, it is measured again at scale 0.6, and that width and
     * scale go to the balloon.
     */
    private void showBalloon(String pickedSuggestion, int centerXToParentLayout) {
        mBalloonHint.removeTimer();
        float textScaleX = 1.0f;
        Paint paint = new Paint();
        float originTextScalseX = paint.getTextScaleX();
        paint.setTextScaleX(textScaleX);
        int textWidth = (int) paint.measureText(pickedSuggestion);

        // shrink the text horizontally when it does not fit into the balloon
        if (textWidth > getWidth() - mBalloonHint.getPaddingLeft() - mBalloonHint.getPaddingRight()) {
            textScaleX = 0.6f;
            paint.setTextScaleX(textScaleX);
            textWidth = (int) paint.measureText(pickedSuggestion);
        }
        paint.setTextScaleX(originTextScalseX);
        // The balloon text uses the normal candidate font height, which is separate from the Paint
        // used for the measurement above.
        int textSize = getResources().getDimensionPixelSize(R.dimen.candidate_font_height_normal);
        int balloonTextColor = getResources().getColor(mRColorBalloonText);
        mBalloonHint.setBalloonConfig(pickedSuggestion, textSize, false, balloonTextColor, textWidth, 50, textScaleX);
        // Positioned the same way as the drawable balloon: centered on the given x and lifted by
        // its own height plus the offset.
        hintPositionToInputView[0] = centerXToParentLayout - (mBalloonHint.getWidth() / 2);
        hintPositionToInputView[1] = -mBalloonHint.getHeight() + previewPopupOffsetY;
        if (mBalloonHint.isShowing()) {
            mBalloonHint.delayedUpdate(0, hintPositionToInputView, mBalloonHint.getWidth(), -1);
        } else {
            mBalloonHint.delayedShow(0, hintPositionToInputView);
        }
    }

    /**
     * Builds a new closing animation each time with the cached width and height; returns false,
     * starting nothing, when onPreferenceUpdated has not yet built the opening animation, and in
     * that case onAnimationEnd will not switch the candidates view off.
     */
    public boolean startClosingAnimation() {
        if (openingAnimation != null) {
            closingAnimationStarted = true;
            startAnimation(AnimationFactory.build(this, screenWidth, desiredHeight, mPreference, true));
            return true;
        } else {
            return false;
        }
    }

    /**
     * Clears the closing flag first, so if this replaces a closing animation that is still
     * running, its end no longer switches the candidates view off.
     */
    public boolean startOpeningAnimation() {
        if (openingAnimation != null) {
            closingAnimationStarted = false;
            this.startAnimation(openingAnimation);
            return true;
        } else {
            return false;
        }
    }
}
