/*
 * Multi-choice dialog listener that writes each day's new checked state straight into the
 * fragment's reminder.
 */
package com.brilalor.datingapp.ui.fragment;

import android.content.DialogInterface;

class ReminderDaysChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
    final SettingsFragment fragment;

    ReminderDaysChoiceListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        // The item position is used directly as the daysRepeat index, and the reminder must
        // already be loaded by onResume; nothing is rescheduled here.
        fragment.getReminder().daysRepeat[which] = isChecked;
    }
}
