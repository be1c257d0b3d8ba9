/*
 * Event holder for a created user profile; the user stays null when the no-argument constructor is
 * used.
 */
package com.brilalor.datingapp.manager.userprofile.event;

import com.brilalor.datingapp.model.UserProfile;

public class UserCreateEvent {

    public UserProfile user = null;

    public UserCreateEvent() {
    }

    public UserCreateEvent(UserProfile user) {
        this.user = user;
    }
}
