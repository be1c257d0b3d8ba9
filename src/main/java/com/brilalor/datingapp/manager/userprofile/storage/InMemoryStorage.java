package com.brilalor.datingapp.manager.userprofile.storage;

import com.brilalor.datingapp.model.UserProfile;
import com.brilalor.datingapp.utils.Logger;

/**
 * Storage in memory.
 */
class InMemoryStorage implements UserStorage {

    /**
     * Synchronous storage holding one profile in a field; it lives only as long as this instance.
     */
    private final static String STORAGE_ID = Logger.makeLogTag(InMemoryStorage.class);

    private UserProfile mUser;

    /**
     * Default constructor
     * Starts without a user
     */
    InMemoryStorage() {

    }

    /**
     * Constructor using an object as default
     *
     * @param userProfile User profile used as default
     */
    InMemoryStorage(UserProfile userProfile) {
        mUser = userProfile;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean saveUser(UserProfile user) {
        // Overwrites any earlier profile. Null is accepted and makes retrieveUser return null. It
        // always reports success.
        mUser = user;
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public UserProfile retrieveUser() {
        // Null until a profile is saved, unless one was given to the constructor.
        return mUser;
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
