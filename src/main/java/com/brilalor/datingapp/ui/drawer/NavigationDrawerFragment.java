/*
 * Runs the app's side navigation drawer: a fixed list of destinations shared by every instance, a
 * header that shows either the signed-in user's name, location and photo or a sign-up button, and
 * a native ad shown only when the list leaves room for it. The host activity must implement
 * BadgeActivity and call setUp with its DrawerLayout; until then the requested drawer enablement
 * is only remembered. Selecting a row closes the drawer, checks the row and asks mNavController to
 * show that item's tabs, either at once or after a short delay when screens are already stacked.
 * Event bus subscriptions, registered sticky while resumed, refresh the header, the More row's
 * visibility and its badge, and a back stack listener locks the drawer when more than one entry is
 * stacked.
 */
package com.brilalor.datingapp.ui.drawer;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.brilalor.datingapp.R;
import com.brilalor.datingapp.data.prefs.Preferences;
import com.brilalor.datingapp.manager.userprofile.ProfileManagerFactory;
import com.brilalor.datingapp.manager.userprofile.event.UserCreateEvent;
import com.brilalor.datingapp.manager.userprofile.event.UserDeleteEvent;
import com.brilalor.datingapp.manager.userprofile.event.UserStorageEvent;
import com.brilalor.datingapp.manager.userprofile.event.UserUpdateEvent;
import com.brilalor.datingapp.mobileads.SimpleNativeListener;
import com.brilalor.datingapp.model.UserMedia;
import com.brilalor.datingapp.model.UserProfile;
import com.brilalor.datingapp.model.app.MarketplaceAvailableEvent;
import com.brilalor.datingapp.model.config.AppSettings;
import com.brilalor.datingapp.ui.fragment.BaseFragment;
import com.brilalor.datingapp.ui.fragment.LoginFragment;
import com.brilalor.datingapp.ui.fragment.MarketFragment;
import com.brilalor.datingapp.ui.fragment.RequireLoginProfileFragment;
import com.brilalor.datingapp.ui.fragment.SearchTabsFragment;
import com.brilalor.datingapp.ui.fragment.SettingsFragment;
import com.brilalor.datingapp.utils.Analytics;
import com.brilalor.datingapp.utils.App;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.NativeResponse;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NavigationDrawerFragment extends BaseFragment {
    // Constants
    //
    private static final List<DrawerItem> sDrawerItems = buildDrawerItemsList();

    /**
     * Builds the four rows once, when the class loads, so the static list and its DrawerItem
     * objects are shared by every fragment instance; the list is unmodifiable but its items are
     * not, which is how showBadge and visibility changes persist. It can read DRAWER_ITEMS_COUNT
     * and the ITEM_POSITION constants although they are declared later because they are
     * compile-time constants, inlined before any initializer runs.
     */
    private static List<DrawerItem> buildDrawerItemsList() {
        ArrayList<DrawerItem> drawerItems = new ArrayList<>(DRAWER_ITEMS_COUNT);

        // HOME
        DrawerItem itemSearch = new DrawerItem();
        itemSearch.title = R.string.drawer_item_home;
        itemSearch.icon = R.drawable.ic_drawer_home;
        itemSearch.itemPosition = ITEM_POSITION_SEARCH;
        // Each tag joins a fixed prefix with the title's resource id, giving every item a distinct
        // tag that is handed to mNavController along with its tabs.
        itemSearch.tag = "drawer/0/" + itemSearch.title;
        itemSearch.tabs.add(SearchTabsFragment.createTab());
        drawerItems.add(itemSearch);

        // PROFILE
        DrawerItem itemProfile = new DrawerItem();
        itemProfile.title = R.string.drawer_item_profile;
        itemProfile.icon = R.drawable.ic_drawer_profile;
        itemProfile.itemPosition = ITEM_POSITION_PROFILE;
        itemProfile.tag = "drawer/3/" + itemProfile.title;
        itemProfile.tabs.add(RequireLoginProfileFragment.createForLoggedInUser(true));
        drawerItems.add(itemProfile);

        // SETTINGS
        DrawerItem itemSettings = new DrawerItem();
        itemSettings.title = R.string.drawer_item_settings;
        itemSettings.icon = R.drawable.ic_drawer_settings;
        itemSettings.itemPosition = ITEM_POSITION_SETTINGS;
        itemSettings.tag = "drawer/2/" + itemSettings.title;
        itemSettings.tabs.add(SettingsFragment.createTab());
        drawerItems.add(itemSettings);

        // MORE
        DrawerItem itemMore = new DrawerItem();
        itemMore.title = R.string.drawer_item_more;
        itemMore.icon = R.drawable.ic_drawer_more;
        itemMore.itemPosition = ITEM_POSITION_MORE;
        itemMore.tag = "drawer/4/" + itemMore.title;
        itemMore.tabs.add(MarketFragment.createTab());
        // Marketplace availability is read only here; afterwards the row is shown or hidden
        // through MarketplaceAvailableEvent and the adapter.
        itemMore.visible = Preferences.isMarketplaceAvailable();
        drawerItems.add(itemMore);

        return Collections.unmodifiableList(drawerItems);
    }

    /**
     * Used only as the initial capacity of the list built above.
     */
    private static final int DRAWER_ITEMS_COUNT = 4;
    /**
     * Remember the position of the selected item.
     */
    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";
    /**
     * Remember whether the drawer toggle is enabled.
     */
    private static final String STATE_TOGGLE_ENABLED = "drawer_toggle_enabled";
    /**
     * Indexes into sDrawerItems in the order buildDrawerItemsList adds the rows, and the value
     * stored in each item's itemPosition.
     */
    private static final int ITEM_POSITION_SEARCH = 0;
    private static final int ITEM_POSITION_PROFILE = 1;
    private static final int ITEM_POSITION_SETTINGS = 2;
    private static final int ITEM_POSITION_MORE = 3;

    // Fields
    //
    private Handler mUiHandler = new Handler();
    private ListView mDrawerListView;
    private DrawerListAdapter mAdapter;
    private View mFragmentContainerView;
    /**
     * Row currently checked in the list; restored from saved state and rolled back by
     * navigateToItem when the More row is chosen or navigation fails.
     */
    private int mCurrentSelectedPosition = 0;
    /**
     * Holds the enabled state requested before setUp has supplied a DrawerLayout; setUp applies it
     * at its end.
     */
    private boolean mIsDrawerEnabledAfterInflate = true;
    /**
     * Becomes true once resumeNormalFlow runs or state is restored; while it is false,
     * resumeNormalFlow still performs the initial selection.
     */
    private boolean mNormalNavigationFlow = false;
    /**
     * Set at the end of onCreate; resumeNormalFlow does its selection only after this.
     */
    private boolean mIsCreated = false;
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private BadgeActivity mBadgeActivity;
    @InjectView(R.id.stub_drawer_profile_header)
    protected
    ViewStub mProfileInfoHeaderStub;
    @InjectView(R.id.stub_drawer_signup_header)
    protected
    ViewStub mSignUpHeaderStub;
    @InjectView(R.id.drawer_nativead)
    protected
    View mMopubAdView;
    /**
     * Pending ad request, created by the pre-draw listener and destroyed in cancelMopubAdLoad.
     */
    private MoPubNative mMopubAdRequest;
    /**
     * Last loaded ad, kept so loadMopubAdIfEnoughRoomForDisplay can show it again without a new
     * request.
     */
    private NativeResponse mMopubLastAdResponse;
    private TextView mProfileLocationTextView;
    private TextView mProfileUsernameTextView;
    private ImageView mProfileImageView;
    /**
     * Keeps the drawer usable only near the root: with 0 or 1 back stack entries it is enabled,
     * with 2 or more it is locked closed and the indicator hidden. Added in onStart and removed in
     * onStop, so it runs only while the fragment is started.
     */
    private final FragmentManager.OnBackStackChangedListener mBackStackChangeListener = new FragmentManager.OnBackStackChangedListener() {
        @Override
        public void onBackStackChanged() {
            FragmentManager fm = getActivity().getSupportFragmentManager();
            boolean enabled = fm.getBackStackEntryCount() <= 1;
            setDrawerEnabled(enabled);
        }
    };
    /**
     * Runs just before the list is next drawn, when its size is known: if the list can scroll in
     * either direction it already fills the drawer, so the ad view is removed from layout and no
     * request is made; otherwise a native ad request is started. Returning true lets that draw
     * proceed.
     */
    private ViewTreeObserver.OnPreDrawListener mDrawerListPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        public boolean onPreDraw() {
            boolean scrollDown = mDrawerListView.canScrollVertically(1);
            boolean scrollUp = mDrawerListView.canScrollVertically(-1);
            if (scrollDown || scrollUp) {
                mMopubAdView.setVisibility(View.GONE);
            } else {
                // Only request an ad when the drawer list leaves room for it
                Context context = getActivity();
                mMopubAdRequest = new MoPubNative(context, "YOUR_MOPUB_AD_UNIT_ID", mMopubAdListener);
                mMopubAdRequest.makeRequest();
            }
            // Removing itself makes the check happen once per loadMopubAdIfEnoughRoomForDisplay
            // call instead of on every frame.
            mDrawerListView.getViewTreeObserver().removeOnPreDrawListener(this);
            return true;
        }
    };
    /**
     * Receives the result of the request made in the pre-draw listener; a failure leaves the ad
     * view as it was.
     */
    private MoPubNative.MoPubNativeNetworkListener mMopubAdListener = new SimpleNativeListener() {
        @Override
        public void onNativeLoad(NativeResponse nativeResponse) {
            displayMopubAdResponse(nativeResponse);
            // The impression is recorded against the view just filled, and the response is kept
            // for reuse and for cleanup in cancelMopubAdLoad.
            nativeResponse.recordImpression(mMopubAdView);
            mMopubLastAdResponse = nativeResponse;
        }

        @Override
        public void onNativeFail(NativeErrorCode nativeErrorCode) {
        }
    };

    // Overridden methods
    //
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast failure becomes an IllegalStateException, so a host without BadgeActivity fails
        // at attach time rather than later when a badge changes.
        try {
            mBadgeActivity = (BadgeActivity) activity;
        } catch (ClassCastException e) {
            throw new IllegalStateException("Activity must implement BadgeActivity.");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored instance skips the deferred first selection: the flow is marked normal and
        // the saved position and toggle state are reused, the toggle defaulting to enabled.
        if (savedInstanceState != null) {
            mNormalNavigationFlow = true;
            mCurrentSelectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
            mIsDrawerEnabledAfterInflate = savedInstanceState.getBoolean(STATE_TOGGLE_ENABLED, true);
        }
        mIsCreated = true;
        if (savedInstanceState == null && mNormalNavigationFlow) {
            resumeNormalFlow();
        }
    }

    /**
     * Performs the first navigation: the first call after onCreate on a fresh instance selects
     * mCurrentSelectedPosition without the user delay and shows the drawer indicator; later calls,
     * or calls before onCreate, only set the flag. mDrawerToggle is used, so setUp must have run
     * before that first effective call.
     */
    public void resumeNormalFlow() {
        if (mIsCreated && !mNormalNavigationFlow) {
            selectItem(mCurrentSelectedPosition, false);
            mDrawerToggle.setDrawerIndicatorEnabled(true);
        }
        mNormalNavigationFlow = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the fragment layout
        View contentView = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);

        mDrawerListView = (ListView) contentView.findViewById(R.id.lv_drawer);
        // Taps go through selectItem with byUserRequest true, which allows the delayed navigation
        // when screens are stacked.
        mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position, true);
            }
        });
        mAdapter = new DrawerListAdapter(getActivity(), sDrawerItems);
        mDrawerListView.setAdapter(mAdapter);
        // Re-checks the restored position as soon as the adapter is attached.
        mDrawerListView.setItemChecked(mCurrentSelectedPosition, true);

        // Injection follows inflation so the header stubs and ad view fields are set before
        // onViewCreated uses them.
        ButterKnife.inject(this, contentView);

        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Passing null makes displayUser load the stored profile itself.
        displayUser(null);
        loadMopubAdIfEnoughRoomForDisplay();
    }

    @Override
    protected boolean ignoreMeForAbVisibilityModifications() {
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        getActivity().getSupportFragmentManager().addOnBackStackChangedListener(mBackStackChangeListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        getActivity().getSupportFragmentManager().removeOnBackStackChangedListener(mBackStackChangeListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sticky registration redelivers the latest posted event of each subscribed type, so
        // changes made while paused still reach the header on resume.
        EventBus.getDefault().registerSticky(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    /**
     * @return true if the navigation drawer is open.
     */
    public boolean isDrawerOpen() {
        // False before setUp, when there is no DrawerLayout.
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    /**
     * Closes all open drawers.
     */
    public void closeDrawer() {
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawers();
        }
    }

    /**
     * Chooses the header by Preferences.isUserCreated: a created user gets the profile header
     * filled with name, formatted location and the thumbnail of the first profile image, otherwise
     * the sign-up header shows. Each stub is inflated at most once; after inflation, setVisibility
     * on a ViewStub applies to the inflated view, so the headers are swapped by toggling the
     * stubs.
     */
    private void displayUser(UserProfile newUser) {
        if (Preferences.isUserCreated()) {
            ensureProfileHeaderViewIsInflated();
            mSignUpHeaderStub.setVisibility(View.GONE);
            mProfileInfoHeaderStub.setVisibility(View.VISIBLE);

            if (newUser == null) {
                // Without a user from an event, the stored profile is loaded.
                newUser = ProfileManagerFactory.createForRead().retrieveUser();
            }

            // Get username
            String userName = (String) newUser.getValue("name");
            mProfileUsernameTextView.setText(userName);

            // Get your location
            String location = newUser.getFormattedLocation();
            mProfileLocationTextView.setText(location);

            // Get picture info
            final UserMedia mainPic = newUser.getUserMediaById("profile_images_keys/0");
            // Falls back to a bundled drawable when there is no first image or its thumbnail URL
            // is null or empty.
            if (mainPic != null && mainPic.image != null && !TextUtils.isEmpty(mainPic.image.imageUrlThumb)) {
                Picasso.with(getActivity()).load(mainPic.image.imageUrlThumb).into(mProfileImageView);
            } else {
                Picasso.with(getActivity()).load(R.drawable.ic_banned).into(mProfileImageView);
            }
        } else {
            ensureSignUpHeaderViewIsInflated();
            mSignUpHeaderStub.setVisibility(View.VISIBLE);
            mProfileInfoHeaderStub.setVisibility(View.GONE);
        }
    }

    private void ensureProfileHeaderViewIsInflated() {
        // A stub keeps a parent only until inflate() replaces it in the layout, so this check
        // makes inflation and the lookup of the three header views happen once.
        if (mProfileInfoHeaderStub.getParent() != null) {
            View inflatedView = mProfileInfoHeaderStub.inflate();
            mProfileUsernameTextView = ButterKnife.findById(inflatedView, R.id.profile_username);
            mProfileLocationTextView = ButterKnife.findById(inflatedView, R.id.profile_location);
            mProfileImageView = ButterKnife.findById(inflatedView, R.id.profile_image);
        }
    }

    private void ensureSignUpHeaderViewIsInflated() {
        if (mSignUpHeaderStub.getParent() != null) {
            View inflatedView = mSignUpHeaderStub.inflate();
            // Opens LoginFragment through mNavController, the same navigation onSignUp performs.
            inflatedView.findViewById(R.id.bt_sign_up).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mNavController.navigateTo(LoginFragment.class, null, false, null);
                }
            });
        }
    }

    /**
     * Package-private entry point used by NavigationDrawerSignUpListener.
     */
    void onSignUp() {
        mNavController.navigateTo(LoginFragment.class, null, false, null);
    }

    public void onEventMainThread(UserStorageEvent event) {
        // Only storage results for the user's own profile that completed without errors refresh
        // the header.
        if (!event.isForThirdParty() && !event.hasErrors()) {
            displayUser(event.getUser());
        }
    }

    public void onEventMainThread(UserUpdateEvent event) {
        displayUser(event.user);
    }

    public void onEventMainThread(UserDeleteEvent event) {
        displayUser(null);
    }

    public void onEventMainThread(UserCreateEvent event) {
        // Clearing the sticky deletion stops it from being redelivered on the next onResume and
        // hiding the new profile again.
        EventBus.getDefault().removeStickyEvent(UserDeleteEvent.class);
        displayUser(event.user);
    }

    /**
     * Shows or hides the shared More row through the adapter.
     */
    public void onEventMainThread(MarketplaceAvailableEvent event) {
        DrawerItem moreItem = sDrawerItems.get(ITEM_POSITION_MORE);
        mAdapter.setItemVisibility(moreItem, event.marketplaceAvailable);
    }

    /**
     * Compares the stored count with the configured badgeCount to decide whether the More row gets
     * a badge; a stored Integer.MAX_VALUE is treated as no count yet, so the current count is only
     * saved and no badge shows. Example: stored 3 and configured 5 marks the More row, tells the
     * activity and redraws the list; opening More in selectItem then stores 5, so that count will
     * not badge again.
     */
    public void onEventMainThread(AppSettings s) {
        if (s.configuration != null) {
            if (Preferences.getMoreNotifyVersionCount() == Integer.MAX_VALUE) {
                Preferences.setMoreNotifyVersionCount(s.configuration.badgeCount);
            } else if (Preferences.getMoreNotifyVersionCount() < s.configuration.badgeCount) {
                sDrawerItems.get(ITEM_POSITION_MORE).showBadge = true;
                mBadgeActivity.setShouldShowBadge(true);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Reports the toggle's indicator state; setUp must have run first.
     */
    public boolean isDrawerEnabled() {
        return mDrawerToggle.isDrawerIndicatorEnabled();
    }

    /**
     * Before setUp the value is only stored and applied at the end of setUp; afterwards the
     * indicator and the swipe lock change together, LOCK_MODE_LOCKED_CLOSED keeping the drawer
     * shut.
     */
    public void setDrawerEnabled(boolean enabled) {
        if (mDrawerLayout == null) {
            mIsDrawerEnabledAfterInflate = enabled;
        } else {
            mDrawerToggle.setDrawerIndicatorEnabled(enabled);
            mDrawerLayout.setDrawerLockMode(enabled ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    /**
     * Users of this fragment must call this method to set up the navigation drawer interactions.
     *
     * @param fragmentId     The android:id of this fragment in its activity's layout.
     * @param drawerLayout   The DrawerLayout containing this fragment's UI.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        // The container view identifies this drawer for isDrawerOpen and for closing it in
        // selectItem.
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;

        // set a custom shadow that overlays the main content when the drawer opens
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

        // ActionBarDrawerToggle ties together the the proper interactions
        // between the navigation drawer and the action bar app icon.
        mDrawerToggle = new ActionBarDrawerToggle(
                getActivity(),                    /* host Activity */
                mDrawerLayout,                    /* DrawerLayout object */
                R.string.navigation_drawer_open,  /* "open drawer" description for accessibility */
                R.string.navigation_drawer_close  /* "close drawer" description for accessibility */
        ) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // Callbacks can arrive after the fragment is detached, when getActivity would be
                // null, so they stop early.
                if (!isAdded()) {
                    return;
                }

                getActivity().supportInvalidateOptionsMenu(); // calls onPrepareOptionsMenu()
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (!isAdded()) {
                    return;
                }

                getActivity().supportInvalidateOptionsMenu(); // calls onPrepareOptionsMenu()
            }
        };

        // Defer code dependent on restoration of previous instance state.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });

        // Registering the toggle lets it follow drawer slides and run the open and close callbacks
        // above.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        // Applies any enabled state requested before setUp.
        setDrawerEnabled(mIsDrawerEnabledAfterInflate);
    }

    /**
     * Checks the row at position and navigates to its item. Opening a badged More row clears the
     * badge on the shared item and in the activity and stores the current badgeCount so it will
     * not reappear. With an empty back stack navigation runs at once; otherwise only a user tap
     * navigates, after a delay, and a programmatic call just updates the checked row. Every item
     * except More clears the back stack when shown.
     */
    private void selectItem(int position, boolean byUserRequest) {
        final DrawerItem selectedItem = mAdapter.getItem(position);
        if (ITEM_POSITION_MORE == selectedItem.itemPosition && selectedItem.showBadge) {
            sDrawerItems.get(ITEM_POSITION_MORE).showBadge = false;
            mBadgeActivity.setShouldShowBadge(false);

            AppSettings appSettings = App.getAppSettings();
            if (appSettings.configuration != null) {
                Preferences.setMoreNotifyVersionCount(appSettings.configuration.badgeCount);
            }
        }

        // Kept so navigateToItem can restore the previous check when the selection must not stick.
        final int oldSelectedPosition = mCurrentSelectedPosition;

        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }

        mCurrentSelectedPosition = position;
        if (mDrawerListView != null) {
            mDrawerListView.setItemChecked(position, true);
        }

        boolean backstackIsEmpty = getActivity().getSupportFragmentManager().getBackStackEntryCount() == 0;
        final boolean clearBackstack = selectedItem.itemPosition != ITEM_POSITION_MORE;
        if (backstackIsEmpty) {
            navigateToItem(selectedItem, clearBackstack, oldSelectedPosition);
        } else if (byUserRequest) {
            // If the selection has been done by user request, delay the load until drawer closes.
            // The 230 ms delay lets the drawer close before the new screen loads.
            mUiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    navigateToItem(selectedItem, clearBackstack, oldSelectedPosition);
                }
            }, 230);
        }
    }

    /**
     * Example: with Home at 0 checked, tapping More navigates while keeping the back stack, then
     * puts mCurrentSelectedPosition and the check back to 0, so the list keeps marking the screen
     * underneath. Page views are tracked only for navigations that succeed.
     */
    private void navigateToItem(DrawerItem selectedItem, boolean clearBackstack, int previousSelection) {
        boolean successful = mNavController.navigateTo(selectedItem.tabs, getString(selectedItem.title), clearBackstack, selectedItem.tag);
        if (!clearBackstack || (!successful && mDrawerListView != null)) {
            // Items that keep the backstack, and unsuccessful navigations, undo the selection.
            mCurrentSelectedPosition = previousSelection;
            mDrawerListView.setItemChecked(previousSelection, true);
        }

        if (successful) {
            Analytics.trackPageViewed(getString(selectedItem.title));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both values are read back in onCreate; the toggle must exist, so setUp must have run
        // before state is saved.
        outState.putInt(STATE_SELECTED_POSITION, mCurrentSelectedPosition);
        outState.putBoolean(STATE_TOGGLE_ENABLED, mDrawerToggle.isDrawerIndicatorEnabled());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forward the new configuration the drawer toggle component.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * The drawer's open and close callbacks invalidate the options menu, so this runs again on
     * each change and shows the app name while the drawer is open.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // If the drawer is open, show the global app context in the action bar. See also
        // showGlobalContextActionBar, which controls the top-left area of the action bar.
        if (mDrawerLayout != null && isDrawerOpen()) {
            showGlobalContextActionBar();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the home button while its indicator is enabled, opening or closing
        // the drawer; when the indicator is off, home pops the back stack instead and the call
        // still goes on to the superclass.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        if (android.R.id.home == item.getItemId()) {
            getActivity().getSupportFragmentManager().popBackStack();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Per the navigation drawer design guidelines, updates the action bar to show the global app
     * 'context', rather than just what's in the current screen.
     */
    private void showGlobalContextActionBar() {
        getActionBar().setTitle(R.string.app_name);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Ad cleanup comes before ButterKnife.reset because it still needs mMopubAdView and the
        // list's view tree observer.
        cancelMopubAdLoad();
        ButterKnife.reset(this);
    }

    /**
     * A kept response is shown directly; otherwise the ad view is made INVISIBLE, which hides it
     * yet keeps its layout space, and the fit check is left to the pre-draw listener.
     */
    private void loadMopubAdIfEnoughRoomForDisplay() {
        if (mMopubLastAdResponse != null) {
            // Already have a valid ad response, all we need to do is display it.
            displayMopubAdResponse(mMopubLastAdResponse);
        } else {
            mMopubAdView.setVisibility(View.INVISIBLE);
            mDrawerListView.getViewTreeObserver().addOnPreDrawListener(mDrawerListPreDrawListener);
        }
    }

    private void cancelMopubAdLoad() {
        // Removing the listener covers a view destroyed before its first draw, so no request
        // starts afterwards.
        mDrawerListView.getViewTreeObserver().removeOnPreDrawListener(mDrawerListPreDrawListener);
        if (null != mMopubAdRequest) {
            mMopubAdRequest.destroy();
            mMopubAdRequest = null;
        }

        // With the last response dropped as well, the next view creation goes through the fit
        // check and makes a fresh request.
        if (mMopubLastAdResponse != null) {
            mMopubLastAdResponse.clear(mMopubAdView);
            mMopubLastAdResponse.destroy();
            mMopubLastAdResponse = null;
        }
    }

    private void displayMopubAdResponse(NativeResponse nativeResponse) {
        if (!isAdded() || getView() == null) {
            // There's no UI to show the ad or this fragment is detached from its activity, so do nothing.
            return;
        }

        // Show the ad view and attach the click handler.
        mMopubAdView.setVisibility(View.VISIBLE);
        nativeResponse.prepare(mMopubAdView);

        // Fill in title.
        TextView title = ButterKnife.findById(mMopubAdView, R.id.tv_mopub_title);
        title.setText(nativeResponse.getTitle());

        // Fill in image.
        ImageView image = ButterKnife.findById(mMopubAdView, R.id.iv_mopub_image);
        // fit() scales the image to the ImageView's measured size.
        Picasso.with(getActivity()).load(nativeResponse.getMainImageUrl()).fit().into(image);

        // Fill in CTA.
        TextView callToAction = ButterKnife.findById(mMopubAdView, R.id.tv_mopub_calltoaction);
        callToAction.setText(nativeResponse.getCallToAction());

        // Fill in text.
        TextView text = ButterKnife.findById(mMopubAdView, R.id.tv_mopub_text);
        text.setText(nativeResponse.getText());
    }

    // Types
    //
    public interface BadgeActivity {
        /**
         * Called with true when the More row gains a badge and with false when that row is opened
         * while badged.
         */
        public void setShouldShowBadge(boolean showBadge);
    }
}
