package com.brilalor.datingapp.manager.userprofile;

import android.content.SharedPreferences;

import com.brilalor.datingapp.data.prefs.Preferences;
import com.brilalor.datingapp.model.UserProfile;
import com.brilalor.datingapp.model.config.AppSettings;
import com.brilalor.datingapp.model.config.Configuration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Observable;
import rx.Subscriber;

/**
 * Decides when to prompt the user to fill in the keys in PROPERTIES. All state lives in
 * Preferences.
 */
public class UpdateProfileReminder {

    /**
     * Profile keys checked for values; any key without a value keeps the reminder active.
     */
    private static final List<String> PROPERTIES;
    private static final String PREFS_LAUNCH_COUNT_WHEN_LAST_SHOWN = "update_profile.last_shown";

    static {

        List<String> properties = new ArrayList<>(3);
        properties.add("ethnicity_key");
        properties.add("dating_interests_keys");
        properties.add("religion_key");

        PROPERTIES = Collections.unmodifiableList(properties);
    }

    /**
     * Sets the completed flag once every key has a value. A null user or an incomplete profile
     * leaves the flag as it is; this never clears it.
     */
    public static void onLoggedInUserUpdated(UserProfile updatedUser) {
        if (updatedUser != null) {
            if (!hasFieldsToUpdate(updatedUser)) {
                setHasCompletedProfileUpdate();
            }
        }
    }

    public static void setHasCompletedProfileUpdate() {
        Preferences.setHasCompletedProfileUpdate();
    }

    /**
     * The assignment inside the condition stops at the first key without a value. For an empty
     * list the result is false.
     */
    private static boolean hasFieldsToUpdate(UserProfile user) {
        boolean has = false;
        for (int i = 0; i < PROPERTIES.size(); i++) {
            if (has = !user.hasValueFor(PROPERTIES.get(i))) {
                break;
            }
        }
        return has;
    }

    /**
     * Stores the current launch count so the reminder is not shown again in this session.
     */
    public static void increaseProfileUpdateReminderShownCount() {
        Preferences.increaseProfileUpdateShownCount();
        saveLaunchCountWhenLastShown();
    }

    /**
     * This method decides when to display the profile update widget (ethnicity, dating
     * interests, religion).
     * @return TRUE if the dialog should be shown, FALSE otherwise
     */
    public static boolean canShowProfileUpdateReminder(AppSettings appSettings) {

        Configuration configuration = appSettings != null ? appSettings.configuration : null;

        // launchProfileUpdateCount of 0 is rejected before the modulo, which avoids division by
        // zero. A non-null configuration implies non-null appSettings. Example: with a count of 3,
        // the reminder shows on launches 0, 3, 6… since login, at most 4 times, and never from
        // cached settings.
        return !Preferences.hasCompletedProfileUpdate()
                && Preferences.isUserCreated()
                && !hasBeenShownInCurrentSession()
                && Preferences.getProfileUpdateShownCount() < 4
                && configuration != null
                && configuration.launchProfileUpdateCount != 0
                && !appSettings.fromCache
                && Preferences.getAppLaunchCountSinceUserLogin()
                % configuration.launchProfileUpdateCount == 0;
    }

    /**
     * Retrieves the currently logged in user and tells if there are fields to update in his
     * profile.
     *
     * @return An {@link rx.Observable} object used to receive the result when it is ready
     */
    public static Observable<Boolean> hasLoggedInUserFieldsToUpdate() {

        // Work runs on subscription, on the subscriber's thread or scheduler. It emits a single
        // value, then completes.
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {

                ProfileManager profileManager = ProfileManagerFactory.createForRead();
                UserProfile user = profileManager.retrieveUser();
                boolean has = hasFieldsToUpdate(user);
                subscriber.onNext(has);
                subscriber.onCompleted();
            }
        });

    }

    /**
     * The dialog should not show two times in the same app session.
     * @return True if the dialog has been shown, false otherwise.
     */
    private static boolean hasBeenShownInCurrentSession() {
        // A session is identified by the app launch count; the stored value defaults to 0 when
        // never shown.
        return getLaunchCountWhenLastShown() == Preferences.getAppLaunchCount();
    }

    private static void saveLaunchCountWhenLastShown() {
        int launchCount = Preferences.getAppLaunchCount();
        getSharedPreferences()
                .edit()
                .putInt(PREFS_LAUNCH_COUNT_WHEN_LAST_SHOWN, launchCount)
                .apply();
    }

    private static int getLaunchCountWhenLastShown() {
        return getSharedPreferences().getInt(PREFS_LAUNCH_COUNT_WHEN_LAST_SHOWN, 0);
    }

    private static SharedPreferences getSharedPreferences() {
        return Preferences.getSharedPreferences(false);
    }

}
