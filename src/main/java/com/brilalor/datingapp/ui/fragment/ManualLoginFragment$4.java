package com.brilalor.datingapp.ui.fragment;

import android.animation.Animator;

class ManualLoginFragment$4 implements Animator.AnimatorListener {
	final ManualLoginFragment fragment;

	ManualLoginFragment$4(ManualLoginFragment fragment)
	{
		this.fragment = fragment;
	}

	public void onAnimationCancel(Animator animation)
	{
	}
	
	/**
	 * When the animation ends, the container is disabled and hidden. 8 is View.GONE, so it no
	 * longer takes layout space.
	 */
	public void onAnimationEnd(Animator animation)
	{
		fragment.mMessengerContainerView.setEnabled(false);
		fragment.mMessengerContainerView.setVisibility(8);
	}
	
	public void onAnimationRepeat(Animator animation) {
		
	}
	public void onAnimationStart(Animator animation) {
		
	}
}
