/*
 * Shows how to reach a user through an external messenger: it copies the user id to the clipboard,
 * shows the messenger's icon and offers to open the messenger app or its market page, or to keep
 * browsing. As a real dialog it sits at the bottom of a dimmed window; as a plain fragment in a
 * container it slides in, fades a black overlay onto that container and lets taps on the container
 * close it. Both arguments from newInstance are required, and the messenger is looked up in the
 * app settings by its key. Closing uses dismiss in dialog mode, otherwise the activity's
 * NavigationController or the fragment back stack.
 */
package com.brilalor.datingapp.ui.fragment.dialog;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.brilalor.datingapp.R;
import com.brilalor.datingapp.model.config.Messenger;
import com.brilalor.datingapp.ui.navigation.NavigationController;
import com.brilalor.datingapp.utils.Analytics;
import com.brilalor.datingapp.utils.App;
import com.brilalor.datingapp.utils.IntentUtil;
import com.brilalor.datingapp.utils.Logger;
import com.brilalor.datingapp.utils.Util;
import com.squareup.picasso.Picasso;

/**
 * Use this class to show up a simple dialog on top of other fragments to show information about how to contact the user without a chat. The dialog can be shown whether in a fragment dialog or as a simple
 * fragment using the parent's Activity view area.
 */
public class ContactUserDialogFragment extends BaseDialogFragment {

	private static final String TAG = Logger.makeLogTag(ContactUserDialogFragment.class);

	/**
	 * Share of black dimming behind the content in both modes; as an overlay alpha it is (int)
	 * (0.3 * 255) = 76.
	 */
	private static final float DIM_AMOUNT = 0.3F;

	/**
	 * Holds the messenger key string, which onCreate reads back and uses to look up the Messenger.
	 */
	public static final String EXTRA_SOCIAL_NETWORK = TAG + ".extra.SOCIAL_NETWORK";
	public static final String EXTRA_USER_ID = TAG + ".extra.USER_ID";

	private Messenger mMessenger;
	private String mMessengerKey;
	private String mUserId;
	
	private ColorDrawable mFrameDrawable;
	/**
	 * Container given to onCreateView; null when shown as a dialog, since the fragment then has no
	 * container, and cleared after the exit fade.
	 */
	private View mParentFrame;

	@InjectView(R.id.tv_message_user_info) TextView mMessageUserInfoView;
	@InjectView(R.id.iv_messenger) ImageView mMessengerView;
	@InjectView(R.id.tv_user_id_copied) View mUserIdCopiedInfoView;

	public static ContactUserDialogFragment newInstance(String userId, String messengerKey) {
		Bundle args = new Bundle();
		args.putString(EXTRA_SOCIAL_NETWORK, messengerKey);
		args.putString(EXTRA_USER_ID, userId);
		
		ContactUserDialogFragment fr = new ContactUserDialogFragment();
		fr.setArguments(args);
		
		return fr;
	}

	public ContactUserDialogFragment() {
		// No frame is drawn around the content; window size and position are set in
		// onActivityCreated.
		setStyle(STYLE_NO_FRAME, 0);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle args = getArguments();
		if (args != null) {
			// Reading with getSerializable works because the key was stored with putString and a
			// String is Serializable.
			mMessengerKey = (String) args.getSerializable(EXTRA_SOCIAL_NETWORK);
			mUserId = args.getString(EXTRA_USER_ID);
		}
		
		// A missing or empty user id or messenger key fails here at creation instead of later in
		// the clipboard or intent code.
		if (TextUtils.isEmpty(mUserId) || TextUtils.isEmpty(mMessengerKey)) {
			throw new IllegalArgumentException("Mandatory extra not set in fragment arguments");
		}
		
		// A null result is tolerated below: no icon is loaded and an empty name and package name
		// are used.
		mMessenger = App.getAppSettings().getMessenger(mMessengerKey);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mParentFrame = container;
		View contentView = inflater.inflate(R.layout.fragment_message_user, container, false);
		ButterKnife.inject(this, contentView);
		return contentView;
	}

