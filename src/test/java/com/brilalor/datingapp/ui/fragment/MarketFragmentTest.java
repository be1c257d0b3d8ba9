package com.brilalor.datingapp.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brilalor.datingapp.R;
import com.brilalor.datingapp.model.app.FragmentTab;
import com.brilalor.datingapp.model.app.MarketApplication;
import com.brilalor.datingapp.model.app.Style;
import com.brilalor.datingapp.ui.navigation.NavigationController;
import com.brilalor.datingapp.ui.navigation.NavigationFragment;
import com.brilalor.marketplace.Marketplace;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * MarketFragment on the marketplace library: the progress view until a Marketplace is set, then
 * the featured pager and the rows, styled by the Style, and the download buttons opening the apps'
 * download URLs.
 */
// The plain Application hosts the activity: without the server request MarketFragment needs nothing
// of App's start-up. The screen is tall enough for the pager and all the rows.
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, qualifiers = "w360dp-h900dp")
public class MarketFragmentTest {

	/** The host MarketFragment requires: an action bar activity that is a NavigationController. */
	public static class HostActivity extends ActionBarActivity implements NavigationController {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			setTheme(R.style.Theme_AppCompat_Light_DarkActionBar);
			super.onCreate(savedInstanceState);
		}

		@Override
		public FragmentActivity getActivity() {
			return this;
		}

		@Override
		public boolean navigateTo(Class<? extends NavigationFragment> clazz, Bundle bundle, boolean ignoreIfOpened, String tag) {
			return false;
		}

		@Override
		public boolean navigateTo(ArrayList<FragmentTab> fragmentTabList, String fragmentTag, boolean ignoreIfOpened, String tag) {
			return false;
		}

		@Override
		public void goBack() {
		}

		@Override
		public void goBack(Bundle result) {
		}

		@Override
		public void setResult(Bundle result) {
		}

		@Override
		public void setDrawerEnabled(boolean enabled) {
		}

