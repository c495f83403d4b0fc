/*
 * Builds the view animation for a keyboard switch. It compares the stored animation-type
 * preference, ignoring case, with three resource strings, and the first match sets the motion,
 * easing and duration. It returns null when the view, its context or a matching type is missing.
 */
package com.alvavel.android.softKeyboard.latinBaseKeyboard;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;

public class AnimationFactory
{
	/**
	 * Build an animation for the keyboard switch.
	 * 
	 * @return the animation chosen in the preferences, or null if none applies
	 */
	public static Animation build(View currentView, int viewWidth, int viewHeight, SharedPreferences preference, boolean animationIn)
	{
		// Stays null when no branch below matches, so an unknown preference value makes the method
		// return null.
		Animation theAnimation = null;
		if (currentView == null)
			return null;
		Context context = currentView.getContext();
		if (context == null) 
			return null;
		Resources resources = context.getResources();
		String theAnimationType = preference.getString(resources.getString(R.string.preferenceKeyAnimationType), resources.getString(R.string.defaultKeyAnimationType));
		//Build a from right to left translate animation
		if (resources.getString(R.string.keyAnimationTypeNRight2LeftTranslate).equalsIgnoreCase(theAnimationType))
		{
			// TranslateAnimation takes fromX, toX, fromY, toY: with animationIn and a width of 480
			// the view moves from x offset 0 to 480 over 200 ms.
			if (animationIn)
				theAnimation = new TranslateAnimation(0, viewWidth, 0, 0);
			else
				theAnimation = new TranslateAnimation(viewWidth, 0, 0, 0);
			theAnimation.setInterpolator(AnimationUtils.loadInterpolator(context, android.R.anim.accelerate_interpolator));
			theAnimation.setDuration(200);
		}
		else
		//Build a from bottom to up translate animation
		if (resources.getString(R.string.keyAnimationTypeBotton2TopTranslate).equalsIgnoreCase(theAnimationType))
		{
			// Same scheme on the vertical axis: with animationIn and a height of 300 the view
			// moves from y offset 0 to 300 over 250 ms.
			if (animationIn)
				theAnimation = new TranslateAnimation(0, 0, 0, viewHeight);
			else
				theAnimation = new TranslateAnimation(0, 0, viewHeight, 0);
			theAnimation.setInterpolator(AnimationUtils.loadInterpolator(context, android.R.anim.accelerate_interpolator));
			theAnimation.setDuration(250);
		}
		else
		//Build an alpha animation
		if (resources.getString(R.string.keyAnimationTypeAlpha).equalsIgnoreCase(theAnimationType))
		{
			// With animationIn the alpha runs from 1 to 0, otherwise from 0 to 1; unlike the
			// translations, no interpolator is set here.
			if (animationIn)
				theAnimation = new AlphaAnimation(1, 0);
			else
				theAnimation = new AlphaAnimation(0, 1);
			theAnimation.setDuration(400);
		}
		return theAnimation;
	}
}
