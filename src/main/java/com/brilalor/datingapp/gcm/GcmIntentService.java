package com.brilalor.datingapp.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import com.brilalor.datingapp.model.gcm.GcmMessage;
import com.brilalor.datingapp.utils.Logger;
import com.google.android.gms.gcm.GoogleCloudMessaging;

/**
 * This {@code IntentService} does the actual handling of the GCM message.
 * {@code GcmBroadcastReceiver} (a
 * {@code WakefulBroadcastReceiver}) holds a partial wake lock for this service
 * while the service does its work. When the service is finished, it calls
 * {@code completeWakefulIntent()} to release the wake lock.
 */
public class GcmIntentService extends IntentService {
    private static final String TAG = Logger.makeLogTag(GcmIntentService.class);

    private static final String PARAM_TITLE = "title";
    private static final String PARAM_TYPE = "type";
    private static final String PARAM_MESSAGE = "message";
    private static final String PARAM_DOWNLOAD_URL = "down_app_url";
    private static final String PARAM_IMAGE_URL = "img_url";

    public GcmIntentService() {
        super(GcmIntentService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The message type tells regular messages apart from send errors and deleted-message
        // notices.
        String messageType = gcm.getMessageType(intent);

        Bundle extras = intent.getExtras();
        if (extras != null && !extras.isEmpty()) {  // has effect of unparcelling Bundle
            /*
             * Only regular GCM messages are handled; other message types are ignored.
             */
            if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                // Copies the data payload into a GcmMessage, using the keys in the PARAM_
                // constants.
                GcmMessage message = new GcmMessage();
                message.title = extras.getString(PARAM_TITLE);
                String typeString = extras.getString(PARAM_TYPE);
                // A missing or non-numeric type leaves type 0: a plain text message.
                try {
                    message.type = Integer.parseInt(typeString);
                } catch (NumberFormatException e) {
                }
                message.message = extras.getString(PARAM_MESSAGE);
                message.downloadUrl = extras.getString(PARAM_DOWNLOAD_URL);
                message.imageUrl = extras.getString(PARAM_IMAGE_URL);

                GcmNotification.notify(getApplicationContext(), message);
            }
        }

        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

}