		@Override
		public boolean isDrawerOpened() {
			return false;
		}
	}

	/** MarketFragment without its server request: the test hands it the Marketplace. */
	public static class LocalMarketFragment extends MarketFragment {
		int loadCount;

		@Override
		protected void loadMarketplace() {
			loadCount++;
		}
	}

	private HostActivity mActivity;
	private LocalMarketFragment mFragment;

	@Before
	public void setUp() {
		mActivity = Robolectric.buildActivity(HostActivity.class).setup().get();
		mFragment = new LocalMarketFragment();
		mActivity.getSupportFragmentManager().beginTransaction()
				.add(android.R.id.content, mFragment).commitNow();
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static MarketApplication app(String name, boolean hot, boolean isNew) {
		MarketApplication app = new MarketApplication();
		app.title = name;
		app.description = name + " promotion";
		app.icon = "http://localhost:18089/marketplace/icons/" + name + ".png";
		app.url = "http://localhost:18089/marketplace/download/" + name;
		app.isHot = hot;
		app.isNew = isNew;
		return app;
	}

	/** Lets the activity resolve ACTION_VIEW of the url, so IntentUtil.openUri starts it. */
	private void allowViewOf(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "com.example.browser";
		info.activityInfo.name = "Browser";
		shadowOf(mActivity.getPackageManager()).addResolveInfoForIntent(intent, info);
	}

	private static View rowWithTitle(ListView list, String title) {
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			TextView titleView = (TextView) row.findViewById(R.id.app_title);
			if (row.findViewById(R.id.app_label) != null && title.equals(titleView.getText().toString())) {
				return row;
			}
		}
		return null;
	}

	@Test
	public void showsProgressUntilMarketplaceIsSet() {
		assertEquals(1, mFragment.loadCount);
		View root = mFragment.getView();
		assertEquals(View.VISIBLE, root.findViewById(R.id.pb_list_empty).getVisibility());
		assertEquals(View.GONE, root.findViewById(R.id.lv_marketplace).getVisibility());
		assertEquals(mActivity.getString(R.string.title_marketplace), mActivity.getSupportActionBar().getTitle());
	}

	@Test
	public void showsFeaturedAppsAndRowsFromAWorkerThread() throws Exception {
		final Style style = new Style();
		style.titleColor = "FF0000";
		style.descriptionColor = "0000FF";
		final Marketplace marketplace = new Marketplace();
		marketplace.setFeaturedApps(new ArrayList<MarketApplication>(Arrays.asList(app("Featured", false, false))));
		marketplace.setMarketplaceApps(new ArrayList<MarketApplication>(Arrays.asList(
				app("Hot", true, false), app("New", false, true), app("Plain", false, false))));

		Thread loader = new Thread(new Runnable() {
			@Override
			public void run() {
				mFragment.setMarketplaceStyle(style);
				mFragment.setMarketplace(marketplace);
			}
		});
		loader.start();
		loader.join();
		idle();

		View root = mFragment.getView();
		assertEquals(View.GONE, root.findViewById(R.id.pb_list_empty).getVisibility());
		ListView list = (ListView) root.findViewById(R.id.lv_marketplace);
		assertEquals(View.VISIBLE, list.getVisibility());

		ViewPager pager = (ViewPager) root.findViewById(R.id.mp__featured_header_pager);
		assertEquals(1, pager.getAdapter().getCount());
		View page = pager.getChildAt(0);
		assertEquals("Featured", ((TextView) page.findViewById(R.id.app_title)).getText().toString());
		assertNotNull(root.findViewById(R.id.mp__pager_indicator));

		View hot = rowWithTitle(list, "Hot");
		View isNew = rowWithTitle(list, "New");
		View plain = rowWithTitle(list, "Plain");
		assertNotNull(hot);
		assertNotNull(isNew);
		assertNotNull(plain);
		assertEquals("Hot promotion", ((TextView) hot.findViewById(R.id.app_description)).getText().toString());
		assertEquals(View.VISIBLE, hot.findViewById(R.id.app_label).getVisibility());
		assertEquals(View.VISIBLE, isNew.findViewById(R.id.app_label).getVisibility());
		assertEquals(View.GONE, plain.findViewById(R.id.app_label).getVisibility());

		TextView title = (TextView) plain.findViewById(R.id.app_title);
		TextView description = (TextView) plain.findViewById(R.id.app_description);
		assertEquals(0xFFFF0000, title.getCurrentTextColor());
		assertEquals(0xFF0000FF, description.getCurrentTextColor());
		assertEquals(0xFFFF0000, ((TextView) page.findViewById(R.id.app_title)).getCurrentTextColor());
		assertNotNull(title.getTypeface());

		// MarketFragment.displayAppIcon puts the placeholder behind the icon
		ImageView icon = (ImageView) plain.findViewById(R.id.app_icon);
		assertEquals(R.drawable.mp__placeholder_app, shadowOf(icon.getBackground()).getCreatedFromResId());
	}

	@Test
	public void downloadButtonsOpenTheDownloadUrls() {
		final MarketApplication featured = app("Featured", false, false);
		final MarketApplication normal = app("Normal", false, false);
		Marketplace marketplace = new Marketplace();
		marketplace.setFeaturedApps(new ArrayList<MarketApplication>(Arrays.asList(featured)));
		marketplace.setMarketplaceApps(new ArrayList<MarketApplication>(Arrays.asList(normal)));
		mFragment.setMarketplace(marketplace);
		idle();
		allowViewOf(normal.url);
		allowViewOf(featured.url);

		View root = mFragment.getView();
		ListView list = (ListView) root.findViewById(R.id.lv_marketplace);
		assertTrue(rowWithTitle(list, "Normal").findViewById(R.id.app_download).performClick());
		Intent opened = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals(normal.url, opened.getDataString());

		ViewPager pager = (ViewPager) root.findViewById(R.id.mp__featured_header_pager);
		assertTrue(pager.getChildAt(0).findViewById(R.id.app_download).performClick());
		opened = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(featured.url, opened.getDataString());
		assertNull(shadowOf(mActivity).getNextStartedActivity());
	}
}
