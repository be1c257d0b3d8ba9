/*
 * Robolectric tests for push handling, the app-settings dialogs, push registration and the
 * drawer's More item, all against the stub server. A test seeds server answers with setSeed and
 * starts MainActivity through launch(), which records the tags of attached fragments and keeps
 * every controller in mLaunched so that tearDown can destroy any still alive. Push tests broadcast
 * a receive intent, run the GcmIntentService that it starts by hand, then follow the
 * notification's content intent back into MainActivity. URL openings are checked in two steps:
 * allowViewOf makes the view intent resolvable before the click, and assertOpened reads the next
 * started activity. Static state (GcmHelper's sInstance, App's sAppVersion) is reset through
 * reflection to stand for a new process or another installed version.
 */
package com.brilalor.datingapp.jobs;

import static com.brilalor.datingapp.jobs.JobSupport.await;
import static com.brilalor.datingapp.jobs.JobSupport.idle;
import static com.brilalor.datingapp.jobs.JobSupport.openDrawerItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.brilalor.datingapp.MainActivity;
import com.brilalor.datingapp.R;
import com.brilalor.datingapp.data.prefs.Preferences;
import com.brilalor.datingapp.gcm.GcmHelper;
import com.brilalor.datingapp.gcm.GcmIntentService;
import com.brilalor.datingapp.model.UserProfile;
import com.brilalor.datingapp.model.gcm.GcmMessage;
import com.brilalor.datingapp.ui.drawable.BadgeDrawable;
import com.brilalor.datingapp.ui.drawer.DrawerItem;
import com.brilalor.datingapp.ui.fragment.MarketFragment;
import com.brilalor.datingapp.ui.fragment.dialog.InfoTextDialog;
import com.brilalor.datingapp.ui.fragment.dialog.PromoImageDialog;
import com.brilalor.datingapp.ui.fragment.dialog.PromoTextDialog;
import com.brilalor.datingapp.ui.fragment.dialog.ReviewDialog;
import com.brilalor.datingapp.utils.App;
import com.brilalor.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Issue 17: push registration and push messages, the app settings and their dialogs, and the
 * drawer's More item with the marketplace behind it (also issue 7's test), against the
 * stub server. Run under flock /tmp/stubserver.lock.
 */
@RunWith(RobolectricTestRunner.class)
public class PushAndSettingsTest {

	/**
	 * The store page of the app's own package, opened by the soft update's OK and by the review
	 * dialog's "now".
	 */
	private static final String STORE_PAGE = "market://details?id=com.brilalor.datingapp";

	private Application mApp;
	/**
	 * Every launched controller, in order; the last entry is the current activity that close() and
	 * several tests use.
	 */
	private final List<ActivityController<MainActivity>> mLaunched = new ArrayList<>();
	/** Tags of the fragments attached to the last launched activity, in order. */
	private final List<String> mAttachedTags = new ArrayList<>();

	@Before
	public void setUp() {
		StubServer.start();
		StubServer.reset();
		// The application is read again for each test, since Robolectric builds a new one per
		// test.
		mApp = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		for (ActivityController<MainActivity> controller : mLaunched) {
			// Skips the controllers that close() has already destroyed, so each one is destroyed
			// at most once.
			if (!controller.get().isDestroyed()) {
				controller.pause().stop().destroy();
			}
		}
	}

