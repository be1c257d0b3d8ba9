/*
 * Hosts the app's single fragment container and navigation drawer, and runs the startup and resume
 * checks around them. Screen changes go through navigateTo and goBack, which swap fragments in
 * R.id.container, tag each back-stack entry with the fragment's class name by default, and hand
 * result bundles back to the previous NavigationFragment. Lifecycle callbacks fetch server
 * settings and marketplace availability and register for push messages, then decide whether to
 * show review, update, profile-reminder or interstitial ad screens. EventBus events for user
 * changes, connectivity and profile exits are handled on the main thread. mIsFragmentStateSaved
 * blocks fragment navigation after onStop, and mDestroyed blocks dialog work after onDestroy.
 */
package com.brilalor.datingapp;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.brilalor.datingapp.data.prefs.Preferences;
import com.brilalor.datingapp.data.rx.EndObserver;
import com.brilalor.datingapp.gcm.GcmHelper;
import com.brilalor.datingapp.manager.userprofile.UpdateProfileReminder;
import com.brilalor.datingapp.manager.userprofile.event.UserCreateEvent;
import com.brilalor.datingapp.manager.userprofile.event.UserDeleteEvent;
import com.brilalor.datingapp.manager.userprofile.event.UserUpdateEvent;
import com.brilalor.datingapp.manager.userprofile.sync.UserSync;
import com.brilalor.datingapp.model.app.FragmentTab;
import com.brilalor.datingapp.model.app.MarketplaceAvailableEvent;
import com.brilalor.datingapp.model.app.NetworkConnectionEvent;
import com.brilalor.datingapp.model.app.ProfileExitEvent;
import com.brilalor.datingapp.model.app.Reminder;
import com.brilalor.datingapp.model.config.AppSettings;
import com.brilalor.datingapp.model.gcm.GcmMessage;
import com.brilalor.datingapp.net.RestUtil;
import com.brilalor.datingapp.net.request.AppSettingsRequest;
import com.brilalor.datingapp.net.request.marketplace.ApplicationMarketplaceSettingsRequest;
import com.brilalor.datingapp.ui.drawable.BadgeDrawable;
import com.brilalor.datingapp.ui.drawer.NavigationDrawerFragment;
import com.brilalor.datingapp.ui.fragment.LoginFragment;
import com.brilalor.datingapp.ui.fragment.ProfileFragment;
import com.brilalor.datingapp.ui.fragment.SearchTabsFragment;
import com.brilalor.datingapp.ui.fragment.dialog.BaseDialogFragment;
import com.brilalor.datingapp.ui.fragment.dialog.InfoTextDialog;
import com.brilalor.datingapp.ui.fragment.dialog.LoadingDialog;
import com.brilalor.datingapp.ui.fragment.dialog.PromoImageDialog;
import com.brilalor.datingapp.ui.fragment.dialog.PromoTextDialog;
import com.brilalor.datingapp.ui.fragment.dialog.ReviewDialog;
import com.brilalor.datingapp.ui.navigation.NavigationController;
import com.brilalor.datingapp.ui.navigation.NavigationFragment;
import com.brilalor.datingapp.ui.navigation.RequiresLogin;
import com.brilalor.datingapp.utils.App;
import com.brilalor.datingapp.utils.IntentUtil;
import com.brilalor.datingapp.utils.Logger;
import com.brilalor.datingapp.utils.ReminderAlarmUtils;
import com.brilalor.datingapp.utils.UIUtil;
import com.brilalor.datingapp.utils.Util;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.inmobi.commons.InMobi;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Acts as the NavigationController for all fragments, as the drawer's badge host, as the login
 * fragment's callback target and as the interstitial ad listener, so every one of these flows ends
 * up in this one activity instance.
 */
