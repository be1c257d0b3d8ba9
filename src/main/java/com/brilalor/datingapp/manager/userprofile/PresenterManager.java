/*
 * Presents one user profile read-only through a single UserStorage, holding the last profile
 * delivered by storage or update events in mUser. Construction decides whether reads go straight
 * to a local synchronous storage or wait for storage events. Every modify operation throws
 * UnsupportedOperationException, and image requests are only logged. The EventBus calls
 * onUserStorageEventReceived (through the base class) and onEventMainThread to refresh the cached
 * profile.
 */
package com.brilalor.datingapp.manager.userprofile;

import android.content.Intent;
import android.os.Bundle;

import com.brilalor.datingapp.manager.userprofile.event.UserStorageEvent;
import com.brilalor.datingapp.manager.userprofile.event.UserUpdateEvent;
import com.brilalor.datingapp.manager.userprofile.storage.UserStorage;
import com.brilalor.datingapp.manager.userprofile.viewcontroller.ProfileViewController;
import com.brilalor.datingapp.model.UserProfile;
import com.brilalor.datingapp.utils.Logger;

/**
 * Manager used only to view a user profile, not to modify it
 */
public class PresenterManager extends ProfileManager {

    private static final String TAG = Logger.makeLogTag(PresenterManager.class);

    private UserStorage mUserStorage;
    private boolean mIsLocal;
    private UserProfile mUser;

    PresenterManager(ProfileViewController viewController, UserStorage userStorage) {
        super(viewController);
        mUserStorage = userStorage;
        // Direct reads only when storage is local and synchronous; an async or remote storage must
        // deliver the user through events instead.
        mIsLocal = mUserStorage.isLocal() && !mUserStorage.isExecutionAsync();
    }

    @Override
    public boolean isUserValid() {
        return true;
    }

    @Override
    public boolean saveUser() {
        throw new UnsupportedOperationException("ProfileManager not configured for UserProfile modify");
    }

    @Override
    public UserProfile retrieveUser() {
        // Cached event user wins; otherwise a local storage is read each call, and a non-local
        // storage gives null until an event arrives.
        return (mUser != null)? mUser : (mIsLocal)? mUserStorage.retrieveUser() : null;
    }

    @Override
    public boolean pullUserFromRemote() {
        if (mIsLocal) {
            throw new UnsupportedOperationException("ProfileManager configured to read only from a local storage");
        }
        // Return value is ignored; the user reaches mUser through onUserStorageEventReceived when
        // the storage posts its event.
        mUserStorage.retrieveUser();
        return true;
    }

    @Override
    public boolean pushUserToRemote() {
        throw new UnsupportedOperationException("ProfileManager not configured for UserProfile modify");
    }

    @Override
    public boolean hasLocalStorage() {
        return mIsLocal;
    }

    @Override
    public boolean hasRemoteStorage() {
        return !mIsLocal;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // no action required
    }

    @Override
    protected void attach() {
        // no action required
    }

    @Override
    public void onStart() {
        // no action required
    }

    @Override
    public void onResume() {
        // no action required
    }

    @Override
    public void onRestoreState(Bundle savedState) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // no action required
    }

    @Override
    public void requestImageUpload(String requestId) {
        // @Important does not support image requests!
        Logger.LOGE(TAG, "[requestImageUpload] ProfileManager not configured for UserProfile modify");
    }

    @Override
    protected void saveState(Bundle outState) {
        // no action required
    }

    @Override
    public void onPause() {
        // no action required
    }

    @Override
    public void onStop() {
        // no action required
    }

    @Override
    protected void detach() {
        // no action required
    }

    @Override
    protected void onUserStorageEventReceived(UserStorageEvent event) {
        // Accepts an event from this manager's own storage, or one from another storage carrying
        // the same user as the cached one.
        if (mUserStorage.getUserStorageId().equals(event.getStorageId()) ||
                (mUser != null && mUser.sameAs(event.getUser()))) {
            mUser = event.getUser();
        }
    }

    /**
     * Only refreshes a user already cached; when mUser is null an update event is ignored.
     */
    public void onEventMainThread(UserUpdateEvent eventUpdate) {
        if (mUser != null && mUser.sameAs(eventUpdate.user)) {
            mUser = eventUpdate.user;
        }
    }
}
