/*
 * Base for the app's fragments, holding the behaviour they share. On attach, the host activity is
 * taken as a NavigationController and kept until detach. After the view is built, the support
 * action bar is shown or hidden, and the view is padded when it is shown; a MoPub banner is
 * started if the layout holds one. Options-menu callbacks go to the createOptionsMenu and
 * prepareOptionsMenu hooks only for a top-level fragment while the drawer is closed. Network
 * events go to the lost/restored hooks, and banner callbacks only log.
 */
package com.brilalor.datingapp.ui.fragment;

import android.app.Activity;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import com.brilalor.datingapp.R;
import com.brilalor.datingapp.model.app.NetworkConnectionEvent;
import com.brilalor.datingapp.ui.fragment.dialog.BaseDialogFragment;
import com.brilalor.datingapp.ui.navigation.NavigationController;
import com.brilalor.datingapp.ui.navigation.NavigationFragment;
import com.brilalor.datingapp.utils.Logger;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

public abstract class BaseFragment extends Fragment implements
		NavigationFragment, MoPubView.BannerAdListener {

	private static final String TAG = Logger.makeLogTag(BaseFragment.class);
	/**
	 * Banner found in the layout under R.id.adview, or null when the layout has none; it is
	 * destroyed in onDestroyView.
	 */
	private MoPubView mAdView;

	/**
	 * Set in onAttach and cleared in onDetach, so it is null outside that span; the menu checks
	 * below allow for that.
	 */
	protected NavigationController mNavController;

	/**
	 * The default hides the title and clears both title and subtitle; subclasses override this to
	 * show their own.
	 */
	protected void setActionBarTitle(ActionBar ab) {
		ab.setDisplayShowTitleEnabled(false);
		ab.setTitle(null);
		ab.setSubtitle(null);
	}

	protected void createOptionsMenu(Menu menu, MenuInflater inflater) {
	}

	protected void prepareOptionsMenu(Menu menu) {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		initNavControllerWithActivity(activity);
	}

	/**
	 * A host that does not implement NavigationController makes attaching fail at once with
	 * IllegalStateException.
	 */
	private void initNavControllerWithActivity(Activity activity) {
		try {
			mNavController = (NavigationController) activity;
		} catch (ClassCastException e) {
			throw new IllegalStateException(
					"Parent Activity is not a NavigationController");
		}
	}

	@Override
	public void setResult(Bundle result) {
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Subclasses returning true here leave the action bar and the view's padding untouched.
		if (!ignoreMeForAbVisibilityModifications()) {
			if (showActionBar()) {
				offsetViewByActionbarSize(view);
				getActionBar().show();
			} else {
				getActionBar().hide();
			}
		}

		mAdView = (MoPubView) view.findViewById(R.id.adview);

		if (mAdView != null) {
			mAdView.setTesting(false);
			mAdView.setAdUnitId("YOUR_MOPUB_AD_UNIT_ID"); 
			mAdView.setBackgroundColor(getResources().getColor(
					R.color.ad_background));
			mAdView.loadAd();
			mAdView.setBannerAdListener(this);
		}
	}

	/**
	 * Adds the theme's actionBarSize to the existing top padding, e.g. 16px plus 56px gives 72px.
	 * A missing attribute reads as 0 and leaves the padding unchanged. Each call adds again, so it
	 * runs once per created view.
	 */
	private void offsetViewByActionbarSize(View view) {
		TypedArray styledAttributes = getActivity().obtainStyledAttributes(
				new int[] { R.attr.actionBarSize });
		int abSize = styledAttributes.getDimensionPixelSize(0, 0);
		// Returns the TypedArray to its pool and must come after the value is read.
		styledAttributes.recycle();

		int pLeft = view.getPaddingLeft();
		int pTop = view.getPaddingTop() + abSize;
		int pRight = view.getPaddingRight();
		int pBottom = view.getPaddingBottom();

		view.setPadding(pLeft, pTop, pRight, pBottom);
	}

	protected boolean showActionBar() {
		return true;
	}

	protected boolean ignoreMeForAbVisibilityModifications() {
		return false;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Without this, onCreateOptionsMenu and onPrepareOptionsMenu are never called for this
		// fragment.
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Nested fragments, and any fragment while the drawer is open, are skipped so only the
		// top-level screen sets the title and items. isAdded guards getActionBar, which needs the
		// activity.
		if (getParentFragment() == null && (mNavController == null || !mNavController.isDrawerOpened())
				&& isAdded()) {
				setActionBarTitle(getActionBar());
				createOptionsMenu(menu, inflater);							
		}
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		if (getParentFragment() == null && isAdded()
				&& (mNavController == null || !mNavController.isDrawerOpened())){
			prepareOptionsMenu(menu);
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Drops the reference so a detached fragment does not keep the activity.
		this.mNavController = null;
	}

	@Override
	public void onDestroyView() {
		// Releases the banner's resources along with the view that holds it.
		if (mAdView != null) {
			mAdView.destroy();
		}

		super.onDestroyView();
	}

	/**
	 * Dismiss the dialog by tag
	 * 
	 * @param tag
	 *            Tag of the dialog to dismiss, or null to skip dismissal
	 */
	protected void closeDialog(final String tag) {
		if (tag != null) {
			BaseDialogFragment.dismissAllowingStateLoss(getFragmentManager(),
					tag);
		}
	}

	/**
	 * Requires the host to be an ActionBarActivity; any other host causes a ClassCastException.
	 */
	protected ActionBar getActionBar() {
		return ((ActionBarActivity) getActivity()).getSupportActionBar();
	}

	/**
	 * Final, so subclasses react only through the two hooks; isOnline true selects the restored
	 * hook.
	 */
	public final void onEventMainThread(NetworkConnectionEvent event) {
		if (event.isOnline) {
			onNetworkConnectionRestored();
		} else {
			onNetworkConnectionLost();

		}

	}

	protected void onNetworkConnectionLost() {

	}

	protected void onNetworkConnectionRestored() {

	}

	/**
	 * All five banner callbacks only write a debug log.
	 */
	@Override
	public void onBannerLoaded(MoPubView moPubView) {
		Logger.LOGD(TAG, "[onBannerLoaded]");

	}

	@Override
	public void onBannerFailed(MoPubView moPubView, MoPubErrorCode errorCode) {
		Logger.LOGD(TAG, "[onBannerFailed]");
	}

	@Override
	public void onBannerClicked(MoPubView moPubView) {
		Logger.LOGD(TAG, "[onBannerClicked]");

	}

	@Override
	public void onBannerExpanded(MoPubView moPubView) {
		Logger.LOGD(TAG, "[onBannerExpanded]");
	}

	@Override
	public void onBannerCollapsed(MoPubView moPubView) {
		Logger.LOGD(TAG, "[onBannerCollapsed]");

	}
}
