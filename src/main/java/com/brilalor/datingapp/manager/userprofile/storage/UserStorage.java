package com.brilalor.datingapp.manager.userprofile.storage;

import com.brilalor.datingapp.model.UserProfile;

public interface UserStorage {

    /**
     * Stores user
     *
     * @param user User to store
     * @return True to indicate process success, false otherwise
     */
    boolean saveUser(UserProfile user);

    /**
     * Returns a user object from the storage
     *
     * @return User object, may be null when execution is async
     */
    UserProfile retrieveUser();

    /**
     * True when results are delivered later rather than returned; retrieveUser may then return
     * null.
     */
    boolean isExecutionAsync();

    boolean isLocal();

    boolean isExecutionInProgress();

    /**
     * Set on posted events so listeners can tell which storage produced them.
     */
    String getUserStorageId();
}
