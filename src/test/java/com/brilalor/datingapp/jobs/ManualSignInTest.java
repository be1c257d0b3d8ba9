/*
 * Checks signing in with a messenger id and a secret answer in ManualLoginFragment against the
 * stub server. setUp creates the user through the same user storage path as the app's manual
 * sign-up, waits until the server holds it and keeps the stored record in mUser. Each test opens a
 * fresh MainActivity through openManualLogin and walks the two steps with sendMessengerId and
 * sendAnswer, each of which waits until the loading message is replaced or the screen has changed.
 * Results are read from the shown message, the animator's current child, the preferences and the
 * UserCreateEvent posts the rule records.
 */
package com.brilalor.datingapp.jobs;

import static com.brilalor.datingapp.jobs.JobSupport.await;
import static com.brilalor.datingapp.jobs.JobSupport.choose;
import static com.brilalor.datingapp.jobs.JobSupport.currentFragment;
import static com.brilalor.datingapp.jobs.JobSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.brilalor.datingapp.MainActivity;
import com.brilalor.datingapp.R;
import com.brilalor.datingapp.data.prefs.Preferences;
import com.brilalor.datingapp.manager.userprofile.event.UserCreateEvent;
import com.brilalor.datingapp.manager.userprofile.storage.UserStorageFactory;
import com.brilalor.datingapp.model.UserProfile;
import com.brilalor.datingapp.net.RestUtil;
import com.brilalor.datingapp.net.request.user.AnswerQuestionRequest;
import com.brilalor.datingapp.ui.fragment.LoginFragment;
import com.brilalor.datingapp.ui.fragment.ManualLoginFragment;
import com.brilalor.datingapp.ui.fragment.SearchTabsFragment;
import com.brilalor.datingapp.ui.view.ProgressViewAnimator;
import com.brilalor.datingapp.ui.view.profile.ItemView;
import com.brilalor.datingapp.utils.App;
import com.brilalor.stubserver.StubServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.LinkedHashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Issue 11: sign-in with messenger id, secret question and answer, from the login screen. Run
 * under flock /tmp/stubserver.lock.
 */
@RunWith(RobolectricTestRunner.class)
public class ManualSignInTest {

	private MainActivity mMain;
	/**
	 * The server's record of the user from setUp, with the id and token it was given.
	 */
	private Map<String, Object> mUser;

	/**
	 * Registers on the default EventBus before each test and unregisters after, so only this
	 * test's create events are listed.
	 */
	@Rule
	public final JobSupport.Events<UserCreateEvent> mCreateEvents = new JobSupport.Events<>(UserCreateEvent.class);

	@Before
	public void setUp() {
		StubServer.start();
		StubServer.reset();
		// A user made as the manual sign-up (issue 10) makes it: the app's own create request, with
		// no Facebook account, a question and its answer.
		UserProfile signUp = new UserProfile();
		// Location is left out of the inserted keys and set through the code setters below
		// instead.
		profile("kik", "anna.k", null).forEach((key, value) -> {
			if (!key.equals("location")) {
				signUp.insert(key, value);
			}
		});
		signUp.setCountryCode("us");
		signUp.setAreaCode("us-ca");
		// saveUser must report success; the user reaches the server later, so the store's size is
		// awaited.
		assertTrue(UserStorageFactory.createForUserModify(false, false).saveUser(signUp));
		await(() -> StubServer.store().users().size() == 1);
		mUser = StubServer.store().users().get(0);
	}

	@Test
	public void rightAnswerSignsTheUserIn() {
		openManualLogin();
		// The messenger is chosen by the text shown in its list.
		sendMessengerId("Kik", "anna.k");
		assertTrue(answerStepShown());
		assertEquals("What was the name of your first pet?", text(R.id.tv_secret_question));

		// The stored answer is capitalized and this one is not, so the sign-in also shows the
		// answer is compared without regard to case.
		sendAnswer("rex");
		await(() -> currentFragment(mMain) instanceof SearchTabsFragment);

		assertTrue(Preferences.isUserCreated());
		assertFalse(Preferences.isLoggedInFacebook());
		assertEquals(mUser.get("token"), Preferences.getAccessToken());
		assertEquals("Anna", Preferences.readUserProfile().getValue("name"));
		// Exactly one UserCreateEvent, carrying the server's token, shows the sign-in goes through
		// the same event as a sign-up.
		assertEquals(1, mCreateEvents.list().size());
		assertEquals(mUser.get("token"), mCreateEvents.list().get(0).user.getValue("token"));
	}

	@Test
	public void wrongAnswerIsToldAndTheAnswerCanBeSentAgain() {
		openManualLogin();
		sendMessengerId("Kik", "anna.k");

		// An answer that matches in no case fails, and the form must stay on the answer step.
		sendAnswer("Max");
		// startsWith allows the message to carry more text after the error.
		assertTrue(message().startsWith(mMain.getString(R.string.error_wrong_answer)));
		assertTrue("the answer step is shown again", answerStepShown());
		assertTrue(currentFragment(mMain) instanceof ManualLoginFragment);
		assertFalse(Preferences.isUserCreated());
		assertTrue(mCreateEvents.list().isEmpty());

		// The answer is sent again on the same step, without entering the messenger id again.
		sendAnswer("Rex");
		await(() -> currentFragment(mMain) instanceof SearchTabsFragment);
	}

