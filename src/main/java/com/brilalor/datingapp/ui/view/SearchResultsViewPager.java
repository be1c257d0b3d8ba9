/*
 * Hosts two SearchResultsView pages in a ViewPager: a multi-column picture grid at position 1 and
 * a single-column message list at position 0, both built up front by the inner adapter. Every
 * public method applies the same change to both pages, so they show the same users, state and
 * offsets whichever tab is visible. A controller that is both a scroll listener and a results
 * callback is attached to both pages at once, and the adapter also builds the tab views for
 * SlidingTabLayout.
 */
package com.brilalor.datingapp.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.brilalor.datingapp.R;
import com.brilalor.datingapp.model.SearchUser;
import com.brilalor.datingapp.ui.adapter.ViewStatePagerAdapter;

import java.util.ArrayList;

public class SearchResultsViewPager extends ViewPager{

    /**
     * Built in the field initializer, after super has set the context and before the constructor
     * body calls setAdapter.
     */
    private Adapter mAdapter = new Adapter();

    public SearchResultsViewPager(Context context, AttributeSet attrs){
        super(context, attrs);
        setAdapter(mAdapter);
    }

    /**
     * The type bound makes one object serve as both callback and scroll listener; passing null, as
     * detachFromController does, clears both on both pages.
     */
    public <E extends SearchResultsView.OnScrollListener & SearchResultsView.SearchResultsCallback> void attachTo(E controller) {
        mAdapter.setCallback(controller);
        mAdapter.setOnScrollListener(controller);
    }

    public void detachFromController() {
        attachTo(null);
    }

    /**
     * Both pages get the same grid padding, so switching tabs keeps the two grids at the same
     * offsets.
     */
    public void offsetContent(int top, int bottom) {
        mAdapter.pictureView.setGridViewOffset(top, bottom);
        mAdapter.messageView.setGridViewOffset(top, bottom);
    }

    /**
     * false is the scale argument of setProgressViewOffset; start and end are the refresh
     * indicator's positions.
     */
    public void offsetRefreshLayout(int start, int end) {
        mAdapter.pictureView.getRefreshLayout().setProgressViewOffset(false, start, end);
        mAdapter.messageView.getRefreshLayout().setProgressViewOffset(false, start, end);
    }

    public void showContent() {
        mAdapter.pictureView.showContentView();
        mAdapter.messageView.showContentView();
    }

    public void showProgress() {
        mAdapter.pictureView.showProgressView();
        mAdapter.messageView.showProgressView();
    }

    public void setLoadMoreEnabled(boolean enabled) {
        mAdapter.pictureView.setLoadMoreEnabled(enabled);
        mAdapter.messageView.setLoadMoreEnabled(enabled);
    }

    public void showLoadMoreLoadingIndicator() {
        mAdapter.pictureView.showLoadMoreLoadingIndicator();
        mAdapter.messageView.showLoadMoreLoadingIndicator();
    }

    public void showNetworkError() {
        mAdapter.pictureView.showNetworkError();
        mAdapter.messageView.showNetworkError();
    }

    public void showNoNearbyUsersError() {
        mAdapter.pictureView.showNoNearbyUsersError();
        mAdapter.messageView.showNoNearbyUsersError();
    }

    public void setIsRefreshing(boolean isRefreshing) {
        mAdapter.pictureView.getRefreshLayout().setRefreshing(isRefreshing);
        mAdapter.messageView.getRefreshLayout().setRefreshing(isRefreshing);
    }

    /**
     * Both adapters receive the same ArrayList instance.
     */
    public void addUsers(ArrayList<SearchUser> items) {
        mAdapter.pictureView.getAdapter().addItems(items);
        mAdapter.messageView.getAdapter().addItems(items);
    }

    public void clearAndAddUsers(ArrayList<SearchUser> users) {
        // Each page gets its own list: addUsers adds to both.
        mAdapter.pictureView.getAdapter().setData(users);
        // The message page gets a copy, while the picture page takes the caller's list itself.
        mAdapter.messageView.getAdapter().setData(new ArrayList<>(users));
    }

    public void clearUsersAndMopubAds(){
        mAdapter.pictureView.getAdapter().clearItems();
        mAdapter.messageView.getAdapter().clearItems();
    }

    /**
     * Pager adapter with exactly two fixed pages; getItem returns the view built in the
     * constructor instead of creating one, so each page keeps its grid, adapter and loaded users
     * across page changes.
     */
    private class Adapter extends ViewStatePagerAdapter implements SlidingTabLayout.TabViewFactory {
        public SearchResultsView pictureView;
        public SearchResultsView messageView;

        public Adapter(){
            super(SearchResultsViewPager.this);
            pictureView = new SearchResultsView(SearchResultsViewPager.this.getContext(), true);
            messageView = new SearchResultsView(SearchResultsViewPager.this.getContext(), false);
        }

        public void setCallback(SearchResultsView.SearchResultsCallback callback) {
            pictureView.setCallback(callback);
            messageView.setCallback(callback);
        }

        public void setOnScrollListener(SearchResultsView.OnScrollListener l) {
            pictureView.setOnScrollListener(l);
            messageView.setOnScrollListener(l);
        }

        public void removeScrollListeners() {
            pictureView.setOnScrollListener(null);
            messageView.setOnScrollListener(null);
        }

        @Override
        protected View getItem(ViewGroup container, int position) {
            boolean isPicView = isMultiColumnView(position);

            SearchResultsView view;

            if (isPicView) {
                view = pictureView;
            } else {
                view = messageView;
            }


            return view;
        }

        /**
         * Position 1 is the picture grid and every other position is the message list; getItem,
         * getPageTitle and createTabView all use this mapping.
         */
        private boolean isMultiColumnView(int position){
            return position == 1;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return isMultiColumnView(position)? SearchResultsViewPager.this.getContext().getString(R.string.search_tab_pic) : SearchResultsViewPager.this.getContext().getString(R.string.search_tab_message);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public View createTabView(Context ctx, int position) {
            // Inflated with no parent, so the tab strip supplies the layout params when it adds
            // the view.
            View v = LayoutInflater.from(ctx).inflate(R.layout.searchresults_tab, null);
            int drawableId = isMultiColumnView(position) ? R.drawable.selector_ic_search_tab_picview : R.drawable.selector_ic_search_tab_msgview;
            ((ImageView) v.findViewById(R.id.iv_tab_icon)).setImageResource(drawableId);
            return v;
        }

        /**
         * Finds the title view inside a tab view built by createTabView.
         */
        @Override
        public TextView getTextViewFromTabView(View tabView) {
            return ButterKnife.findById(tabView, R.id.tv_tab_title);
        }
    }
}
