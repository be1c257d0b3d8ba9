/*
 * Shows the marketplace screen inside a host activity that must implement NavigationController.
 * After the activity is created, it pushes the content below the action bar, paints it white and
 * enables the options menu, which sets the title. Promotions are fetched on a background thread
 * and passed to setMarketplace as featured and normal apps, together with their style. App icons
 * load with Picasso over placeholders, and both kinds of download click open the app's download
 * URI.
 */
package com.brilalor.datingapp.ui.fragment;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.ImageView;

import com.brilalor.datingapp.R;
import com.brilalor.datingapp.model.app.FragmentTab;
import com.brilalor.datingapp.model.app.Promotions;
import com.brilalor.datingapp.net.RestUtil;
import com.brilalor.datingapp.net.request.marketplace.PromotionRequest;
import com.brilalor.datingapp.ui.navigation.NavigationController;
import com.brilalor.datingapp.ui.navigation.NavigationFragment;
import com.brilalor.datingapp.utils.IntentUtil;
import com.brilalor.marketplace.Marketplace;
import com.brilalor.marketplace.MarketplaceApp;
import com.brilalor.marketplace.MarketplaceFeaturedApp;
import com.brilalor.marketplace.MarketplaceFragment;
import com.squareup.picasso.Picasso;

import retrofit.RetrofitError;

public class MarketFragment extends MarketplaceFragment implements NavigationFragment {
	private Typeface mAppViewTypeface;
	private NavigationController mNavController;

	public static FragmentTab createTab() {
		return new FragmentTab(MarketFragment.class, null);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Failing at attach makes a wrong host activity show up at once, not on the first menu or
		// navigation use.
		if (!(activity instanceof NavigationController)) {
			throw new IllegalStateException("All activities using MarketFragment must implement the NavigationController interface");
		}
		mNavController = (NavigationController) activity;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Padding is applied only after the view exists, so getView() refers to this fragment's
		// root.
		offsetViewByActionbarSize(getView());
		getView().setBackgroundColor(Color.WHITE);
		// Enabling the options menu is what makes onCreateOptionsMenu run and set the title.
		setHasOptionsMenu(true);
	}

	@Override
	protected Typeface getTypefaceForAppView() {
		// The typeface is created from a font asset once per fragment instance and reused after
		// that.
		if (mAppViewTypeface == null) {
			mAppViewTypeface = Typeface.createFromAsset(getResources().getAssets(), "fonts/Proxima_Nova_Regular.otf");
		}
		return mAppViewTypeface;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The title is set only while the navigation drawer is closed.
		if (mNavController.isDrawerOpened() == false) {
			ActionBarActivity activity = (ActionBarActivity) getActivity();
			activity.getSupportActionBar().setTitle(R.string.title_marketplace);
		}
	}

	private void offsetViewByActionbarSize(View v) {
		// Resolve the action bar size.
		final TypedArray a = getActivity().obtainStyledAttributes(
				new int[]{R.attr.actionBarSize});
		// Falls back to 0 when the attribute does not resolve; the array must be recycled after
		// this read.
		int actionBarSize = a.getDimensionPixelSize(0, 0);
		a.recycle();
		// Offset content below the action bar.
		int pLeft = v.getPaddingLeft();
		// The action bar height is added to the existing top padding, so 16px of padding with a
		// 56px bar becomes 72px.
		int pTop = v.getPaddingTop() + actionBarSize;
		int pRight = v.getPaddingRight();
		int pBottom = v.getPaddingBottom();
		v.setPadding(pLeft, pTop, pRight, pBottom);
	}

	@Override
	public void setResult(Bundle result) {
	}

	@Override
	protected void loadMarketplace() {
		// getPromotions returns its result directly, so the request runs on a new thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Marketplace marketplace = new Marketplace();
				PromotionRequest promotionRequest = RestUtil.createServiceForMarketplace(PromotionRequest.class);
				Promotions promotions;
				try {
					promotions = promotionRequest.getPromotions();
				} catch (RetrofitError e) {
					// On a request error, the empty Marketplace is still passed on, with no style
					// or apps set.
					setMarketplace(marketplace);
					return;
				}
				setMarketplaceStyle(promotions.style);
				marketplace.setFeaturedApps(promotions.trending);
				marketplace.setMarketplaceApps(promotions.normal);
				setMarketplace(marketplace);
			}
		}).start();
	}


	@Override
	public void displayAppIcon(ImageView view, MarketplaceApp app) {
		// The placeholder background stays visible behind the image until Picasso loads the icon.
		view.setBackgroundResource(R.drawable.mp__placeholder_app);
		Picasso.with(getActivity()).load(app.getAppIconUri()).into(view);
	}

	@Override
	protected void displayFeaturedAppIcon(ImageView view, MarketplaceFeaturedApp app) {
		view.setBackgroundResource(R.drawable.mp__placeholder_featured);
		Picasso.with(getActivity()).load(app.getAppIconUri()).into(view);
	}

	@Override
	public void onAppDownloadClicked(MarketplaceApp app) {
		onAppDownload(app.getAppDownloadUri());
	}

	@Override
	public void onFeaturedAppDownloadClicked(MarketplaceFeaturedApp app) {
		onAppDownload(app.getAppDownloadUri());
	}

	/**
	 * Regular and featured apps both open their download URI through this one path.
	 */
	private void onAppDownload(String appDownloadUri) {
		IntentUtil.openUri(getActivity(), appDownloadUri);
	}
}
