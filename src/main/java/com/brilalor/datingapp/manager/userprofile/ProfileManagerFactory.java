package com.brilalor.datingapp.manager.userprofile;

import com.brilalor.datingapp.manager.userprofile.storage.UserStorage;
import com.brilalor.datingapp.manager.userprofile.storage.UserStorageFactory;
import com.brilalor.datingapp.manager.userprofile.validation.UserValidator;
import com.brilalor.datingapp.manager.userprofile.validation.UserValidatorFactory;
import com.brilalor.datingapp.manager.userprofile.viewcontroller.ProfileViewController;
import com.brilalor.datingapp.manager.userprofile.viewcontroller.ProfileViewControllerFactory;

/**
 * Builds real {@link ProfileManager}, each with different implementations and features
 */
public class ProfileManagerFactory {

    /**
     * Created once and never cleared, so its event bus registration lasts as long as the process.
     */
    private static ProfileManager sProfileReadManager;

    private ProfileManagerFactory() {}

    /**
     * Keep one instance of ProfileReadManager for the app
     */
    public static synchronized ProfileManager createForRead() {
        // The method is synchronized, so only one thread can create the instance.
        if (sProfileReadManager == null) {
            synchronized (ProfileManagerFactory.class) {
                if (sProfileReadManager == null) {
                    UserStorage localStorage = UserStorageFactory.createLocalStorage();
                    sProfileReadManager = new ProfileReadManager(localStorage);
                }
            }
        }
        return sProfileReadManager;
    }

    /**
     * Profile manager for a third party user (not the logged in user)
     *
     * @param userId Third party user ID
     * @param hasLoggedInUser If theres a logged in user or not
     */
    public static ProfileManager createForUserWithId(String userId, boolean hasLoggedInUser) {
        ProfileViewController viewCtrl =
                ProfileViewControllerFactory.createForThirdParty(hasLoggedInUser);
        // Whether this presenter reads locally depends on the storage this returns.
        UserStorage userStorage = UserStorageFactory.createForUser(userId);
        return new PresenterManager(viewCtrl, userStorage);
    }

    /**
     * Profile manager to edit local {@link com.brilalor.datingapp.model.UserProfile} from the update reminder
     */
    public static ProfileManager createForUpdateReminder() {
        // The reminder always edits an existing non-facebook user, so it always gets a
        // ManualSetupManager.
        final boolean isEditMode = true;
        final boolean isFacebookUser = false;

        ProfileViewController viewCtrl =
                ProfileViewControllerFactory.createForUpdateReminder();
        UserStorage userLocalStorage = UserStorageFactory.createLocalStorage();
        UserStorage userRemoteStorage = UserStorageFactory.createForUserModify(isEditMode, isFacebookUser);
        UserValidator userValidator = UserValidatorFactory.createValidator(isEditMode, isFacebookUser);

        return new ManualSetupManager(viewCtrl, userLocalStorage, userRemoteStorage, userValidator);
    }

    /**
     * Profile manager configured for the logged in user
     * @param isRefOnly True if you don't want the user to be able to edit data
     * @param isEditMode True for an existing user
     * @param isFacebookUser If the user has logged in through facebook
     */
    public static ProfileManager createForSelf(boolean isRefOnly, boolean isEditMode, boolean isFacebookUser) {
        final boolean hasLoggedInUser = true;

        final ProfileViewController viewCtrl =
                ProfileViewControllerFactory.create(isRefOnly, hasLoggedInUser, isFacebookUser, isEditMode, isRefOnly);

        final ProfileManager manager;
        // Read-only: a presenter over the logged-in user's remote storage, with no local storage
        // or validator.
        if (isRefOnly) {
            manager = new PresenterManager(viewCtrl, UserStorageFactory.createRemoteForLoggedInUser());
        } else {
            SetupManager setupManager;
            UserStorage userLocalStorage = UserStorageFactory.createLocalStorage();
            UserStorage userRemoteStorage = UserStorageFactory.createForUserModify(isEditMode, isFacebookUser);
            UserValidator userValidator = UserValidatorFactory.createValidator(isEditMode, isFacebookUser);

            // Facebook users pick from their facebook photos; others pick and crop a local image.
            if (isFacebookUser) {
                setupManager = new FacebookSetupManager(viewCtrl, userLocalStorage, userRemoteStorage, userValidator);
            } else {
                setupManager = new ManualSetupManager(viewCtrl, userLocalStorage, userRemoteStorage, userValidator);
            }

            // isRefOnly is false in this branch, so this is the same as isEditMode.
            setupManager.setIsInEditMode(!isRefOnly && isEditMode);

            manager = setupManager;
        }

        return manager;
    }

    /**
     * Destroys the view controller of the given manager
     */
    private static void destroy(ProfileManager manager) {
        manager.forceDestroy();
    }
}
