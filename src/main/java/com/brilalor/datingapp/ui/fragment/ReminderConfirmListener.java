/*
 * Dialog button listener that, for whichever button it is attached to, makes the SettingsFragment
 * redraw its reminder fields and reschedule the alarm if enabled.
 */
package com.brilalor.datingapp.ui.fragment;

import android.content.DialogInterface;

class ReminderConfirmListener implements DialogInterface.OnClickListener {
    final SettingsFragment fragment;

    ReminderConfirmListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.updateReminder();
    }
}
