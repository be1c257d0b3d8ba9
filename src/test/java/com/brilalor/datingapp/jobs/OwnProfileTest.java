/*
 * Robolectric tests for the signed-in user's own profile against StubServer. The drawer opens a
 * read-only profile filled from the server, and the save/edit menu item switches between that view
 * and an edit form, saving changes back to the server. The update reminder form appears on a
 * counted launch once fresh settings arrive. A visitor without a user is sent to login, and the
 * user sync on coming to the foreground is throttled. setUp resets the server and UserSync's
 * last-sync time. Tests sign in through JobSupport.signIn and then usually use launch(), which
 * waits until App's settings stop reporting fromCache. itemText and item read ItemViews inside the
 * current fragment's view.
 */
package com.brilalor.datingapp.jobs;

import static com.brilalor.datingapp.jobs.JobSupport.await;
import static com.brilalor.datingapp.jobs.JobSupport.choose;
import static com.brilalor.datingapp.jobs.JobSupport.clickMenuItem;
import static com.brilalor.datingapp.jobs.JobSupport.currentFragment;
import static com.brilalor.datingapp.jobs.JobSupport.id;
import static com.brilalor.datingapp.jobs.JobSupport.idle;
import static com.brilalor.datingapp.jobs.JobSupport.openDrawerItem;
import static com.brilalor.datingapp.jobs.JobSupport.serverProfile;
import static com.brilalor.datingapp.jobs.JobSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilalor.datingapp.MainActivity;
import com.brilalor.datingapp.R;
import com.brilalor.datingapp.data.prefs.Preferences;
import com.brilalor.datingapp.manager.userprofile.sync.UserSync;
import com.brilalor.datingapp.model.UserProfile;
import com.brilalor.datingapp.ui.fragment.LoginFragment;
import com.brilalor.datingapp.ui.fragment.ProfileFragment;
import com.brilalor.datingapp.ui.fragment.RequireLoginProfileFragment;
import com.brilalor.datingapp.ui.fragment.SearchTabsFragment;
import com.brilalor.datingapp.ui.view.CirclePageIndicator;
import com.brilalor.datingapp.ui.view.profile.ItemView;
import com.brilalor.datingapp.ui.view.profile.PicturesPager;
import com.brilalor.datingapp.utils.App;
import com.brilalor.stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Issue 12: the own profile from the drawer (read-only, edit and save), the profile update
 * reminder once fresh settings arrive, and the user sync when the app comes to the foreground.
 * Run under flock /tmp/stubserver.lock.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OwnProfileTest {

	@Before
	public void setUp() {
		StubServer.start();
		// Clears users, media and settings state left by earlier tests, so the media ids 1 and 2
		// in fullProfile are free.
		StubServer.reset();
		// The sync's 15-minute rule is kept in a static; each test starts like a fresh process.
		ReflectionHelpers.setStaticField(UserSync.class, "sLastUserSyncTime", 0L);
	}

	@Test
	public void drawerProfileShowsTheUserFromTheServer() throws Exception {
		// signIn returns the user's map; its id is used later to read the server's copy.
		Map<String, Object> user = signIn(fullProfile());
		// The stored copy is older than the server's: the screen shows the server's.
		Map<String, Object> stale = new LinkedHashMap<>(user);
		stale.put("personal_message", "old message");
		Preferences.saveUserProfile(new UserProfile(stale));

		MainActivity main = launch();
		openDrawerItem(main, 1);
		// Waiting for the server's message, rather than "old message", proves that the screen
		// replaced the stored copy.
		await(() -> currentFragment(main) instanceof RequireLoginProfileFragment
				&& "Hello there".equals(itemText(main, R.id.profile_item_message)));

		// Keys such as asian and buddhist are shown as their display names.
		assertEquals("Asian", itemText(main, R.id.profile_item_ethnicity));
		assertEquals("Chat, Dating", itemText(main, R.id.profile_item_lookingfor));
		assertEquals("Buddhist", itemText(main, R.id.profile_item_religion));
		assertEquals("A straight woman", itemText(main, R.id.profile_item_gender_iam));
		// The chat bar is hidden on one's own profile.
		assertEquals(View.GONE, main.findViewById(R.id.profile_item_action_chat).getVisibility());

		PicturesPager pager = (PicturesPager) main.findViewById(R.id.profile_item_pager);
		CirclePageIndicator indicator = (CirclePageIndicator) main.findViewById(R.id.cpi_pictures_pager);
		// Read by reflection, because the indicator exposes its pager only through the private
		// mViewPager field.
		assertSame("two pictures: the indicator follows the pager", pager,
				ReflectionHelpers.getField(indicator, "mViewPager"));
		TextView name = pager.findViewById(R.id.profile_item_name);
		assertNotNull("the details page", name);
		assertEquals("Anna, 28", name.getText().toString());
		assertEquals("California, United States",
				((TextView) pager.findViewById(R.id.profile_item_location)).getText().toString());
		// The details page ends above the indicator, whose frame is no taller than the pager.
		View lastActive = pager.findViewById(R.id.profile_item_lastactive);
		int[] indicatorAt = new int[2];
		int[] lastActiveAt = new int[2];
		indicator.getLocationInWindow(indicatorAt);
		lastActive.getLocationInWindow(lastActiveAt);
		assertTrue(lastActive.getHeight() > 0);
		// Window coordinates: a row at y 400 with a height of 50 ends at 450 and passes against an
		// indicator at 460, but fails against one at 440.
		assertTrue(lastActiveAt[1] + lastActive.getHeight() <= indicatorAt[1]);
		// The pager fills its parent's full height.
		assertEquals(pager.getHeight(), ((View) pager.getParent()).getHeight());
		// The messenger icon loads in the background, so the test waits instead of asserting at
		// once.
		await(() -> ((ImageView) main.findViewById(R.id.profile_item_messenger)).getDrawable() != null);
	}

	@Test
	public void editedProfileIsSavedOnTheServerAndShown() throws Exception {
		Map<String, Object> user = signIn(fullProfile());
		MainActivity main = launch();
		openDrawerItem(main, 1);
		await(() -> "Hello there".equals(itemText(main, R.id.profile_item_message)));

		// The same menu item opens the edit form here and saves it below.
		clickMenuItem(main, R.id.menu_profile_save_edit);
		// The area is the item waited on because the form is only fully filled once it shows
		// California.
		await(() -> "user_profile_edit".equals(currentFragment(main).getTag())
				&& "California".equals(itemText(main, R.id.profile_item_area)));
		assertEquals("Anna", itemText(main, R.id.profile_item_name));
		assertEquals("28", itemText(main, R.id.profile_item_age));
		assertEquals("Skype", itemText(main, R.id.profile_item_messenger));
		assertEquals("United States", itemText(main, R.id.profile_item_country));
		assertEquals("Buddhist", itemText(main, R.id.profile_item_religion));

		((TextView) currentFragment(main).getView().findViewById(R.id.profile_item_name)
				.findViewById(R.id.content)).setText("Anna Maria");
		// choose picks an option by its label, not by its key.
		choose(item(main, R.id.profile_item_religion), "Christian");
		choose(item(main, R.id.profile_item_area), "New York");
		clickMenuItem(main, R.id.menu_profile_save_edit);

		await(() -> currentFragment(main) instanceof RequireLoginProfileFragment
				&& "Christian".equals(itemText(main, R.id.profile_item_religion)));
		TextView name = (TextView) currentFragment(main).getView().findViewById(R.id.profile_item_name);
		// The header shows the edited name joined with the unchanged age.
		assertEquals("Anna Maria, 28", name.getText().toString());
		// The server names the codes that the form sends.
		assertEquals("New York, United States", ((TextView) currentFragment(main).getView()
				.findViewById(R.id.profile_item_location)).getText().toString());
		Map<String, Object> saved = StubServer.store().user(id(user));
		assertEquals("Anna Maria", saved.get("name"));
		// The label Christian reaches the server as the key christian.
		assertEquals("christian", saved.get("religion_key"));
		// Fields that the form did not change survive the save.
		assertEquals("Hello there", saved.get("personal_message"));
		// The saved answer also replaces the copy in Preferences.
		assertEquals("Anna Maria", Preferences.readUserProfile().getValue("name"));
	}

	@Test
	public void freshSettingsShowTheReminderWithOnlyTheMissingItems() throws Exception {
		Map<String, Object> profile = fullProfile();
		// With ethnicity and religion removed, the reminder should offer those two rows and hide
		// the rest.
		profile.remove("ethnicity_key");
		profile.remove("religion_key");
		Map<String, Object> user = signIn(profile);
		// Two launches since sign-in; update_reminder_count is 3, so this one is due.
		Preferences.increaseAppLaunchCount();
		Preferences.increaseAppLaunchCount();

		MainActivity main = launch();
		await(() -> currentFragment(main) instanceof ProfileFragment
				&& currentFragment(main).getView() != null);
		View form = currentFragment(main).getView();
		// Dating interests are filled in, so the looking-for row is hidden.
		assertEquals(View.GONE, form.findViewById(R.id.profile_item_lookingfor).getVisibility());
		assertEquals(View.VISIBLE, form.findViewById(R.id.profile_item_ethnicity).getVisibility());
		assertEquals(View.VISIBLE, form.findViewById(R.id.profile_item_religion).getVisibility());

		choose(item(main, R.id.profile_item_ethnicity), "White");
		choose(item(main, R.id.profile_item_religion), "None");
		// The reminder's own save button sends the two choices and returns to the search.
		form.findViewById(R.id.bt_profile_update_save).performClick();

		await(() -> currentFragment(main) instanceof SearchTabsFragment);
		Map<String, Object> saved = StubServer.store().user(id(user));
		assertEquals("white", saved.get("ethnicity_key"));
		assertEquals("none", saved.get("religion_key"));
		// The interests that were already set are kept as they were.
		assertEquals(Arrays.asList("chat", "dating"), saved.get("dating_interests_keys"));
	}

	@Test
	public void reminderWaitsForItsLaunchAndSkipGoesBack() throws Exception {
		Map<String, Object> profile = fullProfile();
		// Only religion is missing, so only that row should appear on the due launch.
		profile.remove("religion_key");
		Map<String, Object> user = signIn(profile);

		// Launches 1 and 2 since sign-in: no reminder, with fresh settings on both.
		for (int launch = 1; launch <= 2; launch++) {
			// Each early launch runs the full setup, waits for fresh settings and settles, so that
			// a reminder, if one were due, would have had time to appear.
			ActivityController<MainActivity> earlier = Robolectric.buildActivity(MainActivity.class).setup();
			await(() -> !App.getAppSettings().fromCache);
			settle();
			assertTrue(currentFragment(earlier.get()) instanceof SearchTabsFragment);
			// Torn down before the next build, so only one MainActivity is alive at a time.
			earlier.pause().stop().destroy();
		}

		// Launch 3: the settings are already fresh when MainActivity starts.
		MainActivity main = launch();
		await(() -> currentFragment(main) instanceof ProfileFragment
				&& currentFragment(main).getView() != null);
		View form = currentFragment(main).getView();
		assertEquals(View.GONE, form.findViewById(R.id.profile_item_lookingfor).getVisibility());
		assertEquals(View.GONE, form.findViewById(R.id.profile_item_ethnicity).getVisibility());
		assertEquals(View.VISIBLE, form.findViewById(R.id.profile_item_religion).getVisibility());

		form.findViewById(R.id.bt_profile_update_skip).performClick();
		await(() -> currentFragment(main) instanceof SearchTabsFragment);
		// Skip sends nothing: the server's user still has no religion.
		assertNull(StubServer.store().user(id(user)).get("religion_key"));
	}

	@Test
	public void withoutUserTheDrawerProfileOpensTheLoginScreen() {
		Intent browse = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
				.putExtra(MainActivity.EXTRA_BROWSE_WITHOUT_LOGIN, true);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, browse).setup().get();
		await(() -> currentFragment(main) instanceof SearchTabsFragment);

		// Drawer item 1 is the profile entry, which, without a user, leads to login.
		openDrawerItem(main, 1);
		await(() -> currentFragment(main) instanceof LoginFragment);
	}

	@Test
	public void comingToTheForegroundSyncsTheStoredUserAtMostEvery15Minutes() throws Exception {
		Map<String, Object> user = signIn(fullProfile());
		Map<String, Object> stale = new LinkedHashMap<>(user);
		stale.put("name", "Old name");
		// Only the local copy gets the old name; the server keeps Anna.
		Preferences.saveUserProfile(new UserProfile(stale));

		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		// The startup sync writes the server's name into Preferences, and the drawer header shows
		// it.
		await(() -> "Anna".equals(Preferences.readUserProfile().getValue("name"))
				&& "Anna".equals(((TextView) main.findViewById(R.id.profile_username)).getText().toString()));

		// Back in the foreground within 15 minutes: no second sync.
		Preferences.saveUserProfile(new UserProfile(stale));
		// A full background-to-foreground cycle, well within 15 minutes of the first sync.
		controller.pause().stop().start().resume();
		settle();
		// The name is still the stale one, so no sync ran on resume.
		assertEquals("Old name", Preferences.readUserProfile().getValue("name"));
	}

	private static Map<String, Object> fullProfile() throws Exception {
		// Two media entries with ids 1 and 2 but the same JPEG bytes; two pictures are what makes
		// the page indicator appear.
		Map<String, Object> first = StubServer.store().addMedia(1, "image/jpeg", image());
		Map<String, Object> second = StubServer.store().addMedia(2, "image/jpeg", image());
		Map<String, Object> profile = serverProfile("Anna", 28, UserProfile.GENDER_FEMALE, "us", "us-ca");
		profile.put("messenger_username", "anna.s");
		profile.put("personal_message", "Hello there");
		profile.put("ethnicity_key", "asian");
		profile.put("dating_interests_keys", Arrays.asList("chat", "dating"));
		profile.put("religion_key", "buddhist");
		profile.put("profile_images_keys", Arrays.asList(first.get("media_key"), second.get("media_key")));
		return profile;
	}

	private static byte[] image() throws Exception {
		return Files.readAllBytes(Paths.get("stubs/server/data/images/fb_photo_1.jpg"));
	}

	/** MainActivity as the launcher starts it, once the fresh settings have arrived. */
	private static MainActivity launch() {
		// Waiting until the settings no longer report fromCache keeps the reminder and the
		// messenger lookups from racing the settings request.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		await(() -> !App.getAppSettings().fromCache);
		return main;
	}

	private static ItemView item(MainActivity main, int itemId) {
		// The cast fails if the id does not belong to an ItemView.
		return (ItemView) currentFragment(main).getView().findViewById(itemId);
	}

	private static String itemText(MainActivity main, int itemId) {
		View item = currentFragment(main).getView().findViewById(itemId);
		// Returns null when the current view lacks the item, so the awaits can compare against
		// literals with equals without failing.
		return item == null ? null : ((TextView) item.findViewById(R.id.content)).getText().toString();
	}

	/** Lets background work that may have started come back to the main looper. */
	private static void settle() throws InterruptedException {
		// Background threads get a fixed half second, then idle runs whatever they posted to the
		// main looper.
		Thread.sleep(500);
		idle();
	}
}
