/*
 * Shows a bottom-anchored dialog that asks the user to confirm reporting another user, above info
 * text with links. newInstance puts the user id in the arguments, onAttach requires the host
 * activity to be a NavigationController, and onCreate rejects a missing or empty id, so the
 * fragment must be created through newInstance on such a host. The view is built in onCreateView,
 * its text is filled in onViewCreated and the window is styled in onActivityCreated. Confirming
 * sends the report asynchronously, opens an info dialog and dismisses this one; tapping a link
 * dismisses this dialog and navigates to a web view with that link.
 */
package com.brilalor.datingapp.ui.fragment.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Parcel;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.Gravity;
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
import com.brilalor.datingapp.model.ReportUserResponse;
import com.brilalor.datingapp.net.RestUtil;
import com.brilalor.datingapp.net.request.ReportUserRequest;
import com.brilalor.datingapp.ui.fragment.WebViewFragment;
import com.brilalor.datingapp.ui.navigation.NavigationController;
import com.brilalor.datingapp.utils.Logger;
import com.brilalor.datingapp.utils.UrlSpanUtil;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * A {@link DialogFragment} implementation that shows information
 * about reporting user to support.
 */
public class ReportUserDialogFragment extends BaseDialogFragment implements UrlSpanUtil.UrlSpanClickListener,
		Callback<ReportUserResponse> {

	private static final String TAG = Logger.makeLogTag(ReportUserDialogFragment.class);

	/**
	 * String extra that contains required UserID that should be reported.
	 */
	public static final String EXTRA_USER_ID = TAG + ".extra.USER_ID";

	@InjectView(R.id.tv_report_user_info)
	protected TextView mReportInfoView;

	private String mUserId;
	private NavigationController mNavController;

	/**
	 * Empty constructor should not be invoked directly; use {@link #newInstance(String)}.
	 */
	public ReportUserDialogFragment() {
		setStyle(STYLE_NO_FRAME, 0);
	}

	/**
	 * Static factory method for {@link ReportUserDialogFragment} new instance.
	 * 
	 * @param userId the id of the user to be reported
	 * @return a new fragment instance with proper arguments
	 */
	public static ReportUserDialogFragment newInstance(String userId) {
		Bundle args = new Bundle();
		args.putString(EXTRA_USER_ID, userId);

		ReportUserDialogFragment fr = new ReportUserDialogFragment();
		fr.setArguments(args);

		return fr;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			// A host that is not a NavigationController fails here at attach time rather than
			// later when a link is clicked.
			mNavController = (NavigationController) activity;
		} catch (ClassCastException e) {
			throw new IllegalStateException("Parent Activity is not a NavigationController");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();
		if (args != null) {
			mUserId = args.getString(EXTRA_USER_ID);
		}

		// This check covers both absent arguments and a null or empty id, for example when the
		// default constructor is used without newInstance.
		if (TextUtils.isEmpty(mUserId)) {
			throw new IllegalArgumentException("Mandatory extra not set in fragment arguments");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View contentView = inflater.inflate(R.layout.fragment_report_user, container, false);
		ButterKnife.inject(this, contentView);
		return contentView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		setReportInfoText();
	}

	/**
	 * Set report info html text, replacing its {@link URLSpan} spans so that
	 * link clicks are delivered to {@link #onUrlSpanClick(String, String)}.
	 */
	private void setReportInfoText() {
		// LinkMovementMethod is needed for clickable spans in a TextView to receive taps.
		mReportInfoView.setMovementMethod(LinkMovementMethod.getInstance());
		Spanned reportInfoText = Html.fromHtml(getString(R.string.report_user_text));
		// Each URLSpan from the parsed HTML is replaced, so a tap calls onUrlSpanClick rather than
		// only the span's default action.
		mReportInfoView.setText(UrlSpanUtil.replaceUrlSpans(reportInfoText, this));
	}

	@Override
	public void onUrlSpanClick(@Nullable String title, String url) {
		// This dialog is dismissed before navigating so that it does not stay above the web view.
		dismiss();

		Bundle args = new Bundle(2);
		args.putString(WebViewFragment.EXTRA_TITLE, title);
		args.putString(WebViewFragment.EXTRA_URL, url);

		mNavController.navigateTo(WebViewFragment.class, args, false, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Dialog dialog = getDialog();

		// getDialog is null when the fragment is shown embedded rather than as a dialog, and
		// window styling is skipped in that case.
		if (dialog != null) {
			dialog.setCanceledOnTouchOutside(true);

			Window window = dialog.getWindow();
			// The window sits at the bottom at full width and content height, with the activity
			// dimmed to 30% behind it.
			window.setGravity(Gravity.BOTTOM);
			window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			window.setWindowAnimations(R.style.MessageUser_Animations);
			window.addFlags(LayoutParams.FLAG_DIM_BEHIND);
			window.setDimAmount(0.3F);
		}
	}

	/**
	 * Handler for the report user button. Reports the user and shows
	 * an informative dialog, then dismisses current dialog.
	 */
	@OnClick(R.id.bt_report_user)
	protected void onReportUser() {
		// The report is sent asynchronously with this fragment as the callback; the info dialog
		// below is shown without waiting for the reply.
		RestUtil
			.createService(ReportUserRequest.class)
			.reportUser(mUserId, this);

		Bundle args = new Bundle(3);
		args.putString(InfoTextDialog.EXTRA_TITLE, getString(R.string.report_dialog_title));
		args.putString(InfoTextDialog.EXTRA_MESSAGE, getString(R.string.report_dialog_message));
		args.putString(InfoTextDialog.EXTRA_BUTTON_POSITIVE, getString(android.R.string.ok));

		InfoTextDialog dialog = new InfoTextDialog();
		dialog.setArguments(args);
		// The info dialog is added through this fragment's manager before dismiss runs, so it is a
		// separate fragment that outlives this dialog.
		showAllowingStateLoss(getFragmentManager(), dialog, "report_info_dialog");

		dismiss();
	}

	@Override
	public void success(ReportUserResponse reportUserResponse, Response response) {
	}

	@Override
	public void failure(RetrofitError error) {
	}

	@OnClick(R.id.bt_report_cancel)
	protected void onReportCancel() {
		dismiss();
	}

	/**
	 * {@link URLSpan} implementation that overrides {@link #onClick(View)} and calls
	 * this fragment's {@link UrlSpanUtil.UrlSpanClickListener#onUrlSpanClick(String, String)} method.
	 */
	private class ClickUrlSpan extends URLSpan {

		public ClickUrlSpan(String url) {
			super(url);
		}

		public ClickUrlSpan(Parcel src) {
			super(src);
		}

		@Override
		public void onClick(View widget) {
			// The base click still runs the span's default URL action before the fragment's
			// listener is notified.
			super.onClick(widget);
			// The title is null because the span carries only its URL.
			onUrlSpanClick(null, getURL());
		}
	}
	
}
