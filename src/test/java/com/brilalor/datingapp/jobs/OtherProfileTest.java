/*
 * Robolectric tests that drive MainActivity to another person's profile and check that profile
 * screen, the gallery it opens, the contact dialog, the sign-in prompt for a visitor without a
 * user, and the report flow. setUp starts and resets StubServer and adds two users: the one the
 * app signs in as, and a second one with one picture and a religion. Each test builds
 * MainActivity, either through signedInSearch or with the browse-without-login extra, waits for
 * the pictures grid, and calls openProfile before it touches the profile's views. Dialogs are
 * looked up by fragment tag, so a dismissed dialog shows up as null. Steps that wait on the server
 * are followed by await on a condition, and clicks are followed by idle, before anything is
 * asserted.
 */
package com.brilalor.datingapp.jobs;

import static com.brilalor.datingapp.jobs.JobSupport.await;
import static com.brilalor.datingapp.jobs.JobSupport.clickMenuItem;
import static com.brilalor.datingapp.jobs.JobSupport.currentFragment;
import static com.brilalor.datingapp.jobs.JobSupport.id;
import static com.brilalor.datingapp.jobs.JobSupport.idle;
import static com.brilalor.datingapp.jobs.JobSupport.location;
import static com.brilalor.datingapp.jobs.JobSupport.serverProfile;
import static com.brilalor.datingapp.jobs.JobSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.brilalor.datingapp.MainActivity;
import com.brilalor.datingapp.R;
import com.brilalor.datingapp.data.prefs.Preferences;
import com.brilalor.datingapp.model.UserMedia;
import com.brilalor.datingapp.model.UserProfile;
import com.brilalor.datingapp.ui.activity.GalleryActivity;
import com.brilalor.datingapp.ui.fragment.LoginFragment;
import com.brilalor.datingapp.ui.fragment.ProfileFragment;
import com.brilalor.datingapp.ui.fragment.SearchTabsFragment;
import com.brilalor.datingapp.ui.fragment.WebViewFragment;
import com.brilalor.datingapp.ui.fragment.dialog.ContactUserDialogFragment;
import com.brilalor.datingapp.ui.fragment.dialog.ReportUserDialogFragment;
import com.brilalor.datingapp.ui.view.profile.PicturesPager;
import com.brilalor.datingapp.utils.App;
import com.brilalor.stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Issue 14: another person's profile opened from the search results, its pictures, the contact
 * dialog and the report, against the stub server. Run under flock /tmp/stubserver.lock.
 * Native graphics: the profile blurs the decoded picture's pixels.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OtherProfileTest {

	/**
	 * The user the signed-in tests log in as; its token goes to Preferences and its id is checked
	 * as the sender of the report.
	 */
	private Map<String, Object> mMe;
	/**
	 * Kept as addUser returned it, because the gallery check reads its profile_pictures list,
	 * which setUp never puts in itself.
	 */
	private Map<String, Object> mAnna;

	@Before
	public void setUp() throws IOException {
		StubServer.start();
		// Clears what earlier tests stored, so the grid holds only the users added below and the
		// report count starts at zero.
		StubServer.reset();
		mMe = StubServer.store().addUser(profile("Me", 30, UserProfile.GENDER_MALE));
		// The picture is stored first, so that its generated media_key can be listed on the second
		// profile before that profile is added.
		Map<String, Object> picture = StubServer.store().addMedia(1, "image/jpeg",
				Files.readAllBytes(Paths.get("stubs/server/data/images/fb_photo_1.jpg")));
		Map<String, Object> anna = profile("Anna", 27, UserProfile.GENDER_FEMALE);
		// Wrapped in an ArrayList, which is mutable, instead of the fixed-size list that
		// Arrays.asList returns.
		anna.put("profile_images_keys", new ArrayList<>(Arrays.asList(picture.get("media_key"))));
		// A religion is set and no ethnicity is, which the first test relies on when it expects
		// one row VISIBLE and the other GONE.
		anna.put("religion_key", "hindu");
		mAnna = StubServer.store().addUser(anna);
	}

	@Test
	public void personFromTheResultsShowsTheirProfileAndPictures() {
		MainActivity main = signedInSearch();
		openProfile(main);

		View profile = currentFragment(main).getView();
		// The header joins the name and the age passed to profile(), which gives "Anna, 27".
		assertEquals("Anna, 27", text(profile, R.id.profile_item_name));
		// Anna is female, so the chat bar must use the female wording of the chat action.
		assertEquals(main.getString(R.string.chat_action_for_female), text(profile, R.id.tv_chat_action));
		assertEquals(View.VISIBLE, profile.findViewById(R.id.profile_item_religion).getVisibility());
		assertEquals("no ethnicity given: hidden", View.GONE,
				profile.findViewById(R.id.profile_item_ethnicity).getVisibility());

		// Tapping the picture opens it in the gallery.
		clickablePage((PicturesPager) profile.findViewById(R.id.profile_item_pager)).performClick();
		// Pops the intent that the tap recorded; it would be null if the tap had started nothing.
		Intent gallery = shadowOf(main).getNextStartedActivity();
		assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
		UserMedia media = gallery.getParcelableExtra(GalleryActivity.EXTRA_USER_MEDIA);
		// The parcelled media must be the first entry of the profile's pictures, that is, the
		// picture added in setUp.
		assertEquals(((List<Map<String, Object>>) mAnna.get("profile_pictures")).get(0).get("media_key"),
				media.mediaKey);
		// Starts the gallery from that same intent to check that it lays out with its image view.
		GalleryActivity shown = Robolectric.buildActivity(GalleryActivity.class, gallery).setup().get();
		assertNotNull(shown.findViewById(R.id.iv_gallery));

		// Leaving the profile counts one profile view.
		main.onBackPressed();
		idle();
		assertTrue(currentFragment(main) instanceof SearchTabsFragment);
		// Exactly one view is counted after leaving one profile once.
		assertEquals(1, Preferences.getProfileViewsCount());
	}

	@Test
	public void contactDialogCopiesTheMessengerIdAndOpensTheMessenger() {
		MainActivity main = signedInSearch();
		openProfile(main);
		// The contact dialog needs the messenger's entry in the app settings, which arrive in the
		// background; opening the dialog before then would race them.
		await(() -> App.getAppSettings().getMessenger("skype") != null);

		// Only opening the dialog is needed for the copy: the clipboard is checked before any
		// button is pressed.
		openContactDialog(main);
		Fragment contact = contactDialog(main);
		assertTrue(contact instanceof ContactUserDialogFragment);
		ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("anna", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("Skype Id", clipboard.getPrimaryClip().getDescription().getLabel().toString());

		// Skype is not installed: its store page opens, and the dialog closes.
		Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.skype.raider"));
		// Only the store intent resolves here and the launcher intent does not, so the button can
		// only fall back to the store page.
		shadowOf(main.getPackageManager()).addResolveInfoForIntent(store, resolveInfo("com.android.vending"));
		contact.getView().findViewById(R.id.bt_open_messenger).performClick();
		idle();
		Intent opened = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("market://details?id=com.skype.raider", opened.getDataString());
		// The click also dismisses the dialog, so its tag is no longer found and the profile stays
		// on top.
		assertNull(main.getSupportFragmentManager().findFragmentByTag("message_user_dialog"));
		assertTrue(currentFragment(main) instanceof ProfileFragment);

		// With Skype installed the app itself opens; the messenger's icon shows; keep browsing
		// closes the dialog.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage("com.skype.raider");
		// The store intent is still registered, so starting the launcher component here shows that
		// the installed app wins over the store.
		shadowOf(main.getPackageManager()).addResolveInfoForIntent(launcher, resolveInfo("com.skype.raider"));
		openContactDialog(main);
		ImageView icon = (ImageView) contactDialog(main).getView().findViewById(R.id.iv_messenger);
		// The icon loads in the background; the click waits until it is set.
		await(() -> icon.getDrawable() != null);
		contactDialog(main).getView().findViewById(R.id.bt_open_messenger).performClick();
		idle();
		// resolveInfo gives the component that package, so the started activity belongs to the
		// messenger.
		assertEquals("com.skype.raider", shadowOf(main).getNextStartedActivity().getComponent().getPackageName());

		openContactDialog(main);
		contactDialog(main).getView().findViewById(R.id.bt_keep_browsing).performClick();
		idle();
		assertNull(contactDialog(main));
		// Earlier starts were popped already, so an empty queue means that keep browsing started
		// nothing.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void withoutUserTheChatBarAsksToSignIn() {
		// No user is saved in Preferences in this test; the extra lets MainActivity open the
		// search anyway.
		Intent browse = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
				.putExtra(MainActivity.EXTRA_BROWSE_WITHOUT_LOGIN, true);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, browse).setup().get();
		await(() -> grid(main).getAdapter() != null && grid(main).getChildCount() > 0);
		openProfile(main);

		currentFragment(main).getView().findViewById(R.id.profile_item_action_chat).performClick();
		idle();
		// The contact dialog never opens without a user; the sign-in error dialog is shown
		// instead.
		assertNull(contactDialog(main));
		DialogFragment signIn = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("chat_login_error");
		MaterialDialog dialog = (MaterialDialog) signIn.getDialog();
		assertEquals(main.getString(R.string.chat_error_title), dialog.getTitleView().getText().toString());
		// The positive action is the one that leads on to the login screen.
		dialog.getActionButton(DialogAction.POSITIVE).performClick();
		idle();
		assertTrue(currentFragment(main) instanceof LoginFragment);
	}

	@Test
	public void reportReachesTheServer() {
		MainActivity main = signedInSearch();
		openProfile(main);

		// A link in the text opens in the web view screen.
		DialogFragment report = openReportDialog(main);
		TextView info = (TextView) report.getDialog().findViewById(R.id.tv_report_user_info);
		Spanned text = (Spanned) info.getText();
		// The first clickable span in the report text is the terms link.
		ClickableSpan terms = text.getSpans(0, text.length(), ClickableSpan.class)[0];
		terms.onClick(info);
		idle();
		assertTrue(currentFragment(main) instanceof WebViewFragment);
		WebView web = (WebView) currentFragment(main).getView().findViewById(R.id.web_view);
		assertEquals("https://example.com/terms", shadowOf(web).getLastLoadedUrl());
		assertEquals("Terms of Use", main.getSupportActionBar().getTitle().toString());
		// Going back returns to the profile, so its report menu item can be clicked again.
		main.onBackPressed();
		idle();

		// Cancel sends nothing.
		openReportDialog(main).getDialog().findViewById(R.id.bt_report_cancel).performClick();
		idle();
		// Cancel dismisses the dialog, and reports() is still empty at this point.
		assertNull(main.getSupportFragmentManager().findFragmentByTag("report_user_dialog"));

		Button reportButton = (Button) openReportDialog(main).getDialog().findViewById(R.id.bt_report_user);
		assertEquals("Report", reportButton.getText().toString());
		reportButton.performClick();
		// The server stores the report before it answers: wait for the app to have the answer too.
		await(() -> !StubServer.store().reports().isEmpty()
				&& main.getSupportFragmentManager().findFragmentByTag("report_info_dialog") != null);

		// Exactly one report, although the dialog has been opened three times.
		assertEquals(1, StubServer.store().reports().size());
		Map<String, Object> sent = StubServer.store().reports().get(0);
		// Casting to Number and calling longValue compares the ids whether the store holds an
		// Integer or a Long.
		assertEquals(id(mAnna), ((Number) sent.get("reported_id")).longValue());
		assertEquals(id(mMe), ((Number) sent.get("user_id")).longValue());
		assertNull(main.getSupportFragmentManager().findFragmentByTag("report_user_dialog"));
		DialogFragment done = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("report_info_dialog");
		assertEquals(main.getString(R.string.report_dialog_title), ((MaterialDialog) done.getDialog()).getTitleView().getText().toString());
	}

	// ---------------------------------------------------------------------------------------------
	// Helpers

	private MainActivity signedInSearch() {
		// Both the token and the profile are saved before the activity is built, so MainActivity
		// starts signed in as mMe.
		Preferences.setIsUserCreated(true, (String) mMe.get("token"));
		Preferences.saveUserProfile(new UserProfile(mMe));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Waiting for at least one child keeps getChildAt(0) in openProfile from being null.
		await(() -> grid(main).getAdapter() != null && grid(main).getChildCount() > 0);
		return main;
	}

	/** Taps the first person of the pictures grid and waits for their profile. */
	private void openProfile(MainActivity main) {
		GridView grid = grid(main);
		// Clicks position 0 with its view and its adapter id, as a tap on the first grid cell
		// does.
		grid.performItemClick(grid.getChildAt(0), 0, grid.getAdapter().getItemId(0));
		// The fragment class alone is not enough: its view and the name item must also exist
		// before tests read them.
		await(() -> currentFragment(main) instanceof ProfileFragment && currentFragment(main).getView() != null
				&& currentFragment(main).getView().findViewById(R.id.profile_item_name) != null);
	}

	private static void openContactDialog(MainActivity main) {
		// The same chat action opens the contact dialog for a user and the sign-in prompt for a
		// visitor without one.
		currentFragment(main).getView().findViewById(R.id.profile_item_action_chat).performClick();
		idle();
	}

	private static Fragment contactDialog(MainActivity main) {
		return main.getSupportFragmentManager().findFragmentByTag("message_user_dialog");
	}

	private static DialogFragment openReportDialog(MainActivity main) {
		clickMenuItem(main, R.id.menu_profile_report_user);
		// The assertion fails the test at once if the report dialog did not open under its tag.
		Fragment report = main.getSupportFragmentManager().findFragmentByTag("report_user_dialog");
		assertTrue(report instanceof ReportUserDialogFragment);
		return (DialogFragment) report;
	}

	private static GridView grid(MainActivity main) {
		return (GridView) main.findViewById(R.id.tab_picview_grid);
	}

	/**
	 * Scans the pager's direct children in order and returns the first one with a click listener;
	 * if none has one, an AssertionError stops the test.
	 */
	private static View clickablePage(ViewGroup pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).hasOnClickListeners()) {
				return pager.getChildAt(i);
			}
		}
		throw new AssertionError("no picture page to tap");
	}

	/**
	 * A minimal match for the shadow package manager; for example, resolveInfo("a.b") names the
	 * component a.b/a.b.Main.
	 */
	private static ResolveInfo resolveInfo(String packageName) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = packageName;
		info.activityInfo.name = packageName + ".Main";
		return info;
	}

	private static Map<String, Object> profile(String name, int age, int gender) {
		// Location names are added to the serverProfile map, so screens have a country and an area
		// to display.
		Map<String, Object> profile = serverProfile(name, age, gender, "US", "US-CA");
		location(profile).put("country", "United States");
		location(profile).put("area", "California");
		return profile;
	}
}