	@Override
	public Animation onCreateAnimation(int transit, final boolean enter, int nextAnim) {
		// Slides up on enter and down on exit; the listener starts the overlay fade together with
		// the slide.
		Animation anim = AnimationUtils.loadAnimation(getActivity(), enter ? R.anim.slide_in_up : R.anim.slide_out_down);
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				startBackgroundColorAnimation(enter);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});

		AnimationSet set = new AnimationSet(true);
		set.addAnimation(anim);
		return set;
	}

	@SuppressWarnings("deprecation")
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void startBackgroundColorAnimation(final boolean enter) {
		if (mParentFrame != null) {
			// The overlay is created once, fully transparent, and set as the container's
			// background; later calls only animate its alpha.
			if (mFrameDrawable == null) {
				mFrameDrawable = new ColorDrawable(Color.BLACK);
				mFrameDrawable.setAlpha(0);
				if (Util.hasJellyBean()) {
					mParentFrame.setBackground(mFrameDrawable);
				} else {
					mParentFrame.setBackgroundDrawable(mFrameDrawable);
				}
			}
			final long duration = getResources().getInteger(R.integer.animation_duration_short);
			// Enter fades the overlay to 76 (0.3 * 255) and exit fades it back to 0.
			final int alpha = enter ? (int) (DIM_AMOUNT * 255) : 0;
			final ObjectAnimator anim = ObjectAnimator.ofInt(mFrameDrawable, "alpha", alpha);
			anim.setDuration(duration);
			anim.addListener(new Animator.AnimatorListener() {
				
				@Override
				public void onAnimationStart(Animator animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animator animation) {
				}
				
				@SuppressWarnings("deprecation")
				@Override
				public void onAnimationEnd(Animator animation) {
					// After the exit fade the container's background is removed and the reference
					// dropped, so a later fade does nothing.
					if (!enter && mParentFrame != null) {
						mParentFrame.setBackgroundResource(0);
						mParentFrame = null;
					}
				}
				
				@Override
				public void onAnimationCancel(Animator animation) {
					// A cancelled fade is cleaned up the same way as a finished one.
					onAnimationEnd(animation);
				}
			});
			anim.start();
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		if (mMessenger != null) {
			String messengerIconUrl = mMessenger.contactUserTextIconUrl;
			if (messengerIconUrl != null) {
				Picasso.with(getActivity()).load(messengerIconUrl).into(mMessengerView);
			}			
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// The copy needs the activity for the clipboard service, so it runs here rather than in
		// onCreate.
		copyUserIdToClipboard();
		
		Dialog dialog = getDialog();
		// With no dialog and a container the fragment is embedded, and a tap on the container area
		// acts like keep browsing.
		if (dialog == null && mParentFrame != null) {
			mParentFrame.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onKeepBrowsing();
				}
			});
			
			mParentFrame.setClickable(true);
		}
		else {
			// Dialog mode: a full-width window at the bottom, dimmed behind by DIM_AMOUNT, closed
			// by a touch outside it.
			dialog.setCanceledOnTouchOutside(true);
			Window window = dialog.getWindow();
			window.setGravity(Gravity.BOTTOM);
			window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// Replaces the animation style that the base class's onActivityCreated, which ran
			// first, set on the window.
			window.setWindowAnimations(R.style.MessageUser_Animations);
			window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			window.setDimAmount(DIM_AMOUNT);
		}
	}

	@SuppressWarnings("deprecation")
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public void onDestroyView() {
		ButterKnife.reset(this);
		if (mParentFrame != null) {
			// The container loses the listener and clickability so taps on it no longer reach this
			// fragment after its view is gone.
			mParentFrame.setOnClickListener(null);
			mParentFrame.setClickable(false);
		}
		super.onDestroyView();
	}

	@SuppressWarnings("deprecation")
	private void copyUserIdToClipboard() {
		// create the clip
		ClipData clip = null;
		ClipboardManager clipmanager = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
		String messengerName = mMessenger != null ? mMessenger.name : "";
		// The clip label is the messenger's name plus " Id", with an empty name when no messenger
		// was found.
		clip = ClipData.newPlainText(messengerName + " Id", mUserId);

		// if setting the clip fails, show the error text and hide the "copied" info
		try {
			clipmanager.setPrimaryClip(clip);
		} catch (RuntimeException e) {
			mMessageUserInfoView.setText(getString(R.string.message_user_clip_error));
			mUserIdCopiedInfoView.setVisibility(View.INVISIBLE);
		}
	}

	@OnClick(R.id.bt_open_messenger)
	public void onOpenMessenger() {
		// open the messenger app or its market details page
		String packageName = mMessenger != null ? mMessenger.packageName : "";
		// An empty package name is passed on when no messenger was found.
		IntentUtil.openApplicationOrMarketDetailsPage(getActivity(), packageName);
		
		// keep browsing
		onKeepBrowsing();
		
		// analytics
		Analytics.trackChatOpenMessengerPressed();
	}

	@OnClick(R.id.bt_keep_browsing)
	public void onKeepBrowsing() {
		// detach view from parent only if not already being removed
		if (!isRemoving()) {
			// isRemoving keeps a close already in progress from being started a second time by
			// another tap.
			Dialog d = getDialog();
			if (d != null) {
				// In dialog mode dismiss removes the fragment together with its window.
				this.dismiss();
			} else {
				try {
					// ask the parent activity to navigate backward; if it doesn't support it, use the fragment back stack instead
					NavigationController parent = (NavigationController) getActivity();
					parent.goBack();
				} catch (ClassCastException e) {
					getFragmentManager().popBackStack();
				}
			}
		}
	}
}
