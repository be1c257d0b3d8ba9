/*
 * Checks signing up without Facebook: openForm reaches ProfileFragment from the login screen,
 * fillRequiredFields fills each required row through its popup, number picker or text field, and
 * Get started creates the user on the stub server. Pictures go through ImageCropActivity, run
 * separately with the intent the form started; its picker is answered with a content Uri served by
 * the shadow content resolver, and its Done result, a file Uri, is handed back to MainActivity.
 * writeRedImage makes an all-red source, so the shown and uploaded pictures can be checked by
 * their centre pixel. The rule records UserCreateEvent posts, and each test starts and resets the
 * stub server first.
 */
package com.brilalor.datingapp.jobs;

import static com.brilalor.datingapp.jobs.JobSupport.await;
import static com.brilalor.datingapp.jobs.JobSupport.choose;
import static com.brilalor.datingapp.jobs.JobSupport.currentFragment;
import static com.brilalor.datingapp.jobs.JobSupport.find;
import static com.brilalor.datingapp.jobs.JobSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.brilalor.datingapp.MainActivity;
import com.brilalor.datingapp.R;
import com.brilalor.datingapp.data.prefs.Preferences;
import com.brilalor.datingapp.manager.userprofile.event.UserCreateEvent;
import com.brilalor.datingapp.ui.activity.ImageCropActivity;
import com.brilalor.datingapp.ui.fragment.LoginFragment;
import com.brilalor.datingapp.ui.fragment.ProfileFragment;
import com.brilalor.datingapp.ui.fragment.SearchTabsFragment;
import com.brilalor.datingapp.ui.view.profile.ItemView;
import com.brilalor.datingapp.utils.App;
import com.brilalor.stubserver.Store;
import com.brilalor.stubserver.StubServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