	@Test
	public void pushOfType1ReachesItsDialogThroughTheNotification() throws Exception {
		String url = "https://play.google.com/store/apps/details?id=com.example.promo";
		// The category names the app's package so that its push receiver accepts the broadcast;
		// the extras are the push's fields, and type "1" has to lead to PromoTextDialog.
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE")
				.addCategory(mApp.getPackageName())
				.putExtra("title", "New from us")
				.putExtra("type", "1")
				.putExtra("message", "Try our quiz app")
				.putExtra("down_app_url", url)
				.putExtra("img_url", "");
		mApp.sendBroadcast(push);
		// Idling delivers the broadcast, and its receiver then starts the intent service.
		idle();

		Intent started = shadowOf(mApp).getNextStartedService();
		assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
		// The service is run on this thread with the started intent, so the notification exists
		// once the call returns.
		Robolectric.buildIntentService(GcmIntentService.class, started).create().handleIntent();

		NotificationManager nm = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is looked up by its tag and id 0.
		Notification notification = shadowOf(nm).getNotification("GameGuideGcmNotification", 0);
		assertEquals("New from us", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Try our quiz app", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		notification.contentIntent.send();
		Intent opened = shadowOf(mApp).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
		// Launching with the notification's intent hands the push to the activity, which then
		// shows the dialog.
		MainActivity main = launch(opened);

		PromoTextDialog promo = dialogOf(main, PromoTextDialog.class);
		MaterialDialog dialog = (MaterialDialog) promo.getDialog();
		assertTrue(dialog.isShowing());
		assertEquals("New from us", dialog.getTitleView().getText().toString());
		assertEquals("Try our quiz app", dialog.getContentView().getText().toString());

		// The view intent has to be resolvable before the click, or there would be nothing to
		// open.
		allowViewOf(url);
		dialog.getActionButton(DialogAction.POSITIVE).performClick();
		idle();
		assertOpened(main, url);
		// The positive button both opens the URL and closes the dialog.
		assertFalse(dialog.isShowing());
	}

	@Test
	public void pushOfType3ShowsTheNamedStringsAndNothingForAnUnknownName() {
		GcmMessage named = new GcmMessage();
		named.type = 3;
		// For type 3 the title and message are names of string resources, resolved through
		// getString as the assertions below check.
		named.title = "soft_update_title";
		named.message = "soft_update_message";
		MainActivity main = launch(new Intent(mApp, MainActivity.class).putExtra(MainActivity.EXTRA_GCM_MESSAGE, named));
		ActivityController<MainActivity> controller = mLaunched.get(mLaunched.size() - 1);
		MaterialDialog dialog = (MaterialDialog) dialogOf(main, InfoTextDialog.class).getDialog();
		assertEquals(main.getString(R.string.soft_update_title), dialog.getTitleView().getText().toString());
		assertEquals(main.getString(R.string.soft_update_message), dialog.getContentView().getText().toString());
		dialog.getActionButton(DialogAction.POSITIVE).performClick();
		idle();

		GcmMessage unknown = new GcmMessage();
		unknown.type = 3;
		unknown.title = "soft_update_title";
		unknown.message = "no_such_string_name";
		// A second push reaches the running activity through newIntent instead of a new launch.
		controller.newIntent(new Intent(mApp, MainActivity.class).putExtra(MainActivity.EXTRA_GCM_MESSAGE, unknown));
		idle();
		// An unknown string name must produce no InfoTextDialog; the earlier one was already
		// dismissed by its OK click.
		for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
			assertFalse("no dialog for an unknown name", fragment instanceof InfoTextDialog);
		}
	}

	@Test
	public void pushDialogIsNotShownAgainWhenTheScreenIsRecreated() {
		GcmMessage promo = new GcmMessage();
		promo.type = 1;
		promo.title = "New from us";
		promo.message = "Try our quiz app";
		launch(new Intent(mApp, MainActivity.class).putExtra(MainActivity.EXTRA_GCM_MESSAGE, promo));
		ActivityController<MainActivity> controller = mLaunched.get(mLaunched.size() - 1);
		// Recreation restores the shown dialog fragment, yet the push extra is still in the
		// intent.
		controller.recreate();
		idle();
		int shown = 0;
		for (Fragment fragment : controller.get().getSupportFragmentManager().getFragments()) {
			shown += fragment instanceof PromoTextDialog ? 1 : 0;
		}
		// Exactly one PromoTextDialog: the push in the intent must not add a second one to the
		// restored dialog.
		assertEquals("the restored dialog only", 1, shown);
	}

	@Test
	public void signedInUserRegistersForPushOnceWhileIdAndVersionHold() throws Exception {
		signIn();
		launch();
		// The registration reaches the server only after sign-in and launch, so the test waits for
		// it.
		await(() -> !StubServer.store().gcmRegistrations().isEmpty(), "the push registration");

		Map<String, Object> registration = StubServer.store().gcmRegistrations().get(0);
		assertEquals(Preferences.getDeviceId(), registration.get("device_id"));
		String registrationId = (String) registration.get("registration_id");
		// The id the server recorded is stored locally under GcmHelper's key.
		await(() -> registrationId.equals(gcmPrefs(GcmHelper.PROPERTY_REG_ID)), "the stored registration id");
		// Version 1 is stored next to the id; a mismatch later triggers a new registration.
		assertEquals(1, Preferences.getSharedPreferences(false).getInt("gcm_app_version", 0));

		// The next start of the app keeps the stored id: a new registration would replace it.
		Preferences.getSharedPreferences(false).edit().putString(GcmHelper.PROPERTY_REG_ID, "kept").commit();
		// Replacing "kept" with the server's id would show that a new registration took place.
		startNewProcessGcmHelper();
		launch();
		// A fixed second of looping leaves room for a registration that must not happen.
		idleFor(1000);
		assertEquals("kept", gcmPrefs(GcmHelper.PROPERTY_REG_ID));

		// After an app update the device registers again.
		Preferences.getSharedPreferences(false).edit().putInt("gcm_app_version", 0).commit();
		// With version 0 stored, the new helper sees a version change and registers again.
		startNewProcessGcmHelper();
		launch();
		// The server gives back the same id, so its return to the preferences marks the new
		// registration.
		await(() -> registrationId.equals(gcmPrefs(GcmHelper.PROPERTY_REG_ID)), "the registration after an update");
		assertEquals(1, Preferences.getSharedPreferences(false).getInt("gcm_app_version", 0));
		assertTrue(Preferences.isUserCreated());
	}

