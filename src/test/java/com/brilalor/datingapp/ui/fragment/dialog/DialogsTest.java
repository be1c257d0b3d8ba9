/*
 * Drives two dialogs under Robolectric. One is an info dialog whose button label is given as
 * styled text; the other is a tutorial fragment embedded in an activity rather than shown as a
 * dialog. The main looper is idled after each show, so queued work runs before the asserts read
 * views. showEmbeddedTutorial builds the host and must run before the tutorial's view is read.
 */
package com.brilalor.datingapp.ui.fragment.dialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.text.SpannableString;
import android.view.View;
import android.widget.FrameLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.brilalor.datingapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** Dialogs that no job opens with these inputs. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

	@Test
	public void infoDialogTakesAStyledButtonLabel() {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		InfoTextDialog dialog = InfoTextDialog.createSimple("Title", "Message", new SpannableString("Fine"));
		dialog.show(host.getSupportFragmentManager(), "info");
		// show commits a fragment transaction. Idling the main looper runs it, so getDialog is no
		// longer null.
		shadowOf(Looper.getMainLooper()).idle();
		MaterialDialog shown = (MaterialDialog) dialog.getDialog();
		// The SpannableString label must come through as the plain text Fine.
		assertEquals("Fine", shown.getActionButton(DialogAction.POSITIVE).getText().toString());
	}

	@Test
	public void embeddedTutorialSitsBelowTheActionBar() {
		TutorialDialogFragment tutorial = showEmbeddedTutorial();
		int actionBarSize = tutorial.getResources().getDimensionPixelSize(R.dimen.abc_action_bar_default_height_material);
		// When embedded, the tutorial's root view must be padded at the top by exactly the action
		// bar height.
		assertEquals(actionBarSize, tutorial.getView().getPaddingTop());
	}

	@Test
	public void tutorialPagePadsItsImageOnTheSideAwayFromItsEdgeOnly() {
		ViewPager pager = (ViewPager) showEmbeddedTutorial().getView();
		int padding = pager.getResources().getDimensionPixelSize(R.dimen.tutorial_vertical_padding);
		for (int i = 0; i < pager.getChildCount(); i++) {
			View image = pager.getChildAt(i).findViewById(R.id.iv_webview);
			// Each page's image is padded on one side only: top plus bottom equals a single
			// padding, so one of the two is zero.
			assertEquals(padding, image.getPaddingTop() + image.getPaddingBottom());
		}
	}

	private static TutorialDialogFragment showEmbeddedTutorial() {
		ActivityController<ActionBarActivity> controller = Robolectric.buildActivity(ActionBarActivity.class);
		// The theme is set before setup so the activity is created with an AppCompat theme.
		// ActionBarActivity throws at creation without one.
		controller.get().setTheme(R.style.Theme_AppCompat_Light_DarkActionBar);
		ActionBarActivity host = controller.setup().get();
		FrameLayout container = new FrameLayout(host);
		container.setId(R.id.container);
		host.setContentView(container);
		TutorialDialogFragment tutorial = new TutorialDialogFragment();
		// commitNow adds the fragment at once. Idling 100 ms then lets posted and briefly delayed
		// main-looper work run.
		host.getSupportFragmentManager().beginTransaction().add(R.id.container, tutorial).commitNow();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return tutorial;
	}
}
