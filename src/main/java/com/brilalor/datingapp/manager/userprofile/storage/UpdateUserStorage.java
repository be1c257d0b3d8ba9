/*
 * Sends an existing user's profile through UpdateUserRequest instead of creating a new account. It
 * reuses the parent's mType, its mIsExecuting guard and its callbacks, so success and failure post
 * the same UserStorageEvent. Because the parent callbacks call the overridden getUserStorageId,
 * those events carry this class's id. retrieveUser is inherited unchanged.
 */
package com.brilalor.datingapp.manager.userprofile.storage;

import com.brilalor.datingapp.manager.userprofile.event.UserStorageEvent;
import com.brilalor.datingapp.model.UserProfile;
import com.brilalor.datingapp.net.RestUtil;
import com.brilalor.datingapp.net.request.user.UpdateUserRequest;
import com.brilalor.datingapp.utils.Logger;

import retrofit.RetrofitError;
import retrofit.client.Response;

class UpdateUserStorage extends AuthUserStorage {

    /**
     * Hides the parent's STORAGE_ID with the log tag of UpdateUserRequest.
     */
    private final static String STORAGE_ID = Logger.makeLogTag(UpdateUserRequest.class);
    private UpdateUserRequest mUpdateRequest;

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean saveUser(UserProfile user) {
        boolean result = true;

        if (mIsExecuting) {
            Logger.LOGI(STORAGE_ID, "[saveUser] a request is already in progress");
            result = false;

        } else {
            mType = UserStorageEvent.Type.SAVE;

            // Built on the first save and reused afterwards.
            if (mUpdateRequest == null) {
                mUpdateRequest = RestUtil.createService(UpdateUserRequest.class);
            }

            // As in the parent, raised before dispatch and cleared by the inherited callback.
            mIsExecuting = true;
            mUpdateRequest.updateUser(user, this);
        }

        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void success(UserProfile user, Response response) {
        // The parent posts a SAVE event with this class's id and then clears mIsExecuting.
        super.success(user, response);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void failure(RetrofitError error) {
        super.failure(error);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getUserStorageId() {
        return STORAGE_ID;
    }
}
