/*
 * Time-picker listener that copies a newly chosen hour and minute into the fragment's reminder and
 * then calls updateReminder.
 */
package com.brilalor.datingapp.ui.fragment;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

class ReminderTimeSetListener implements TimePickerDialog.OnTimeSetListener {
    final SettingsFragment fragment;

    ReminderTimeSetListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // Picking the same time again changes nothing, so no redraw or reschedule happens.
        if (fragment.getReminder().hourOfDay != hourOfDay ||
                fragment.getReminder().minute != minute) {
            fragment.getReminder().hourOfDay = hourOfDay;
            fragment.getReminder().minute = minute;
            fragment.updateReminder();
        }
    }
}
