/*
 * Shows the reminder notification when the reminder alarm fires and then re-arms the alarm.
 * onReceive accepts only intents that carry ACTION and a Reminder parcelable under EXTRA_REMINDER.
 * It posts the notification, then passes the same Reminder to ReminderAlarmUtils.scheduleReminder,
 * so each firing schedules the next one. The notification is posted and cancelled under one fixed
 * tag and id, so a new reminder replaces the previous one instead of stacking, and cancel removes
 * it.
 */
package com.brilalor.datingapp.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.brilalor.datingapp.MainActivity;
import com.brilalor.datingapp.R;
import com.brilalor.datingapp.model.app.Reminder;
import com.brilalor.datingapp.utils.Logger;
import com.brilalor.datingapp.utils.ReminderAlarmUtils;

/**
 * Receiver that will be called by the system on every reminder interval.
 *
 */
public class ReminderBroadcastReceiver extends BroadcastReceiver
{
    /**
     * The action for the reminder intent
     */
    public static final String ACTION =
            "com.brilalor.datingapp.action.SHOW_REMINDER";

    /**
     * The reminder extra parameter
     */
    public static final String EXTRA_REMINDER =
            "com.brilalor.datingapp.extra.reminder";

    /**
     * Used both as the log tag and as the notification tag; notify and cancel pair it with id 0 so
     * that both address the same notification.
     */
    private static final String NOTIFICATION_TAG = "ReminderNotification";

    static
    {
        if ( ! TextUtils.isEmpty( "" ) )
        {
            throw new IllegalStateException(
                    "Just a friendly reminder that the ACTION field should " +
                            "be updated to include the package name of the current flavor" );
        }
    }

    @Override
    public void onReceive( Context context, Intent intent )
    {
        // Intents with any other action are logged and ignored, so nothing is shown and no alarm
        // is scheduled.
        if ( ! ACTION.equals( intent.getAction() ) )
        {
            Logger.LOGE( NOTIFICATION_TAG, "Received unsupported action" );
            return;
        }

        // Retrieve Reminder object from intent extra
        Bundle extras = intent.getExtras();
        Reminder reminder = null;

        if ( extras != null )
        {
            reminder = extras.getParcelable( EXTRA_REMINDER );
        }

        // Failing here stops the receiver before it shows a notification or schedules the next
        // alarm, so a malformed intent ends the reminder chain.
        if ( reminder == null )
        {
            throw new IllegalArgumentException( "Reminder object not set as extra" );
        }

        // Notify
        notify( context );

        // Configure next reminder
        ReminderAlarmUtils.scheduleReminder( context, reminder );
    }

    /**
     * Builds a notification with default sound, vibration and lights; tapping it opens
     * MainActivity and dismisses it.
     */
    private static void notify( final Context context )
    {
        final String title = context.getString( R.string.reminder_title );
        final String text = context.getString( R.string.reminder_message );

        // Request code 0 with FLAG_UPDATE_CURRENT makes every reminder reuse one PendingIntent,
        // which is updated in place rather than created anew each time.
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder( context )
                        .setDefaults( Notification.DEFAULT_ALL )
                        .setSmallIcon( R.drawable.ic_launcher )
                        .setContentTitle( title )
                        .setContentText( text )
                        .setPriority( NotificationCompat.PRIORITY_DEFAULT )
                        .setTicker( text )
                        .setContentIntent( PendingIntent.getActivity(
                                context,
                                0,
                                new Intent(
                                        context,
                                        MainActivity.class ),
                                PendingIntent.FLAG_UPDATE_CURRENT ) )
                        .setAutoCancel( true );

        NotificationManager nm = (NotificationManager)
                context.getSystemService( Context.NOTIFICATION_SERVICE );
        // Posting under the same tag and id replaces any reminder still in the notification bar.
        nm.notify( NOTIFICATION_TAG, 0, builder.build() );
    }

    /**
     * Cancels any pending notifications that may be present in the notification bar.
     *
     * @param context
     */
    public static void cancel( final Context context )
    {
        final NotificationManager nm = (NotificationManager)
                context.getSystemService( Context.NOTIFICATION_SERVICE );
        // Uses the same tag and id as notify, so it removes exactly that notification; if none is
        // shown, nothing happens.
        nm.cancel( NOTIFICATION_TAG, 0 );
    }
}
