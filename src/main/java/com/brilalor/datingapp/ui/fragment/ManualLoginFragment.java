/*
 * Runs a two-step manual sign-in: the user picks a messenger and enters an id, the server answers
 * with a secret question, and the user's answer completes the login. onLoginClicked picks the step
 * by whether mSignInResponse is set, validates the fields for that step, shows progress and calls
 * the matching REST service. The two callbacks move the ProgressViewAnimator between its content,
 * secondary and progress views, and update a TextSwitcher message built by showMessage. On a
 * successful answer the token is stored, the profile is saved locally, events are posted on
 * EventBus and the user is sent to the search tabs.
 */
package com.brilalor.datingapp.ui.fragment;

import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextSwitcher;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.brilalor.datingapp.R;
import com.brilalor.datingapp.data.prefs.Preferences;
import com.brilalor.datingapp.manager.userprofile.event.UserCreateEvent;
import com.brilalor.datingapp.manager.userprofile.event.UserStorageEvent;
import com.brilalor.datingapp.manager.userprofile.storage.UserStorage;
import com.brilalor.datingapp.manager.userprofile.storage.UserStorageFactory;
import com.brilalor.datingapp.model.ManualSignInResponse;
import com.brilalor.datingapp.model.UserProfile;
import com.brilalor.datingapp.model.config.AppSettings;
import com.brilalor.datingapp.model.config.Messenger;
import com.brilalor.datingapp.net.RestUtil;
import com.brilalor.datingapp.net.error.Error;
import com.brilalor.datingapp.net.error.RetrofitCallback;
import com.brilalor.datingapp.net.request.auth.ManualSignInRequest;
import com.brilalor.datingapp.net.request.user.AnswerQuestionRequest;
import com.brilalor.datingapp.ui.view.ProgressViewAnimator;
import com.brilalor.datingapp.ui.view.profile.ItemView;
import com.brilalor.datingapp.utils.App;
import com.brilalor.datingapp.utils.IntentUtil;
import com.brilalor.datingapp.utils.Truss;
import com.brilalor.datingapp.utils.TypefaceSpan;
import com.brilalor.datingapp.utils.UIUtil;

import de.greenrobot.event.EventBus;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import uk.co.chrisjenx.calligraphy.TypefaceUtils;

