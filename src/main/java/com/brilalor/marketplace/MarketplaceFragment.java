package com.brilalor.marketplace;

import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brilalor.datingapp.ui.view.ViewPagerIndicator;

import java.util.List;

/**
 * Shows a Marketplace: a pager of the featured apps with its page indicator, above the list of
 * apps. The progress view shows until {@link #setMarketplace(Marketplace)} is called; subclasses
 * start loading in {@link #loadMarketplace()}, which is called once, when the fragment's activity
 * is created.
 * <p>
 * The colours come from the activity's theme (the Marketplace attributes) and then from the
 * {@link MarketplaceStyle}; the layouts' own colours stay where neither sets one.
 */
public abstract class MarketplaceFragment extends Fragment {
	private static final int NOT_SET = Integer.MAX_VALUE;
	private static final int DEFAULT_SEPARATOR_COLOR = 0x1F000000;

	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	private Marketplace mMarketplace;
	private MarketplaceStyle mMarketplaceStyle;
	private boolean mLoadRequested;

	private ListView mListView;
	private View mProgressView;
	private View mHeaderView;
	private ViewPager mFeaturedPager;
	private ViewPagerIndicator mPagerIndicator;
	private AppsAdapter mAppsAdapter;

	// From the theme; NOT_SET, or 0 for the download image, when the theme has no value
	private int mThemeTitleColor;
	private int mThemeDescriptionColor;
	private int mThemeDownloadSrc;

	/** Starts loading; the result is handed to {@link #setMarketplace(Marketplace)}. */
	protected abstract void loadMarketplace();

	/** The typeface of the apps' title and description, or null to keep the layout's. */
	protected abstract Typeface getTypefaceForAppView();

	protected abstract void displayAppIcon(ImageView view, MarketplaceApp app);

	protected abstract void displayFeaturedAppIcon(ImageView view, MarketplaceFeaturedApp app);

	protected abstract void onAppDownloadClicked(MarketplaceApp app);