public class MainActivity extends ActionBarActivity implements NavigationDrawerFragment.BadgeActivity,
		LoginFragment.LoginActionRequest, NavigationController,
		MoPubInterstitial.InterstitialAdListener
{
	/**
	 * Intent extra carrying a parcelable GcmMessage; processIntent turns it into a dialog and then
	 * removes it from the intent.
	 */
	public static final String EXTRA_GCM_MESSAGE = "extra.GCM_MESSAGE";
	/**
	 * When true on a fresh start, onCreate skips the forced login screen even if no user has been
	 * created yet.
	 */
	public static final String EXTRA_BROWSE_WITHOUT_LOGIN = "extra.browse_without_login";

	/**
	 * Request code passed to the Play Services error dialog so that its resolution result can be
	 * told apart from other activity results.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 450;
	private static final String TAG = Logger.makeLogTag(MainActivity.class);

	/**
	 * Bundle key under which the pending navigator result survives activity recreation.
	 */
	private static final String STATE_NAVIGATOR_RESULT = "state.NAVIGATOR_RESULT";
	/**
	 * Shared tag that lets the settings request callbacks find and dismiss the loading dialog
	 * shown by checkAndFetchAppSettings.
	 */
	private static final String APP_CONFIG_DIALOG_TAG = "loading_app_config";

	private NavigationDrawerFragment mNavigationDrawerFragment;
	private View mFocusableDummyView;
	/**
	 * True between onStop and the next onStart or onResume; while it is set, navigateTo and goBack
	 * skip fragment transactions, which cannot be committed after the state has been saved.
	 */
	private boolean mIsFragmentStateSaved;
	private BadgeDrawable mToolbarBadge;
	/**
	 * Result bundle a fragment has posted through setResult; a later home or back press delivers
	 * it to the previous fragment through goBack(Bundle), and any new navigation clears it.
	 */
	private Bundle mNavigatorResult;
	/**
	 * Static, so once a key-up has thrown, all later key-ups in the process skip the framework
	 * handler, including those in new instances of this activity.
	 */
	private static boolean sSwallowMenuKeyUpEvents = false;

	private MoPubInterstitial mInterstitial;

	/**
	 * Launch count at which an interstitial was last shown. Because it is static, it stops a
	 * second display in the same launch when the ad is checked from onStart, from
	 * onInterstitialLoaded and from the settings callback.
	 */
	private static int sInterstitialLastShownLaunchCount = 0;

	/**
	 * Set first thing in onDestroy so that network callbacks arriving later do not touch the
	 * fragment manager.
	 */
	private boolean mDestroyed = false;
	/**
	 * Guards against starting a second settings request while one is in flight, for example from
	 * onResume and a NetworkConnectionEvent at nearly the same time.
	 */
	private boolean mIsSettingsLoading = false;

	/**
	 * Reused on every touch so that dispatchTouchEvent does not allocate a Rect per event.
	 */
	private Rect mVisibleRectTouchedView = new Rect();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// A fresh instance starts out able to commit fragment transactions; onStop is the only
		// place that sets the flag.
		mIsFragmentStateSaved = false;
		// Sets the default font that the CalligraphyContextWrapper from attachBaseContext applies
		// to views inflated afterwards, so it runs before setContentView.
		CalligraphyConfig.initDefault("fonts/Proxima_Nova_Regular.otf");

		setContentView(R.layout.activity_main);

		Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar_actionbar);
		setSupportActionBar(toolbar);

		mFocusableDummyView = findViewById(R.id.focusable_dummy_view);

		View toolbarBadgeView = findViewById(R.id.toolbar_actionbar_badge);
		mToolbarBadge = new BadgeDrawable(getResources());
		UIUtil.setBackgroundDrawable(toolbarBadgeView, mToolbarBadge);

		mNavigationDrawerFragment = (NavigationDrawerFragment)getSupportFragmentManager().findFragmentById(
				R.id.navigation_drawer);
		DrawerLayout drawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);

		// The drawer fragment comes from the layout, so setUp can only run after setContentView
		// has inflated it.
		mNavigationDrawerFragment.setUp(R.id.navigation_drawer, drawerLayout);

		// If the user was not created, open up the Login Fragment unless
		// BROWSE WITHOUT LOGIN was requested
		if(!Preferences.isUserCreated() && savedInstanceState == null
				&& !getIntent().getBooleanExtra(EXTRA_BROWSE_WITHOUT_LOGIN, false))
		{
			// Clears the back stack so that the login screen becomes the only entry and back from
			// it finishes the activity.
			navigateTo(LoginFragment.class, null, true, null);
		}
		else if(savedInstanceState == null)
		{
			// A restored instance skips both branches because the fragment manager brings back its
			// previous fragments on its own.
			mNavigationDrawerFragment.resumeNormalFlow();
		}

		// Counting only fresh creates keeps rotations and other recreations from raising the
		// launch count that the interstitial rule divides by.
		if(savedInstanceState == null)
		{
			// Increase the app launch count
			Preferences.increaseAppLaunchCount();

			if(UpdateProfileReminder.canShowProfileUpdateReminder(App.getAppSettings()))
				showProfileUpdateReminder();
		}

		// Sticky registration immediately delivers the last posted sticky event of each handled
		// type, so a UserCreateEvent or UserDeleteEvent posted before this activity existed still
		// reaches its handler here.
		EventBus.getDefault().registerSticky(this);

		processIntent(getIntent());

		// Created after processIntent; onStart loads the ad, and the listener callbacks below show
		// or reload it.
		mInterstitial = new MoPubInterstitial(this, "YOUR_MOPUB_INTERSTITIAL_AD_UNIT_ID");
		mInterstitial.setInterstitialAdListener(this);
		mInterstitial.setTesting(false);

		InMobi.setLogLevel(InMobi.LOG_LEVEL.NONE);
	}

	@Override
	protected void attachBaseContext(Context newBase)
	{
		// Wrapping the base context is what lets Calligraphy replace fonts on every view this
		// activity inflates.
		super.attachBaseContext(new CalligraphyContextWrapper(newBase));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// A null result is stored as is, and onRestoreInstanceState reads it back as null.
		outState.putBundle(STATE_NAVIGATOR_RESULT, mNavigatorResult);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		mNavigatorResult = savedInstanceState.getBundle(STATE_NAVIGATOR_RESULT);
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// Covers push notifications delivered while the activity is already running, since
		// onCreate does not run again for them.
		processIntent(intent);
	}

	private void processIntent(Intent intent)
	{
		Bundle extras = null;

		if(intent != null)
		{
			extras = intent.getExtras();
		}

		if(extras != null)
		{
			if(extras.containsKey(EXTRA_GCM_MESSAGE))
			{
				// The numeric type selects the dialog; a type other than 1, 2 or 3 shows nothing
				// but still has its extra removed below.
				GcmMessage message = extras.getParcelable(EXTRA_GCM_MESSAGE);

				// 2: promo image, 1: promo text, 3: text from string resources
				if(2 == message.type)
				{
					DialogFragment dialog = PromoImageDialog.newInstance(message.imageUrl, message.downloadUrl, true);

					showAllowingStateLoss(dialog, null);
				}
				else if(1 == message.type)
				{
					DialogFragment dialog = PromoTextDialog.newInstance(message.title, message.message,
							message.downloadUrl);

					showAllowingStateLoss(dialog, null);
				}
				else if(3 == message.type)
				{
					Resources res = getResources();
					String packageName = getPackageName();

					// Title and message are resource names, resolved here to strings of this
					// package rather than shown as text.
					String title = Util.getResourcesStringByName(res, packageName, message.title);
					String msg = Util.getResourcesStringByName(res, packageName, message.message);

					// When the resolved message is empty, processing ends here, before the extra
					// removal below.
					if(TextUtils.isEmpty(msg))
						return;

					String positiveButton = getString(R.string.ok);
					DialogFragment dialog = InfoTextDialog.createSimple(title, msg, positiveButton);

					showAllowingStateLoss(dialog, null);
				}

				// getExtras() hands out a copy: the message is removed from the intent itself, so a
				// recreated screen does not show it again.
				intent.removeExtra(EXTRA_GCM_MESSAGE);
			}
		}
	}

	private void showAllowingStateLoss(DialogFragment dialog, String tag)
	{
		// Dialogs requested after onDestroy, typically from a late network callback, are dropped
		// instead of being shown.
		if(!mDestroyed)
			BaseDialogFragment.showAllowingStateLoss(getSupportFragmentManager(), dialog, tag);
	}

	private void dismissAllowingStateLoss(String tag)
	{
		if(!mDestroyed)
			BaseDialogFragment.dismissAllowingStateLoss(getSupportFragmentManager(), tag);
	}

	private void show(DialogFragment dialog, String tag)
	{
		FragmentManager fm = getSupportFragmentManager();

		// With a non-null tag, a dialog is shown only if no fragment already carries that tag, so
		// repeated calls do not stack copies; a null tag always shows.
		if(tag == null || fm.findFragmentByTag(tag) == null)
			dialog.show(fm, tag);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Clears the saved-state flag again in case onResume follows onStop without an onStart in
		// between.
		mIsFragmentStateSaved = false;

		if(checkIfPlayServicesAreAvailable())
		{
			// Push registration is attempted only when Play Services report SUCCESS; otherwise the
			// check has already shown an error dialog or finished the activity.
			GcmHelper.getInstance().registerDevice(this);
		}

		// Check and fetch the app settings from the Server
		checkAndFetchAppSettings();

		// Check and fetch Google Play Marketplace Settings
		checkAndFetchMarketplaceSettings();

		// Bring the stored user up to date with the server (at most every 15 minutes)
		UserSync.sync();
	}

	@Override
	protected void onStart()
	{
		super.onStart();

		mIsFragmentStateSaved = false;

		// Starts loading early so the ad may be ready by the time shouldShowInterstitial allows
		// it; a ready ad is not loaded again.
		if(mInterstitial != null && !mInterstitial.isReady())
			mInterstitial.load();

		final AppSettings settings = App.getAppSettings();

		// These checks run with whatever settings are current, possibly cached ones; the update
		// dialog and interstitial checks do nothing while the settings are flagged fromCache, so
		// they only act after a server fetch.
		checkAndShowReviewDialog(settings);
		checkAndShowUpdateDialog(settings);
		checkAndShowInterstitial(settings);
	}

	@Override
	protected void onStop()
	{
		// Set before super.onStop so that any navigation started during the rest of the stop
		// sequence is already blocked.
		mIsFragmentStateSaved = true;
		super.onStop();
	}

	@Override
	protected void onDestroy()
	{
		mDestroyed = true;

		// Unregistering here keeps the default EventBus from holding and calling into a destroyed
		// activity.
		EventBus.getDefault().unregister(this);

		mInterstitial.destroy();

		super.onDestroy();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		// A swallowed event reports true, meaning handled, without reaching the framework.
		boolean onKeyUpResult = true;

		try
		{
			if(!sSwallowMenuKeyUpEvents)
			{
				onKeyUpResult = super.onKeyUp(keyCode, event);
			}
		}
		catch(Exception e)
		{
			// Some devices throw here; swallow all further key-up events
			sSwallowMenuKeyUpEvents = true;
		}

		return onKeyUpResult;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		// Checked only on ACTION_DOWN so each gesture is tested once, not on every move event.
		if(ev.getAction() == MotionEvent.ACTION_DOWN)
		{
			View currentFocus = getCurrentFocus();

			// The dummy view is skipped, so focus it holds is never cleared, and nothing happens
			// when no view has focus.
			if(currentFocus != mFocusableDummyView && currentFocus != null)
			{
				// If the touch is outside the bounds the currently focused view
				currentFocus.getGlobalVisibleRect(mVisibleRectTouchedView);

				if(!mVisibleRectTouchedView.contains((int)ev.getRawX(), (int)ev.getRawY()))
				{
					// hide the soft keyboard and clear the focus
					UIUtil.closeKeyboard(currentFocus);
					currentFocus.clearFocus();
				}
			}
		}

		boolean result = false;

		try
		{
			// Whatever happens in super, the focus handling above has already run for this touch.
			result = super.dispatchTouchEvent(ev);
		}
		catch(Exception e)
		{
			// Ignore exceptions thrown while dispatching on some devices
		}

		return result;
	}

	public void onEventMainThread(UserCreateEvent event)
	{
		// Removing the opposite sticky event means a later sticky registration will not replay a
		// stale deletion after this creation.
		EventBus.getDefault().removeStickyEvent(UserDeleteEvent.class);

		// re-register for receiving GCM messages from the server
		GcmHelper.getInstance().registerDevice(this);

		// reset any existing profile update timers and notifications
		UpdateProfileReminder.onLoggedInUserUpdated(event.user);

		// Create a default reminder at 18:00 and save it in Preferences

		Reminder defReminder = new Reminder();
		// Only the fifth entry of daysRepeat is switched on, so the default reminder repeats on
		// that single day.
		defReminder.daysRepeat[4] = true;
		defReminder.hourOfDay = 18;
		defReminder.minute = 0;
		defReminder.isEnabled = true;

		Preferences.saveReminder(defReminder);
		ReminderAlarmUtils.scheduleReminder(this, defReminder);

		// This is Activity.setResult(int) for the calling activity, not the navigator
		// setResult(Bundle) defined below.
		setResult(RESULT_OK);
	}

	public void onEventMainThread(UserUpdateEvent event)
	{
		UpdateProfileReminder.onLoggedInUserUpdated(event.user);
	}

	public void onEventMainThread(UserDeleteEvent event)
	{
		// Mirrors the creation handler: the stale UserCreateEvent is dropped so a later sticky
		// registration does not re-run the creation setup.
		EventBus.getDefault().removeStickyEvent(UserCreateEvent.class);

		// Invalidate registration
		GcmHelper.getInstance().clearRegistrationInfo();
	}

	public void onEventMainThread(NetworkConnectionEvent event)
	{
		if(event.isOnline)
		{
			// Coming back online retries the settings fetch, which still does nothing unless the
			// settings came from cache.
			checkAndFetchAppSettings();
		}
	}

	public void onEventMainThread(ProfileExitEvent event)
	{
		Preferences.increaseProfileViewsCount();
		int viewCount = Preferences.getProfileViewsCount();

		AppSettings settings = App.getAppSettings();
		int backCount =
				settings.configuration == null ? 0 : settings.configuration.backFromProfileCountInterstitial;

		// A zero interval turns the rule off and avoids a modulo by zero. With an interval of 4,
		// the ad is shown after the 4th, 8th and 12th profile exits, and only if one has finished
		// loading.
		if(backCount != 0 && viewCount % backCount == 0)
		{
			if(mInterstitial != null && mInterstitial.isReady())
				mInterstitial.show();
			else
				Logger.LOGD(TAG, "No interstitial to display");
		}
	}

	/**
	 * Shows the Profile-Fragment/Activity indicating in some way some missing
	 * fields and says to the User that he should fill those in!
	 */
	private void showProfileUpdateReminder()
	{
		// The field check runs on an IO thread and the result is observed on the main thread,
		// since a positive result performs a fragment transaction.
		UpdateProfileReminder.hasLoggedInUserFieldsToUpdate().subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread()).subscribe(new EndObserver<Boolean>()
		{

			@Override
			public void onEnd()
			{
			}

			@Override
			public void onNext(Boolean hasFieldsForUpdate)
			{
				if(!hasFieldsForUpdate)
				{
					// The user has already completed his/her profile by editing
					// some of the fields. Mark that in the preferences.
					UpdateProfileReminder.setHasCompletedProfileUpdate();
				}
				else
				{
					// Let's force the user to see the detailed view of his profile
					// where he/she will have to complete some basic info

					Bundle args = new Bundle(2);
					args.putBoolean(ProfileFragment.EXTRA_FOR_SELF, true);
					args.putBoolean(ProfileFragment.EXTRA_UPDATE_REMINDER, true);

					// Keeps the back stack, so leaving the profile screen returns to whatever was
					// shown before.
					navigateTo(ProfileFragment.class, args, false, null);
				}
			}
		});
	}

	private void checkAndFetchAppSettings()
	{
		if(!mIsSettingsLoading)
		{
			AppSettings settings = App.getAppSettings();

			// A fetch happens only when the device is online and the current settings came from
			// cache; settings already marked as not from cache are not fetched again.
			if(App.isDeviceOnline() && settings.fromCache)
			{
				// The blocking loading dialog appears only when settings have never come from the
				// server; otherwise the refresh runs silently.
				if(!settings.isRetrievedFromServer())
				{
					String configLoadMessage = getString(R.string.load_config_message);
					DialogFragment dialog = LoadingDialog.newInstance(configLoadMessage);

					showAllowingStateLoss(dialog, APP_CONFIG_DIALOG_TAG);
				}

				loadAppSettings();
			}
		}
	}

	private void loadAppSettings()
	{
		// Set before the request is sent, and both callbacks reset it, so a failed request also
		// allows a later retry.
		mIsSettingsLoading = true;
		String version = App.getVersionName();

		AppSettingsRequest settingsRequest = RestUtil.createService(AppSettingsRequest.class);
		settingsRequest.getApplicationSettings(version, new retrofit.Callback<AppSettings>()
		{

			@Override
			public void success(AppSettings appSettings, Response response)
			{
				// Posted as sticky so subscribers that register later still receive the newest
				// settings.
				EventBus.getDefault().postSticky(appSettings);

				// Runs the same checks as onStart with the fresh server settings, which the update
				// dialog and interstitial checks need because they ignore cached settings.
				checkAndShowReviewDialog(appSettings);
				checkAndShowUpdateDialog(appSettings);
				checkAndShowInterstitial(appSettings);

				if(UpdateProfileReminder.canShowProfileUpdateReminder(appSettings))
					showProfileUpdateReminder();

				// Dismissing by tag works whether or not a loading dialog was actually shown.
				dismissAllowingStateLoss(APP_CONFIG_DIALOG_TAG);

				mIsSettingsLoading = false;
			}

			@Override
			public void failure(RetrofitError error)
			{
				dismissAllowingStateLoss(APP_CONFIG_DIALOG_TAG);

				mIsSettingsLoading = false;
			}
		});
	}

	private void checkAndFetchMarketplaceSettings()
	{
		// Unlike the app settings, this request has no in-flight guard and runs on every onResume.
		ApplicationMarketplaceSettingsRequest marketplaceRequest = RestUtil
				.createServiceForMarketplace(ApplicationMarketplaceSettingsRequest.class);

		marketplaceRequest.getApplicationInfo(new retrofit.Callback<HashMap>()
		{

			@Override
			public void success(HashMap hashMap, Response response)
			{
				// The value is cast and unboxed directly from the response map under the key
				// is_available.
				boolean isAvailable = (Boolean)hashMap.get("is_available");
				MarketplaceAvailableEvent marketplaceEvent = new MarketplaceAvailableEvent(isAvailable);
				Preferences.setMarketPlaceAvailability(isAvailable);
				// Saved to Preferences and posted as a sticky event, so both later readers and
				// later subscribers see the latest availability.
				EventBus.getDefault().postSticky(marketplaceEvent);
			}

			@Override
			public void failure(RetrofitError error)
			{
			}
		});
	}

	private void checkAndShowReviewDialog(AppSettings settings)
	{
		if(ReviewDialog.shouldShowDialog(settings))
		{
			// Proceed and check if the dialog is still shown
			FragmentManager fm = getSupportFragmentManager();

			// The tag lookup prevents a second review dialog when both onStart and the settings
			// callback decide to show one.
			if(fm.findFragmentByTag("review_dialog") == null)
			{
				DialogFragment reviewDialog = ReviewDialog.newInstance(settings);
				showAllowingStateLoss(reviewDialog, "review_dialog");
			}
		}
	}

	private void checkAndShowInterstitial(AppSettings settings)
	{
		// isReady is checked first so the launch-count rule is evaluated only when there is an ad
		// to show.
		if(mInterstitial != null && mInterstitial.isReady() && shouldShowInterstitial(settings))
			mInterstitial.show();
	}

	private void checkAndShowUpdateDialog(AppSettings settings)
	{
		// Cached settings never lead to an update prompt, so a cached forceUpdate flag has no
		// effect until the server confirms it.
		boolean hasValidSettings = (settings != null && !settings.fromCache);

		if(hasValidSettings)
		{
			// A forced update takes precedence, and the soft-update check is skipped for it.
			if(settings.forceUpdate)
			{
				showForceUpdateDialog(settings);
			}
			else if(settings.configuration != null)
			{
				String version = App.getVersionName();

				if(settings.configuration.hasNewerVersionBeenReleased(version))
					showSoftUpdateDialog();
			}
		}
	}

	private void showForceUpdateDialog(AppSettings settings)
	{
		String imageUrl = settings.forceUpdateImageUrl;
		String clickUrl = settings.forceUpdateClickUrl;
		DialogFragment dialog = PromoImageDialog.newInstance(imageUrl, clickUrl, false);

		// Passes false as the last flag, while the promo-image push path passes true for the same
		// dialog.
		showAllowingStateLoss(dialog, "force_update_dialog");
	}

	private void showSoftUpdateDialog()
	{
		String title = getString(R.string.soft_update_title);
		String message = getString(R.string.soft_update_message);
		String positive = getString(R.string.ok);
		String negative = getString(R.string.cancel);
		InfoTextDialog dialog = InfoTextDialog.createSimple(title, message, positive, negative);

		dialog.setOnInfoButtonClickListener(new InfoTextDialog.OnInfoButtonClickListener()
		{

			@Override
			public void onInfoButtonClicked(int which)
			{
				// 0 is the positive button
				if(which == InfoTextDialog.BUTTON_POSITIVE)
					IntentUtil.openMarketDetailsPage(MainActivity.this);
			}
		});

		// Only the positive button has an action; the other button just closes the dialog.
		showAllowingStateLoss(dialog, "soft_update_dialog");
	}

	private boolean checkIfPlayServicesAreAvailable()
	{
		boolean result = false;

		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if(resultCode == ConnectionResult.SUCCESS)
		{
			// The google play services are available
			result = true;
		}
		else
		{
			// Google play services are  not available
			showPlayServicesErrorDialog(resultCode);
		}

		// Returns false whenever Play Services are unavailable, after the error handling has
		// already run.
		return result;
	}

	/**
	 * Displays an error dialog if Google Play Services are not available
	 *
	 * @param resultCode the Play Services availability result code
	 */
	private void showPlayServicesErrorDialog(int resultCode)
	{
		// A recoverable error gets the Play Services dialog; any other code ends the activity
		// after a toast.
		if(GooglePlayServicesUtil.isUserRecoverableError(resultCode))
		{
			GooglePlayServicesUtil.getErrorDialog(resultCode, this, PLAY_SERVICES_RESOLUTION_REQUEST)
					.show();
		}
		else
		{
			Log.i(TAG, "This device is not supported.");
			Toast.makeText(this, "This device is not supported.", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	public void setShouldShowBadge(boolean shouldShowBadge)
	{
		if(mToolbarBadge != null)
		{
			// The badge is drawn into the toolbar badge view set up in onCreate; a null drawable
			// means the call is ignored.
			mToolbarBadge.setShouldBeDrawn(shouldShowBadge);
		}
	}

	@Override
	public boolean isDrawerOpened()
	{
		return mNavigationDrawerFragment != null && mNavigationDrawerFragment.isDrawerOpen();
	}

	@Override
	public void setDrawerEnabled(boolean enabled)
	{
		if(mNavigationDrawerFragment != null)
		{
			mNavigationDrawerFragment.setDrawerEnabled(enabled);
		}
	}

	@Override
	public FragmentActivity getActivity()
	{
		// Lets NavigationController users reach the hosting FragmentActivity without casting.
		return this;
	}

	@Override
	public boolean navigateTo(
			Class<? extends NavigationFragment> fragment, Bundle args, boolean clearBackstack, String tag)
	{
		boolean navigated = false;

		// Returns false without navigating while the state is saved, because a commit at this
		// point would throw.
		if(!mIsFragmentStateSaved)
		{
			// Defaulting the tag to the class name lets a second request for the same screen pop
			// back to its existing entry instead of adding a duplicate.
			if(TextUtils.isEmpty(tag))
				tag = fragment.getName();

			// Set the NavigatorResult to null. It will be retrieved once the
			// Results are propagated
			mNavigatorResult = null;

			// Check if the backstack has an entry with the given tag
			if(canNavigateToBackstackEntry(tag))
			{
				// Navigation occurred
				navigated = true;
			}
			else
			{
				// Add the navigation fragment
				if(Fragment.class.isAssignableFrom(fragment))
				{
					// A RequiresLogin annotation with no created user swaps the target for
					// LoginFragment with no arguments, and the call then returns false even though
					// the login screen is shown.
					RequiresLogin requiresLogin = fragment.getAnnotation(RequiresLogin.class);

					if(requiresLogin != null && !Preferences.isUserCreated())
					{
						fragment = LoginFragment.class;
						args = null;
						tag = fragment.getName();

						navigated = false;
					}
					else
					{
						navigated = true;
					}

					FragmentManager fragmentManager = getSupportFragmentManager();

					// The immediate inclusive pop with a null name empties the whole back stack
					// before the new fragment is added.
					if(clearBackstack)
						fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

					// The back-stack entry is named with the same tag as the fragment, which
					// goBack(Bundle) relies on when it looks the fragment up by entry name.
					fragmentManager.beginTransaction()
							.replace(R.id.container, Fragment.instantiate(this, fragment.getName(), args), tag)
							.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).addToBackStack(tag)
							.commit();
				}
				else
				{
					throw new IllegalArgumentException("NavigationFragment "
							+ fragment.getName()
							+ " does not extend android.support.v4.app.Fragment");
				}
			}
		}

		return navigated;
	}

	@Override
	public boolean navigateTo(
			ArrayList<FragmentTab> tabs, String title, boolean clearBackstack, String tag)
	{
		boolean navigated = false;

		// A null or empty list leaves navigated false and nothing happens.
		if(tabs != null && tabs.size() != 0)
		{
			if(tabs.size() > 1)
				throw new UnsupportedOperationException(
						"Cannot display multiple fragment in tabs, not implemented yet!");

			// Currently we support displaying a single fragment
			FragmentTab tab = tabs.get(0);
			// The tab's own fragment and arguments are used, while the back-stack flag and tag
			// come from the caller.
			navigated = navigateTo(tab.fragment, tab.args, clearBackstack, tag);
		}

		return navigated;
	}

	private boolean canNavigateToBackstackEntry(String tag)
	{
		boolean poppedToEntry = false;

		// Pop back to an existing fragment with the given tag, if any
		if(!TextUtils.isEmpty(tag))
		{
			FragmentManager fragmentManager = getSupportFragmentManager();
			List<Fragment> backstackFragments = fragmentManager.getFragments();

			// Only fragments still known to the fragment manager are scanned, and the first one
			// whose tag matches ends the search.
			for(Fragment fragment : backstackFragments)
			{
				if(fragment != null && tag.equals(fragment.getTag()))
				{
					// Flag 0 keeps the entry named tag and pops only the ones above it, so the
					// existing fragment comes back on top; the pop itself runs asynchronously.
					fragmentManager.popBackStack(tag, 0);
					poppedToEntry = true;
					break;
				}
			}
		}

		return poppedToEntry;
	}

	@Override
	public void goBack()
	{
		// Dropping the pending result here means a plain back never delivers it.
		mNavigatorResult = null;

		// With a single entry left, the activity finishes instead of popping, so the container is
		// never emptied and shown blank.
		if(hasOnlyTopLevelFragmentInBackStack())
			finish();
		else if(!mIsFragmentStateSaved)
			getSupportFragmentManager().popBackStack();
	}

	@Override
	public void goBack(Bundle result)
	{
		FragmentManager fm = getSupportFragmentManager();
		int backstackcount = fm.getBackStackEntryCount();

		if(backstackcount > 1)
		{
			Fragment fragment;
			// The entry at count - 2 is the one that becomes visible after the pop; its name is
			// the tag it was added with, which finds its fragment.
			FragmentManager.BackStackEntry entry = fm.getBackStackEntryAt(backstackcount - 2);

			fragment = fm.findFragmentByTag(entry.getName());

			if(fragment instanceof NavigationFragment)
			{
				// popBackStack is asynchronous, so the result is handed to the previous fragment
				// right after the pop has been scheduled.
				goBack();
				((NavigationFragment)fragment).setResult(result);
			}
		}
		else
		{
			goBack();
		}

		// Cleared after the delivery attempt so the same result is not sent twice.
		mNavigatorResult = null;
	}

	@Override
	public void setResult(Bundle result)
	{
		// Called by fragments that want their result delivered when the user navigates back.
		mNavigatorResult = result;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = true;
		int itemId = item.getItemId();

		// Home with a pending result delivers it; home with the drawer disabled acts as a plain
		// back; every other case, including home with the drawer enabled, goes to super.
		if(mNavigatorResult != null && itemId == android.R.id.home)
			goBack(mNavigatorResult);
		else if(itemId == android.R.id.home && !mNavigationDrawerFragment.isDrawerEnabled())
			goBack();
		else
			handled = super.onOptionsItemSelected(item);

		return handled;
	}

	@Override
	public void onBackPressed()
	{
		// An open drawer takes priority, so back only closes it; then the last entry finishes the
		// activity, then a pending result is delivered, and only then does the default back
		// handling run.
		if(mNavigationDrawerFragment.isDrawerOpen())
			mNavigationDrawerFragment.closeDrawer();
		else if(hasOnlyTopLevelFragmentInBackStack())
			finish();
		else if(mNavigatorResult != null)
			goBack(mNavigatorResult);
		else
			super.onBackPressed();
	}

	private boolean hasOnlyTopLevelFragmentInBackStack()
	{
		// Exactly one entry means the top-level screen is the only one left; zero entries do not
		// count.
		return getSupportFragmentManager().getBackStackEntryCount() == 1;
	}

	@Override
	public void onFacebookSetupRequested()
	{
		// Launch the Profile Fragment for editing
		Bundle args = new Bundle();
		// Opens the user's own profile in edit mode and keeps the login screen on the back stack
		// beneath it.
		args.putBoolean(ProfileFragment.EXTRA_READ_ONLY, false);
		args.putBoolean(ProfileFragment.EXTRA_FOR_SELF, true);

		// Do the actual navigation
		navigateTo(ProfileFragment.class, args, false, null);
	}

	@Override
	public void onManualSetupRequested()
	{
		// Launch the Profile Fragment for editing
		Bundle args = new Bundle();
		// Uses the same arguments as the Facebook path, so both setup choices lead to the same
		// editable own-profile screen.
		args.putBoolean(ProfileFragment.EXTRA_READ_ONLY, false);
		args.putBoolean(ProfileFragment.EXTRA_FOR_SELF, true);

		// Do the actual navigation
		navigateTo(ProfileFragment.class, args, false, null);
	}

	@Override
	public void onUserLoggedIn()
	{
		// Go to the search fragment!
		navigateTo(SearchTabsFragment.class, null, true, null);
	}

	@Override
	public void onInterstitialLoaded(MoPubInterstitial interstitial)
	{
		Logger.LOGD(TAG, "[onInterstitialLoaded]");

		// Covers an ad that finishes loading after onStart's check;
		// sInterstitialLastShownLaunchCount keeps it from showing twice in one launch.
		checkAndShowInterstitial(App.getAppSettings());
	}

	private boolean shouldShowInterstitial(AppSettings settings)
	{
		// With launchInterstitialCount 3, launches 3, 6 and 9 qualify; once an ad is shown at
		// launch 6, later checks during that launch fail because the count equals
		// sInterstitialLastShownLaunchCount.
		return settings != null
				&& settings.configuration != null
				&& settings.configuration.launchInterstitialCount != 0
				&& !settings.fromCache
				&& Preferences.getAppLaunchCount() != sInterstitialLastShownLaunchCount
				&& Preferences.getAppLaunchCount() % settings.configuration.launchInterstitialCount == 0;
	}

	@Override
	public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode)
	{
		Logger.LOGD(TAG, "[onInterstitialFailed] " + errorCode);
	}

	@Override
	public void onInterstitialShown(MoPubInterstitial interstitial)
	{
		Logger.LOGD(TAG, "[onInterstitialShown]");
		// Recording the launch count here, rather than when show() is called, ties the
		// once-per-launch rule to ads that actually appeared.
		sInterstitialLastShownLaunchCount = Preferences.getAppLaunchCount();
	}

	@Override
	public void onInterstitialClicked(MoPubInterstitial interstitial)
	{
		Logger.LOGD(TAG, "[onInterstitialClicked]");
	}

	@Override
	public void onInterstitialDismissed(MoPubInterstitial interstitial)
	{
		Logger.LOGD(TAG, "[onInterstitialDismissed]");

		// Reloads right away so an ad can be ready for the next profile-exit or launch check.
		if(mInterstitial != null && !mInterstitial.isReady())
			mInterstitial.load();
	}
}
