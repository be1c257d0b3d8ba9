/*
 * Robolectric tests of how the app starts, each against a freshly reset stub server. The launch
 * intent opens WelcomeActivity. For a new user it shows six wizard pages whose browse button
 * starts MainActivity in browse-without-login mode and finishes the wizard, and whose sign-in
 * button starts MainActivity for a result. For a user already created, it shows only the logo page
 * and moves on to MainActivity once the logo's animation has run. MainActivity without a user
 * opens the login screen with a drawer of home, profile and settings under a sign-up header. In
 * browse mode it opens the search screen, where the toolbar's navigation button opens the drawer.
 */
package com.brilalor.datingapp.jobs;

import static com.brilalor.datingapp.jobs.JobSupport.currentFragment;
import static com.brilalor.datingapp.jobs.JobSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.brilalor.datingapp.MainActivity;
import com.brilalor.datingapp.R;
import com.brilalor.datingapp.WelcomeActivity;
import com.brilalor.datingapp.data.prefs.Preferences;
import com.brilalor.datingapp.ui.fragment.LoginFragment;
import com.brilalor.datingapp.ui.fragment.SearchTabsFragment;
import com.brilalor.datingapp.ui.view.wizard.WizardPager;
import com.brilalor.stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

/**
 * Issue 8: the launcher's wizard, and MainActivity's first screen without a user and when
 * browsing without login.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Before
	public void setUp() {
		StubServer.start();
		// Every test starts and then resets the stub server, so none depends on the state an
		// earlier test left in it.
		StubServer.reset();
	}

	@Test
	public void launcherShowsTheWizardWhoseButtonsOpenTheApp() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// Pins WelcomeActivity as the activity a launcher opens.
		assertEquals(WelcomeActivity.class.getName(), launch.getComponent().getClassName());
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();

		WizardPager pager = (WizardPager) welcome.findViewById(R.id.wizard_pager);
		assertEquals("logo, four tutorial pages and get started", 6, pager.getAdapter().getCount());

		ShadowActivity shadow = shadowOf(welcome);
		welcome.findViewById(R.id.bt_wizard_browse).performClick();
		// getNextStartedActivity takes this intent off the shadow's record, so the sign-in check
		// below cannot pick it up.
		Intent browse = shadow.getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), browse.getComponent().getClassName());
		assertTrue(browse.getBooleanExtra(MainActivity.EXTRA_BROWSE_WITHOUT_LOGIN, false));
		assertTrue(welcome.isFinishing());

		welcome.findViewById(R.id.bt_wizard_signin).performClick();
		// Sign-in starts MainActivity for a result, so its intent is read from the for-result
		// record.
		ShadowActivity.IntentForResult signIn = shadow.getNextStartedActivityForResult();
		assertEquals(MainActivity.class.getName(), signIn.intent.getComponent().getClassName());
	}

	@Test
	public void signedInUserSeesTheLogoThenTheApp() {
		// Set before the activity is built, so the wizard is created with the logo page alone.
		Preferences.setIsUserCreated(true, "token");
		ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
		WelcomeActivity welcome = controller.get();
		assertEquals(1, ((WizardPager) welcome.findViewById(R.id.wizard_pager)).getAdapter().getCount());

		// The logo's animation starts when the page is first drawn.
		View decor = welcome.getWindow().getDecorView();
		decor.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(
				decor.getWidth(), decor.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
		// Two seconds of main-looper time cover the animation and the start of MainActivity that
		// follows it.
		shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);

		assertEquals(MainActivity.class.getName(),
				shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
		assertTrue(welcome.isFinishing());
	}

	@Test
	public void withoutUserMainActivityOpensTheLoginScreenAndDrawer() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Work the activity queued during setup, such as showing its first fragment, runs before
		// the checks.
		idle();

		assertTrue(currentFragment(main) instanceof LoginFragment);
		ListView drawer = (ListView) main.findViewById(R.id.lv_drawer);
		// At least three rows; only the first three titles are checked, so rows added later do not
		// break the test.
		assertTrue(drawer.getAdapter().getCount() >= 3);
		assertEquals(main.getString(R.string.drawer_item_home), drawerTitle(drawer, 0));
		assertEquals(main.getString(R.string.drawer_item_profile), drawerTitle(drawer, 1));
		assertEquals(main.getString(R.string.drawer_item_settings), drawerTitle(drawer, 2));
		assertNotNull("the drawer's sign-up header", main.findViewById(R.id.bt_sign_up));
		assertNull("no profile header", main.findViewById(R.id.profile_username));
	}

	@Test
	public void browsingWithoutLoginOpensTheSearchScreen() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
				.putExtra(MainActivity.EXTRA_BROWSE_WITHOUT_LOGIN, true);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		idle();

		assertTrue(currentFragment(main) instanceof SearchTabsFragment);
		// The toolbar's drawer button opens the drawer as the frames are drawn.
		Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar_actionbar);
		assertNotNull(toolbar.getNavigationIcon());
		// The first ImageButton in the toolbar is taken as its navigation button.
		JobSupport.find(toolbar, ImageButton.class).performClick();
		DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
		View decor = main.getWindow().getDecorView();
		Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
		// At most 50 frames of 20 ms, one simulated second, each drawn so the drawer's slide
		// advances; the loop stops early once the drawer is open.
		for (int frame = 0; frame < 50 && !drawer.isDrawerOpen(GravityCompat.START); frame++) {
			decor.draw(canvas);
			JobSupport.idleFor(Duration.ofMillis(20));
		}
		assertTrue(drawer.isDrawerOpen(GravityCompat.START));
	}

	private static String drawerTitle(ListView drawer, int position) {
		// A null convertView makes the adapter inflate a fresh row, whether or not the list has
		// laid out that position.
		View row = drawer.getAdapter().getView(position, null, drawer);
		return ((TextView) row.findViewById(R.id.item_drawer_title)).getText().toString();
	}
}
