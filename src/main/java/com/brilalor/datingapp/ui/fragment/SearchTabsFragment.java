/*
 * Shows paged user search results in a tabbed pager whose tab strip slides up with the grid scroll
 * and snaps fully shown or hidden after scrolling stops. Pages of 20 users are fetched through a
 * Retrofit SearchRequest using a filter taken from memory, stored preferences, or defaults built
 * from app settings and the stored profile. mRetrofitCallback accepts only the next expected page
 * and appends it, or replaces the list on page 1, keeping mLoadedUsers, mLoadedPagesCount,
 * mSearchResponse and mIsLoadingItems in step. Those three saved values come back in onCreate, so
 * a recreated fragment shows the same users without a request. Views are bound in onCreateView and
 * the service is created in onActivityCreated, and loading needs both.
 */
package com.brilalor.datingapp.ui.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.Optional;

import com.brilalor.datingapp.R;
import com.brilalor.datingapp.data.prefs.Preferences;
import com.brilalor.datingapp.manager.userprofile.ProfileManager;
import com.brilalor.datingapp.manager.userprofile.ProfileManagerFactory;
import com.brilalor.datingapp.model.SearchFilter;
import com.brilalor.datingapp.model.SearchResponse;
import com.brilalor.datingapp.model.SearchUser;
import com.brilalor.datingapp.model.UserProfile;
import com.brilalor.datingapp.model.app.FragmentTab;
import com.brilalor.datingapp.model.config.AppSettings;
import com.brilalor.datingapp.net.RestUtil;
import com.brilalor.datingapp.net.error.RetrofitCallback;
import com.brilalor.datingapp.net.request.search.SearchRequest;
import com.brilalor.datingapp.ui.navigation.NavigationController;
import com.brilalor.datingapp.ui.view.SearchResultsView;
import com.brilalor.datingapp.ui.view.SearchResultsViewPager;
import com.brilalor.datingapp.ui.view.SlidingTabLayout;
import com.brilalor.datingapp.utils.App;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit.client.Response;

/**
 * Search results shown in tabs; the tab strip slides away while the results scroll.
 * The selected tab is saved in Preferences.
 */
