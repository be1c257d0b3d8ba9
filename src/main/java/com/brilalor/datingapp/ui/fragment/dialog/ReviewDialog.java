package com.brilalor.datingapp.ui.fragment.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.brilalor.datingapp.R;
import com.brilalor.datingapp.data.prefs.Preferences;
import com.brilalor.datingapp.model.config.AppSettings;
import com.brilalor.datingapp.model.config.Configuration;
import com.brilalor.datingapp.utils.IntentUtil;

/**
 * A {@link BaseDialogFragment} implementation that invites user to review the app.
 * <p/>
 * To be shown, dialog needs a valid {@link AppSettings} object
 * with a decent {@link Configuration}.
 */
public class ReviewDialog extends BaseDialogFragment {

	private static final String EXTRA_APP_SETTINGS = "extra.APP_SETTINGS";

	/**
	 * This value lives per process, so it is back to 0 after a process restart. It stops a second
	 * showing at the same launch count within one process.
	 */
	private static int sLaunchCountLastShown = 0;

	@InjectView(R.id.tv_review_title)
	protected TextView mTitleView;

	@InjectView(R.id.tv_review_message)
	protected TextView mMessageView;

	private AppSettings mSettings;

	/**
	 * Static method that determines whether this dialog can be shown
	 * depending on several factors:
	 * - a valid AppSettings object with a valid Configuration object
	 * - application is not being displayed from a cached response
	 * - user has not already chosen to never review
	 * - the launch count differs from the one at which it was last shown
	 * - the launch count is a multiple of the configured review count number
	 * <p/>
	 * If all these factors meet, this dialog may be showed.
	 *
	 * @param settings an {@link AppSettings} object from a retrieved server response
	 * @return true if the dialog can be shown, false otherwise
	 */
	public static boolean shouldShowDialog(AppSettings settings) {
		// Example: with reviewCountNumber 5, launches 5, 10 and 15 qualify. Once the dialog is
		// created at launch 10, sLaunchCountLastShown is 10, so it is not shown again at 10.
		return settings != null
			&& settings.configuration != null
			&& settings.configuration.reviewCountNumber != 0
			&& !settings.fromCache
			&& !Preferences.hasReviewedApp()
			&& (Preferences.getAppLaunchCount() != sLaunchCountLastShown)
			&& (Preferences.getAppLaunchCount() % settings.configuration.reviewCountNumber == 0);
	}

	/**
	 * Returns a new instance of {@link ReviewDialog} preset with the provided arguments.
	 *
	 * @param settings the {@link AppSettings} object to bind to this dialog
	 * @return a new instance of {@link ReviewDialog}
	 */
	public static ReviewDialog newInstance(AppSettings settings) {
		ReviewDialog dialog = new ReviewDialog();

		Bundle args = new Bundle(1);
		args.putParcelable(EXTRA_APP_SETTINGS, settings);
		dialog.setArguments(args);

		return dialog;
	}

	public ReviewDialog() {
		setStyle(STYLE_NO_TITLE, 0);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The count is marked as soon as the dialog is created. "Later" or a dismissal still
		// counts as shown for this launch.
		sLaunchCountLastShown = Preferences.getAppLaunchCount();

		if (getArguments() != null) {
			// Without this key mSettings stays null, and the check below throws.
			if (getArguments().containsKey(EXTRA_APP_SETTINGS)) {
				mSettings = getArguments().getParcelable(EXTRA_APP_SETTINGS);
			}
		}

		if (mSettings == null) {
			throw new IllegalArgumentException("Cannot create dialog without valid AppSettings object");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		final View contentView = inflater.inflate(R.layout.dialog_review, container, false);
		ButterKnife.inject(this, contentView);

		// This must run after inject, since it writes into the injected text views.
		populateViewsFromConfiguration();

		return contentView;
	}

	/**
	 * Populate dialog text views from the settings configuration object.
	 */
	private void populateViewsFromConfiguration() {
		Configuration config = mSettings.configuration;

		mTitleView.setText(config.reviewTitle);
		mMessageView.setText(config.reviewText);
	}

	@Override
	protected void setupDialogAttrs(Dialog dialog) {
		Window window = dialog.getWindow();
		// Make activity background visible in dialog presentation
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Set dim amount
		window.addFlags(LayoutParams.FLAG_DIM_BEHIND);
		window.setDimAmount(0.6F);
	}

	/**
	 * Review now button onClick handler that opens the market details page
	 * and sets the app has reviewed preference.
	 */
	@OnClick(R.id.bt_review_now)
	protected void onReviewClicked() {
		// The preference is set only when the market page actually opened. A failed open leaves
		// the dialog eligible again.
		if (IntentUtil.openMarketDetailsPage(getActivity())) {
			Preferences.setHasReviewedApp();
		}

		dismiss();
	}

	/**
	 * Never button onClick handler that sets the app has reviewed
	 * preference (although there is no review from the user; it is used
	 * instead as a shortcut to never display this dialog again).
	 */
	@OnClick(R.id.bt_review_never)
	protected void onReviewNeverClicked() {
		Preferences.setHasReviewedApp();
		dismiss();
	}

	/**
	 * Review later button onClick handler that just
	 * dismisses the dialog.
	 */
	@OnClick(R.id.bt_review_later)
	protected void onReviewLaterClicked() {
		dismiss();
	}
}
