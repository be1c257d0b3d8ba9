package com.brilalor.datingapp.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brilalor.datingapp.data.prefs.Preferences;
import com.brilalor.datingapp.utils.ReminderAlarmUtils;

/**
 * Receiver that will be called by the system to signal device boot completed.
 *
 */
public class BootCompleteReceiver extends BroadcastReceiver
{
    /**
     * Alarms set with the system alarm service are cleared on reboot. They must be scheduled again
     * here from the stored reminder, or no reminder fires after a restart.
     */
    @Override
    public void onReceive( Context context, Intent intent )
    {
        // When the device finished booting, set the reminder notification according to the
        // previous configuration
        ReminderAlarmUtils.scheduleReminder( context, Preferences.readReminder() );
    }
}
