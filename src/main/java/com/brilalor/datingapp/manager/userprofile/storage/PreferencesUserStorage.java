/*
 * Saves and reads the current user's profile synchronously through the Preferences helper. Each
 * call finishes before returning, so the storage reports itself as local and synchronous, never
 * shows a request in progress, and posts no events.
 */
package com.brilalor.datingapp.manager.userprofile.storage;

import com.brilalor.datingapp.data.prefs.Preferences;
import com.brilalor.datingapp.model.UserProfile;
import com.brilalor.datingapp.utils.Logger;

class PreferencesUserStorage implements UserStorage {

    private static final String STORAGE_ID = Logger.makeLogTag(PreferencesUserStorage.class);

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean saveUser(UserProfile user) {
        // The boolean from Preferences.saveUserProfile is passed straight through as the success
        // flag.
        return Preferences.saveUserProfile(user);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public UserProfile retrieveUser() {
        return Preferences.readUserProfile();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isExecutionAsync() {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isLocal() {
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isExecutionInProgress() {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getUserStorageId() {
        return STORAGE_ID;
    }
}
