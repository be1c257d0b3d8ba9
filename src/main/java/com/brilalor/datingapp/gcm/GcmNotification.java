/*
 * Turns a GcmMessage into a system notification. Title and text are taken literally, or for type 3
 * resolved as string resource names, and fall back to the reminder strings when empty. The built
 * notification opens MainActivity with the message attached when tapped. Every notification is
 * posted under one fixed tag and id 0, so a new message replaces the one showing, and cancel
 * removes it.
 */
package com.brilalor.datingapp.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.brilalor.datingapp.MainActivity;
import com.brilalor.datingapp.R;
import com.brilalor.datingapp.model.gcm.GcmMessage;
import com.brilalor.datingapp.utils.Util;

public class GcmNotification {

    private static final String NOTIFICATION_TAG = "GameGuideGcmNotification";


    /**
     * Puts the notification in the {@link android.app.NotificationManager}, using the private
     * {@link #notify(android.content.Context, android.app.Notification)} method.
     *
     * @param context Context to create notification
     * @param message GcmMessage details.
     */
    public static void notify(Context context, GcmMessage message) {
        String title, content;

        // Type 3 messages carry string resource names instead of text
        if (3 == message.type) {
            String packageName = context.getPackageName();
            Resources res = context.getResources();
            // The lookup results go through the same empty checks below, so a name that yields
            // nothing still shows the default text.
            title = Util.getResourcesStringByName(res, packageName, message.title);
            content = Util.getResourcesStringByName(res, packageName, message.message);
        } else {
            title = message.title;
            content = message.message;
        }

        // Checked after resolution, so both literal and resource-based messages get a default
        // title when theirs is null or empty.
        if (TextUtils.isEmpty(title)) {
            title = context.getString(R.string.reminder_title);
        }

        if (TextUtils.isEmpty(content)) {
            content = context.getString(R.string.reminder_message);
        }

        // BigTextStyle lets long content expand fully; the same text also serves as the collapsed
        // line and the ticker.
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context).setDefaults(Notification.DEFAULT_ALL)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentText(content)
                        .setContentTitle(title)
                        .setStyle(
                                new NotificationCompat.BigTextStyle().bigText(content)
                                        .setBigContentTitle(title)
                        )
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                        .setTicker(content)
                        .setContentIntent(getIntentForMessage(context, message))
                        .setAutoCancel(true);

        notify(context, builder.build());
    }

    private static PendingIntent getIntentForMessage(Context ctx, GcmMessage message) {
        Intent launchIntent = new Intent(ctx, MainActivity.class);
        launchIntent.putExtra(MainActivity.EXTRA_GCM_MESSAGE, message);

        // Request code 0 with FLAG_UPDATE_CURRENT makes all messages share one PendingIntent whose
        // extras are replaced by the latest message, matching the single notification slot.
        return PendingIntent.getActivity(ctx, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Puts the notification in the {@link android.app.NotificationManager}.
     */
    private static void notify(Context context, final Notification notification) {
        final NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Fixed tag plus id 0 means only one such notification exists at a time; posting again
        // updates it.
        nm.notify(NOTIFICATION_TAG, 0, notification);
    }

    /**
     * Cancels any notifications of this type previously shown using
     * {@link #notify(android.content.Context, android.app.Notification)}.
     */
    public static void cancel(Context context) {
        final NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes only the notification posted under this tag and id 0.
        nm.cancel(NOTIFICATION_TAG, 0);
    }
}
