/*
 * Schedules a reminder as a single RTC_WAKEUP alarm at the next enabled weekday and time; when it
 * fires, the reminder is broadcast to ReminderBroadcastReceiver. Scheduling and cancelling build
 * the same PendingIntent (same action, request code 0), which is how cancelReminder finds the
 * alarm set earlier. Extras do not count when PendingIntents are matched, so only one reminder
 * alarm exists at a time and each new one replaces the last. The alarm fires once, so setting the
 * following occurrence takes another scheduleReminder call.
 */
package com.brilalor.datingapp.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.brilalor.datingapp.model.app.Reminder;
import com.brilalor.datingapp.services.ReminderBroadcastReceiver;

import java.util.Calendar;

public class ReminderAlarmUtils {
    private static final String TAG = Logger.makeLogTag(ReminderAlarmUtils.class);

    public static void scheduleReminder(Context context, Reminder reminder) {
        // A null reminder or one without a valid schedule cancels any pending alarm instead of
        // setting one.
        if (reminder == null || !reminder.hasValidSchedule()) {
            Logger.LOGD(TAG, "[scheduleReminder] Cannot schedule alarm, reminder is null or disabled");
            cancelReminder(context, reminder);
            return;
        }

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        long firstTrigger = nextAlarmTriggerMillis(reminder);
        PendingIntent operation = getPendingIntent(context, reminder);
        am.set(AlarmManager.RTC_WAKEUP, firstTrigger, operation);
        Logger.LOGI(TAG, "Reminder alarm scheduled");
    }

    public static void cancelReminder(Context context, Reminder reminder) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(getPendingIntent(context, reminder));
        Logger.LOGD(TAG, "Reminder alarm canceled");
    }

    /**
     * Picks today or tomorrow, then walks forward up to seven days to the first day marked in
     * daysRepeat (index 0 is Monday, 6 is Sunday). Example: on Wednesday at 20:00, a reminder at
     * 08:30 enabled only on Monday starts from Thursday (index 3). It skips 3, 4, 5 and 6, wraps
     * to 0 at day 4 and adds 4 days, giving Monday at 08:30. If no day is marked, the alarm stays
     * on the start day.
     */
    private static long nextAlarmTriggerMillis(Reminder reminder) {
        Calendar now = Calendar.getInstance();
        now.setFirstDayOfWeek(Calendar.MONDAY);
        int nowHour = now.get(Calendar.HOUR_OF_DAY);
        int nowMinute = now.get(Calendar.MINUTE);

        // A reminder time equal to the current minute counts as already passed.
        boolean startFromTomorrow = nowHour > reminder.hourOfDay ||
                (nowHour == reminder.hourOfDay && nowMinute >= reminder.minute);

        Calendar alarm = Calendar.getInstance();
        alarm.set(Calendar.HOUR_OF_DAY, reminder.hourOfDay);
        alarm.set(Calendar.MINUTE, reminder.minute);
        alarm.set(Calendar.SECOND, 0);

        int dayOfWeek = getDayOfWeek(now);
        if (startFromTomorrow) {
            dayOfWeek++;
            alarm.add(Calendar.DAY_OF_YEAR, 1);
        }

        for (int day = 0; day < 7; day++) {
            if (dayOfWeek >= 7) dayOfWeek = 0;
            if (reminder.daysRepeat[dayOfWeek]) {
                alarm.add(Calendar.DAY_OF_YEAR, day);
                break;
            }

            dayOfWeek++;
        }

        Logger.LOGD(TAG, "NextAlarm: " + alarm.toString());
        return alarm.getTimeInMillis();
    }

    private static int getDayOfWeek(Calendar now) {
        switch (now.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.MONDAY:
                return 0;
            case Calendar.TUESDAY:
                return 1;
            case Calendar.WEDNESDAY:
                return 2;
            case Calendar.THURSDAY:
                return 3;
            case Calendar.FRIDAY:
                return 4;
            case Calendar.SATURDAY:
                return 5;
            case Calendar.SUNDAY:
                return 6;
            default:
                return 0;
        }
    }

    private static PendingIntent getPendingIntent(Context context, Reminder reminder) {
        Intent intent = new Intent(ReminderBroadcastReceiver.ACTION);
        intent.putExtra(ReminderBroadcastReceiver.EXTRA_REMINDER, reminder);
        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent, so the
        // receiver gets the most recently scheduled reminder.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
