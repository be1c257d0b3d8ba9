/*
 * Receives GCM broadcasts and hands each intent to GcmIntentService, started through
 * WakefulBroadcastReceiver so a wake lock is held until that service releases it.
 */
package com.brilalor.datingapp.gcm;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.brilalor.datingapp.utils.Logger;

/**
 * Handles GCM messages.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    private static final String TAG = "GcmBroadcastReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.LOGD(TAG, "notification received");

        String packageName = context.getPackageName();
        ComponentName comp = new ComponentName(packageName, GcmIntentService.class.getName());

        // The received intent is retargeted in place, so its extras reach the service unchanged.
        startWakefulService(context, (intent.setComponent(comp)));
        setResultCode(Activity.RESULT_OK);
    }

}
