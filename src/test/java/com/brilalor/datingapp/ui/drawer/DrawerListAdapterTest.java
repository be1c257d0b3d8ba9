/*
 * Checks a drawer list adapter as items are hidden and shown again. The visible list must keep the
 * original order without duplicates, and a row's view must follow the item now at that position.
 * Each test starts from the four items built in setUp, whose itemPosition equals their index.
 */
package com.brilalor.datingapp.ui.drawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.ListView;

import com.brilalor.datingapp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The drawer's rows as items are hidden and shown again. */
@RunWith(RobolectricTestRunner.class)
public class DrawerListAdapterTest {

	private final List<DrawerItem> mItems = new ArrayList<>();
	private DrawerListAdapter mAdapter;
	private ListView mList;

	@Before
	public void setUp() {
		int[] icons = {R.drawable.ic_drawer_home, R.drawable.ic_drawer_profile, R.drawable.ic_drawer_settings,
				R.drawable.ic_drawer_more};
		for (int i = 0; i < icons.length; i++) {
			DrawerItem item = new DrawerItem();
			item.icon = icons[i];
			// Every item gets the same title, so rows differ only by icon, which the second test
			// compares.
			item.title = R.string.drawer_item_home;
			item.itemPosition = i;
			mItems.add(item);
		}
		Context context = RuntimeEnvironment.getApplication();
		mAdapter = new DrawerListAdapter(context, mItems);
		mList = new ListView(context);
	}

	@Test
	public void hidingTwoItemsAndShowingOneAgainListsEachVisibleItemOnceInOrder() {
		mAdapter.setItemVisibility(mItems.get(1), false);
		mAdapter.setItemVisibility(mItems.get(2), false);
		// Showing item 2 again must put it back between items 0 and 3 exactly once, not append it
		// or add it twice.
		mAdapter.setItemVisibility(mItems.get(2), true);
		assertEquals(Arrays.asList(mItems.get(0), mItems.get(2), mItems.get(3)), mAdapter.visibleItems());
	}

	@Test
	public void rowKeepsItsItemsIconWhenAnItemAboveIsHidden() {
		// Asks for each row's view once before hiding anything, so the check after hiding is not
		// the adapter's first call for those rows.
		for (int row = 0; row < mItems.size(); row++) {
			icon(row);
		}
		Drawable settings = icon(2);
		mAdapter.setItemVisibility(mItems.get(1), false);
		// With item 1 hidden, row 1 now holds the settings item. It must show the very Drawable
		// instance that row 2 showed before.
		assertSame(settings, icon(1));
	}

	/**
	 * Asks the adapter for a new view, since convertView is null, and returns its icon's Drawable.
	 */
	private Drawable icon(int row) {
		return ((ImageView) mAdapter.getView(row, null, mList).findViewById(R.id.item_drawer_icon)).getDrawable();
	}
}
