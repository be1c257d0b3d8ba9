/*
 * Shows one page of search results as a grid of profile cells inside a pull-to-refresh layout, and
 * switches between content, a loading view and a message panel that ContentLoadContainer supplies.
 * The constructor finds the grid, adds a load-more footer, and builds a ProfilesGridAdapter whose
 * style depends on the column mode. It then wraps that adapter in a MoPubAdAdapter, which places
 * native ads by server positioning, and starts loading ads. The MoPub wrapper is destroyed on
 * detach and rebuilt and reloaded on the next attach, while the item adapter persists. Item
 * clicks, refresh gestures and message-panel actions go to a SearchResultsCallback, and grid
 * scroll is turned into a pixel offset for an OnScrollListener.
 */
package com.brilalor.datingapp.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.brilalor.datingapp.R;
import com.brilalor.datingapp.model.SearchUser;
import com.brilalor.datingapp.ui.adapter.ProfilesGridAdapter;
import com.brilalor.datingapp.utils.Util;
import com.mopub.nativeads.MoPubAdAdapter;
import com.mopub.nativeads.MoPubNativeAdPositioning;
import com.mopub.nativeads.MoPubNativeAdRenderer;
import com.mopub.nativeads.RequestParameters;
import com.mopub.nativeads.ViewBinder;