	@Test
	public void forcedUpdateShowsThePromoImageThatCannotBeClosed() {
		String marketUrl = "https://play.google.com/store/apps/details?id=com.brilalor.datingapp";
		// The three seeds switch on forced-update mode and set its image and the market URL that a
		// tap opens.
		StubServer.store().setSeed(true, "app_settings", "force_update_mode");
		StubServer.store().setSeed(StubServer.BASE_URL + "/api/images/app_chat.png", "app_settings", "force_update_image_url");
		StubServer.store().setSeed(marketUrl, "app_settings", "force_update_market_url");

		MainActivity main = launch();
		await(() -> main.getSupportFragmentManager().findFragmentByTag("force_update_dialog") != null,
				"the forced update dialog");
		assertTrue("the loading dialog first", mAttachedTags.contains("loading_app_config"));
		// Order of attachment: the loading dialog comes before the forced-update dialog.
		assertTrue(mAttachedTags.indexOf("loading_app_config") < mAttachedTags.indexOf("force_update_dialog"));
		await(() -> main.getSupportFragmentManager().findFragmentByTag("loading_app_config") == null,
				"the loading dialog gone");

		// The answer is stored and is now the app's settings.
		assertTrue(App.getAppSettings().forceUpdate);
		// fromCache false means these settings came from the server, not from stored preferences.
		assertFalse(App.getAppSettings().fromCache);
		// The server's answer is also written to preferences.
		assertTrue(Preferences.readSettings().forceUpdate);

		PromoImageDialog promo = (PromoImageDialog) main.getSupportFragmentManager().findFragmentByTag("force_update_dialog");
		Dialog dialog = promo.getDialog();
		View content = promo.getView();
		// No exit button, so the only way out is through the image.
		assertEquals(View.GONE, content.findViewById(R.id.bt_promo_exit).getVisibility());
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// A full back press, down then up, is sent to the dialog.
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
		assertTrue("back does not close it", dialog.isShowing());

		allowViewOf(marketUrl);
		content.findViewById(R.id.iv_promo_image).performClick();
		idle();
		assertOpened(main, marketUrl);
		// Opening the market URL also finishes the activity.
		assertTrue(main.isFinishing());
	}

	@Test
	public void pushWithoutATypeIsShownAsTextAndReleasesItsWakeLock() {
		// The push has no type extra, so the plain-text path is taken.
		mApp.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(mApp.getPackageName())
				.putExtra("title", "Hello").putExtra("message", "A plain push"));
		idle();

		Robolectric.buildIntentService(GcmIntentService.class, shadowOf(mApp).getNextStartedService()).create().handleIntent();

		NotificationManager nm = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(nm).getNotification("GameGuideGcmNotification", 0);
		assertEquals("A plain push", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The latest wake lock must be released once the service has handled the intent.
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void appStartedOfflineFetchesItsSettingsWhenTheConnectionReturns() throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network is kept so that it can be restored later.
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// No active network plus a connectivity broadcast makes the app consider itself offline.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		mApp.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		assertFalse(App.isDeviceOnline());

		launch();
		// The real-time sleep gives background work the chance to try a fetch before the check.
		Thread.sleep(300);
		idle();
		// Offline, the settings stay the cached ones.
		assertTrue("offline: no settings fetched", App.getAppSettings().fromCache);

		shadowOf(connectivity).setActiveNetworkInfo(network);
		// The broadcast with the restored network must make the app fetch its settings without a
		// new launch.
		mApp.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		await(() -> !App.getAppSettings().fromCache, "the settings once online");
	}

