/*
 * Wraps any adapter with more than one page in an inner adapter that reports Integer.MAX_VALUE
 * pages and maps each position back into a small repeating cycle, so the pager can be swiped
 * without end in both directions. setCurrentItem moves requested items into that cycle far from
 * position 0. getCorrectedPosition and getPagesCount let an indicator translate pager positions
 * into real pages. Adapters that are null or have at most one page pass through unchanged.
 */
package com.brilalor.datingapp.ui.view;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * ViewPager implementation supporting real and fake endless scrolling
 */
public class EndlessViewPager extends ViewPager implements CirclePageIndicator.AdapterWrapper {

    private static final int PAGE_CYCLES = 50;  //enough for fake overflow
    private static final int MIN_PAGE_COUNT = 4;  //min count for fake overflow

    private Adapter mAdapter;

    public EndlessViewPager(Context context) {
        super(context);
    }

    public EndlessViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        if (adapter == null || adapter.getCount() <= 1) {
            mAdapter = null;
            super.setAdapter(adapter);
        } else {
            mAdapter = new Adapter(adapter);
            super.setAdapter(mAdapter);
            // Item 0 is remapped to correctedCount * 50, so the user can scroll backwards as well
            // as forwards from the start.
            setCurrentItem(0);
        }
    }

    @Override
    public void setCurrentItem(int item) {
        // Example: 3 client pages give a corrected count of 6, so item 0 becomes 0 + 6 * 50 = 300.
        // The item % Integer.MAX_VALUE step leaves non-negative items unchanged.
        super.setCurrentItem(mAdapter != null ? ((item % mAdapter.getCount()) + mAdapter.getCorrectedCount() * PAGE_CYCLES) : item);
    }

    public void smoothScrollToNext() {
        int currentItem = getCurrentItem();
        // Calls the two-argument setCurrentItem, which is not overridden, so the raw next position
        // is used without remapping.
        setCurrentItem(currentItem + 1, true);
    }

    @Override
    public int getCorrectedPosition(int position) {
        // Maps by the real client count: position 301 with 3 client pages gives page 1.
        return mAdapter != null ? position % mAdapter.getRealCount() : position;
    }

    /**
     *
     * @return The real count of pages of the client adapter.
     */
    @Override
    public int getPagesCount() {
        if (mAdapter == null)
            return getAdapter() == null ? 0 : getAdapter().getCount();
        else
            return mAdapter.mClientAdapter.getCount();
    }

    private class Adapter extends PagerAdapter {

        private PagerAdapter mClientAdapter = null;

        public Adapter(PagerAdapter clientAdapter) {
            super();
            mClientAdapter = clientAdapter;
        }

        @Override
        public int getCount() {
            return Integer.MAX_VALUE;
        }

        public int getCorrectedCount() {
            int count = mClientAdapter.getCount();
            // Fewer than MIN_PAGE_COUNT pages are doubled, so 2 pages give a cycle of 4. The
            // client adapter then receives positions up to twice its count minus one.
            if (count < MIN_PAGE_COUNT)
                count = count * 2;

            return count;
        }

        public int getRealCount() {
            return mClientAdapter.getCount();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The corrected count is recomputed from the client on each call; position 303 with 3
            // client pages passes position 3 to the client.
            int correctedPosition = position % getCorrectedCount();
            return mClientAdapter.instantiateItem(container, correctedPosition);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            int correctedPosition = position % getCorrectedCount();
            mClientAdapter.destroyItem(container, correctedPosition, object);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            mClientAdapter.finishUpdate(container);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return mClientAdapter.isViewFromObject(view, object);
        }

        @Override
        public void restoreState(Parcelable bundle, ClassLoader classLoader) {
            mClientAdapter.restoreState(bundle, classLoader);
        }

        @Override
        public Parcelable saveState() {
            return mClientAdapter.saveState();
        }

        @Override
        public void startUpdate(ViewGroup container) {
            mClientAdapter.startUpdate(container);
        }
    }
}
