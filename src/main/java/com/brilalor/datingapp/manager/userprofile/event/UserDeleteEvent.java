/*
 * Event holder for a deleted user profile; the user stays null when the no-argument constructor is
 * used.
 */
package com.brilalor.datingapp.manager.userprofile.event;

import com.brilalor.datingapp.model.UserProfile;

public class UserDeleteEvent {

    public UserProfile user = null;

    public UserDeleteEvent() {
    }

    public UserDeleteEvent(UserProfile user) {
        this.user = user;
    }
}
