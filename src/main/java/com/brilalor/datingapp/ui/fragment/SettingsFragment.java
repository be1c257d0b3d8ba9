/*
 * Settings screen for a repeating reminder, with rows to share or review the app, send feedback,
 * replay the tutorial and delete the account. The reminder is read from Preferences in onResume
 * and saved in onPause. Between those two calls, the switch handler, the reminder dialog callback
 * and this package's reminder listeners all change the same mReminder. Edits go through
 * updateReminder, which redraws the fields and reschedules the alarm when the switch is on.
 * Confirming account deletion, and a USER_NOT_NEEDED error result arriving while the screen is
 * resumed, both run an ErrorExecutorFactory executor.
 */
package com.brilalor.datingapp.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.brilalor.datingapp.R;
import com.brilalor.datingapp.WelcomeActivity;
import com.brilalor.datingapp.data.prefs.Preferences;
import com.brilalor.datingapp.model.app.FragmentTab;
import com.brilalor.datingapp.model.app.Reminder;
import com.brilalor.datingapp.model.config.AppSettings;
import com.brilalor.datingapp.model.config.Configuration;
import com.brilalor.datingapp.net.error.ErrorExecutorFactory;
import com.brilalor.datingapp.net.error.ErrorExecutorResult;
import com.brilalor.datingapp.ui.fragment.dialog.BaseDialogFragment;
import com.brilalor.datingapp.ui.fragment.dialog.InfoTextDialog;
import com.brilalor.datingapp.ui.fragment.dialog.ReminderDialogFragment;
import com.brilalor.datingapp.ui.navigation.RequiresLogin;
import com.brilalor.datingapp.utils.App;
import com.brilalor.datingapp.utils.IntentUtil;
import com.brilalor.datingapp.utils.ReminderAlarmUtils;

import de.greenrobot.event.EventBus;

/**
 * Implements ReminderUpdateListener so the reminder dialog can hand its edited reminder back
 * through onReminderUpdated.
 */
@RequiresLogin
public class SettingsFragment extends BaseFragment implements ReminderDialogFragment.ReminderUpdateListener {

    @InjectView(R.id.sw_reminder_enabled)
    protected CompoundButton mEnabledSwitch;

    @InjectView(R.id.tv_reminder_days)
    protected TextView mDaysTextView;

    /**
     * Localized day names, loaded once in onCreate and passed to formatRepeatDays to render the
     * chosen days.
     */
    private String[] mDaysDisplayNames;

    /**
     * Working reminder, null until the first onResume. onClick and updateFields dereference it
     * without a check, so they rely on the fragment having resumed.
     */
    private Reminder mReminder;

    public static FragmentTab createTab() {
        return new FragmentTab(SettingsFragment.class, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDaysDisplayNames = getResources().getStringArray(R.array.reminder_days_display);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View contentView = inflater.inflate(R.layout.fragment_settings, container, false);
        // Binding wires the fields and handlers; ButterKnife.reset in onDestroyView clears the
        // fields again.
        ButterKnife.inject(this, contentView);
        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // registerSticky also delivers the last posted sticky ErrorExecutorResult right away, so
        // an error posted while this screen was paused is still handled. The matching unregister
        // is in onPause.
        EventBus.getDefault().registerSticky(this);
        // Re-read on every resume; updateFields needs the injected views, which exist by this
        // point.
        mReminder = Preferences.readReminder();
        updateFields();
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
        // Save reminder
        Preferences.saveReminder(mReminder);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
    }

    @Override
    protected void setActionBarTitle(ActionBar ab) {
        ab.setDisplayShowTitleEnabled(true);
        ab.setTitle(R.string.title_settings);
    }

    /**
     * Acts only on USER_NOT_NEEDED results that carry an execution error; all other results are
     * ignored here.
     */
    public void onEventMainThread(ErrorExecutorResult event) {
        if (com.brilalor.datingapp.net.error.Error.USER_NOT_NEEDED == event.error &&
                event.executionError != null) {
            ErrorExecutorFactory.create(event.executionError, getActivity(), mNavController).execute();
        }
    }

    @OnClick(R.id.piv_review)
    protected void reviewApp() {
        IntentUtil.openMarketDetailsPage(getActivity());
    }

    @OnClick(R.id.piv_shareapp)
    protected void shareApp() {
        // Falls back to the bundled invite text when there is no configuration or its
        // inviteMessage is empty.
        String message = getString(R.string.invite_message);
        final Configuration config = App.getAppSettings().configuration;
        if (config != null && !TextUtils.isEmpty(config.inviteMessage)) {
            message = config.inviteMessage;
        }
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);
        startActivity(sharingIntent);

    }

