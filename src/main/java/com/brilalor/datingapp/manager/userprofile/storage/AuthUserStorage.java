/*
 * Creates the user account on the remote API through AuthUserRequest and reports the outcome
 * asynchronously. saveUser and retrieveUser set mType, build the Retrofit service on first use,
 * raise mIsExecuting and dispatch the call with this object as the callback. success or failure
 * then post a UserStorageEvent tagged with that type and clear the flag. Only one request runs at
 * a time, and results are never returned directly.
 */
package com.brilalor.datingapp.manager.userprofile.storage;

import com.brilalor.datingapp.manager.userprofile.event.UserStorageEvent;
import com.brilalor.datingapp.model.UserProfile;
import com.brilalor.datingapp.net.RestUtil;
import com.brilalor.datingapp.net.request.user.AuthUserRequest;
import com.brilalor.datingapp.utils.Logger;

import de.greenrobot.event.EventBus;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

class AuthUserStorage implements UserStorage, Callback<UserProfile> {

    /**
     * Log tag of the request interface, reused as the storage id on every posted event and in log
     * lines.
     */
    private final static String STORAGE_ID = Logger.makeLogTag(AuthUserRequest.class);

    /**
     * Operation kind of the request in flight, recorded before dispatch so the callback can tag
     * its event as SAVE or READ; subclasses share it.
     */
    protected UserStorageEvent.Type mType;
    /**
     * True from dispatch until a callback runs; it guards against overlapping requests and is what
     * isExecutionInProgress reports.
     */
    protected boolean mIsExecuting = false;
    private AuthUserRequest mAuthUserRequest;

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean saveUser(UserProfile user) {
        boolean result = true;

        // A second save while a request is pending sends nothing and returns false.
        if (mIsExecuting) {
            Logger.LOGI(STORAGE_ID, "[saveUser] a request is already in progress");
            result = false;

        } else {
            mType = UserStorageEvent.Type.SAVE;
            createRequest();

            // Raised before the call so the callback's reset to false comes after it.
            mIsExecuting = true;
            mAuthUserRequest.createUser(user, this);
        }

        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public UserProfile retrieveUser() {
        if (mIsExecuting) {
            Logger.LOGI(STORAGE_ID, "[retrieveUser] a request is already in progress");

        } else {
            mType = UserStorageEvent.Type.READ;
            createRequest();

            mIsExecuting = true;
            mAuthUserRequest.retrieveUser(this);
        }

        // Always null here; the profile arrives only through the READ event posted from success.
        return null;
    }

    /**
     * Creates the request to hit the remote API
     */
    private void createRequest() {
        // The service is built once and reused for later calls.
        if (mAuthUserRequest == null) {
            mAuthUserRequest = RestUtil.createService(AuthUserRequest.class);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isExecutionAsync() {
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isLocal() {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isExecutionInProgress() {
        return mIsExecuting;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void success(UserProfile user, Response response) {
        UserStorageEvent event = new UserStorageEvent(mType);
        event.setStorageId(getUserStorageId());
        event.setUser(user);
        // The flag is cleared after posting, so subscribers handled during post still see a
        // request in progress.
        EventBus.getDefault().post(event);

        mIsExecuting = false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void failure(RetrofitError error) {
        UserStorageEvent event = new UserStorageEvent(mType);
        event.setStorageId(getUserStorageId());
        // RestUtil.parseError converts the Retrofit error into the event's error; no user is set
        // on a failure event.
        event.setError(RestUtil.parseError(error));
        EventBus.getDefault().post(event);

        mIsExecuting = false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getUserStorageId() {
        return STORAGE_ID;
    }
}
