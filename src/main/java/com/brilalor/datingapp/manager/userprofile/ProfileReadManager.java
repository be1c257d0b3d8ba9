/*
 * Keeps the logged-in user's profile for app-wide reads, backed by one local synchronous
 * UserStorage. The user is read once and cached, then replaced by error-free, non-third-party
 * storage events and by any UserUpdateEvent carrying a user. saveUser writes that cached instance
 * back to the same storage. It is built without a view controller, so every lifecycle, image and
 * remote method throws IllegalStateException.
 */
package com.brilalor.datingapp.manager.userprofile;

import android.content.Intent;
import android.os.Bundle;

import com.brilalor.datingapp.manager.userprofile.event.UserStorageEvent;
import com.brilalor.datingapp.manager.userprofile.event.UserUpdateEvent;
import com.brilalor.datingapp.manager.userprofile.storage.UserStorage;
import com.brilalor.datingapp.model.UserProfile;

/**
 * Profile manager used for app lifecycle, used to consult, not used to edit
 */
public final class ProfileReadManager extends ProfileManager {

    private UserStorage mLocalStorage;
    private UserProfile mUserProfile;

    protected ProfileReadManager(UserStorage localStorage) {
        super();
        // A null, remote or async storage is rejected, because retrieveUser expects the user back
        // on the calling thread.
        if (localStorage == null || !localStorage.isLocal() || localStorage.isExecutionAsync()) {
            throw new IllegalArgumentException("UserStorage should be local and execute all calls" +
                    " synchronously");
        }
        mLocalStorage = localStorage;
    }

    @Override
    public boolean saveUser() {
        // Writes whatever instance is cached now, which may have been replaced by events since the
        // last retrieveUser call.
        return mLocalStorage.saveUser(mUserProfile);
    }

    @Override
    public UserProfile retrieveUser() {
        // local storage is synchronous, cache the user and don't ask twice
        if (mUserProfile == null) {
            // First call reads from storage; later calls return this instance even if storage
            // changes without an event.
            mUserProfile = mLocalStorage.retrieveUser();
        }
        return mUserProfile;
    }

    @Override
    protected void onUserStorageEventReceived(UserStorageEvent event) {
        // no error and local action ?
        UserProfile referenceUser = event.getUser();
        // A third-party read or a failed operation must not overwrite the logged-in user's cached
        // profile.
        if (referenceUser != null && !event.hasErrors() && !event.isForThirdParty()) {
            mUserProfile = referenceUser;
        }
    }

    public void onEventMainThread(UserUpdateEvent eventUpdate) {
        // Any update with a user replaces the cache, with no check that it is the same user.
        if (eventUpdate.user != null) {
            mUserProfile = eventUpdate.user;
        }
    }

    @Override
    public boolean isUserValid() {
        // todo should run validation here ?
        return true;
    }

    @Override
    public boolean pullUserFromRemote() {
        throwInvalidStateException();
        return false;
    }

    @Override
    public boolean pushUserToRemote() {
        throwInvalidStateException();
        return false;
    }

    @Override
    public boolean hasLocalStorage() {
        return true;
    }

    @Override
    public boolean hasRemoteStorage() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        throwInvalidStateException();
    }

    @Override
    protected void attach() {
        throwInvalidStateException();
    }

    @Override
    public void onStart() {
        throwInvalidStateException();
    }

    @Override
    public void onResume() {
        throwInvalidStateException();
    }

    @Override
    public void onRestoreState(Bundle savedState) {
        throwInvalidStateException();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        throwInvalidStateException();
    }

    @Override
    public void requestImageUpload(String requestId) {
        throwInvalidStateException();
    }

    @Override
    protected void saveState(Bundle outState) {
        throwInvalidStateException();
    }

    @Override
    public void onPause() {
        throwInvalidStateException();
    }

    @Override
    public void onStop() {
        throwInvalidStateException();
    }

    @Override
    protected void detach() {
        throwInvalidStateException();
    }

    /**
     * Shared by every lifecycle, image and remote hook, so a call to any of them fails at once.
     */
    private void throwInvalidStateException() {
        throw new IllegalStateException("ProfileManager not setup to perform UserProfile " +
                "modifications");
    }
}