	@Test
	public void newerVersionShowsTheSoftUpdateWhoseOkOpensTheStorePage() {
		// The server reports version 1.1, the newer version this test needs.
		StubServer.store().setSeed("1.1", "app_settings", "configuration", "version");

		MainActivity main = launch();
		await(() -> main.getSupportFragmentManager().findFragmentByTag("soft_update_dialog") != null,
				"the soft update dialog");
		InfoTextDialog update = (InfoTextDialog) main.getSupportFragmentManager().findFragmentByTag("soft_update_dialog");
		MaterialDialog dialog = (MaterialDialog) update.getDialog();
		assertEquals(main.getString(R.string.soft_update_title), dialog.getTitleView().getText().toString());

		allowViewOf(STORE_PAGE);
		// The soft update's OK opens the app's own store page.
		dialog.getActionButton(DialogAction.POSITIVE).performClick();
		idle();
		assertOpened(main, STORE_PAGE);
	}

	@Test
	public void latest1_10AfterApp1_9ShowsTheSoftUpdate() throws Exception {
		Field appVersion = App.class.getDeclaredField("sAppVersion");
		appVersion.setAccessible(true);
		// Sets the app's version directly, so the comparison runs between 1.9 and 1.10.
		appVersion.set(null, "1.9");
		try {
			// Compared as strings, "1.10" sorts before "1.9" ('1' < '9'), so the dialog appears
			// only if the parts are compared as numbers (10 > 9).
			StubServer.store().setSeed("1.10", "app_settings", "configuration", "version");
			MainActivity main = launch();
			await(() -> main.getSupportFragmentManager().findFragmentByTag("soft_update_dialog") != null,
					"the soft update dialog");
		} finally {
			// Put back to null in finally, so later tests do not see the 1.9 value.
			appVersion.set(null, null);
		}
	}

	@Test
	public void reviewDialogAtEveryReviewCountLaunchUntilNeverOrNow() {
		// With a count of 2, the dialog is expected at launches 2 and 4 and, after "now", at no
		// later launch.
		StubServer.store().setSeed(2, "app_settings", "configuration", "review_count_number");

		// Launch 1 fetches the settings: no review yet.
		MainActivity first = launch();
		// Launch 1 only fetches the settings, so no review dialog may appear.
		await(() -> !App.getAppSettings().fromCache, "the settings");
		idle();
		assertNull(first.getSupportFragmentManager().findFragmentByTag("review_dialog"));
		close();

		// Launch 2: the review dialog with the configured texts; "later" is not remembered.
		MainActivity second = launch();
		// The dialog is attached while the activity starts, so it is looked up right after launch
		// without waiting.
		ReviewDialog review = (ReviewDialog) second.getSupportFragmentManager().findFragmentByTag("review_dialog");
		assertNotNull("review dialog at launch 2", review);
		View view = review.getView();
		assertEquals("Enjoying the app?", ((TextView) view.findViewById(R.id.tv_review_title)).getText().toString());
		assertEquals("Please rate it in the store.", ((TextView) view.findViewById(R.id.tv_review_message)).getText().toString());
		view.findViewById(R.id.bt_review_later).performClick();
		idle();
		assertNull(second.getSupportFragmentManager().findFragmentByTag("review_dialog"));
		// "later" closes the dialog without marking the app as reviewed.
		assertFalse(Preferences.hasReviewedApp());
		close();

		// Launch 3 is not a multiple of the count.
		assertNull("launch 3", launch().getSupportFragmentManager().findFragmentByTag("review_dialog"));
		close();

		// Launch 4: "now" opens the store page and is remembered.
		MainActivity fourth = launch();
		review = (ReviewDialog) fourth.getSupportFragmentManager().findFragmentByTag("review_dialog");
		assertNotNull("review dialog at launch 4", review);
		allowViewOf(STORE_PAGE);
		review.getView().findViewById(R.id.bt_review_now).performClick();
		idle();
		assertOpened(fourth, STORE_PAGE);
		// "now" records the review, so the dialog stops.
		assertTrue(Preferences.hasReviewedApp());
		close();

		launch();
		close();
		// Launch 6 is a multiple of 2, but the stored review keeps the dialog away.
		assertNull("launch 6", launch().getSupportFragmentManager().findFragmentByTag("review_dialog"));
	}