public class SearchResultsView extends ContentLoadContainer implements AdapterView.OnItemClickListener,
        SwipeRefreshLayout.OnRefreshListener{


    /**
     * Ad unit used when the view is multi-column; ADUNIT_LIST is used otherwise, as chosen in
     * getAdUnitIdForItemViewStyle.
     */
    private static final String ADUNIT_GRID = "YOUR_MOPUB_GRID_AD_UNIT_ID";
    private static final String ADUNIT_LIST = "YOUR_MOPUB_LIST_AD_UNIT_ID";

    /**
     * Receiver of user actions from this view; each method is called only while a callback is set,
     * and setCallback may clear it with null.
     */
    public interface SearchResultsCallback {
        public void onNearbyUserSelected(SearchUser user);

        public void onLoadMoreClicked();

        public void onNoNearbyUsersActionClicked();

        public void onNetworkErrorActionClicked();

        public void onRefreshRequested();
    }

    /**
     * Receives grid scroll events; onScroll gets the first visible child's top minus the estimated
     * height of the rows above it, so the value falls as the content scrolls further.
     */
    public interface OnScrollListener {
        void onScroll(SearchResultsView view, int scrollY);

        void onScrollStateChanged(SearchResultsView view, int scrollState);
    }

    private HeaderFooterGridView mGridView;

    /**
     * Bit flags stored in mCurrentAction that tell the message panel's action button which
     * callback to fire.
     */
    private static final int FLAG_ACTION_NO_NEARBY = 0x01;
    private static final int FLAG_ACTION_NETWORK = 0x02;

    private View mMessageView;
    private ImageView mMessageIcon;
    private TextView mMessageTitle;
    private TextView mMessageDescription;
    private TextView mMessageAction;
    private View mFooterLoadMoreView;
    private View mLoadMoreProgressView;
    private View mLoadMoreTextView;
    /**
     * Flag of the message currently shown; while it is zero, a click on the action button fires
     * nothing.
     */
    private int mCurrentAction = 0;
    private SearchResultsCallback mCallback;
    private OnScrollListener mScrollListener;
    private ProfilesGridAdapter mAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private int mSeparatorHeight;
    /**
     * Column count found by setGridItemsHeight; -1 means not measured yet, which makes
     * getGridScrollY return 0 for the multi-column grid and lets onAttachedToWindow start the
     * measurement.
     */
    private int mNumColumns = -1;
    /**
     * Fixed at construction; it picks the adapter style, the view ids, the ad unit, and whether
     * columns are computed or forced to one.
     */
    private final boolean mIsMultiColumnView;//Pic or Message view
    /**
     * Non-null once ads have been requested for the current MoPub wrapper; setupAndLoadMopubAds
     * takes null as the signal to load again, and unbinding resets it.
     */
    private RequestParameters mRequestParameters;
    private MoPubAdAdapter mMopubAdapter;

    /**
     * The swipe layout and grid are looked up right after super returns, so the content layout
     * must already be in the hierarchy by then.
     */
    public SearchResultsView(Context context, boolean isMultiColumnView) {
        super(context, null);
        mIsMultiColumnView = isMultiColumnView;

        // SwipeRefresh layout
        mSwipeRefreshLayout = ButterKnife.findById(this, R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mGridView = ButterKnife.findById(this, R.id.gv_profiles);
        mGridView.setOnItemClickListener(this);
        mGridView.emptyWhenDatasetIsEmpty(true); // Keep the grid empty while there is no data
        setViewIds();

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // The grid is passed as parent only for layout params, with attach false; addFooterView
        // then adds the footer with no data and not selectable.
        mFooterLoadMoreView = inflater.inflate(R.layout.searchresults_loadmore_footer, mGridView, false);
        mLoadMoreTextView = ButterKnife.findById(mFooterLoadMoreView, R.id.tv_load_more);
        mLoadMoreProgressView = ButterKnife.findById(mFooterLoadMoreView, R.id.pb_load_more);
        mGridView.addFooterView(mFooterLoadMoreView, null, false);
        setFooterViewClickListener();
        // Order matters: the item adapter must exist before setupAndLoadMopubAds, which asks it
        // for the ad ViewBinder and wraps it.
        createItemViewAdapter();
        setupScrollListener();
        setupAndLoadMopubAds();// This is the last step in the view initisalization
    }

    /**
     * Called from the constructor and again on every attach. A repeated call with no detach in
     * between does nothing, because both fields are already set. A view that was detached and then
     * attached again gets a new wrapper and a new ad request.
     */
    private void setupAndLoadMopubAds(){
        bindMopubAdapterToView();
        if(mRequestParameters == null){
            mRequestParameters = new RequestParameters.Builder().build();
            mMopubAdapter.loadAds(getAdUnitIdForItemViewStyle(), mRequestParameters);
        }
    }

    /**
     * Ad cells use the ViewBinder from ProfilesGridAdapter. The grid's adapter becomes the MoPub
     * wrapper, so parent.getAdapter() in onItemClick returns the wrapper, and grid positions
     * include ad slots.
     */
    private void bindMopubAdapterToView(){
        if(mMopubAdapter == null){
            ViewBinder mopubViewBinder = mAdapter.createMopubViewBinder();
            MoPubNativeAdRenderer adRenderer = new MoPubNativeAdRenderer(mopubViewBinder);
            //Only the MoPub adapter is recreated; it wraps the existing item adapter.
            mMopubAdapter = new MoPubAdAdapter(getContext(), mAdapter, MoPubNativeAdPositioning.serverPositioning());
            mMopubAdapter.registerAdRenderer(adRenderer);
            mGridView.setAdapter(mMopubAdapter);
        }
    }

    private void createItemViewAdapter() {
        mAdapter = new ProfilesGridAdapter(getContext(), getItemViewStyle());
    }

    /**
     * Multi-column pages use BIG_PICTURE cells; single-column pages use NORMAL.
     */
    private ProfilesGridAdapter.Style getItemViewStyle() {
        return mIsMultiColumnView ? ProfilesGridAdapter.Style.BIG_PICTURE : ProfilesGridAdapter.Style.NORMAL;
    }

    /**
     * Column measurement starts only while mNumColumns is still -1, so it runs at most until one
     * layout pass succeeds; the single-column page is set to one column on each attach.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        //The column count of the multi-column grid is computed once the view is attached.

        if(mIsMultiColumnView){
            if(mNumColumns == -1){
               setGridItemsHeight();
            }
        } else {
            mGridView.setNumColumns(1);
        }
        setupAndLoadMopubAds();
    }

    private String getAdUnitIdForItemViewStyle(){
        return mIsMultiColumnView ? ADUNIT_GRID : ADUNIT_LIST;
    }

    /**
     * Destroying the wrapper and clearing the request makes the next attach build and load a new
     * one through setupAndLoadMopubAds.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unbindMopubAdapterFromView();
    }

    private void unbindMopubAdapterFromView(){
        mMopubAdapter.destroy();
        mMopubAdapter = null;
        mRequestParameters = null;
    }

    /**
     * Each mode gets its own ids for itself and its grid, so the framework's id-keyed view state
     * does not mix the two pages.
     */
    private void setViewIds() {
        if(mIsMultiColumnView){
            setId(R.id.tab_picview);
            mGridView.setId(R.id.tab_picview_grid);
        } else{
            setId(R.id.tab_msgview);
            mGridView.setId(R.id.tab_msgview_grid);
        }
    }

    private void setupScrollListener() {
        // Item spacing, also added to each row height in getGridScrollY and to the bottom padding
        // in setGridViewOffset.
        mSeparatorHeight = getResources().getDimensionPixelSize(R.dimen.grid_item_spacing);
        mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (mScrollListener != null) {
                    mScrollListener.onScrollStateChanged(SearchResultsView.this, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (mScrollListener != null) {
                    // With no child yet there is no row to measure, so no scroll event is
                    // forwarded.
                    View childTop = view.getChildAt(0);
                    if (childTop != null) {
                        int scrollY = getGridScrollY(childTop, firstVisibleItem);
                        mScrollListener.onScroll(SearchResultsView.this, scrollY);
                    }
                }
            }
        });
    }

    /**
     * Scroll offset for the current grid state; returns 0 while the grid has no children.
     */
    public int getGridScrollY() {
        View childTop = mGridView.getChildAt(0);
        return childTop != null ? getGridScrollY(childTop, mGridView.getFirstVisiblePosition()) : 0;
    }

    /**
     * Estimates the offset by assuming every row is as tall as the first visible one plus the
     * separator. Example, single column: item 3 first visible, height 190, separator 10 and top
     * -40 give -40 - 3*200 = -640. In the multi-column grid the position is first turned into a
     * row, so item 7 with 3 columns is row 2.
     */
    private int getGridScrollY(View firstVisibleView, int firstVisibleItem) {
        int itemViewHeight = firstVisibleView.getHeight() + mSeparatorHeight; // Each row's height includes the separator
        int childTop = firstVisibleView.getTop();
        final int scrollY;
        if (!mIsMultiColumnView) {
            scrollY = childTop - firstVisibleItem * itemViewHeight;
        } else if (mNumColumns != -1) {
            int childRow = firstVisibleItem / mNumColumns;
            scrollY = childTop - childRow * itemViewHeight;
        } else {
            scrollY = 0;
        }

        return scrollY;
    }

    public void setOnScrollListener(OnScrollListener l) {
        mScrollListener = l;
    }

    /**
     * Gives the grid and the progress view the same padding, with the separator added at the
     * bottom. Example: top 100, bottom 50 and separator 8 give a multi-column top of 104 and a
     * bottom of 58 for both views.
     */
    public void setGridViewOffset(int top, int bottom) {
        if (mIsMultiColumnView) {
            top = (int) (top + mSeparatorHeight / 2.0F); // Offset the first row by half the separator in the multi-column layout.
        }

        mGridView.setPadding(mGridView.getPaddingLeft(), top, mGridView.getPaddingRight(), mSeparatorHeight + bottom);
        View progressView = getProgressView();
        progressView.setPadding(progressView.getPaddingLeft(), top, progressView.getPaddingRight(), mSeparatorHeight + bottom);
    }


    /**
     * Names the layouts the container inflates: content holding the swipe layout and grid, a
     * loading layout, and the secondary layout used for both error messages.
     */
    @Override
    protected void onBeforeAddViewStub() {
        setContentLayoutId(R.layout.searchresults_content);
        setAnimatorContentViewId(R.id.swipe_refresh_layout);
        setProgressLayoutId(R.layout.searchresults_loading);
        setAnimatorProgressViewId(R.id.pb_list_empty);
        setSecondaryLayoutId(R.layout.searchresults_empty);
    }

    /**
     * Pins the progress view to the top, so the top padding from setGridViewOffset counts from the
     * top edge.
     */
    @Override
    protected FrameLayout.LayoutParams generateProgressViewLayoutParams() {
        FrameLayout.LayoutParams layoutParams = super.generateProgressViewLayoutParams();
        layoutParams.gravity = Gravity.TOP;
        return layoutParams;
    }

    private void setFooterViewClickListener() {
        mFooterLoadMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallback != null) {
                    mCallback.onLoadMoreClicked();
                }
            }
        });
    }

    public void setCallback(SearchResultsCallback callback) {
        mCallback = callback;
    }

    /**
     * GONE takes the footer out of layout entirely rather than leaving an empty footer.
     */
    public void setLoadMoreEnabled(boolean enabled) {
        mFooterLoadMoreView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public void showNoNearbyUsersError() {
        showMessage(R.drawable.img_noresult, R.string.no_nearby_notice_title, R.string.no_nearby_notice_message, R.string.modify_filter, FLAG_ACTION_NO_NEARBY);
    }

    public void showNetworkError() {
        showMessage(R.drawable.img_wifi, R.string.network_notice_title, R.string.network_notice_message, R.string.try_again, FLAG_ACTION_NETWORK);
    }

    /**
     * Fills the shared message panel and records actionFlag, so the panel's one action button
     * knows which callback to fire.
     */
    private void showMessage(int icon, int title, int description, int actionText, int actionFlag) {
        ensureMessageViewIsInitialized();
        mCurrentAction = actionFlag;
        mMessageIcon.setImageResource(icon);
        mMessageTitle.setText(title);
        mMessageDescription.setText(description);
        mMessageAction.setText(actionText);
        showSecondaryView();
    }

    /**
     * Looks up the secondary view once and attaches one listener that reads mCurrentAction at
     * click time, so later messages reuse the same button. The network flag is tested before the
     * no-nearby flag.
     */
    private void ensureMessageViewIsInitialized() {
        if (mMessageView == null) {
            mMessageView = getSecondaryView();
            mMessageIcon = ButterKnife.findById(mMessageView, R.id.iv_icon);
            mMessageTitle = ButterKnife.findById(mMessageView, R.id.tv_title);
            mMessageDescription = ButterKnife.findById(mMessageView, R.id.tv_description);
            mMessageAction = ButterKnife.findById(mMessageView, R.id.bt_action);
            mMessageAction.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCallback != null) {
                        if ((mCurrentAction & FLAG_ACTION_NETWORK) == FLAG_ACTION_NETWORK) {
                            mCallback.onNetworkErrorActionClicked();
                        } else if ((mCurrentAction & FLAG_ACTION_NO_NEARBY) == FLAG_ACTION_NO_NEARBY) {
                            mCallback.onNoNearbyUsersActionClicked();
                        }
                    }
                }
            });
        }
    }

    /**
     * Hides the footer's text and shows its progress indicator; showContentView switches them
     * back.
     */
    public void showLoadMoreLoadingIndicator() {
        mLoadMoreTextView.setVisibility(View.GONE);
        mLoadMoreProgressView.setVisibility(View.VISIBLE);
    }

    /**
     * Going back to content resets the footer to its text state and turns pull-to-refresh back on,
     * which the progress and message states turn off.
     */
    @Override
    public void showContentView() {
        super.showContentView();
        mLoadMoreTextView.setVisibility(View.VISIBLE);
        mLoadMoreProgressView.setVisibility(View.GONE);
        mSwipeRefreshLayout.setEnabled(true);
    }

    @Override
    public void showProgressView() {
        super.showProgressView();
        mSwipeRefreshLayout.setEnabled(false);
    }

    @Override
    public void showSecondaryView() {
        super.showSecondaryView();
        mSwipeRefreshLayout.setEnabled(false);
    }

    /**
     * Positions come from the MoPub wrapper, so an ad position gives a non-SearchUser item and the
     * click is ignored.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mCallback != null) {
            Object item = parent.getAdapter().getItem(position);
            if (item instanceof SearchUser) { // Make sure no ad was clicked
                SearchUser user = (SearchUser) item;
                mCallback.onNearbyUserSelected(user);
            }
        }
    }

    /**
     * Waits for a layout pass with a non-zero width, then fits as many columns of item width plus
     * spacing as the width allows, using at least two. Example: width 1080, item 300 and spacing
     * 12 give 1080/312 = 3 columns; width 500 gives 1, raised to 2.
     */
    private void setGridItemsHeight() {
        final Resources res = getResources();
        final int gridColumnWidth = res.getDimensionPixelSize(R.dimen.grid_item_width);
        final int gridItemSpacing = res.getDimensionPixelSize(R.dimen.grid_item_spacing);
        mGridView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            @TargetApi(16)
            public void onGlobalLayout() {
                if (mGridView.getWidth() != 0) { // Wait until the grid has been measured
                    int numColumns = (int) Math.floor(mGridView.getWidth() / (gridColumnWidth + gridItemSpacing));
                    // Use at least two columns
                    if (numColumns <= 1) {
                        numColumns = 2;
                    }
                    mNumColumns = numColumns;
                    mGridView.setNumColumns(numColumns);
                    // removeOnGlobalLayoutListener exists from API 16; older versions use the
                    // deprecated name, and either way the listener stops after the first measured
                    // pass.
                    if (Util.hasJellyBean()) {
                        mGridView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        mGridView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                }
            }
        });
    }

    public ProfilesGridAdapter getAdapter() {
        return mAdapter;
    }

    public SwipeRefreshLayout getRefreshLayout() {
        return mSwipeRefreshLayout;
    }

    @Override
    public void onRefresh() {
        if (mCallback != null) {
            mCallback.onRefreshRequested();
        }
    }

    /**
     * Only the grid's column count is restored from SavedState; the mNumColumns field keeps its
     * current value.
     */
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
        } else {
            SavedState savedState = (SavedState) state;
            super.onRestoreInstanceState(savedState.getSuperState());

            mGridView.setNumColumns(savedState.numCols);
        }
    }

    /**
     * Saves the computed column count, -1 if not yet measured, next to the superclass state.
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(superState);
        savedState.numCols = mNumColumns;
        return savedState;
    }

    /**
     * The column count is written after the super state and read back in the same order, so the
     * Parcel layout must match in both methods.
     */
    public static class SavedState extends BaseSavedState {

        private int numCols;

        private SavedState(Parcel source) {
            super(source);
            numCols = source.readInt();
        }

        private SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(numCols);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Lets the framework rebuild SavedState from a Parcel, as Parcelable requires.
         */
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

}
