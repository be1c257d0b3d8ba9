// Stand-in for Google Play services' GoogleCloudMessaging (the device's Play services app): a
// plain stand-in; no GCM service is reached. register() returns a registration id made from the
// app's package, the device's ANDROID_ID and the sender ids.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.IOException;

public class GoogleCloudMessaging {

    public static final String MESSAGE_TYPE_MESSAGE = "gcm";

    private static GoogleCloudMessaging sInstance;

    private final Context mContext;

    private GoogleCloudMessaging(Context context) {
        mContext = context;
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (null == sInstance) {
            sInstance = new GoogleCloudMessaging(context.getApplicationContext());
        }
        return sInstance;
    }

    /** E.g. "standin:com.brilalor.datingapp:<ANDROID_ID>:1234". */
    public String register(String... senderIds) throws IOException {
        String androidId = Settings.Secure.getString(mContext.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        return "standin:" + mContext.getPackageName() + ":" + (null == androidId ? "" : androidId)
                + ":" + TextUtils.join(",", senderIds);
    }

    /**
     * For a received message (action com.google.android.c2dm.intent.RECEIVE) the type is its
     * "message_type" extra, or MESSAGE_TYPE_MESSAGE without one; other intents give null.
     */
    public String getMessageType(Intent intent) {
        if (!"com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
            return null;
        }
        String messageType = intent.getStringExtra("message_type");
        return null != messageType ? messageType : MESSAGE_TYPE_MESSAGE;
    }
}