    @OnClick(R.id.piv_feedback)
    protected void sendFeedback() {
        final AppSettings settings = App.getAppSettings();
        // Does nothing when no feedback address is configured.
        if (settings.configuration != null && !TextUtils.isEmpty(settings.configuration.feedbackEmail)) {
            final Configuration config = settings.configuration;
            IntentUtil.sendPlainTextEmail(getActivity(), config.feedbackEmail, config.feedbackSubject, null);
        }
    }

    @OnCheckedChanged(R.id.sw_reminder_enabled)
    protected void onReminderCheckedChanged(final boolean isChecked) {
        // The equality check stops a loop: updateFields calls setChecked, which fires this
        // handler, but with the value already matching nothing happens. Turning the switch off
        // cancels the alarm, and turning it on schedules it.
        if (mReminder != null && mReminder.isEnabled != isChecked) {
            mReminder.isEnabled = isChecked;
            if (!isChecked) {
                ReminderAlarmUtils.cancelReminder(getActivity(), mReminder);
            } else {
                ReminderAlarmUtils.scheduleReminder(getActivity(), mReminder);
            }
        }
    }

    @OnClick(R.id.piv_tutorial)
    protected void onTutorialButtonClick() {
        final Intent intent = new Intent(getActivity(), WelcomeActivity.class);
        // The tutorial is reopened without the sign-in pages.
        intent.putExtra(WelcomeActivity.EXTRA_SKIP_SIGN_IN_PAGES, true);
        startActivity(intent);
    }

    @OnClick(R.id.piv_delete)
    protected void onDeleteAccount() {
        // Capacity 4 matches the four strings added below.
        final Bundle args = new Bundle(4);
        args.putString(InfoTextDialog.EXTRA_BUTTON_NEGATIVE, getString(R.string.cancel));
        args.putString(InfoTextDialog.EXTRA_BUTTON_POSITIVE, getString(R.string.delete));
        args.putString(InfoTextDialog.EXTRA_TITLE, getString(R.string.delete_dialog_title));
        args.putString(InfoTextDialog.EXTRA_MESSAGE, getString(R.string.delete_dialog_message));

        InfoTextDialog dialog = new InfoTextDialog();
        dialog.setArguments(args);
        dialog.setOnInfoButtonClickListener(new InfoTextDialog.OnInfoButtonClickListener() {
            @Override
            public void onInfoButtonClicked(int which) {
                // Only the positive button acts. It runs the USER_NOT_NEEDED executor, the same
                // one onEventMainThread creates.
                if (which == InfoTextDialog.BUTTON_POSITIVE) {
                    ErrorExecutorFactory.create(com.brilalor.datingapp.net.error.Error.USER_NOT_NEEDED,
                            getActivity(), mNavController).execute();
                }
            }
        });
        BaseDialogFragment.showAllowingStateLoss(getFragmentManager(), dialog, "tag_delete_confirm");
    }

    // Accessor for the reminder listeners in this package
    Reminder getReminder() {
        return mReminder;
    }

    /**
     * Needs mReminder and the injected views. The text has two lines: the formatted repeat days on
     * the first and the formatted time on the second.
     */
    private void updateFields() {
        mEnabledSwitch.setChecked(mReminder.isEnabled);
        mDaysTextView.setText(String.format("%s\n%s",
                mReminder.formatRepeatDays(mDaysDisplayNames),
                mReminder.formatTime()));
    }

    /**
     * Called after every reminder edit. When the switch is off the change is only redrawn, then
     * stored on pause.
     */
    void updateReminder() {
        updateFields();
        if (mEnabledSwitch.isChecked()) {
            ReminderAlarmUtils.scheduleReminder(getActivity(), mReminder);
        }
    }

    @OnClick(R.id.il_reminder_container)
    protected void onClick(View v) {
        // Tapping the row while disabled only turns the switch on, which enables and schedules
        // through onReminderCheckedChanged. A later tap opens the editor dialog.
        if (!mReminder.isEnabled) {
            mEnabledSwitch.setChecked(true);
        } else {
            Bundle args = new Bundle(1);
            args.putParcelable(ReminderDialogFragment.EXTRA_REMINDER, mReminder);

            ReminderDialogFragment dialog = new ReminderDialogFragment();
            dialog.setArguments(args);
            dialog.setReminderUpdateListener(this);
            BaseDialogFragment.showAllowingStateLoss(getFragmentManager(), dialog, "dialog.reminder");
        }
    }

    @Override
    public void onReminderUpdated(Reminder updatedReminder) {
        // The dialog's reminder replaces the working one, so it is the object saved on pause.
        mReminder = updatedReminder;
        updateReminder();
    }
}
