/*
 * Binds ReminderDialogFragment's time picker and its seven day views from an inflated layout, and
 * clears those references in reset.
 */
package com.brilalor.datingapp.ui.fragment.dialog;

import android.view.View;

import butterknife.ButterKnife;

import com.brilalor.datingapp.R;
import com.brilalor.datingapp.ui.view.ReminderDayView;

import net.simonvt.timepicker.TimePicker;

public class ReminderDialogFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, ReminderDialogFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.reminder_time, "field 'mTimePicker'");
    target.mTimePicker = (TimePicker) view;
    // The array follows the order reminder_day_1 through reminder_day_7, so reminder_day_1 is
    // index 0; ReminderDialogFragment pairs index i with daysRepeat[i].
    target.mReminderDayViews = ButterKnife.Finder.arrayOf(
        (ReminderDayView) finder.findRequiredView(source, R.id.reminder_day_1, "mReminderDayViews"),
        (ReminderDayView) finder.findRequiredView(source, R.id.reminder_day_2, "mReminderDayViews"),
        (ReminderDayView) finder.findRequiredView(source, R.id.reminder_day_3, "mReminderDayViews"),
        (ReminderDayView) finder.findRequiredView(source, R.id.reminder_day_4, "mReminderDayViews"),
        (ReminderDayView) finder.findRequiredView(source, R.id.reminder_day_5, "mReminderDayViews"),
        (ReminderDayView) finder.findRequiredView(source, R.id.reminder_day_6, "mReminderDayViews"),
        (ReminderDayView) finder.findRequiredView(source, R.id.reminder_day_7, "mReminderDayViews")
    );
  }

  /**
   * After reset, the fragment must not use these views until inject runs again.
   */
  public static void reset(ReminderDialogFragment target) {
    target.mTimePicker = null;
    target.mReminderDayViews = null;
  }
}
