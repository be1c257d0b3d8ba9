/*
 * Chooses a UserStorage implementation for each use case. The local copy is kept in preferences,
 * and account changes go to remote create or update storage. A given profile can be wrapped in
 * memory, and profiles can be read remotely for the logged-in user or for another user id. Each
 * call returns a new instance, so state such as the in-progress flag or a cached remote profile is
 * not shared between calls.
 */
package com.brilalor.datingapp.manager.userprofile.storage;

import com.brilalor.datingapp.model.UserProfile;
import com.brilalor.datingapp.utils.Logger;

public class UserStorageFactory {

    /**
     * Utility class constructor
     */
    private UserStorageFactory() {

    }

    public static UserStorage createLocalStorage() {
        return new PreferencesUserStorage();
    }

    /**
     * When existingUser is true the profile is updated; when false a new account is created.
     */
    public static UserStorage createForUserModify(boolean existingUser, boolean facebookLogin) {
        return existingUser ? new UpdateUserStorage() : new AuthUserStorage();
    }

    /**
     * Overloaded by parameter type: a UserProfile is wrapped in memory, and a String id builds
     * remote read storage for that user. A bare null argument is ambiguous between the two and
     * needs a cast to compile.
     */
    public static UserStorage createForUser(UserProfile user) {
        return new InMemoryStorage(user);
    }

    /**
     * Creates remote storage for the logged-in user
     *
     * @return UserStorage
     */
    public static UserStorage createRemoteForLoggedInUser() {
        return new RemoteUserRetrieveStorage();
    }

    /**
     * Creates storage for other user
     *
     * @param userId Id of the user to retrieve
     * @return UserStorage
     */
    public static UserStorage createForUser(String userId) {
        return new RemoteUserRetrieveStorage(userId);
    }

    /**
     * Logs an error on every call. Saves report success without storing anything, and reads return
     * a new empty UserProfile. The async and local flags come from the constructor.
     */
    private static class DummyStorage implements UserStorage {

        private boolean isAsync;
        private boolean isLocal;

        DummyStorage(boolean isAsync, boolean isLocal) {
            this.isAsync = isAsync;
            this.isLocal = isLocal;
        }

        @Override
        public boolean saveUser(UserProfile user) {
            Logger.LOGE("UserStorage", "[saveUser] using dummy storage");
            return true;
        }

        @Override
        public UserProfile retrieveUser() {
            Logger.LOGE("UserStorage", "[retrieveUser] using dummy storage");
            return new UserProfile();
        }

        @Override
        public boolean isExecutionAsync() {
            Logger.LOGE("UserStorage", "[isExecutionAsync] using dummy storage");
            return isAsync;
        }

        @Override
        public boolean isLocal() {
            Logger.LOGE("UserStorage", "[isLocal] using dummy storage");
            return isLocal;
        }

        @Override
        public boolean isExecutionInProgress() {
            Logger.LOGE("UserStorage", "[isExecutionInProgress] using dummy storage");
            return false;
        }

        @Override
        public String getUserStorageId() {
            Logger.LOGE("UserStorage", "[getUserStorageId] using dummy storage");
            // A fixed id rather than a Logger tag like the other storages use.
            return "DummyStorage";
        }
    }
}
