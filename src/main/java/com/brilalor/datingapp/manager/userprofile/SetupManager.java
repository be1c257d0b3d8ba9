/*
 * Lets a profile setup screen edit a user profile kept in two stores: a synchronous local store
 * and an asynchronous remote one. The constructor rejects any other arrangement. retrieveUser
 * loads and caches the stored user. isUserValid merges that user with the editable copy and checks
 * the result. pushUserToRemote sends the merged copy to the remote store. When a successful remote
 * SAVE event arrives, the returned user replaces the cache and is written locally. Media upload
 * errors are acted on only in edit mode.
 */
package com.brilalor.datingapp.manager.userprofile;

import com.brilalor.datingapp.manager.userprofile.event.MediaUploadEvent;
import com.brilalor.datingapp.manager.userprofile.event.UserStorageEvent;
import com.brilalor.datingapp.manager.userprofile.storage.UserStorage;
import com.brilalor.datingapp.manager.userprofile.validation.UserValidator;
import com.brilalor.datingapp.manager.userprofile.viewcontroller.ProfileViewController;
import com.brilalor.datingapp.model.UserProfile;
import com.brilalor.datingapp.net.error.ErrorExecutorFactory;

import java.util.List;

public abstract class SetupManager extends ProfileManager {

    /**
     * Returns the ids of invalid views; a null or empty list means the profile is valid.
     */
    protected final UserValidator mUserValidator;

    private final UserStorage mLocalStorage;
    private final UserStorage mRemoteStorage;

    /**
     * Reused scratch profile that setupUserForSave rebuilds; pushUserToRemote sends whatever the
     * latest isUserValid call left in it.
     */
    private UserProfile mUserToSave = new UserProfile();

    private boolean mIsInEditMode;

    /**
     * Cached stored user; it stays null until retrieveUser or a successful remote save fills it.
     */
    private UserProfile mUser;

    protected SetupManager(ProfileViewController viewController,
                           UserStorage localStorage,
                           UserStorage remoteStorage,
                           UserValidator userValidator) {
        super(viewController);

        mLocalStorage = localStorage;
        mRemoteStorage = remoteStorage;
        mUserValidator = userValidator;

        // Local results are used directly as return values by retrieveUser and saveUser, while
        // remote results only come back through UserStorageEvent.
        if (mLocalStorage == null
                || !mLocalStorage.isLocal()
                || mLocalStorage.isExecutionAsync()) {
            throw new IllegalArgumentException(
                    "The local storage must be marked as local and execute all "
                            + "calls synchronously");
        }
        if (mRemoteStorage == null
                || mRemoteStorage.isLocal()
                || !mRemoteStorage.isExecutionAsync()) {
            throw new IllegalArgumentException(
                    "The remote storage must be marked as remote and execute "
                            + "all calls asynchronously");
        }

    }

    public void setIsInEditMode(boolean isInEditMode) {
        mIsInEditMode = isInEditMode;
    }

    public boolean isInEditMode() {
        return mIsInEditMode;
    }

    public void onEventMainThread(MediaUploadEvent event) {
        // An event flagged with errors but carrying no AppError (for example, input rejected
        // before any request) is ignored.
        if (isInEditMode() && event.hasErrors && event.error != null) {
            ErrorExecutorFactory.create(event.error, getActivity(), getNavigationController())
                    .execute();
        }
    }

    @Override
    public final boolean isUserValid() {

        setupUserForSave();
        List<String> invalidIds = mUserValidator.isValid(mUserToSave);
        boolean isValid = true;

        if (invalidIds != null && !invalidIds.isEmpty()) {
            isValid = false;
            mViewController.markViewsAsInvalid(invalidIds);
        }
        return isValid;
    }

    private void setupUserForSave() {
        // Order matters: the reset clears the previous run, then the stored user is copied, then
        // the editable user is applied last.
        mUserToSave.reset();
        mUserToSave.copyFrom(retrieveUser());
        mUserToSave.copyFrom(getEditableUser());
    }

    @Override
    protected void onUserStorageEventReceived(UserStorageEvent event) {

        super.onUserStorageEventReceived(event);

        // Only a successful remote SAVE of the user's own profile is mirrored: the server's user
        // becomes the cache and is written synchronously to local storage.
        if (!event.isForThirdParty()
                && !event.isActionPerformedLocally()
                && !event.hasErrors()
                && event.getType() == UserStorageEvent.Type.SAVE) {
            mUser = event.getUser();
            saveUser();
        }
    }

    @Override
    public boolean hasLocalStorage() {
        return true;
    }

    @Override
    public boolean hasRemoteStorage() {
        return true;
    }

    @Override
    public final boolean saveUser() {
        // Returns false while nothing has been loaded or received yet.
        if (mUser != null) {
            return mLocalStorage.saveUser(mUser);
        }
        return false;
    }

    @Override
    public final UserProfile retrieveUser() {

        // Loads at most once per instance. A missing local user becomes an empty profile that is
        // cached, so later calls return that same object.
        if (mUser != null) {
            return mUser;
        } else {
            mUser = mLocalStorage.retrieveUser();
            if (mUser == null) {
                mUser = new UserProfile();
            }
            return mUser;
        }
    }

    @Override
    public final boolean pullUserFromRemote() {
        // The result arrives asynchronously, so true only means the request was issued.
        mRemoteStorage.retrieveUser();
        return true;
    }

    @Override
    public final boolean pushUserToRemote() {

        boolean result;

        // Validation first rebuilds mUserToSave, so the merged and checked copy is what gets sent;
        // if it is invalid, views are marked and nothing is sent.
        if (isUserValid()) {

            // Drop the area if it doesn't belong to any country
            mUserToSave.removeAreaIfDoesNotBelongToAnyCountry();

            mRemoteStorage.saveUser(mUserToSave);

            result = true;
        } else {
            result = false;
        }

        return result;
    }
}
