/*
 * Popup preview that draws one centred label or icon in an inner BalloonView and sizes itself to
 * that content plus the view's padding. Callers set the content and background first, then call
 * delayedShow, delayedUpdate and delayedDismiss; each posts one of three runnables on the Handler,
 * and removeTimer cancels all three.
 */
package com.alvavel.android.softKeyboard.latinBaseKeyboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

/**
 * Preview balloon shown above a parent view. It draws either a text label or a drawable on its
 * background. Positions are relative to the parent; show, update and dismiss run after a delay on
 * a Handler, and a new show or update cancels a pending dismiss.
 */
public class BalloonHint extends PopupWindow {
	private final View mParent;
	private final BalloonView mBalloonView;
	private final Handler mHandler = new Handler();
	/**
	 * Reused buffer for the parent's window position, filled each time a show or update runs.
	 */
	private final int[] mParentLocation = new int[2];
	/**
	 * Offset from the parent and the update size. The runnables read them when they run, so the
	 * values from the latest delayed call apply.
	 */
	private int mX, mY, mUpdateWidth, mUpdateHeight;

	private final Runnable mShowTimer = new Runnable() {
		public void run() {
			// The parent's window position is measured when the timer fires, not when it was
			// posted.
			mParent.getLocationInWindow(mParentLocation);
			showAtLocation(mParent, Gravity.LEFT | Gravity.TOP, mParentLocation[0] + mX, mParentLocation[1] + mY);
		}
	};
	private final Runnable mUpdateTimer = new Runnable() {
		public void run() {
			mParent.getLocationInWindow(mParentLocation);
			update(mParentLocation[0] + mX, mParentLocation[1] + mY, mUpdateWidth, mUpdateHeight);
			mBalloonView.invalidate();
		}
	};
	private final Runnable mDismissTimer = new Runnable() {
		public void run() {
			dismiss();
		}
	};

	public BalloonHint(Context context, View parent, int measureSpecMode) {
		super(context);
		mParent = parent;
		mBalloonView = new BalloonView(context);
		setContentView(mBalloonView);
		// Clipping is off so the balloon may extend past the window edges, and it is not touchable
		// so touches go to the window beneath.
		setClippingEnabled(false);
		setTouchable(false);
	}

	public void setBalloonBackground(Drawable balloonBackground) {
		// The popup's own background is removed and the drawable is set on the content view, whose
		// padding then comes from the drawable and is added by setSize.
		setBackgroundDrawable(null);
		mBalloonView.setBackgroundDrawable(balloonBackground);
	}

	/**
	 * Shows a label; width and height are those of the content, the background's padding is added.
	 */
	public void setBalloonConfig(String label, int textSize, boolean textBold, int textColor, int width, int height, float textScaleX) {
		mBalloonView.mIcon = null;
		mBalloonView.mLabel = label;
		mBalloonView.mPaint.setTextSize(textSize);
		mBalloonView.mPaint.setTypeface(textBold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
		mBalloonView.mPaint.setColor(textColor);
		mBalloonView.mPaint.setTextScaleX(textScaleX);
		setSize(width, height);
	}

	public void setBalloonConfig(Drawable icon, int width, int height) {
		mBalloonView.mLabel = null;
		mBalloonView.mIcon = icon;
		setSize(width, height);
	}

	private void setSize(int width, int height) {
		// Content 40 high with padding 8 top and 12 bottom gives a popup 60 high.
		setWidth(width + getPaddingLeft() + getPaddingRight());
		setHeight(height + mBalloonView.getPaddingTop() + mBalloonView.getPaddingBottom());
		mBalloonView.invalidate();
	}

	public int getPaddingLeft() {
		return mBalloonView.getPaddingLeft();
	}

	public int getPaddingRight() {
		return mBalloonView.getPaddingRight();
	}

	public String getLabel() {
		return mBalloonView.mLabel;
	}

	public void delayedShow(long delay, int[] locationInParent) {
		removeTimer();
		mX = locationInParent[0];
		mY = locationInParent[1];
		mHandler.postDelayed(mShowTimer, delay);
	}

	/**
	 * A height of -1 keeps the current height.
	 */
	public void delayedUpdate(long delay, int[] locationInParent, int width, int height) {
		removeTimer();
		mX = locationInParent[0];
		mY = locationInParent[1];
		mUpdateWidth = width;
		mUpdateHeight = height;
		mHandler.postDelayed(mUpdateTimer, delay);
	}

	public void delayedDismiss(long delay) {
		// Only a pending dismiss is replaced; a pending show or update still runs.
		mHandler.removeCallbacks(mDismissTimer);
		mHandler.postDelayed(mDismissTimer, delay);
	}

	public void removeTimer() {
		mHandler.removeCallbacks(mShowTimer);
		mHandler.removeCallbacks(mUpdateTimer);
		mHandler.removeCallbacks(mDismissTimer);
	}

	private static class BalloonView extends View {
		final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		String mLabel;
		Drawable mIcon;

		BalloonView(Context context) {
			super(context);
			mPaint.setTextAlign(Paint.Align.CENTER);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			final int width = getWidth(), height = getHeight();
			if (mIcon != null) {
				// The icon is drawn at its intrinsic size, centred in the view.
				final int left = (width - mIcon.getIntrinsicWidth()) / 2, top = (height - mIcon.getIntrinsicHeight()) / 2;
				mIcon.setBounds(left, top, left + mIcon.getIntrinsicWidth(), top + mIcon.getIntrinsicHeight());
				mIcon.draw(canvas);
			} else if (mLabel != null) {
				// The paint is centre-aligned, so x is the middle. Ascent is negative: for height
				// 60, ascent -30 and descent 8 the baseline is (60 + 30 - 8) / 2 = 41, which
				// centres the text vertically.
				canvas.drawText(mLabel, width / 2f, (height - mPaint.ascent() - mPaint.descent()) / 2f, mPaint);
			}
		}
	}
}