	@Test
	public void moreIsHiddenWhileTheMarketplaceIsUnavailable() {
		// The server reports the marketplace as unavailable.
		StubServer.store().setSeed(false, "marketplace", "application", "is_available");

		MainActivity main = launch();
		// The test waits for the stored flag first, then for the drawer to drop More.
		await(() -> !Preferences.isMarketplaceAvailable(), "the stored availability");
		await(() -> !hasMore(main), "More hidden");
		assertFalse(App.isMarketplaceAvailable());
		close();

		// The next screen starts without More, and it stays hidden after the answer.
		MainActivity next = launch();
		// The stored flag is read at start, so More is missing from the first frame on.
		assertFalse(hasMore(next));
		// After the server has answered again, More must still be hidden.
		idleFor(500);
		assertFalse(hasMore(next));
		close();

		// Available again: More is back.
		StubServer.store().setSeed(true, "marketplace", "application", "is_available");
		// Once the server reports it available again, More returns and the flag is stored.
		MainActivity again = launch();
		await(() -> hasMore(again), "More shown");
		assertTrue(Preferences.isMarketplaceAvailable());
	}

	@Test
	public void moreWithItsBadgeOpensTheMarketWhoseDownloadOpensTheAppsUrl() throws Exception {
		// The last badge count seen is 2; the server's configuration says 3.
		Preferences.setMoreNotifyVersionCount(2);
		// The server's count is 3, above the stored 2, so More and the toolbar carry a badge.
		MainActivity main = launch();
		ListView drawer = (ListView) main.findViewById(R.id.lv_drawer);
		await(() -> hasMore(main) && moreItem(drawer).showBadge, "the badge on More");
		// The toolbar badge is the background drawable of its own view.
		BadgeDrawable toolbarBadge = (BadgeDrawable) main.findViewById(R.id.toolbar_actionbar_badge).getBackground();
		assertTrue(isDrawn(toolbarBadge));

		// More is the drawer's last item.
		openDrawerItem(main, drawer.getAdapter().getCount() - 1);
		idleFor(300);

		Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.container);
		assertTrue(shown instanceof MarketFragment);
		assertFalse(moreItem(drawer).showBadge);
		assertFalse(isDrawn(toolbarBadge));
		// Opening the market clears both badges and stores the server's count, so 3 is the new
		// last seen.
		assertEquals(3, Preferences.getMoreNotifyVersionCount());

		View root = shown.getView();
		ListView apps = (ListView) root.findViewById(R.id.lv_marketplace);
		// Rows appear only once the list is visible and laid out, so the test waits for a known
		// app's row.
		await(() -> apps.getVisibility() == View.VISIBLE && rowWithTitle(apps, "Easy Maps") != null,
				"the marketplace's apps");
		ViewPager featured = (ViewPager) root.findViewById(R.id.mp__featured_header_pager);
		// The featured pager holds a single page.
		assertEquals(1, featured.getAdapter().getCount());
		assertEquals("Chat Now", ((TextView) featured.getChildAt(0).findViewById(R.id.app_title)).getText().toString());
		View quiz = rowWithTitle(apps, "Quiz Night");
		assertNotNull(quiz);
		assertEquals("Trivia with friends.", ((TextView) quiz.findViewById(R.id.app_description)).getText().toString());
		// The new app carries its label, a plain one none; titles take the style's colour.
		assertEquals(View.VISIBLE, quiz.findViewById(R.id.app_label).getVisibility());
		// Of the two apps, only the one marked as new shows its label.
		assertEquals(View.GONE, rowWithTitle(apps, "Easy Maps").findViewById(R.id.app_label).getVisibility());
		assertEquals(0xFF212121, ((TextView) quiz.findViewById(R.id.app_title)).getCurrentTextColor());