public class SearchTabsFragment extends BaseFragment implements
        SearchResultsView.OnScrollListener,
        SearchResultsView.SearchResultsCallback {
    /**
     * Instance-state keys: together the loaded users and the page count let a recreated fragment
     * resume at the right next page.
     */
    private static final String STATE_SEARCH_RESPONSE = "state.search_response";
    private static final String STATE_LOADED_USERS = "state.loaded_users";
    private static final String STATE_LOADED_PAGES_COUNT = "state.loaded_page_count";
    /**
     * Keys in the store returned by getSharedPreferences: the tab index is saved on pause, and the
     * tutorial flag is set once dismissed.
     */
    private static final String PREFS_SELECTED_TAB = "prefs.search.selected_tab";
    private static final String PREFS_IS_TUTORIAL_DISMISSED = "prefs.has_dismissed_tut";
    /**
     * Sent as per_page, and canLoadMoreItems takes a page of exactly this size to mean another
     * page may follow.
     */
    private static final int ITEMS_PER_REQUEST = 20;

    @InjectView(R.id.stl_search) protected SlidingTabLayout mViewPagerIndicator;
    @InjectView(R.id.vp_search) protected SearchResultsViewPager mViewPager;
    /**
     * Assigned only when the tutorial is shown, so null means there is no tutorial view to hide.
     */
    protected ViewStub mTutorialStub;

    /**
     * Created in onActivityCreated, and loadMoreItems calls through it, so no load may start
     * before then.
     */
    private SearchRequest mSearchRequest;
    /**
     * Resolved lazily by initSearchFilter and replaced when the filter screen returns a result in
     * setResult.
     */
    private SearchFilter mSearchFilter;
    /**
     * Last accepted answer; null means nothing was answered since the last reset, which
     * canLoadMoreItems reads as more to load.
     */
    private SearchResponse mSearchResponse;
    private ArrayList<SearchUser> mLoadedUsers;
    /**
     * Number of accepted pages; the next request asks for this plus one, and the callback drops
     * answers for any other page.
     */
    private int mLoadedPagesCount = 0;
    /**
     * Set while a request is outstanding, so loadMoreItems sends no duplicate until the callback
     * or a reset clears it.
     */
    private boolean mIsLoadingItems;

    private int mIndicatorMaxTranslate;
    /**
     * Grid scroll and strip translation captured when a touch scroll starts; onScroll offsets the
     * strip relative to these.
     */
    private int mInitialStateScrollY;
    private int mInitialStateTranslationY;

    public static FragmentTab createTab() {
        return new FragmentTab(SearchTabsFragment.class, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores loaded users, page count and last response so the list and the next page number
        // continue where they were.
        if (savedInstanceState != null) {
            mSearchResponse = savedInstanceState.getParcelable(STATE_SEARCH_RESPONSE);
            mLoadedUsers = savedInstanceState.getParcelableArrayList(STATE_LOADED_USERS);
            mLoadedPagesCount = savedInstanceState.getInt(STATE_LOADED_PAGES_COUNT);
        }
        // Both a fresh start and a bundle without a list end with an empty non-null list, which
        // later code relies on.
        if (mLoadedUsers == null) mLoadedUsers = new ArrayList<>(ITEMS_PER_REQUEST);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_search_tabs, container, false);
        // The stub is made visible before inject, so anything it inflates is in place when inject
        // looks up the optional tutorial button.
        if (canShowTutorial()) {
            mTutorialStub = ButterKnife.findById(contentView, R.id.vs_post_tutorial);
            mTutorialStub.setVisibility(View.VISIBLE);
        }
        ButterKnife.inject(this, contentView);
        // Passes this fragment, which implements the pager's scroll listener and results callback.
        mViewPager.attachTo(this);
        mViewPagerIndicator.setViewPager(mViewPager);

        Resources res = getResources();
        // 45dp in pixels, truncated, e.g. 90 at density 2.0.
        mIndicatorMaxTranslate = (int) (45f * res.getDisplayMetrics().density);
        mViewPagerIndicator.setSelectedIndicatorColors(res.getColor(R.color.searchresults_tabs_indicator));

        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both offsets are converted from dp and applied before any users are added.
        offsetRefreshLayouts();
        offsetGridViews();

        // Users restored from saved state are shown again without a network request.
        if (mLoadedUsers != null && !mLoadedUsers.isEmpty()) {
            mViewPager.addUsers(mLoadedUsers);
        }

        // Any tab change slides the strip fully back into view.
        mViewPagerIndicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mScrollSettleHandler.showTabs();
            }
        });
        // Selects the saved tab without animation; 0 when none was saved.
        setCurrentItemBasedOnSavedPreference();
    }

    /**
     * Shown only for a created user who has not dismissed it, either by its OK button or by
     * opening the new-post screen.
     */
    private boolean canShowTutorial() {
        return Preferences.isUserCreated() && !hasDismissedTutorial();
    }

    private boolean hasDismissedTutorial() {
        SharedPreferences prefs = getSharedPreferences();
        return prefs.getBoolean(PREFS_IS_TUTORIAL_DISMISSED, false);
    }

    private void setTutorialDismissed() {
        getSharedPreferences().edit().putBoolean(PREFS_IS_TUTORIAL_DISMISSED, true).apply();
    }

    private void setCurrentItemBasedOnSavedPreference() {
        int tabToSelect = getSharedPreferences().getInt(PREFS_SELECTED_TAB, 0);
        mViewPager.setCurrentItem(tabToSelect, false);
    }

    private void saveCurrentItemToPreferences() {
        getSharedPreferences().edit().putInt(PREFS_SELECTED_TAB, mViewPager.getCurrentItem()).apply();
    }

    /**
     * Every read and write of the tab and tutorial keys goes through this one store.
     */
    private SharedPreferences getSharedPreferences() {
        return Preferences.getSharedPreferences(false);
    }

    private void offsetRefreshLayouts() {
        // Passes -32dp and 72dp in pixels, e.g. -64 and 144 at density 2.0.
        final int offsetTop = -(int) (32f * getResources().getDisplayMetrics().density);
        final int offsetBottom = (int) (72f * getResources().getDisplayMetrics().density);
        mViewPager.offsetRefreshLayout(offsetTop, offsetBottom);
    }

    private void offsetGridViews() {
        // 48dp and 50dp in pixels, e.g. 96 and 100 at density 2.0.
        final int topHeight = (int) (48f * getResources().getDisplayMetrics().density);
        final int bottomHeight = (int) (50f * getResources().getDisplayMetrics().density);
        mViewPager.offsetContent(topHeight, bottomHeight);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The service must exist before the first load just below.
        mSearchRequest = RestUtil.createService(SearchRequest.class);
        // After recreation this re-enables the load-more footer from the restored response and
        // page count.
        updateFooterVisibility();
        // Only an empty list starts page 1; restored users are kept as they are.
        if (mLoadedUsers.isEmpty()) internalLoadMoreItems();
        // With the first request now outstanding, an empty list shows progress, while restored
        // users show content.
        showViewForCurrentState();
    }

    private boolean internalLoadMoreItems() {
        // Returns false once the last page came back short, meaning the results are used up.
        if (!canLoadMoreItems()) return false;
        return loadMoreItems();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed and unregistered again in onPause.
        EventBus.getDefault().registerSticky(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
        // The tab index is stored on every pause and read back by
        // setCurrentItemBasedOnSavedPreference.
        saveCurrentItemToPreferences();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(STATE_SEARCH_RESPONSE, mSearchResponse);
        outState.putParcelableArrayList(STATE_LOADED_USERS, mLoadedUsers);
        outState.putInt(STATE_LOADED_PAGES_COUNT, mLoadedPagesCount);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels a pending settle, so handleMessage never reaches the indicator after reset
        // clears that field.
        mScrollSettleHandler.setSettleEnabled(false);
        mViewPager.detachFromController();
        ButterKnife.reset(this);
    }

    @Override
    protected void setActionBarTitle(ActionBar ab) {
        ab.setDisplayShowTitleEnabled(true);
        ab.setTitle(R.string.title_search);
    }

    @Override
    protected void createOptionsMenu(Menu menu, MenuInflater inflater) {
        // Filter gets order 1 and new post gets 10, so filter comes first; new post is offered
        // only to a created user.
        menu.add(Menu.NONE, R.id.menuitem_filter, 1, R.string.menuitem_filter)
                .setIcon(R.drawable.ic_filter)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        if (Preferences.isUserCreated()) {
            menu.add(Menu.NONE, R.id.menuitem_new_post, 10, R.string.menuitem_new_post)
                    .setIcon(R.drawable.ic_new_post)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menuitem_filter) {
            navigateToFilter();
            return true;
        }
        if (item.getItemId() == R.id.menuitem_new_post) {
            navigateToPostMessage();
            return true;
        }
        return false;
    }

    @Override
    public void setResult(Bundle result) {
        if (result != null) {
            // The filter screen returns a plain map, which replaces the current filter, is stored,
            // and triggers a reload from page 1.
            Map<String, Object> srcFilter = (Map<String, Object>) result.getSerializable(SearchFilterFragment.RESULT_SEARCH_FILTER);
            mSearchFilter = SearchFilter.from(srcFilter);
            saveSearchFilter();
            reloadItems();
        }
    }

    @OnClick(R.id.bt_post_tutorial_ok)
    @Optional
    protected void onCloseTutorialClicked() {
        // Dismissal is stored before hiding, so the next onCreateView does not show the tutorial
        // again.
        setTutorialDismissed();
        hideVisiblePostMessageTutorial();
    }

    @Override
    public void onLoadMoreClicked() {
        // The spinner is shown even when loadMoreItems sent nothing because a request was already
        // outstanding.
        loadMoreItems();
        mViewPager.showLoadMoreLoadingIndicator();
    }

    @Override
    public void onNetworkErrorActionClicked() {
        // Drops everything loaded and starts again from page 1.
        reloadItems();
    }

    @Override
    public void onNoNearbyUsersActionClicked() {
        navigateToFilter();
    }

    @Override
    public void onNearbyUserSelected(SearchUser user) {
        // Opens that user's profile read-only and not as the viewer's own.
        Bundle data = new Bundle(3);
        data.putString(ProfileFragment.EXTRA_USER_ID, String.valueOf(user.id));
        data.putBoolean(ProfileFragment.EXTRA_READ_ONLY, true);
        data.putBoolean(ProfileFragment.EXTRA_FOR_SELF, false);
        mNavController.navigateTo(ProfileFragment.class, data, false, "user_profile_view");
    }

    @Override
    public void onRefreshRequested() {
        // Clearing mIsLoadingItems first makes loadMoreItems send a new page-1 request even while
        // another is in flight; that one's answer is then dropped. The old list stays visible
        // until page 1 replaces it.
        clearLoadedUsersState();
        if (loadMoreItems()) setRefreshing(true);
    }

    private void updateFooterVisibility() {
        // Enabled only after an accepted page with users, while the last page was full, e.g. after
        // a 20-user page but not after 7.
        boolean shouldEnable = !mLoadedUsers.isEmpty() && canLoadMoreItems() && mLoadedPagesCount != 0;
        boolean showSpinner = shouldEnable && mIsLoadingItems;
        // May run before the views exist or after they are destroyed, hence the null check.
        if (mViewPager != null) {
            mViewPager.setLoadMoreEnabled(shouldEnable);
            if (showSpinner) mViewPager.showLoadMoreLoadingIndicator();
        }
    }

    private void showViewForCurrentState() {
        // States: progress while the first page loads, no-nearby-users after an answer with
        // nothing loaded, network error when unanswered, otherwise content.
        if (mViewPager == null) return;
        if (mLoadedUsers.isEmpty()) {
            if (mIsLoadingItems) {
                mViewPager.showProgress();
            } else if (mSearchResponse != null) {
                mViewPager.showNoNearbyUsersError();
            } else {
                mViewPager.showNetworkError();
            }
        } else {
            mViewPager.showContent();
        }
    }

    private void setRefreshing(boolean isRefreshing) {
        if (mViewPager != null) mViewPager.setIsRefreshing(isRefreshing);
    }

    private void reloadItems() {
        // Unlike onRefreshRequested, this empties the list and pager first, so progress shows
        // during the request.
        clearLists();
        clearLoadedUsersState();
        loadMoreItems();
        showViewForCurrentState();
    }

    protected boolean loadMoreItems() {
        // Returns true in both cases, including when a request is already outstanding and nothing
        // is sent.
        if (!mIsLoadingItems) {
            mIsLoadingItems = true;
            // The flag is set before the footer update, so the footer spinner shows.
            updateFooterVisibility();
            SearchFilter filter = initSearchFilter();
            // The shared filter object keeps this page value; e.g. after two accepted pages it
            // asks for page 3.
            filter.insert("page", mLoadedPagesCount + 1);
            Map<String, Object> params = RestUtil.createMapForGetRequest(filter);
            // The answer arrives in mRetrofitCallback, on page match.
            mSearchRequest.searchUsers(App.getVersionName(), params, mRetrofitCallback);
        }
        return true;
    }

    private void clearLoadedUsersState() {
        // Leaves the shown list alone; clearing the loading flag lets the next loadMoreItems send
        // even with a request outstanding.
        mIsLoadingItems = false;
        mLoadedPagesCount = 0;
        mSearchResponse = null;
        if (mViewPager != null) mViewPager.setLoadMoreEnabled(false);
    }

    private boolean canLoadMoreItems() {
        // True before any answer or after a full page, e.g. 20 users gives true, and 19 users or a
        // null list gives false.
        return mSearchResponse == null ||
                (mSearchResponse.users != null && mSearchResponse.users.size() == ITEMS_PER_REQUEST);
    }

    private void clearLists() {
        mLoadedUsers.clear();
        if (mViewPager != null) mViewPager.clearUsersAndMopubAds();
    }

    private SearchFilter initSearchFilter() {
        // Resolution order is memory, then stored preferences, then defaults; per_page is added
        // only when resolving here, not to a filter set by setResult.
        if (mSearchFilter != null) return mSearchFilter;
        if (Preferences.hasSearchFilter()) {
            mSearchFilter = Preferences.readSearchFilter();
        } else {
            mSearchFilter = getDefaultFilter();
        }
        mSearchFilter.insert("per_page", ITEMS_PER_REQUEST);
        return mSearchFilter;
    }

    private void saveSearchFilter() {
        Preferences.saveSearchFilter(mSearchFilter);
    }

    private void navigateToFilter() {
        Bundle data = new Bundle();
        // Passes the resolved filter so the filter screen opens with the values in use.
        data.putSerializable(SearchFilterFragment.EXTRA_SEARCH_FILTER, initSearchFilter());
        mNavController.navigateTo(SearchFilterFragment.class, data, false, null);
    }

    private void navigateToPostMessage() {
        // Opening the post screen also counts as dismissing the tutorial.
        setTutorialDismissed();
        mNavController.navigateTo(PostMessageFragment.class, null, false, null);
    }

    private void hideVisiblePostMessageTutorial() {
        if (mTutorialStub != null && mTutorialStub.getVisibility() != View.GONE) {
            mTutorialStub.setVisibility(View.GONE);
        }
    }

    /**
     * A no-argument Handler binds to the looper of the thread that constructs this fragment.
     */
    private ScrollSettleHandler mScrollSettleHandler = new ScrollSettleHandler();
    // scroll states: 0 = idle, 1 = touch scroll
    private int mLastScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;

    @Override
    public void onScrollStateChanged(SearchResultsView view, int newState) {
        // Only a move from idle into a touch scroll records the start point, so a fling after a
        // drag keeps the earlier one.
        if (newState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
                && mLastScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {

            // start scrolling -> save top && indicator initial state
            mInitialStateScrollY = view.getGridScrollY();
            mInitialStateTranslationY = (int) mViewPagerIndicator.getTranslationY();

            // disable settling while scrolling
            mScrollSettleHandler.setSettleEnabled(false);
        } else if (newState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            // stopped scrolling -> enable settling and post 1st delay
            mScrollSettleHandler.setSettleEnabled(true);
        }
        // Remembered so onScroll can ignore scroll reports while idle.
        mLastScrollState = newState;
    }

    @Override
    public void onScroll(SearchResultsView view, int scrollY) {
        // The strip moves only while a scroll is active.
        if (mLastScrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            // clamp translation to [-mIndicatorMaxTranslate, 0]
            int scrollGain = (scrollY - mInitialStateScrollY);
            int translationY = scrollGain + mInitialStateTranslationY;
            translationY = Math.max(-mIndicatorMaxTranslate, Math.min(translationY, 0));
            mViewPagerIndicator.setTranslationY(translationY);
        }
    }

    /**
     * Starts from settings ages, then adds country, search_for and looking_for for a created user
     * from the stored profile.
     */
    private static SearchFilter getDefaultFilter() {
        SearchFilter filter = new SearchFilter();
        addSettingsValuesToFilter(filter, App.getAppSettings());
        addCountryCodeToFilter(filter);
        addSearchForValuesToFilter(filter);
        addInterestsValuesToFilter(filter);
        return filter;
    }

    private static void addSettingsValuesToFilter(SearchFilter filter, AppSettings settings) {
        // 18 to 99 is used when the settings or their configuration are missing.
        int minAge = 18;
        int maxAge = 99;

        if (settings != null && settings.configuration != null) {
            minAge = settings.configuration.defaultMinAge;
            maxAge = settings.configuration.defaultMaxAge;
        }

        filter.insert("min_age", minAge);
        filter.insert("max_age", maxAge);
    }

    private static void addCountryCodeToFilter(SearchFilter filter) {
        // country_code is present only for a created user, and area_codes is always removed.
        if (Preferences.isUserCreated()) {
            ProfileManager userManager = ProfileManagerFactory.createForRead();
            String countryCode = userManager.retrieveUser().getCountryCode();
            filter.insert("country_code", countryCode);
        } else {
            filter.remove("country_code");
        }
        filter.remove("area_codes");
    }

    private static void addSearchForValuesToFilter(SearchFilter filter) {
        List<String> searchFor = (List<String>) filter.getValue("search_for");
        // When search_for is unset, a created user gets a one-entry list chosen from gender and
        // orientation; otherwise the key is removed.
        if (searchFor == null) {
            if (Preferences.isUserCreated()) {
                ProfileManager userManager = ProfileManagerFactory.createForRead();
                UserProfile user = userManager.retrieveUser();
                int gender = user.getIntValue("gender");
                String orientation = (String) user.getValue("sexual_orientation_key");
                String defaultSearchFor = SearchFilter.getDefaultSearchFor(gender, orientation);
                searchFor = new ArrayList<>(1);
                searchFor.add(defaultSearchFor);
                filter.insert("search_for", searchFor);
            } else {
                filter.remove("search_for");
            }
        }
    }

    private static void addInterestsValuesToFilter(SearchFilter filter) {
        List<String> lookingFor = (List<String>) filter.getValue("looking_for");
        // Copies the profile's dating interests for a created user when looking_for is unset;
        // otherwise it is left as is.
        if (lookingFor == null && Preferences.isUserCreated()) {
            ProfileManager userManager = ProfileManagerFactory.createForRead();
            lookingFor = (List<String>) userManager.retrieveUser().getValue("dating_interests_keys");
            filter.insert("looking_for", lookingFor);
        }
    }

    private retrofit.Callback<SearchResponse> mRetrofitCallback = new RetrofitCallback<SearchResponse>() {

        @Override
        public void success(SearchResponse searchResponse, Response response) {
            // Only the page after the loaded ones is taken. An answer to a page asked for before a
            // refresh or reload is stale and dropped.
            String page = Uri.parse(response.getUrl()).getQueryParameter("page");
            // e.g. after two accepted pages only an answer whose URL has page=3 passes; a URL
            // without a page parameter never matches.
            if (!String.valueOf(mLoadedPagesCount + 1).equals(page)) return;

            mSearchResponse = searchResponse;
            // A missing user list still counts as an answer: canLoadMoreItems becomes false, the
            // page count stays, and with nothing loaded no-nearby-users shows.
            if (searchResponse.users == null) {
                mIsLoadingItems = false;
                showViewForCurrentState();
                setRefreshing(false);
                return;
            }

            mLoadedPagesCount++;
            // A count of 1 means this is page 1 of a refresh or reload, so it replaces the list
            // kept on screen.
            if (mLoadedUsers.isEmpty() || mLoadedPagesCount == 1) {
                // first page -> replace old results
                mLoadedUsers.clear();
                // The pager gets its own copy of the page, separate from mLoadedUsers.
                ArrayList<SearchUser> currentPageUsers = new ArrayList<>(searchResponse.users);
                if (mViewPager != null) mViewPager.clearAndAddUsers(currentPageUsers);
            } else {
                if (mViewPager != null) mViewPager.addUsers(searchResponse.users);
            }

            // mLoadedUsers mirrors what the pager shows, so it can be saved and re-added after
            // recreation.
            mLoadedUsers.addAll(searchResponse.users);
            mIsLoadingItems = false;

            // An empty first page shows the no-nearby-users view.
            showViewForCurrentState();
            // A short page turns load-more off here.
            updateFooterVisibility();
            setRefreshing(false);
        }

        @Override
        protected boolean shouldExecuteError(com.brilalor.datingapp.net.error.Error error) {
            // skip error handling when there is no connection
            return error != com.brilalor.datingapp.net.error.Error.NO_INTERNET_CONNECTION;
        }

        @Override
        protected void failure() {
            // Clearing the flag allows a retry, and with nothing loaded and no answer the
            // network-error view shows.
            mIsLoadingItems = false;
            updateFooterVisibility();
            showViewForCurrentState();
            setRefreshing(false);
        }

        @Override
        protected Context getContext() {
            // getActivity is null while the fragment is detached.
            return getActivity();
        }

        @Override
        protected NavigationController getNavigator() {
            return mNavController;
        }
    };

    /**
     * After scrolling stops, waits 100 ms and then snaps the tab strip to fully shown or fully
     * hidden.
     */
    private class ScrollSettleHandler extends Handler {

        private static final int SETTLE_DELAY_MILLIS = 100;
        private boolean mSettleEnabled;

        /**
         * Each call cancels a pending settle, and enabling schedules a new one, so repeated idle
         * reports restart the 100 ms delay.
         */
        public void setSettleEnabled(boolean settleEnabled) {
            mSettleEnabled = settleEnabled;
            removeMessages(0);
            if (settleEnabled) sendEmptyMessageDelayed(0, SETTLE_DELAY_MILLIS);
        }

        public void showTabs() {
            // Ignores mSettleEnabled, so a tab change shows the strip even during a scroll.
            animateTo(0);
        }

        @Override
        public void handleMessage(Message msg) {
            if (mSettleEnabled) {
                // Snaps to the nearer end, e.g. with max 90 a translation of -50 hides fully,
                // while -45 or -40 shows fully.
                animateTo(mViewPagerIndicator.getTranslationY() < -mIndicatorMaxTranslate/2 ?
                        -mIndicatorMaxTranslate : 0);
            }
        }

        private void animateTo(int translationY) {
            // Animates only translationY through the view's property animator, with its default
            // duration.
            mViewPagerIndicator.animate().translationY(translationY);
        }
    }
}