/**
 * Issue 10: sign-up without Facebook from the login screen, with a picture picked and cropped in
 * ImageCropActivity. Run under flock /tmp/stubserver.lock.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ManualSignUpTest {

	private MainActivity mMain;

	/**
	 * Only events posted while the current test runs are kept.
	 */
	@Rule
	public final JobSupport.Events<UserCreateEvent> mCreateEvents = new JobSupport.Events<>(UserCreateEvent.class);

	@Before
	public void setUp() {
		StubServer.start();
		StubServer.reset();
	}

	@Test
	public void filledFormWithCroppedPictureCreatesTheUser() throws Exception {
		openForm();

		// The large slot is the first picture slot; filling it should open the next one.
		pickAndCropPicture(R.id.iv_profile_large);
		// The slot holds a BitmapDrawable once the picture has loaded, which pickAndCropPicture
		// waited for.
		Bitmap shown = ((BitmapDrawable) ((ImageView) mMain.findViewById(R.id.iv_profile_large)).getDrawable()).getBitmap();
		assertTrue(isRed(shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2)));
		assertTrue("the next slot opens", mMain.findViewById(R.id.iv_profile_small1).isEnabled());

		// A non-empty answer makes the form complete together with the picture already picked.
		fillRequiredFields("Rex");
		mMain.findViewById(R.id.bt_get_started).performClick();
		await(() -> currentFragment(mMain) instanceof SearchTabsFragment);

		List<Map<String, Object>> users = StubServer.store().users();
		assertEquals(1, users.size());
		Map<String, Object> user = users.get(0);
		assertEquals("Anna", user.get("name"));
		assertEquals("kik", user.get("messenger_type_key"));
		assertEquals("anna.k", user.get("messenger_username"));
		// Numbers come back from the store as long, so age and gender are compared with long
		// literals.
		assertEquals(29L, user.get("age"));
		assertEquals(1L, user.get("gender"));
		assertEquals("heterosexual", user.get("sexual_orientation_key"));
		// The app sends the codes together with the readable country and area names chosen in the
		// form.
		assertEquals(Map.of("country_code", "us", "area_code", "us-ca", "country", "United States", "area", "California"),
				user.get("location"));
		assertEquals("first_pet", user.get("question_key"));
		assertEquals("Rex", user.get("answer"));
		// The picture is the square crop of the picked image.
		List<?> pictureKeys = (List<?>) user.get("profile_images_keys");
		// One picture slot was filled, so there is one image key.
		assertEquals(1, pictureKeys.size());
		Store.Media media = StubServer.store().media((String) pictureKeys.get(0));
		assertEquals(1, media.type());
		Bitmap uploaded = BitmapFactory.decodeByteArray(media.data(), 0, media.data().length);
		// The source is 120 by 90, so equal sides show the crop, not the original, was uploaded.
		assertEquals(uploaded.getWidth(), uploaded.getHeight());
		assertTrue(isRed(uploaded.getPixel(uploaded.getWidth() / 2, uploaded.getHeight() / 2)));

		assertTrue(Preferences.isUserCreated());
		assertFalse(Preferences.isLoggedInFacebook());
		assertEquals(user.get("token"), Preferences.getAccessToken());
		assertEquals("Anna", Preferences.readUserProfile().getValue("name"));
		// Exactly one create event, carrying the typed name.
		assertEquals(1, mCreateEvents.list().size());
		assertEquals("Anna", mCreateEvents.list().get(0).user.getValue("name"));
	}

	@Test
	public void emptyRequiredFieldsAreNamedAndNothingIsSent() {
		openForm();
		// Everything but the answer is filled and no picture is picked, so two rows are missing.
		fillRequiredFields("");

		mMain.findViewById(R.id.bt_get_started).performClick();
		// Idle lets the dialog fragment be added before it is looked up by its tag.
		idle();

		DialogFragment dialog = (DialogFragment) mMain.getSupportFragmentManager().findFragmentByTag("tag.invalid_fields");
		assertNotNull(dialog);
		MaterialDialog shown = (MaterialDialog) dialog.getDialog();
		assertEquals(mMain.getString(R.string.required_fields), shown.getTitleView().getText().toString());
		// Each missing field is listed on its own line after a dash, the picture first and then
		// the answer.
		assertEquals("- " + mMain.getString(R.string.required_field_profile_image) + "\n- Secret answer",
				shown.getContentView().getText().toString());
		assertTrue(currentFragment(mMain) instanceof ProfileFragment);
		// Nothing was sent: the store is empty and no user is flagged as created.
		assertTrue(StubServer.store().users().isEmpty());
		assertFalse(Preferences.isUserCreated());
	}

	@Test
	public void cameraShotWithoutAUriIsCroppedAlsoAfterTurningTheScreen() throws Exception {
		openForm();
		// The tap starts ImageCropActivity, which is then built with that intent.
		mMain.findViewById(R.id.iv_profile_large).performClick();
		idle();
		Intent cropRequest = shadowOf(mMain).getNextStartedActivityForResult().intent;
		ActivityController<ImageCropActivity> crop = Robolectric.buildActivity(ImageCropActivity.class, cropRequest).setup();

		// A camera writes to the file the crop screen gave it and answers without a uri.
		Bundle state = new Bundle();
		// The saved state holds the file the crop screen prepared for the camera, under
		// state.img_out_file, and the red image is written there.
		crop.saveInstanceState(state);
		writeRedImage((File) state.getSerializable("state.img_out_file"));
		Intent picker = shadowOf(crop.get()).getNextStartedActivityForResult().intent;
		// An empty result intent has no data Uri, so the crop screen has to fall back to that
		// file.
		shadowOf(crop.get()).receiveResult(picker, Activity.RESULT_OK, new Intent());
		await(() -> crop.get().findViewById(R.id.animator_content) != null, "the crop view");

		// recreate goes through saved state, so the crop view must come back from the file kept
		// there.
		crop.recreate();
		await(() -> crop.get().findViewById(R.id.animator_content) != null, "the crop view after turning");
	}

	private void openForm() {
		mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The messengers of the form come from the settings the app fetches at start.
		await(() -> App.getAppSettings().activeMessengers != null);
		assertTrue(currentFragment(mMain) instanceof LoginFragment);
		// The manual setup button on the login screen opens the sign-up form.
		mMain.findViewById(R.id.bt_setup_manual).performClick();
		idle();
		assertTrue(currentFragment(mMain) instanceof ProfileFragment);
	}

	private void fillRequiredFields(String answer) {
		type(R.id.profile_item_name, "Anna");
		choose((ItemView) mMain.findViewById(R.id.profile_item_messenger), "Kik");
		type(R.id.profile_item_messenger_id, "anna.k");
		// Age is set through the number picker dialog, not typed.
		pickNumber(R.id.profile_item_age, 29);
		choose((ItemView) mMain.findViewById(R.id.profile_item_gender_iam), "A straight woman");
		choose((ItemView) mMain.findViewById(R.id.profile_item_country), "United States");
		// choose waits until the row has options, which covers the area list arriving after the
		// country is set.
		choose((ItemView) mMain.findViewById(R.id.profile_item_area), "California");
		choose((ItemView) mMain.findViewById(R.id.profile_item_question), "What was the name of your first pet?");
		type(R.id.profile_item_answer, answer);
	}

	/**
	 * Taps a picture slot; in ImageCropActivity the picker answers with a content Uri of a small
	 * red image, Done returns the crop, and the form uploads it and shows the server's picture.
	 */
	private void pickAndCropPicture(int slotId) throws Exception {
		mMain.findViewById(slotId).performClick();
		idle();
		// The slot starts ImageCropActivity for a result; its intent is used both to build the
		// crop screen and to match the result later.
		ShadowActivity.IntentForResult cropRequest = shadowOf(mMain).getNextStartedActivityForResult();
		assertEquals(ImageCropActivity.class.getName(), cropRequest.intent.getComponent().getClassName());

		ImageCropActivity crop = Robolectric.buildActivity(ImageCropActivity.class, cropRequest.intent).setup().get();
		// The crop screen starts a chooser at once to pick the source image.
		ShadowActivity.IntentForResult picker = shadowOf(crop).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_CHOOSER, picker.intent.getAction());

		File image = File.createTempFile("picked", ".png");
		image.deleteOnExit();
		writeRedImage(image);
		// The shadow content resolver serves this Uri from the temp file, so the crop screen reads
		// the red image through it.
		Uri picked = Uri.parse("content://com.android.providers.media.documents/document/image%3A7");
		shadowOf(crop.getContentResolver()).registerInputStream(picked, new FileInputStream(image));
		shadowOf(crop).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));
		// The crop view appears once the picked image has been read.
		await(() -> crop.findViewById(R.id.animator_content) != null);

		assertTrue(shadowOf(crop).clickMenuItem(R.id.menuitem_done));
		await(crop::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
		Intent result = shadowOf(crop).getResultIntent();
		// The crop comes back as a file Uri, not a content Uri.
		assertEquals("file", result.getData().getScheme());

		// receiveResult matches by the started intent, so the original crop request is passed.
		shadowOf(mMain).receiveResult(cropRequest.intent, Activity.RESULT_OK, result);
		ImageView slot = (ImageView) mMain.findViewById(slotId);
		await(() -> slot.getDrawable() instanceof BitmapDrawable);
	}

	private static void writeRedImage(File image) throws Exception {
		// 120 by 90 makes a square crop differ from the source, and an all-red bitmap stays red
		// under any crop.
		Bitmap bitmap = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(image)) {
			// PNG is lossless, so the colour is exact before any later JPEG step.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** Red, give or take JPEG's small shifts. */
	private static boolean isRed(int pixel) {
		// 220 and 40 leave slack around pure red's 255, 0 and 0.
		return Color.red(pixel) > 220 && Color.green(pixel) < 40 && Color.blue(pixel) < 40;
	}

	private void type(int itemId, String text) {
		EditText content = (EditText) mMain.findViewById(itemId).findViewById(R.id.content);
		content.setText(text);
		idle();
	}

	/** Opens the number row's picker dialog, sets the value and confirms. */
	private void pickNumber(int itemId, int value) {
		// The age row opens a MaterialDialog holding a NumberPicker.
		mMain.findViewById(itemId).performClick();
		idle();
		MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
		find(dialog.getCustomView(), NumberPicker.class).setValue(value);
		// The positive button confirms the value set on the picker.
		dialog.getActionButton(DialogAction.POSITIVE).performClick();
		idle();
	}
}