		String url = "https://play.google.com/store/apps/details?id=com.example.quiz";
		allowViewOf(url);
		quiz.findViewById(R.id.app_download).performClick();
		// Download opens that app's store URL.
		assertOpened(main, url);
	}

	// ---------------------------------------------------------------------------------------------

	private MainActivity launch() {
		return launch(new Intent(mApp, MainActivity.class));
	}

	/** Starts MainActivity as a fresh launch, recording the fragments it attaches. */
	private MainActivity launch(Intent intent) {
		// Tags are cleared per launch, so they describe only the newest activity.
		mAttachedTags.clear();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).create();
		// Registered after create(), so only fragments attached from start() on are recorded;
		// false leaves child fragments out.
		controller.get().getSupportFragmentManager().registerFragmentLifecycleCallbacks(
				new FragmentManager.FragmentLifecycleCallbacks() {
					@Override
					public void onFragmentAttached(FragmentManager fm, Fragment f, Context context) {
						mAttachedTags.add(f.getTag());
					}
				}, false);
		// postCreate is called between start and resume, as in a real launch.
		controller.start().postCreate(null).resume().visible();
		mLaunched.add(controller);
		// Idling runs the main-looper work the launch posted before the activity is returned.
		idle();
		return controller.get();
	}

	/** Leaves the last launched activity. */
	private void close() {
		ActivityController<MainActivity> controller = mLaunched.get(mLaunched.size() - 1);
		// The controller stays in mLaunched; tearDown sees it is destroyed and skips it.
		controller.pause().stop().destroy();
		idle();
	}

	/** A user known to the server, stored as the signed-in user. */
	private static void signIn() {
		Map<String, Object> profile = new HashMap<>();
		profile.put("name", "Ann");
		profile.put("age", 28);
		profile.put("gender", UserProfile.GENDER_FEMALE);
		profile.put("sexual_orientation_key", "heterosexual");
		profile.put("messenger_type_key", "skype");
		profile.put("messenger_username", "ann.k");
		// JobSupport.signIn takes the profile as a map of server field names.
		JobSupport.signIn(profile);
	}

	/** GcmHelper as a new process of the app has it (see TestApp). */
	private void startNewProcessGcmHelper() throws ReflectiveOperationException {
		// The current activity is closed before the helper is replaced.
		close();
		Field instance = GcmHelper.class.getDeclaredField("sInstance");
		instance.setAccessible(true);
		// Clearing the singleton lets init build a new helper that reads the stored id and version
		// again.
		instance.set(null, null);
		GcmHelper.init(mApp);
	}

	private static String gcmPrefs(String key) {
		// Returns "" when the key is missing, so equals checks on the result never meet null.
		return Preferences.getSharedPreferences(false).getString(key, "");
	}

	private static <T extends DialogFragment> T dialogOf(MainActivity main, Class<T> type) {
		for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
			// Returns the first fragment of the type and throws AssertionError when none is
			// attached.
			if (type.isInstance(fragment)) {
				return type.cast(fragment);
			}
		}
		throw new AssertionError("no " + type.getSimpleName() + " shown");
	}

	private static DrawerItem moreItem(ListView drawer) {
		// Takes More to be the drawer's last item, as long as it is shown.
		return (DrawerItem) drawer.getAdapter().getItem(drawer.getAdapter().getCount() - 1);
	}

	private static boolean hasMore(MainActivity main) {
		ListView drawer = (ListView) main.findViewById(R.id.lv_drawer);
		for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
			// Matches on the title's string resource, so the item's position does not matter.
			if (((DrawerItem) drawer.getAdapter().getItem(i)).title == R.string.drawer_item_more) {
				return true;
			}
		}
		return false;
	}

	private static boolean isDrawn(BadgeDrawable badge) throws ReflectiveOperationException {
		// mShouldDraw is read by reflection to learn whether the badge is drawn.
		Field shouldDraw = BadgeDrawable.class.getDeclaredField("mShouldDraw");
		shouldDraw.setAccessible(true);
		return shouldDraw.getBoolean(badge);
	}

	private static View rowWithTitle(ListView list, String title) {
		// Only rows currently laid out as children are searched, so null may mean not laid out
		// yet.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			View titleView = row.findViewById(R.id.app_title);
			// Rows without an app_label view are skipped, so only app rows match.
			if (row.findViewById(R.id.app_label) != null && titleView instanceof TextView
					&& title.equals(((TextView) titleView).getText().toString())) {
				return row;
			}
		}
		return null;
	}

	/** Lets ACTION_VIEW of the url resolve, as a browser or the store app would. */
	private void allowViewOf(String url) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "com.example.viewer";
		info.activityInfo.name = "Viewer";
		// The resolve info is bound to the exact intent, ACTION_VIEW plus the URL.
		shadowOf(mApp.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), info);
	}

	private static void assertOpened(MainActivity main, String url) {
		// Takes the next started activity from this activity's shadow, so each open is checked
		// once.
		Intent opened = shadowOf(main).getNextStartedActivity();
		assertNotNull("nothing opened", opened);
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals(url, opened.getDataString());
	}

	private static void idleFor(long millis) {
		// Runs on the wall clock: each pass advances the main looper by 50 ms and sleeps 20 ms,
		// giving background threads time to work; for 1000 ms that is at most about 50 passes.
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			sleep();
		}
	}

	private static void sleep() {
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			// An interruption fails the test instead of ending the wait early.
			throw new AssertionError(e);
		}
	}
}
