package com.brilalor.datingapp.manager.userprofile.event;

import com.brilalor.datingapp.model.UserProfile;

/**
 * Used to communicate success of an update request or to notify about a change in the user.
 */
public class UserUpdateEvent {

    public final UserProfile user;
    public final String propertyId;

    public UserUpdateEvent() {
        this.user = null;
        this.propertyId = null;
    }

    public UserUpdateEvent(UserProfile user) {
        this.user = user;
        this.propertyId = null;
    }

    public UserUpdateEvent(UserProfile user, String propertyId) {
        this.user = user;
        this.propertyId = propertyId;
    }
}
