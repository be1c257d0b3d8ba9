/*
 * Drives MainActivity under Robolectric against the stub server to check the Facebook button on
 * the login screen. An account already on the server signs in and lands on search, a new account
 * fills the reduced profile form and is created, and a missing connection leaves nothing stored.
 * Each test starts the server and empties its store first, then builds a fresh activity through
 * openLogin, which waits for the app settings before checking the login screen. The picture tests
 * reuse openPicker to sign in and reach the edit form's picker, run PhotoPickerActivity on its own
 * with that intent, and hand its result back to MainActivity before checking the upload stored on
 * the server.
 */
package com.brilalor.datingapp.jobs;

import static com.brilalor.datingapp.jobs.JobSupport.await;
import static com.brilalor.datingapp.jobs.JobSupport.chooseKey;
import static com.brilalor.datingapp.jobs.JobSupport.currentFragment;
import static com.brilalor.datingapp.jobs.JobSupport.openDrawerItem;
import static com.brilalor.datingapp.jobs.JobSupport.serverProfile;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.brilalor.datingapp.MainActivity;
import com.brilalor.datingapp.R;
import com.brilalor.datingapp.data.prefs.Preferences;
import com.brilalor.datingapp.model.app.Reminder;
import com.brilalor.datingapp.ui.activity.PhotoPickerActivity;
import com.brilalor.datingapp.ui.fragment.LoginFragment;
import com.brilalor.datingapp.ui.fragment.ProfileFragment;
import com.brilalor.datingapp.ui.fragment.RequireLoginProfileFragment;
import com.brilalor.datingapp.ui.fragment.SearchTabsFragment;
import com.brilalor.datingapp.ui.view.profile.ItemView;
import com.brilalor.datingapp.utils.App;
import com.brilalor.stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Issue 9: sign-up and sign-in with Facebook from the login screen, and pictures imported from
 * Facebook. The Facebook sign-up form has no picture slots (ReadWriteController gives a new
 * Facebook user the "almost done" header, and FacebookValidator asks for no picture): a Facebook
 * user imports pictures in the own profile's edit form. Run under flock /tmp/stubserver.lock.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FacebookSignUpTest {

	/**
	 * Kept as a field so a test can tear the activity down and build a new one from saved state;
	 * openLogin sets it together with mMain.
	 */
	private ActivityController<MainActivity> mController;
	private MainActivity mMain;

	@Before
	public void setUp() {
		StubServer.start();
		// Reset after start so every test begins with an empty store; later checks such as
		// users().get(0) take the first user to be the one this test made.
		StubServer.reset();
	}

	@Test
	public void existingAccountSignsInAndOpensSearch() {
		// The returned map carries the token and id that the later checks compare with the app's
		// saved token and the push registration.
		Map<String, Object> stored = StubServer.store().addUser(facebookProfile());

		openLogin().findViewById(R.id.bt_setup_facebook).performClick();
		// Search appears only once the sign-in has finished, so this wait covers the whole round
		// trip to the server.
		await(() -> currentFragment(mMain) instanceof SearchTabsFragment);

		assertTrue(Preferences.isUserCreated());
		assertTrue(Preferences.isLoggedInFacebook());
		assertEquals(stored.get("token"), Preferences.getAccessToken());
		assertEquals("Anna", Preferences.readUserProfile().getValue("name"));
		Reminder reminder = Preferences.readReminder();
		assertTrue("UserCreateEvent saved the default reminder", reminder.isEnabled);
		assertEquals(18, reminder.hourOfDay);
		AlarmManager alarms = (AlarmManager) mMain.getSystemService(Context.ALARM_SERVICE);
		assertNotNull("and scheduled it", shadowOf(alarms).getNextScheduledAlarm());
		// Registration for push messages happens in the background after sign-in, so it is polled
		// rather than asserted at once, and its user_id must match the id the stored user was
		// given.
		await(() -> StubServer.store().gcmRegistrations().stream()
				.anyMatch(registration -> stored.get("id").equals(registration.get("user_id"))));
	}

	@Test
	public void withoutConnectionTheErrorShowsAndNothingIsStored() {
		openLogin();
		// The login screen is opened while the server is still up so the app settings arrive; only
		// then is the server stopped, so the Facebook request alone meets the missing connection.
		StubServer.stop();
		mMain.findViewById(R.id.bt_setup_facebook).performClick();
		// The failure shows as a toast, so the wait ends on the first toast shown.
		await(() -> ShadowToast.getLatestToast() != null);

		assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
		// Nothing may have moved on or been saved: the login screen stays and the preferences hold
		// no created user, no Facebook flag and no profile.
		assertTrue(currentFragment(mMain) instanceof LoginFragment);
		assertFalse(Preferences.isUserCreated());
		assertFalse(Preferences.isLoggedInFacebook());
		assertNull(Preferences.readUserProfile());
	}

	@Test
	public void newAccountFillsTheFacebookFormAndIsCreated() {
		// The store is empty, so no user has this Facebook account and the app opens the profile
		// form for a new account instead of search.
		openLogin().findViewById(R.id.bt_setup_facebook).performClick();
		await(() -> currentFragment(mMain) instanceof ProfileFragment);
		ItemView name = (ItemView) mMain.findViewById(R.id.profile_item_name);
		// Name and age are taken from the Facebook account, as the assertions on the created user
		// show, so their rows are hidden on this form.
		await(() -> name.getVisibility() == View.GONE);
		assertEquals(View.GONE, mMain.findViewById(R.id.profile_item_age).getVisibility());

		// Only the rows the Facebook form still asks for are filled, by choice key rather than by
		// shown text.
		chooseKey(item(R.id.profile_item_messenger), "skype");
		((EditText) mMain.findViewById(R.id.profile_item_messenger_id).findViewById(R.id.content)).setText("anna.fb");
		// One choice key sets both gender and orientation.
		chooseKey(item(R.id.profile_item_gender_iam), "1;heterosexual");
		chooseKey(item(R.id.profile_item_country), "us");
		ItemView area = (ItemView) mMain.findViewById(R.id.profile_item_area);
		// The area list follows the chosen country, and chooseKey does not wait, so the list is
		// awaited until it holds the area key.
		await(() -> area.getChoiceKeys() != null && area.getChoiceKeys().contains("us-ca"));
		chooseKey(item(R.id.profile_item_area), "us-ca");

		// Get started sends the create request; search opens once the server has answered.
		mMain.findViewById(R.id.bt_get_started).performClick();
		await(() -> currentFragment(mMain) instanceof SearchTabsFragment);

		// The store was empty before, so its only user is the one just created.
		Map<String, Object> created = StubServer.store().users().get(0);
		assertEquals("name and age from the Facebook account", "Anna", created.get("name"));
		// Age is never typed: the expected value is whole years from the account's birth date up
		// to today, the same computation the app must make, so it changes with the date; it is
		// compared as a long, the type the stored value has.
		assertEquals((long) Period.between(LocalDate.of(1992, 6, 15), LocalDate.now()).getYears(), created.get("age"));
		assertEquals("100001", created.get("facebook_id"));
		assertEquals("anna.fb", created.get("messenger_username"));
		assertEquals(created.get("token"), Preferences.getAccessToken());
		assertTrue(Preferences.isLoggedInFacebook());
		assertEquals("Anna", Preferences.readUserProfile().getValue("name"));
	}

	@Test
	public void pictureFromAFacebookAlbumIsImportedIntoTheProfile() throws Exception {
		// Signs in and takes the picker intent MainActivity started; receiveResult answers it by
		// matching that intent.
		ShadowActivity.IntentForResult pick = openPicker();
		shadowOf(mMain).receiveResult(pick.intent, Activity.RESULT_OK, pickSecondPhotoOfFirstAlbum(pick.intent));
		assertSecondPhotoIsSavedInTheProfile();
	}

	@Test
	public void pictureChosenBeforeTheRecreatedProfileResumesIsImported() throws Exception {
		ShadowActivity.IntentForResult pick = openPicker();
		// The picker's result is built before the activity is torn down, since it needs only the
		// picker intent.
		Intent result = pickSecondPhotoOfFirstAlbum(pick.intent);
		// The profile screen was recreated behind the picker: the result comes before onResume.
		Bundle state = new Bundle();
		// Pause, stop, save and destroy follow what happens to an activity left in the background.
		mController.pause().stop().saveInstanceState(state).destroy();
		// Create, start, restore and postCreate bring the new instance up to just before resume.
		mController = Robolectric.buildActivity(MainActivity.class).create(state).start()
				.restoreInstanceState(state).postCreate(state);
		mMain = mController.get();
		// The request code from the first instance is passed directly, as the new instance has no
		// record of starting the picker.
		shadowOf(mMain).callOnActivityResult(pick.requestCode, Activity.RESULT_OK, result);
		// Resuming only after the result makes the profile keep the picked photo through its own
		// onResume.
		mController.resume().visible();
		assertSecondPhotoIsSavedInTheProfile();
	}

	@Test
	public void albumsAndPhotosOfEveryGraphPageAreOffered() {
		// The Graph gives 25 items a page.
		List<Map<String, Object>> photos = new ArrayList<>();
		List<Map<String, Object>> albums = new ArrayList<>();
		// 26 is one more than a page, so both the album list and each album's photos are complete
		// only if a second page is fetched; every album shares the same 26 photos.
		for (int i = 0; i < 26; i++) {
			photos.add(Map.of("id", "3100" + i, "file", "fb_photo_1.jpg", "updated_time", "2015-03-01T10:00:00+0000"));
			albums.add(Map.of("id", "2100" + i, "name", "Album " + i, "type", "normal", "photos", photos));
		}
		// Seeds the stub's Facebook albums with these 26 albums.
		StubServer.store().setSeed(albums, "facebook", "albums");
		PhotoPickerActivity picker = Robolectric.buildActivity(PhotoPickerActivity.class, openPicker().intent).setup().get();
		GridView albumGrid = (GridView) picker.findViewById(R.id.grid_view);
		// A count of 26 shows the second album page was fetched and added to the first.
		await(() -> albumGrid.getAdapter().getCount() == 26);
		albumGrid.performItemClick(null, 0, 0);
		// Opening an album swaps in a new grid, so the wait compares against the old grid before
		// counting the 26 photos.
		await(() -> ((GridView) picker.findViewById(R.id.grid_view)) != albumGrid
				&& ((GridView) picker.findViewById(R.id.grid_view)).getAdapter().getCount() == 26);
	}

	/** Signs in with Facebook, opens the own profile's edit form and taps its large picture. */
	private ShadowActivity.IntentForResult openPicker() {
		// A user with a Facebook id, so the Facebook button signs in rather than opening the
		// sign-up form.
		StubServer.store().addUser(facebookProfile());
		openLogin().findViewById(R.id.bt_setup_facebook).performClick();
		await(() -> currentFragment(mMain) instanceof SearchTabsFragment);
		// Drawer position 1 leads to the own profile, shown as RequireLoginProfileFragment.
		openDrawerItem(mMain, 1);
		await(() -> currentFragment(mMain) instanceof RequireLoginProfileFragment);
		// The menu item switches the profile into its edit form; the large picture exists only
		// there, hence the wait.
		assertTrue(shadowOf(mMain).clickMenuItem(R.id.menu_profile_save_edit));
		await(() -> mMain.findViewById(R.id.iv_profile_large) != null);

		mMain.findViewById(R.id.iv_profile_large).performClick();
		// The tap starts PhotoPickerActivity for a result; the intent and request code are kept to
		// answer it later.
		ShadowActivity.IntentForResult pick = shadowOf(mMain).getNextStartedActivityForResult();
		assertEquals(PhotoPickerActivity.class.getName(), pick.intent.getComponent().getClassName());
		return pick;
	}

	/** The picker's answer when the second photo of the first album is tapped. */
	private static Intent pickSecondPhotoOfFirstAlbum(Intent pickIntent) {
		PhotoPickerActivity picker = Robolectric.buildActivity(PhotoPickerActivity.class, pickIntent).setup().get();
		GridView albums = (GridView) picker.findViewById(R.id.grid_view);
		// The wait expects the two albums of the default seed.
		await(() -> albums.getAdapter().getCount() == 2);
		// Waiting until the first cover has a drawable lets the image loading driven by the looper
		// clock finish before the grid changes.
		await(() -> albums.getChildCount() == 2
				&& ((ImageView) albums.getChildAt(0).findViewById(R.id.iv_photo_cover)).getDrawable() != null);
		// Tapping an album replaces the grid with that album's photos, so the new grid is looked
		// up after the change.
		albums.performItemClick(null, 0, 0);
		await(() -> ((GridView) picker.findViewById(R.id.grid_view)) != albums);
		GridView photos = (GridView) picker.findViewById(R.id.grid_view);
		await(() -> photos.getAdapter().getCount() == 2);
		// Position 1 is the second photo; picking it finishes the picker and leaves the result
		// intent returned here.
		photos.performItemClick(null, 1, 1);
		assertTrue(picker.isFinishing());
		return shadowOf(picker).getResultIntent();
	}

	private void assertSecondPhotoIsSavedInTheProfile() throws Exception {
		// The next slot enabling and the large picture getting a drawable show the import finished
		// before saving.
		await(() -> mMain.findViewById(R.id.iv_profile_small1).isEnabled());
		await(() -> ((ImageView) mMain.findViewById(R.id.iv_profile_large)).getDrawable() != null);
		// The second click on the same menu item saves the edit.
		assertTrue(shadowOf(mMain).clickMenuItem(R.id.menu_profile_save_edit));
		// The save reaches the server in the background, so the picture list is polled until it is
		// not empty.
		await(() -> !((List<?>) StubServer.store().users().get(0).get("profile_pictures")).isEmpty());

		Map<?, ?> picture = (Map<?, ?>) ((List<?>) StubServer.store().users().get(0).get("profile_pictures")).get(0);
		// The bytes stored for the picture must equal the stub file of the second photo, so the
		// photo is uploaded unchanged.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/images/fb_photo_2.jpg")),
				StubServer.store().media((String) picture.get("media_key")).data());
	}

	private static Map<String, Object> facebookProfile() {
		Map<String, Object> profile = serverProfile("Anna", 32, 1, "us", "us-ca");
		profile.put("messenger_username", "anna.s");
		profile.remove("dating_interests_keys");
		profile.put("facebook_id", "100001");
		return profile;
	}

	private ItemView item(int id) {
		return (ItemView) mMain.findViewById(id);
	}

	private MainActivity openLogin() {
		// setup runs the activity through resume and visible; the wait on the app settings lets
		// the login check see the settings the app fetches at start.
		mController = Robolectric.buildActivity(MainActivity.class).setup();
		mMain = mController.get();
		await(() -> App.getAppSettings().activeMessengers != null);
		assertTrue(currentFragment(mMain) instanceof LoginFragment);
		return mMain;
	}
}
