/*
 * Edits a Reminder's time and repeat days in a MaterialDialog and reports the result only when
 * something changed. onCreate reads the Reminder from the arguments into mReminderExtra and gives
 * mEditingReminder the result of Parcelables.clone on it. onCreateDialog builds the dialog around
 * the custom layout, binds the views and fills them from mReminderExtra. Day toggles are written
 * to mEditingReminder as they happen, while the time is read from the picker only when the
 * positive button is pressed, after which the two Reminders are compared.
 */
package com.brilalor.datingapp.ui.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.InjectViews;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.brilalor.datingapp.R;
import com.brilalor.datingapp.model.app.Reminder;
import com.brilalor.datingapp.ui.view.ReminderDayView;
import com.brilalor.datingapp.utils.Parcelables;

import net.simonvt.timepicker.TimePicker;

public class ReminderDialogFragment extends BaseDialogFragment implements ReminderDayView.CheckedListener {
    public static final String EXTRA_REMINDER = "extra.reminder_to_update";
    @InjectView(R.id.reminder_time)
    protected TimePicker mTimePicker;
    @InjectViews({
            R.id.reminder_day_1, R.id.reminder_day_2, R.id.reminder_day_3, R.id.reminder_day_4, R.id.reminder_day_5,
            R.id.reminder_day_6, R.id.reminder_day_7
    })
    protected ReminderDayView[] mReminderDayViews;
    /**
     * mReminderExtra keeps the starting values for the comparison; mEditingReminder collects the
     * changes.
     */
    private Reminder mReminderExtra;
    private Reminder mEditingReminder;
    private ReminderUpdateListener mListener;

    public void setReminderUpdateListener(ReminderUpdateListener l) {
        mListener = l;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments holding EXTRA_REMINDER are required, and there is no factory here, so the
        // caller puts the Reminder into the arguments itself.
        mReminderExtra = getArguments().getParcelable(EXTRA_REMINDER);
        mEditingReminder = Parcelables.clone(mReminderExtra);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated without a parent because MaterialDialog takes it as its custom view.
        View contentView = getActivity().getLayoutInflater().inflate(R.layout.content_fragment_reminder, null);
        final MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                .theme(Theme.LIGHT)
                .title(R.string.reminder_dialog_title)
                .positiveColorRes(R.color.primary_color)
                .negativeColorRes(R.color.accent_secondary)
                .positiveText(R.string.reminder_dialog_positive)
                .negativeText(R.string.reminder_dialog_negative)
                .customView(contentView, true)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog materialDialog) {
                        notifyReminderUpdated();
                    }
                })
                .build();

        // Binding happens after the dialog is built and before the views are filled; the setup
        // calls must follow inject, or the fields are still null.
        ButterKnife.inject(this, contentView);
        setupTimePicker();
        setupReminderDayViews();
        return dialog;
    }

    private void notifyReminderUpdated() {
        if (mListener != null) {
            // The time is copied from the picker here rather than tracked live, so picker changes
            // count only when the positive button is pressed. Without a listener, nothing is
            // copied or compared.
            mEditingReminder.hourOfDay = mTimePicker.getCurrentHour();
            mEditingReminder.minute = mTimePicker.getCurrentMinute();
            if (hasReminderBeenEdited()) {
                mListener.onReminderUpdated(mEditingReminder);
            }
        }
    }

    /**
     * Compares the time first, then each day. Example: starting at 07:30 with no days, the user
     * keeps 07:30 and ticks the third day; index 2 differs, so it returns true. Ticking a day and
     * unticking it again leaves the arrays equal, so it returns false.
     */
    private boolean hasReminderBeenEdited() {
        if (mReminderExtra.hourOfDay != mEditingReminder.hourOfDay || mReminderExtra.minute != mEditingReminder.minute) {
            return true;
        }
        // Loops over the starting array's length, so the editing array must be at least as long.
        for (int i = 0; i < mReminderExtra.daysRepeat.length; i++) {
            if (mReminderExtra.daysRepeat[i] != mEditingReminder.daysRepeat[i]) {
                return true;
            }
        }
        return false;
    }

    private void setupReminderDayViews() {
        // View i shows daysRepeat[i], so the array needs at least seven entries; the listener is
        // attached after the initial state is set, so any callback setChecked might make is not
        // yet routed here.
        for (int i = 0; i < mReminderDayViews.length; i++) {
            ReminderDayView view = mReminderDayViews[i];
            view.setChecked(mReminderExtra.daysRepeat[i]);
            view.setDaySelectedListener(this);
        }
    }

    private void setupTimePicker() {
        mTimePicker.setIs24HourView(true);
        mTimePicker.setCurrentHour(mReminderExtra.hourOfDay);
        mTimePicker.setCurrentMinute(mReminderExtra.minute);
    }

    @Override
    public void onReminderDayViewChecked(ReminderDayView view, boolean isChecked) {
        // Each day view's tag must hold its index as decimal text; for example, "2" writes
        // daysRepeat[2]. A null tag becomes the text "null", and Integer.valueOf throws.
        String tag = String.valueOf(view.getTag());
        Integer indexInList = Integer.valueOf(tag);
        mEditingReminder.daysRepeat[indexInList] = isChecked;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the bound views along with the fragment's view; they are bound again the next time
        // onCreateDialog runs.
        ButterKnife.reset(this);
    }


    /**
     * Receives mEditingReminder, and only after a positive press that changed the time or a day.
     */
    public interface ReminderUpdateListener {
        public void onReminderUpdated(Reminder newReminder);
    }
}
