package com.brilalor.datingapp.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brilalor.datingapp.model.app.NetworkConnectionEvent;
import com.brilalor.datingapp.utils.Util;

import de.greenrobot.event.EventBus;

/**
 * Receiver that is used to evaluate if the network connection have changed it's status
 * and if so post that status. App registers it at run time.
 *
 */
public class NetworkChangedReceiver extends BroadcastReceiver
{

    /**
     * Posts a NetworkConnectionEvent with whether the device is online now
     *
     */
    @Override
    public void onReceive( Context context, Intent intent )
    {
        NetworkConnectionEvent event = new NetworkConnectionEvent();
        event.isOnline = Util.hasNetworkConnection( context );
        EventBus.getDefault().post( event );
    }
}
