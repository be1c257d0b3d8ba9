package com.brilalor.datingapp.manager.userprofile.storage;

import android.text.TextUtils;

import com.brilalor.datingapp.manager.userprofile.event.UserStorageEvent;
import com.brilalor.datingapp.model.UserProfile;
import com.brilalor.datingapp.net.RestUtil;
import com.brilalor.datingapp.net.request.user.UserByIdRequest;
import com.brilalor.datingapp.utils.Logger;

import de.greenrobot.event.EventBus;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Read-only remote storage for the logged-in user (no id) or another user (by id). Results are
 * posted as READ events.
 */
class RemoteUserRetrieveStorage implements UserStorage, Callback<UserProfile> {

    /* Storage ID for current user profile */
    private final static String STORAGE_ID = Logger.makeLogTag(RemoteUserRetrieveStorage.class);

    /* Pattern for storage ID for a third-party user profile*/
    private static final String STORAGE_ID_PATTERN = STORAGE_ID + "_%s";

    private boolean mIsExecuting = false;
    /**
     * Caches the first successful response. Once set, this instance sends no further requests.
     */
    private UserProfile mUserProfile;
    private final String mUserId;

    /**
     * Default constructor.
     * Created to make explicit the use of remote storage for current user profile.
     *
     * @see {@link #RemoteUserRetrieveStorage(String)} for third-party user profiles.
     */
    RemoteUserRetrieveStorage() {
        // Null id means the logged-in user. An empty id does the same, because isForThirdParty
        // checks with TextUtils.isEmpty.
        mUserId = null;
    }

    /**
     * Creates a storage for a third-party user profiles
     *
     * @param userId User id
     */
    RemoteUserRetrieveStorage(String userId) {
        mUserId = userId;
    }

    /**
     * {@inheritDoc}
     * <p/>
     * Implementations don't support third-party storage modifications.
     */
    @Override
    public boolean saveUser(UserProfile user) {
        throw new UnsupportedOperationException("Cannot save profile of other user");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public UserProfile retrieveUser() {
        UserProfile result = null;

        // With a cached profile, the event is posted and the profile is also returned directly, so
        // both kinds of caller are served.
        if (mUserProfile != null) {

            /* Let's broadcast the message ASAP */
            UserStorageEvent event = new UserStorageEvent(UserStorageEvent.Type.READ);
            event.setStorageId(getUserStorageId());
            event.setIsForThirdParty(isForThirdParty());
            event.setUser(mUserProfile);
            EventBus.getDefault().post(event);

            result = mUserProfile;

        } else if (mIsExecuting) {
            // While a request is pending, this returns null and posts nothing. The pending
            // request's event answers this call too.
            Logger.LOGI(STORAGE_ID, "[retrieveUser] a request is already in progress");

        } else {
            // Cleared only in success or failure.
            mIsExecuting = true;
            UserByIdRequest request = RestUtil.createService(UserByIdRequest.class);

            if (isForThirdParty()) {
                request.getUser(mUserId, this);

            } else {
                request.getUser(this);
            }
        }

        return result;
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
     * Whether this storage retrieves the profile of another user
     */
    private boolean isForThirdParty() {
        return !TextUtils.isEmpty(mUserId);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void success(UserProfile user, Response response) {

        /* When profile is from current user let's sync the local profile */
        if (!isForThirdParty()) {
            // Only the logged-in user's profile is written to local storage, and this happens
            // before the event is posted.
            UserStorageFactory.createLocalStorage().saveUser(user);
        }
        
        UserStorageEvent event = new UserStorageEvent(UserStorageEvent.Type.READ);
        event.setStorageId(getUserStorageId());
        event.setUser(user);
        event.setIsForThirdParty(isForThirdParty());
        EventBus.getDefault().post(event);

        // Cached only on success. After a failure the cache stays empty, so the next retrieveUser
        // sends a new request.
        mUserProfile = user;
        mIsExecuting = false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void failure(RetrofitError error) {
        UserStorageEvent event = new UserStorageEvent(UserStorageEvent.Type.READ);
        event.setStorageId(getUserStorageId());
        event.setIsForThirdParty(isForThirdParty());
        event.setError(RestUtil.parseError(error));
        EventBus.getDefault().post(event);
        mIsExecuting = false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getUserStorageId() {
        // An id of "42" gives STORAGE_ID + "_42", so each other-user storage has its own id.
        return isForThirdParty() ? String.format(STORAGE_ID_PATTERN, mUserId) : STORAGE_ID;
    }
}
