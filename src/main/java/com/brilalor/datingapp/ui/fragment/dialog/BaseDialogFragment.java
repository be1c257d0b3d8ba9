package com.brilalor.datingapp.ui.fragment.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.widget.Toast;

import com.brilalor.datingapp.R;

/**
 * Base for dialog fragments. Back-key hook, window animations and subclass setup are applied only
 * when a Dialog exists.
 */
public abstract class BaseDialogFragment extends DialogFragment {

	/**
	 * Helper method for displaying a dialog fragment, committing allowing state loss,
	 * only if no fragment with the given tag is already added
	 * 
	 * @param manager
	 * @param fragment
	 * @param tag
	 *            the tag identifier
	 */
	public static void showAllowingStateLoss(FragmentManager manager, DialogFragment fragment, @NonNull String tag) {
		// The tag check prevents a second copy when called twice. commitAllowingStateLoss permits
		// a call after state is saved, but the add may be lost on restore.
		if (null == manager.findFragmentByTag(tag)) {
			manager.beginTransaction().add(fragment, tag).commitAllowingStateLoss();
		}
	}

	/**
	 * Returns true only when the tagged fragment is a DialogFragment; any other fragment with that
	 * tag is left in place.
	 */
	public static boolean dismissAllowingStateLoss(FragmentManager fm, @NonNull String tag) {
		boolean result = false;

		Fragment f = fm.findFragmentByTag(tag);

		if (f instanceof DialogFragment) {
			result = true;

			((DialogFragment) f).dismissAllowingStateLoss();
		}

		return result;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// getDialog() is null when the fragment is embedded as a plain fragment; then none of this
		// setup runs.
		if (getDialog() != null) {
			getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					// Only the up event reaches the hook, so it fires once per press. Returning
					// true keeps the dialog open; false leaves back handling to the dialog.
					if (KeyEvent.KEYCODE_BACK == keyCode && KeyEvent.ACTION_UP == event.getAction()) {
						return onDialogBackKeyPressed();
					}
					return false;
				}
			});

			final int style = getWindowAnimationsStyle();
			// A style of 0 keeps the window's default animations.
			if (style != 0) {
				getDialog().getWindow().setWindowAnimations(style);
			}

			// This runs last, so subclasses can override anything set above.
			setupDialogAttrs(getDialog());
		}
	}
	
	/**
	 * Override this in subclasses for specifying the animations style of this
	 * dialog's window
	 * 
	 * @return the resource id of the animation style or 0 if you don't want any animation style setup (for custom animations)
	 */
	protected int getWindowAnimationsStyle() {
		return R.style.Dialog_Animations;
	}

	/**
	 * setup specific dialog attributes in the subclasses
	 */
	protected void setupDialogAttrs(Dialog dialog) {
	}

	protected boolean onDialogBackKeyPressed() {
		return false;
	}

	protected void toast(String text, int duration) {
		Context context = getActivity();
		if (context != null) {
			Toast.makeText(context, text, duration).show();
		}
	}
}
