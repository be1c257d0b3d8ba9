/*
 * Keeps a tab strip in step with a ViewPager. setViewPager clears the strip, subscribes an
 * internal listener and builds one equally weighted tab per adapter page. The internal listener
 * moves the strip's bar on each scroll and on a selection made while idle, marks the selected tab
 * and then forwards the event to the listener from setOnPageChangeListener. A tab click finds the
 * tab's index among the strip's children and makes it the pager's current item, and the strip
 * stores the bar's position and offset and draws it in onDraw.
 */
package com.brilalor.datingapp.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A strip of tabs, one per page of a ViewPager, sharing the width equally, with a bar under the
 * selected tab that follows the pager while it scrolls. Tapping a tab shows its page. The tab
 * views come from the pager's adapter, a TabViewFactory, with the adapter's page titles. The tab
 * of the current page is in the selected state.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Implemented by the PagerAdapter, which makes the tab views.
     */
    public interface TabViewFactory {
        /**
         * Called once per page while the strip is built; the returned view gets the click listener
         * and its selected state before it is added.
         */
        View createTabView(Context context, int position);

        /** The view in the tab that shows the page title, or null for none. */
        TextView getTextViewFromTabView(View tabView);
    }

    /**
     * The only child of this scroll view; it holds the tab views in page order, so a child's index
     * is its page.
     */
    private final SlidingTabStrip mTabStrip;

    private ViewPager mViewPager;
    /**
     * Null means the pager's events are not forwarded.
     */
    private ViewPager.OnPageChangeListener mViewPagerPageChangeListener;
    /**
     * One instance, so setViewPager can remove it from the old pager.
     */
    private final InternalViewPagerListener mPagerListener = new InternalViewPagerListener();

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        // The strip is stretched to the visible width, so the weighted tabs share it.
        setFillViewport(true);
        mTabStrip = new SlidingTabStrip(context);
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * Colour of the selection bar.
     */
    public void setSelectedIndicatorColors(int color) {
        mTabStrip.setSelectedIndicatorColors(color);
    }

    /**
     * Gets the pager's page events, after the tabs have followed them.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mViewPagerPageChangeListener = listener;
    }

    public void setViewPager(ViewPager viewPager) {
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(mPagerListener);
        }
        // The previous pager's tabs are dropped even when the new pager is null.
        mTabStrip.removeAllViews();
        mViewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(mPagerListener);
            // Tabs are built only here, from the adapter's page count at this moment.
            populateTabStrip();
        }
    }

    private void populateTabStrip() {
        final PagerAdapter adapter = mViewPager.getAdapter();
        // A pager without an adapter gets no tabs.
        if (adapter == null) {
            return;
        }
        // The adapter must implement TabViewFactory, otherwise this cast throws
        // ClassCastException.
        final TabViewFactory factory = (TabViewFactory) adapter;
        final int current = mViewPager.getCurrentItem();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tabView = factory.createTabView(getContext(), i);
            TextView titleView = factory.getTextViewFromTabView(tabView);
            if (titleView != null) {
                titleView.setText(adapter.getPageTitle(i));
            }
            tabView.setOnClickListener(mTabClickListener);
            tabView.setSelected(i == current);
            // Width 0 with weight 1 gives each tab an equal share; with 3 tabs in 300 px each gets
            // 100 px.
            mTabStrip.addView(tabView, new LinearLayout.LayoutParams(
                    0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        }
        // Places the bar under the current page's tab at once, before any scroll event.
        mTabStrip.onViewPagerPageChanged(current, 0f);
    }

    private void setSelectedTab(int position) {
        for (int i = 0; i < mTabStrip.getChildCount(); i++) {
            mTabStrip.getChildAt(i).setSelected(i == position);
        }
    }

    private final OnClickListener mTabClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Linear search of the strip, since the clicked tab's index is its page.
            for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                if (v == mTabStrip.getChildAt(i)) {
                    mViewPager.setCurrentItem(i);
                    return;
                }
            }
        }
    };

    private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {
        private int mScrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            int tabStripChildCount = mTabStrip.getChildCount();
            // Ignores positions that have no tab, so the bar's stored position always names an
            // existing child.
            if (tabStripChildCount == 0 || position < 0 || position >= tabStripChildCount) {
                return;
            }
            // positionOffset runs from 0 towards 1 as the next page slides in, which slides the
            // bar between the two tabs.
            mTabStrip.onViewPagerPageChanged(position, positionOffset);

            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageScrolled(position, positionOffset,
                        positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Remembered for onPageSelected, which moves the bar itself only while the pager is
            // idle.
            mScrollState = state;
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // While the pager scrolls, onPageScrolled moves the bar.
            if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
                mTabStrip.onViewPagerPageChanged(position, 0f);
            }
            // The selected state follows every selection, whether the pager scrolls or not.
            setSelectedTab(position);
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageSelected(position);
            }
        }
    }

    /**
     * The row of tabs; draws the selection bar along its bottom edge.
     */
    private static class SlidingTabStrip extends LinearLayout {
        private static final int SELECTED_INDICATOR_THICKNESS_DIPS = 3;
        private static final int DEFAULT_SELECTED_INDICATOR_COLOR = 0xFF33B5E5;

        private final int mSelectedIndicatorThickness;
        private final Paint mSelectedIndicatorPaint = new Paint();
        /**
         * Set on the paint at each draw, so setSelectedIndicatorColors only has to invalidate.
         */
        private int mIndicatorColor = DEFAULT_SELECTED_INDICATOR_COLOR;

        private int mSelectedPosition;
        private float mSelectionOffset;

        SlidingTabStrip(Context context) {
            super(context);
            // A ViewGroup skips onDraw unless this flag is cleared, and the bar is drawn in
            // onDraw.
            setWillNotDraw(false);
            // 3 dp in pixels, truncated; with density 1.5 it is 4 px.
            mSelectedIndicatorThickness = (int) (SELECTED_INDICATOR_THICKNESS_DIPS
                    * getResources().getDisplayMetrics().density);
        }

        void setSelectedIndicatorColors(int color) {
            mIndicatorColor = color;
            invalidate();
        }

        /**
         * Only stores the pager's state; the bar's edges are worked out at draw time from the
         * tabs' laid-out positions.
         */
        void onViewPagerPageChanged(int position, float positionOffset) {
            mSelectedPosition = position;
            mSelectionOffset = positionOffset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            final int childCount = getChildCount();
            // No bar without tabs or when the stored position has no tab.
            if (childCount == 0 || mSelectedPosition >= childCount) {
                return;
            }
            View selectedTitle = getChildAt(mSelectedPosition);
            int left = selectedTitle.getLeft();
            int right = selectedTitle.getRight();

            // Between two pages the bar lies between their tabs.
            if (mSelectionOffset > 0f && mSelectedPosition < childCount - 1) {
                View nextTitle = getChildAt(mSelectedPosition + 1);
                // Linear blend of the two tabs' edges; with tabs at 0–100 and 100–200 px and
                // offset 0.25, the bar spans 25 to 125 px.
                left = (int) (mSelectionOffset * nextTitle.getLeft()
                        + (1f - mSelectionOffset) * left);
                right = (int) (mSelectionOffset * nextTitle.getRight()
                        + (1f - mSelectionOffset) * right);
            }

            mSelectedIndicatorPaint.setColor(mIndicatorColor);
            // The bar fills the bottom mSelectedIndicatorThickness pixels of the strip.
            canvas.drawRect(left, getHeight() - mSelectedIndicatorThickness, right, getHeight(),
                    mSelectedIndicatorPaint);
        }
    }
}
