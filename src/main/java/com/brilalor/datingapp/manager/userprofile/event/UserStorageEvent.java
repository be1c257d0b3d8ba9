/*
 * Reports the outcome of a user storage SAVE or READ. It records the profile involved, the storage
 * id, whether the action targeted a third party or ran locally, and any error. Setting an error
 * raises the error flag, and no method here clears it again.
 */
package com.brilalor.datingapp.manager.userprofile.event;

import com.brilalor.datingapp.model.UserProfile;
import com.brilalor.datingapp.net.error.AppError;

public class UserStorageEvent {

    public enum Type {SAVE, READ}

    private UserProfile mUserProfile;
    private String mStorageId;
    private AppError mAppError;
    private boolean mHasErrors;
    private boolean mForThirdParty;
    private boolean mIsActionPerformedLocally;

    private Type mType;

    public UserStorageEvent(Type type) {
        mType = type;
    }

    public void setStorageId(String storageId) {
        this.mStorageId = storageId;
    }

    public String getStorageId() {
        return mStorageId;
    }

    public void setIsForThirdParty(boolean forThirdParty) {
        this.mForThirdParty = forThirdParty;
    }

    public boolean isForThirdParty() {
        return mForThirdParty;
    }

    public void setIsActionPerformedLocally(boolean isLocal) {
        mIsActionPerformedLocally = isLocal;
    }

    public boolean isActionPerformedLocally() {
        return mIsActionPerformedLocally;
    }

    /**
     * Wraps the code in a new AppError, so getErrorCode returns the same code afterwards.
     */
    public void setErrorCode(String errorCode) {
        mAppError = new AppError(errorCode);
        mHasErrors = true;
    }

    /**
     * Even a null error marks the event as failed; getErrorCode then returns null.
     */
    public void setError(AppError error) {
        mAppError = error;
        mHasErrors = true;
    }

    public boolean hasErrors() {
        return mHasErrors;
    }

    /**
     * Returns null both when no error was set and when setError received null.
     */
    public String getErrorCode() {
        return mAppError != null ? mAppError.errorCode : null;
    }

    public AppError getError() {
        return mAppError;
    }

    public Type getType() {
        return mType;
    }

    public UserProfile getUser() {
        return mUserProfile;
    }

    public void setUser(UserProfile user) {
        this.mUserProfile = user;
    }

}
