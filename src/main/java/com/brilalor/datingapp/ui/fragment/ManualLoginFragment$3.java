package com.brilalor.datingapp.ui.fragment;

import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.brilalor.datingapp.utils.Util;

/**
 * Resizes the messenger list container each frame while fading three views together.
 */
class ManualLoginFragment$3 extends Animation {
	final boolean shouldExpand;
	final int targetHeight;
	final int currentHeight;
	final ManualLoginFragment fragment;

	ManualLoginFragment$3(ManualLoginFragment fragment, boolean shouldExpand, int targetHeight, int currentHeight)
	{
		super();
		this.fragment = fragment;
		this.shouldExpand = shouldExpand;
		this.targetHeight = targetHeight;
		this.currentHeight = currentHeight;
	}
	
	protected void applyTransformation(float interpolatedTime, Transformation t)
	{
		float alpha = interpolatedTime;
		int height;
		// Expanding fades out. With target 200, current 50 and t 0.5, height is 100; at t 0.1 it
		// is 20, which Util.clamp bounds by 50 and 200.
		if (shouldExpand) {
			alpha = 1.0F - interpolatedTime;
			height = (int)(targetHeight * interpolatedTime);
			height = Util.clamp(height, currentHeight, targetHeight);
		} else {
			// Collapsing fades in. With current 200, target 0 and t 0.25, height is 150.
			height = currentHeight - (int)(currentHeight * interpolatedTime);
			height = Util.clamp(height, targetHeight, currentHeight);
		}
		fragment.mErrorTextView.setAlpha(alpha);
		fragment.mLoginButton.setAlpha(alpha);
		fragment.mMessengerKeyEdit.setAlpha(alpha);
		fragment.mMessengerListContainerView.getLayoutParams().height = height;
		fragment.mMessengerListContainerView.requestLayout();
	}

	/**
	 * The layout height changes every frame.
	 */
	public boolean willChangeBounds() {
		return true;
	}
}