public class ManualLoginFragment extends BaseFragment {
	/**
	 * The injected view fields are valid only between onCreateView and onDestroyView, where they
	 * are bound and then nulled.
	 */
	@InjectView(R.id.piv_secret_answer) protected ItemView mAnswerView;
	@InjectView(R.id.tv_forgot_password) protected TextView mForgotPasswordView;
	@InjectView(R.id.ts_message) protected TextSwitcher mMessageView;
	@InjectView(R.id.piv_messenger_id) protected ItemView mMessengerIdView;
	@InjectView(R.id.piv_messenger) protected ItemView mMessengerView;
	@InjectView(R.id.tv_secret_question) protected TextView mQuestionView;
	@InjectView(R.id.pva_manual_login) protected ProgressViewAnimator mViewAnimator;
	/**
	 * The three input values are captured by populateValuesAndCheckValidity just before each
	 * request and are then passed to the service call.
	 */
	private String mAnswer;
	private String mMessengerId;
	private String mMessengerKey;
	/**
	 * Null until step 1 succeeds and assigned only in the step-1 callback, so once it is set every
	 * later login click runs step 2.
	 */
	private ManualSignInResponse mSignInResponse;
	/**
	 * This callback handles the step-2 answer; every method first checks getView() so a reply
	 * arriving after the view is gone touches no view.
	 */
	private Callback<UserProfile> mAnswerCallback = new RetrofitCallback<UserProfile>() {
		@Override
		public void success(UserProfile userProfile, Response response) {
			if (getView() == null) {
				// Fragment is not alive anymore.
				return;
			}
			// Marks the session as a non-Facebook login before storing the token together with the
			// user-created flag.
			Preferences.setIsLoggedInFacebook(false);
			// The token is read from the profile's values under the "token" key and cast to
			// String.
			String accessToken = (String) userProfile.getValue("token");
			Preferences.setIsUserCreated(true, accessToken);
			// Save locally.
			UserStorage localStorage = UserStorageFactory.createLocalStorage();
			// The storage event is posted only when the local save succeeds, but the create event
			// and the navigation happen either way.
			boolean saved = localStorage.saveUser(userProfile);
			if (saved) {
				// Notify other storages of the change.
				UserStorageEvent storageEvent = new UserStorageEvent(UserStorageEvent.Type.SAVE);
				// The storage id goes with the event so receivers can tell which storage made the
				// change.
				storageEvent.setStorageId(localStorage.getUserStorageId());
				storageEvent.setUser(userProfile);
				EventBus.getDefault().post(storageEvent);
			}
			// Notify listeners.
			UserCreateEvent createEvent = new UserCreateEvent(userProfile);
			EventBus.getDefault().post(createEvent);
			// Navigate to the search fragment.
			mNavController.navigateTo(SearchTabsFragment.class, null, true, null);
		}
		@Override
		protected void failure() {
			if (getView() == null) {
				// Fragment is not alive anymore.
				return;
			}
			// Returns to the question view so the user can answer again.
			mViewAnimator.showSecondaryView();
		}
		@Override
		public void failure(RetrofitError retrofitError, Error error) {
			if (getView() == null) {
				// Fragment is not alive anymore.
				return;
			}
			// Replaces the loading message with text chosen from the error kind.
			showErrorAsMessage(error);
		}
	};
	private Callback<ManualSignInResponse> mSignInCallback = new RetrofitCallback<ManualSignInResponse>() {
		@Override
		public void success(ManualSignInResponse signInResponse, Response response) {
			if (getView() == null) {
				// Fragment is not alive anymore.
				return;
			}
			// Storing the response switches the next onLoginClicked to step 2 and supplies the
			// user id and question key it sends.
			mSignInResponse = signInResponse;
			// Display next secret question.
			mQuestionView.setText(getQuestionByKey(mSignInResponse.questionKey));
			// Prepare & display step-2 message.
			showStep2Message();
			// Display next step content view.
			mViewAnimator.showSecondaryView();
		}
		@Override
		protected void failure() {
			if (getView() == null) {
				// Fragment is not alive anymore.
				return;
			}
			// Returns to the step-1 form so the user can correct the messenger or id.
			mViewAnimator.showContentView();
		}
		@Override
		public void failure(RetrofitError retrofitError, Error error) {
			if (getView() == null) {
				// Fragment is not alive anymore.
				return;
			}
			showErrorAsMessage(error);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		// Load layout.
		View view = inflater.inflate(R.layout.fragment_manual_login, container, false);
		// Injection must come before the following setup calls, which all use injected fields.
		ButterKnife.inject(this, view);
		// Prepare UI.
		showDefaultViews();
		setupViewsStyle();
		// Animations are set after the step-1 message is shown, so that first message appears
		// without sliding.
		setupMessageSwitcherAnimations();
		return view;
	}

	private void showDefaultViews() {
		// Prepare and show step-1 UI.
		showStep1Message();
		// Without animation, the form is already in place on the first frame.
		mViewAnimator.showContentViewNoAnim();
	}

	private void setupMessageSwitcherAnimations() {
		// Provide slide up animation to the message switcher.
		mMessageView.setInAnimation(getActivity(), R.anim.slide_in_up);
		mMessageView.setOutAnimation(getActivity(), R.anim.slide_out_down);
	}

	private void setupViewsStyle() {
		// The underline flag is added to the flags already set, such as anti-aliasing.
		mForgotPasswordView.setPaintFlags(mForgotPasswordView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The choice list is filled here, after onCreateView has injected mMessengerView.
		setMessengerChoicePairsToView();
	}

	/**
	 * Builds parallel arrays where index i in both refers to the same messenger; with two
	 * messengers in the settings, count is 2 and each array has two entries. The resource arrays
	 * are used when settings are null or list no messengers, and must match each other in length
	 * and order.
	 */
	private void setMessengerChoicePairsToView() {
		String[] messengerNames, messengerKeys;
		AppSettings appSettings = App.getAppSettings();
		if ((appSettings != null) && appSettings.hasMessengers()) {
			List<Messenger> messengers = appSettings.getMessengersList();
			int count = messengers.size();
			messengerNames = new String[count];
			messengerKeys = new String[count];
			for (int i = 0; i < count; i++) {
				Messenger messenger = messengers.get(i);
				messengerNames[i] = messenger.name;
				messengerKeys[i] = messenger.key;
			}
		} else {
			Resources resources = getResources();
			messengerNames = resources.getStringArray(R.array.profile_messengers);
			messengerKeys = resources.getStringArray(R.array.profile_messengers_keys);
		}
		// The keys are the values returned by getSelectedChoiceValue and sent as mMessengerKey;
		// the names are shown to the user.
		mMessengerView.setChoicePairs(messengerKeys, messengerNames);
	}

	@Override
	protected void setActionBarTitle(ActionBar ab) {
		ab.setDisplayShowTitleEnabled(true);
		ab.setTitle(R.string.login_manual_login);
		// Clears any subtitle left on the shared action bar.
		ab.setSubtitle(null);
	}

	@Override
	public void onDestroyView() {
		// The keyboard is closed before reset, because reset nulls mMessengerIdView.
		UIUtil.closeKeyboard(mMessengerIdView);
		ButterKnife.reset(this);
		super.onDestroyView();
	}

	@OnClick(R.id.tv_forgot_password)
	protected void onForgotPasswordClicked() {
		AppSettings appSettings = App.getAppSettings();
		// Does nothing when no feedback address is configured at any level.
		if ((appSettings == null) || (appSettings.configuration == null)
				|| TextUtils.isEmpty(appSettings.configuration.feedbackEmail)) {
			return;
		}
		String email = appSettings.configuration.feedbackEmail;
		String subject = getString(R.string.subject_forgot_password);
		// The email is sent with a null body, so only the address and subject are filled.
		IntentUtil.sendPlainTextEmail(getActivity(), email, subject, null);
	}

	@OnClick({R.id.bt_login, R.id.bt_submit})
	protected void onLoginClicked() {
		// A failed check has already shown the all-fields-required message, so nothing is sent.
		if (!populateValuesAndCheckValidity()) {
			return;
		}
		// The loading text and progress view are shown before the request, and the callbacks
		// replace both.
		showLoadingMessage();
		mViewAnimator.showProgressView();
		// A null response means step 1 is still pending: messenger key and id go to sign-in;
		// otherwise the answer goes with the user id and question key from step 1.
		if (mSignInResponse == null) {
			// Sign-in step 1.
			RestUtil.createService(ManualSignInRequest.class)
					.signIn(mMessengerKey, mMessengerId, mSignInCallback);
		} else {
			// Sign-in step 2.
			RestUtil.createService(AnswerQuestionRequest.class)
					.answerQuestion(mSignInResponse.userId, mSignInResponse.questionKey, mAnswer, mAnswerCallback);
		}
		// The keyboard is closed right after the request is sent, for both steps.
		UIUtil.closeKeyboard(mMessengerIdView);
	}

	/**
	 * Validates and populates values from the views.
	 * @return true if all required fields were filled.
	 */
	private boolean populateValuesAndCheckValidity() {
		// In step 2 only the answer is checked; in step 1 the key is checked before the id, and
		// the first empty field stops the check. Every failure shows the same message.
		if (mSignInResponse != null) {
			// Get answer.
			mAnswer = mAnswerView.getTextValue();
			// Validate.
			if (TextUtils.isEmpty(mAnswer)) {
				// Required fields not filled.
				showAllFieldsRequiredMessage();
				return false;
			}
		} else {
			// Get provider.
			mMessengerKey = mMessengerView.getSelectedChoiceValue();
			// Validate.
			if (TextUtils.isEmpty(mMessengerKey)) {
				showAllFieldsRequiredMessage();
				return false;
			}
			// Get message id.
			mMessengerId = mMessengerIdView.getTextValue();
			// Validate.
			if (TextUtils.isEmpty(mMessengerId)) {
				showAllFieldsRequiredMessage();
				return false;
			}
		}
		// All required fields filled.
		return true;
	}

	private void showStep1Message() {
		String title = getString(R.string.manual_login_step1);
		String subtitle = getString(R.string.manual_login_step1_msg);
		showMessage(title, subtitle, false);
	}

	private void showStep2Message() {
		String title = getString(R.string.manual_login_step2);
		String subtitle = getString(R.string.manual_login_step2_msg);
		showMessage(title, subtitle, false);
	}

	private void showLoadingMessage() {
		String title = getString(R.string.loading);
		String subtitle = getString(R.string.please_wait);
		showMessage(title, subtitle, false);
	}

	private void showAllFieldsRequiredMessage() {
		String title = getString(R.string.all_fields_required);
		String subtitle = getString(R.string.msg_error_try_again);
		// Only this helper and showErrorAsMessage pass true, which selects the error title color.
		showMessage(title, subtitle, true);
	}

	/**
	 * Builds and displays (small) message.
	 * @param title The title.
	 * @param subtitle The subtitle.
	 * @param isError True if the message indicates an error.
	 */
	private void showMessage(String title, String subtitle, boolean isError) {
		// The title color is the only thing that changes between normal and error messages.
		int titleColorResId = R.color.manual_login_msg_title;
		// Title color.
		if (isError) {
			titleColorResId = R.color.manual_login_msg_err_title;
		}
		Typeface subtitleTypeface = getMessageSubtitleTypeface();
		// The title gets only the title color; after an unstyled newline, the subtitle gets the
		// message color, 0.8 relative size and the regular typeface.
		Resources resources = getResources();
		// Build rich text and display it as message.
		CharSequence message = new Truss()
				.pushSpan(new ForegroundColorSpan(resources.getColor(titleColorResId)))
				.append(title)
				.popSpan()
				.append("\n")
				.pushSpan(new ForegroundColorSpan(resources.getColor(R.color.manual_login_msg)))
				.pushSpan(new RelativeSizeSpan(.8f))
				.pushSpan(new TypefaceSpan(subtitleTypeface))
				.append(subtitle)
				.popSpan()
				.popSpan()
				.build();
		// Setting text on the switcher plays the slide animations once they have been set up.
		mMessageView.setText(message);
	}

	private Typeface getMessageSubtitleTypeface() {
		// The typeface is loaded from the asset path held in the font_regular string.
		return TypefaceUtils.load(getResources().getAssets(), getString(R.string.font_regular));
	}

	/**
	 * Linear search over parallel arrays: a key found at index 2 returns the third entry of
	 * profile_question. A key that is not found, including null, returns an empty string, so the
	 * question view goes blank.
	 */
	private String getQuestionByKey(String key) {
		String[] keys = getResources().getStringArray(R.array.profile_question_keys);
		for (int i = 0; i < keys.length; i++) {
			if (keys[i].equals(key)) {
				return getResources().getStringArray(R.array.profile_question)[i];
			}
		}
		return "";
	}

	/**
	 * A null error and any unrecognized error share the invalid-input text; every case is shown in
	 * the error title color.
	 */
	private void showErrorAsMessage(Error error) {
		int titleResId;
		int bodyResId;
		if (error == null) {
			titleResId = R.string.error_invalid_input_data;
			bodyResId = R.string.msg_error_correct_input;
		} else if (error == Error.WRONG_ANSWER) {
			titleResId = R.string.error_wrong_answer;
			bodyResId = R.string.msg_error_try_again;
		} else if (error == Error.PROFILE_CREATED_WITH_FB) {
			titleResId =  R.string.error_already_registered_fb;
			bodyResId = R.string.msg_error_already_registered_fb;
		} else {
			titleResId = R.string.error_invalid_input_data;
			bodyResId = R.string.msg_error_correct_input;
		}
		showMessage(getString(titleResId), getString(bodyResId), true);
	}

	/**
	 * Shows each messenger's name in an item_messenger row, whose root view must be a TextView
	 * because of the cast below; each item id is its position.
	 */
	private class MessengersAdapter extends BaseAdapter {
		private List<Messenger> mItems;
		public MessengersAdapter(List<Messenger> messengers) {
			mItems = messengers;
		}
		@Override
		public int getCount() {
			return mItems.size();
		}
		@Override
		public Messenger getItem(int position) {
			return mItems.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused as is, and only its text is replaced.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.item_messenger, parent, false);
			}
			TextView textView = (TextView) convertView;
			textView.setText(getItem(position).name);
			return convertView;
		}
	}
}