	@Test
	public void answerSentAsOneMapSignsTheUserIn() {
		// Calls the answer request directly with its three fields in one map, without the screen.
		Map<String, String> answer = new LinkedHashMap<>();
		answer.put("user_id", String.valueOf(JobSupport.id(mUser)));
		answer.put("question_key", "first_pet");
		answer.put("answer", "Rex");
		// A one-slot array lets the anonymous callback store either the profile or the error, and
		// the wait ends on either.
		Object[] result = new Object[1];
		RestUtil.createService(AnswerQuestionRequest.class).answerQuestion(answer, new Callback<UserProfile>() {
			@Override
			public void success(UserProfile profile, Response response) {
				result[0] = profile;
			}

			@Override
			public void failure(RetrofitError error) {
				result[0] = error;
			}
		});
		await(() -> result[0] != null);
		// A failure leaves a RetrofitError in the slot, and the cast then fails the test.
		assertEquals(mUser.get("token"), ((UserProfile) result[0]).getValue("token"));
	}

	@Test
	public void unknownIdAndFacebookAccountEachGetTheirMessage() {
		// A second user with a Facebook id and no question, for the message meant for Facebook
		// accounts.
		StubServer.store().addUser(profile("skype", "fb.user", "fb-1"));
		openManualLogin();

		// An id no user has gives the invalid-input message and leaves the messenger step shown.
		sendMessengerId("Kik", "nobody");
		assertTrue(message().startsWith(mMain.getString(R.string.error_invalid_input_data)));
		assertFalse("back at the messenger step", answerStepShown());

		// Then, on the same screen, an id that belongs to a Facebook account gives its own
		// message.
		sendMessengerId("Skype", "fb.user");
		assertTrue(message().startsWith(mMain.getString(R.string.error_already_registered_fb)));
		assertFalse(answerStepShown());
		assertFalse(Preferences.isUserCreated());
	}

	@Test
	public void forgotAnswerWritesToTheFeedbackAddress() throws Exception {
		// A mail app that takes mailto: links.
		ComponentName mailApp = new ComponentName("com.example.mail", "com.example.mail.Compose");
		ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		packageManager.addActivityIfNotPresent(mailApp);
		IntentFilter filter = new IntentFilter(Intent.ACTION_SENDTO);
		filter.addDataScheme("mailto");
		// The filter lets a SENDTO intent with a mailto address resolve to the registered
		// activity.
		packageManager.addIntentFilterForActivity(mailApp, filter);
		openManualLogin();

		view(R.id.tv_forgot_password).performClick();

		// The started intent is checked for its action, recipient and subject.
		Intent mail = shadowOf(mMain).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:feedback@example.com", mail.getDataString());
		assertEquals(mMain.getString(R.string.subject_forgot_password), mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	/**
	 * Without a Facebook id the profile gets a question and answer, as the manual sign-up needs;
	 * with one it gets the Facebook id instead.
	 */
	private static Map<String, Object> profile(String messenger, String messengerId, String facebookId) {
		Map<String, Object> profile = new LinkedHashMap<>();
		profile.put("name", "Anna");
		profile.put("age", 29);
		profile.put("gender", 1);
		profile.put("sexual_orientation_key", "heterosexual");
		profile.put("messenger_type_key", messenger);
		profile.put("messenger_username", messengerId);
		profile.put("location", Map.of("country_code", "us", "area_code", "us-ca"));
		if (facebookId == null) {
			profile.put("question_key", "first_pet");
			profile.put("answer", "Rex");
		} else {
			profile.put("facebook_id", facebookId);
		}
		return profile;
	}

	private void openManualLogin() {
		mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
		await(() -> App.getAppSettings().activeMessengers != null);
		assertTrue(currentFragment(mMain) instanceof LoginFragment);
		// bt_login here is the login screen's button that opens ManualLoginFragment once the
		// looper idles.
		mMain.findViewById(R.id.bt_login).performClick();
		idle();
		assertTrue(currentFragment(mMain) instanceof ManualLoginFragment);
	}

	/** Step 1: the messenger and the id on it; waits for the server's answer. */
	private void sendMessengerId(String messenger, String messengerId) {
		// choose waits for the messenger list to load and checks the text shown after the tap.
		choose((ItemView) view(R.id.piv_messenger), messenger);
		type(R.id.piv_messenger_id, messengerId);
		view(R.id.bt_login).performClick();
		awaitAnswer();
	}

	/** Step 2: the answer; waits for the server's answer. */
	private void sendAnswer(String answer) {
		type(R.id.piv_secret_answer, answer);
		view(R.id.bt_submit).performClick();
		awaitAnswer();
	}

	private void awaitAnswer() {
		// Ends when the fragment has changed, as a successful sign-in leaves ManualLoginFragment,
		// or when the loading message is replaced; the fragment is checked first so message() is
		// read only while the switcher's screen is shown.
		await(() -> !(currentFragment(mMain) instanceof ManualLoginFragment)
				|| !message().startsWith(mMain.getString(R.string.loading)));
	}

	private boolean answerStepShown() {
		// The answer step is the animator's secondary child; any other child means the messenger
		// step.
		ProgressViewAnimator animator = (ProgressViewAnimator) view(R.id.pva_manual_login);
		return animator.getCurrentView().getId() == R.id.animator_secondary;
	}

	/**
	 * The last message set. Robolectric's ViewAnimator keeps the displayed child in its shadow,
	 * so TextSwitcher.setText writes every message into the same child: its next view.
	 */
	private String message() {
		TextSwitcher switcher = (TextSwitcher) view(R.id.ts_message);
		return ((TextView) switcher.getNextView()).getText().toString();
	}

	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	private View view(int id) {
		// Looking up in the current fragment's view makes ids shared with other screens, such as
		// bt_login, resolve to this form.
		return currentFragment(mMain).getView().findViewById(id);
	}

	private void type(int itemId, String text) {
		((EditText) view(itemId).findViewById(R.id.content)).setText(text);
		idle();
	}
}
