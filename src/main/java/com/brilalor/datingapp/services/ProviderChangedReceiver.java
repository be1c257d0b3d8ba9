package com.brilalor.datingapp.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brilalor.datingapp.model.app.LocationProviderEvent;
import com.brilalor.datingapp.utils.App;

import de.greenrobot.event.EventBus;

/**
 * Receiver that is used to evaluate if the Location Service Provider have changed it's status
 * and if so post that status
 *
 */
public class ProviderChangedReceiver extends BroadcastReceiver
{

    /**
     * Calls the post of LocationProviderEvent when the status of the Location Provider changes
     *
     */
    @Override
    public void onReceive( Context context, Intent intent )
    {
        // When no App instance exists, the broadcast is ignored and nothing is posted.
        if ( App.getInstance() != null)
        {
            LocationProviderEvent event = new LocationProviderEvent();

            // The event is posted only when activeLocationProvider() disagrees with the current
            // service state. Broadcasts that change nothing post no event.
            if ( App.activeLocationProvider() != App.getInstance().isLocationServiceEnabled() )
            {
                // Subscribers receive the current enabled state, not the previous one.
                event.isProviderEnabled = App.getInstance().isLocationServiceEnabled();
                EventBus.getDefault().post( event );
            }
        }
    }
}