	protected abstract void onFeaturedAppDownloadClicked(MarketplaceFeaturedApp app);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.mp__marketplace, container, false);
		mListView = (ListView) view.findViewById(R.id.lv_marketplace);
		mProgressView = view.findViewById(R.id.pb_list_empty);
		mHeaderView = inflater.inflate(R.layout.mp__market_header, mListView, false);
		mFeaturedPager = (ViewPager) mHeaderView.findViewById(R.id.mp__featured_header_pager);
		mPagerIndicator = (ViewPagerIndicator) mHeaderView.findViewById(R.id.mp__pager_indicator);

		TypedArray a = inflater.getContext().obtainStyledAttributes(R.styleable.Marketplace);
		mThemeTitleColor = a.getColor(R.styleable.Marketplace_appTitleColor, NOT_SET);
		mThemeDescriptionColor = a.getColor(R.styleable.Marketplace_appDescriptionColor, NOT_SET);
		int separatorColor = a.getColor(R.styleable.Marketplace_appSeparatorColor, DEFAULT_SEPARATOR_COLOR);
		mThemeDownloadSrc = a.getResourceId(R.styleable.Marketplace_appDownloadSrc, 0);
		a.recycle();

		mListView.setDivider(new ColorDrawable(separatorColor));
		mListView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.divider_size));
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (mMarketplace != null) {
			showMarketplace();
		} else if (!mLoadRequested) {
			mLoadRequested = true;
			loadMarketplace();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mListView = null;
		mProgressView = null;
		mHeaderView = null;
		mFeaturedPager = null;
		mPagerIndicator = null;
		mAppsAdapter = null;
	}

	/**
	 * Shows the marketplace in place of the progress view. It may be called from any thread; the
	 * work is done on the main thread.
	 */
	public void setMarketplace(final Marketplace marketplace) {
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				mMarketplace = marketplace != null ? marketplace : new Marketplace();
				if (mListView != null) {
					showMarketplace();
				}
			}
		});
	}

	/**
	 * Sets the colours of what is shown, now and later. It may be called from any thread; the
	 * work is done on the main thread.
	 */
	public void setMarketplaceStyle(final MarketplaceStyle style) {
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				mMarketplaceStyle = style;
				if (mListView != null) {
					applyStyle();
				}
			}
		});
	}

	private void runOnMainThread(Runnable runnable) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else {
			mMainHandler.post(runnable);
		}
	}

	private void showMarketplace() {
		List<MarketplaceFeaturedApp> featuredApps = mMarketplace.getFeaturedApps();
		// The header is in the list only while there are featured apps; it is added while the
		// list has no adapter.
		mListView.setAdapter(null);
		mListView.removeHeaderView(mHeaderView);
		if (!featuredApps.isEmpty()) {
			mListView.addHeaderView(mHeaderView, null, false);
			mFeaturedPager.setAdapter(new FeaturedAppsAdapter(featuredApps));
			mPagerIndicator.setPager(mFeaturedPager);
		}
		mAppsAdapter = new AppsAdapter(mMarketplace.getMarketplaceApps());
		mListView.setAdapter(mAppsAdapter);
		applyStyle();

		mProgressView.setVisibility(View.GONE);
		mListView.setVisibility(View.VISIBLE);
	}

	private void applyStyle() {
		MarketplaceStyle style = mMarketplaceStyle;
		if (style != null) {
			if (style.getIndicatorBackgroundColor() != NOT_SET) {
				mPagerIndicator.setPageColor(style.getIndicatorBackgroundColor());
			}
			if (style.getIndicatorStripColor() != NOT_SET) {
				mPagerIndicator.setStripColor(style.getIndicatorStripColor());
			}
		}
		for (int i = 0; i < mFeaturedPager.getChildCount(); i++) {
			styleAppView(mFeaturedPager.getChildAt(i));
		}
		if (mAppsAdapter != null) {
			mAppsAdapter.notifyDataSetChanged();
		}
	}

	private int pickColor(int styleColor, int themeColor) {
		return styleColor != NOT_SET ? styleColor : themeColor;
	}

	/** Applies the colours, the typeface and the download image to an app view. */
	private void styleAppView(View view) {
		TextView title = (TextView) view.findViewById(R.id.app_title);
		TextView description = (TextView) view.findViewById(R.id.app_description);
		ImageView download = (ImageView) view.findViewById(R.id.app_download);

		MarketplaceStyle style = mMarketplaceStyle;
		int titleColor = pickColor(style != null ? style.getTitleTextColor() : NOT_SET, mThemeTitleColor);
		int descriptionColor = pickColor(style != null ? style.getDescriptionTextColor() : NOT_SET, mThemeDescriptionColor);
		if (titleColor != NOT_SET) {
			title.setTextColor(titleColor);
		}
		if (descriptionColor != NOT_SET) {
			description.setTextColor(descriptionColor);
		}
		Typeface typeface = getTypefaceForAppView();
		if (typeface != null) {
			title.setTypeface(typeface);
			description.setTypeface(typeface);
		}
		if (mThemeDownloadSrc != 0) {
			download.setImageResource(mThemeDownloadSrc);
		}
	}

	private class AppsAdapter extends BaseAdapter {
		private final List<MarketplaceApp> mApps;

		AppsAdapter(List<MarketplaceApp> apps) {
			mApps = apps;
		}

		@Override
		public int getCount() {
			return mApps.size();
		}

		@Override
		public MarketplaceApp getItem(int position) {
			return mApps.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mp__item_appview, parent, false);
			}
			final MarketplaceApp app = getItem(position);

			((TextView) view.findViewById(R.id.app_title)).setText(app.getAppTitle());
			((TextView) view.findViewById(R.id.app_description)).setText(app.getAppDescription());

			ImageView label = (ImageView) view.findViewById(R.id.app_label);
			if (app.isAppInHotList()) {
				label.setImageResource(R.drawable.mp__label_hot);
				label.setVisibility(View.VISIBLE);
			} else if (app.isAppInNewList()) {
				label.setImageResource(R.drawable.mp__label_new);
				label.setVisibility(View.VISIBLE);
			} else {
				label.setVisibility(View.GONE);
			}

			view.findViewById(R.id.app_download).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onAppDownloadClicked(app);
				}
			});

			ImageView icon = (ImageView) view.findViewById(R.id.app_icon);
			icon.setImageDrawable(null);
			displayAppIcon(icon, app);
			styleAppView(view);
			return view;
		}
	}

	private class FeaturedAppsAdapter extends PagerAdapter {
		private final List<MarketplaceFeaturedApp> mApps;

		FeaturedAppsAdapter(List<MarketplaceFeaturedApp> apps) {
			mApps = apps;
		}

		@Override
		public int getCount() {
			return mApps.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			final MarketplaceFeaturedApp app = mApps.get(position);
			View view = LayoutInflater.from(container.getContext()).inflate(R.layout.mp__item_featured, container, false);

			((TextView) view.findViewById(R.id.app_title)).setText(app.getAppTitle());
			((TextView) view.findViewById(R.id.app_description)).setText(app.getAppDescription());
			view.findViewById(R.id.app_download).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onFeaturedAppDownloadClicked(app);
				}
			});
			displayFeaturedAppIcon((ImageView) view.findViewById(R.id.app_icon), app);
			styleAppView(view);

			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
}
