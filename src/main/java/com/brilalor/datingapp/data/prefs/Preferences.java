/*
 * Keeps app state in two SharedPreferences files: a key-value store for flags, counters, the
 * access token and the device id, and an object store holding Gson JSON for the profile, settings,
 * search filter and reminder. init must run before any other call, because every accessor goes
 * through the two static fields it assigns. It also stores the device id once and runs Migration,
 * which reads the key-value store through getSharedPreferences(false). The JSON readers remove a
 * key whose value fails to parse, so the next read falls back instead of failing again.
 * setIsUserCreated and deleteUserProfile reset or remove the per-login values together.
 */
package com.brilalor.datingapp.data.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.brilalor.datingapp.model.SearchFilter;
import com.brilalor.datingapp.model.UserProfile;
import com.brilalor.datingapp.model.app.Reminder;
import com.brilalor.datingapp.model.config.AppSettings;
import com.brilalor.datingapp.utils.Logger;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class Preferences {
    /**
     * Tag for the debug log written when init is called more than once.
     */
    private static final String TAG = Logger.makeLogTag(Preferences.class);

    /**
     * Changing either file name would leave values saved under the old name unreachable.
     */
    private static final String NAME_KEY_VALUE = "preferences_datingapp";
    // For storing objects that can be serialized to strings
    private static final String NAME_OBJECT = "preferences_object";

    /**
     * Which store holds each key is decided only by the getSharedPreferences(true/false) call in
     * the method using it; profile, filter, settings and reminder go to the object store, the rest
     * to the key-value store.
     */
    private static final String PREFS_USER_PROFILE = "userprofile";
    private static final String PREFS_USER_CREATED = "isUserCreated";
    private static final String PREFS_LAST_USER_UPDATE = "lastUpdateTime";
    private static final String PREFS_ACCESS_TOKEN = "token";
    private static final String PREFS_IS_FACEBOOK_LOGGED_IN = "isLoggedInFb";
    private static final String PREFS_PROFILE_VIEWS = "profileViews";
    private static final String PREFS_SEARCH_FILTER = "filter";
    private static final String PREFS_SETTINGS = "appSettings";
    private static final String PREFS_MORE_NOTIFY_COUNT = "moreNotifyVersionCount";
    private static final String PREFS_MARKETPLACE_AVAILABILITY = "marketplace_availability";
    private static final String PREFS_DEVICE_ID = "generatedDeviceId";
    private static final String PREFS_HAS_REVIEWED_APP = "hasReviewedApp";
    private static final String PREFS_APP_LAUNCH_COUNT = "appLaunchCount";
    private static final String PREFS_APP_LAUNCH_COUNT_USER_LOGIN = "appLaunchCountUserLogin";
    private static final String PREFS_PROFILE_UPDATE_COMPLETED = "profileUpdateCompleted";
    private static final String PREFS_PROFILE_UPDATE_SHOWN_COUNT = "profileUpdateShownCount";
    private static final String PREFS_REMINDER = "reminder";

    /**
     * Both stay null until init assigns them together.
     */
    private static SharedPreferences sPreferences = null;
    private static SharedPreferences sObjectPreferences = null;

    /**
     * Initiate the module. If you use save and read preferences before calling this it will
     * throw null pointer exception.
     *
     * @param context   Context to get to the preferences
     */
    public static void init(Context context) {
        // A second init only logs, so the device id and the migration run once per process.
        if (sPreferences == null) {
            sPreferences = context.getSharedPreferences(NAME_KEY_VALUE, Context.MODE_PRIVATE);
            sObjectPreferences = context.getSharedPreferences(NAME_OBJECT, Context.MODE_PRIVATE);
            // Must come after both assignments, since saveUniqueId and Migration read
            // sPreferences.
            saveUniqueId(context);
            Migration.start(context);
        } else {
            Logger.LOGD(TAG, "Already initialized");
        }
    }

    // Hidden constructor, do not use
    private Preferences() {}

    /**
     * Gets the shared shared preferences.
     *
     * @return  Shared preference
     * @param useObjectPref {@code true} to use object preferences, {@code false} to use simple key
     *                      value store preferences
     */
    public static SharedPreferences getSharedPreferences(boolean useObjectPref) {
        // Before init this returns null, so callers then fail with a NullPointerException.
        return useObjectPref ? sObjectPreferences : sPreferences;
    }

    /**
     * Builds a device id from the Android id, product and serial number and stores it once.
     */
    private static void saveUniqueId(Context context) {
        // Generated only when no id is stored, so later launches keep the first id even if its
        // parts change.
        if (sPreferences.getString(PREFS_DEVICE_ID, null) == null) {
            String os = Build.PRODUCT;
            String serialNo = Build.SERIAL;
            String androidId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);

            // Example: Android id "a1", product "p", serial "s" gives "a1_p_s"; an empty product
            // or serial is skipped along with its underscore.
            String generatedId = androidId;
            if (!TextUtils.isEmpty(os)) {
                generatedId += "_" + os;
            }
            if (!TextUtils.isEmpty(serialNo)) {
                generatedId += "_" + serialNo;
            }
            Logger.LOGD("Preferences", "Generated device id: " + generatedId);
            // commit writes synchronously, so the id is on disk before init returns; other writes
            // here use the asynchronous apply.
            sPreferences.edit().putString(PREFS_DEVICE_ID, generatedId).commit();
        }
    }

    /**
     * Gets a generated device id.
     *
     * @return  Generated device id
     */
    public static String getDeviceId() {
        return sPreferences.getString(PREFS_DEVICE_ID, null);
    }

    /**
     * Saves user reminder
     *
     * @param reminder  Reminder object to save, any previous value will be replaced
     */
    public static void saveReminder(final Reminder reminder) {
        // Stored as JSON under a single key, so each save replaces the previous reminder entirely.
        getSharedPreferences(true).edit()
                .putString(PREFS_REMINDER, new Gson().toJson(reminder))
                .apply();
    }

    /**
     * Reads previously saved reminder object. If not found whatever over reason a new blank one is
     * returned.
     *
     * @return  Reminder object
     */
    public static Reminder readReminder() {
        SharedPreferences sharedPreferences = getSharedPreferences(true);
        String reminderText = sharedPreferences.getString(PREFS_REMINDER, null);
        // A missing or empty value skips parsing and yields a blank Reminder; unparsable JSON is
        // removed first, so this method never returns null.
        if (!TextUtils.isEmpty(reminderText)) {
            try {
                return new Gson().fromJson(reminderText, Reminder.class);
            } catch (JsonSyntaxException e) {
                sharedPreferences.edit().remove(PREFS_REMINDER).apply();
            }
        }
        return new Reminder();
    }

    /**
     * Saves settings to local storage for offline use. It can later be read using {@link #readSettings()}
     * method.
     *
     * @param settings  Settings to be stored
     */
    public static void saveSettings(final AppSettings settings) {
        if (settings == null) {
            return;
        }

        getSharedPreferences(true).edit()
                .putString(PREFS_SETTINGS, new Gson().toJson(settings))
                .apply();
    }

    /**
     * Reads previously saved settings object.
     *
     * @return  Previously saved settings or {@code null} if no previous value it not available.
     */
    public static AppSettings readSettings() {
        SharedPreferences sharedPreferences = getSharedPreferences(true);
        String settingsJson = sharedPreferences.getString(PREFS_SETTINGS, null);
        // Unlike the other readers, this returns null rather than a blank object when nothing is
        // stored.
        if (settingsJson != null) {
            try {
                AppSettings setting = new Gson().fromJson(settingsJson, AppSettings.class);
                // Marks the object as loaded from local storage, which lets callers tell it apart
                // from settings built elsewhere.
                setting.fromCache = true;
                return setting;
            } catch (JsonSyntaxException e) {
                sharedPreferences.edit().remove(PREFS_SETTINGS).apply();
            }
        }

        return null;
    }

    /**
     * Updates the currently logged in user. Currently existing user will be overwritten and
     * replaced with the new one, and its last update time is stored as well.
     *
     * @param userProfile   Profile to be saved
     * @return      Always {@code true}
     */
    public static boolean saveUserProfile(UserProfile userProfile) {
        // A null profile leaves this null, and putString with null removes the last-update key.
        String lastUpdated = null;
        if (userProfile != null) {
            // The cast throws ClassCastException if the stored property is not a String.
            lastUpdated = (String)userProfile.getValue(UserProfile.PROPERTY_LAST_UPDATED);
        }
        // The two stores are written with separate apply calls, so the pair is not updated as one
        // unit.
        getSharedPreferences(true).edit()
                .putString(PREFS_USER_PROFILE, new Gson().toJson(userProfile))
                .apply();

        getSharedPreferences(false).edit()
                .putString(PREFS_LAST_USER_UPDATE, lastUpdated)
                .apply();

        return true;
    }

    /**
     * Deletes the profile that was previously saved, along with the user's login related values.
     */
    public static void deleteUserProfile() {
        // Only per-user values are removed; the device id, total launch count, review flag,
        // marketplace flag, profile views and settings survive logout.
        getSharedPreferences(true).edit()
                .remove(PREFS_USER_PROFILE)
                .remove(PREFS_SEARCH_FILTER)
                .remove(PREFS_REMINDER)
                .apply();
        getSharedPreferences(false).edit()
                .remove(PREFS_ACCESS_TOKEN)
                .remove(PREFS_IS_FACEBOOK_LOGGED_IN)
                .remove(PREFS_APP_LAUNCH_COUNT_USER_LOGIN)
                .remove(PREFS_PROFILE_UPDATE_COMPLETED)
                .remove(PREFS_PROFILE_UPDATE_SHOWN_COUNT)
                .remove(PREFS_USER_CREATED)
                .apply();
    }

    public static String getLastUserUpdateTime() {
        // Null when no profile was saved or the saved profile had no last-updated value.
        return getSharedPreferences(false).getString(PREFS_LAST_USER_UPDATE, null);
    }

    /**
     * Gets the current user profile
     *
     * @return      Current user profile or {@code null} if a profile could not be loaded
     */
    public static UserProfile readUserProfile() {
        SharedPreferences sharedPreferences = getSharedPreferences(true);
        String loggedUser = sharedPreferences.getString(PREFS_USER_PROFILE, null);
        if (!TextUtils.isEmpty(loggedUser)) {
            try {
                return new Gson().fromJson(loggedUser, UserProfile.class);
            } catch (JsonSyntaxException e) {
                sharedPreferences.edit().remove(PREFS_USER_PROFILE).apply();
            }
        }

        return null;
    }

    public static boolean isLoggedInFacebook() {
        return getSharedPreferences(false).getBoolean(PREFS_IS_FACEBOOK_LOGGED_IN, false);
    }

    public static void setIsLoggedInFacebook(boolean isLoggedIn) {
        getSharedPreferences(false).edit()
                .putBoolean(PREFS_IS_FACEBOOK_LOGGED_IN, isLoggedIn)
                .apply();
    }

    public static boolean isUserCreated() {
        return getSharedPreferences(false).getBoolean(PREFS_USER_CREATED, false);
    }

    public static void setIsUserCreated(boolean isUserCreated, String accessToken) {
        // A created user needs a non-empty token; a logged-out state accepts any token.
        if (isUserCreated && TextUtils.isEmpty(accessToken)) {
            throw new IllegalArgumentException("Access token is required for a logged in user");
        }

        String token = accessToken;
        // Logging out stores null, which removes the saved token.
        if (!isUserCreated) {
            token = null;
        }

        // Every call, login or logout, resets the launch count since login to 0 and clears the
        // profile-update flag.
        getSharedPreferences(false).edit()
                .putBoolean(PREFS_USER_CREATED, isUserCreated)
                .putString(PREFS_ACCESS_TOKEN, token)
                .putInt(PREFS_APP_LAUNCH_COUNT_USER_LOGIN, 0)
                .putBoolean(PREFS_PROFILE_UPDATE_COMPLETED, false)
                .apply();
    }

    public static String getAccessToken() {
        // Returns an empty string, not null, when no token is stored.
        return getSharedPreferences(false).getString(PREFS_ACCESS_TOKEN, "");
    }

    public static boolean hasSearchFilter() {
        // True even if the stored JSON cannot be parsed; readSearchFilter would then remove it and
        // return a blank filter.
        return getSharedPreferences(true).contains(PREFS_SEARCH_FILTER);
    }

    public static void saveSearchFilter(SearchFilter searchFilter) {
        getSharedPreferences(true).edit()
                .putString(PREFS_SEARCH_FILTER, new Gson().toJson(searchFilter))
                .apply();
    }

    public static void clearSearchFilter() {
        getSharedPreferences(true).edit()
                .remove(PREFS_SEARCH_FILTER)
                .apply();
    }
    public static boolean isMarketplaceAvailable() {
        // Defaults to true when never set.
        return getSharedPreferences(false).getBoolean(PREFS_MARKETPLACE_AVAILABILITY, true);
    }

    public static void setMarketPlaceAvailability(boolean isMarketplaceAvailable) {
        getSharedPreferences(false).edit()
                .putBoolean(PREFS_MARKETPLACE_AVAILABILITY, isMarketplaceAvailable)
                .apply();
    }

    public static SearchFilter readSearchFilter() {
        SharedPreferences sharedPreferences = getSharedPreferences(true);
        String savedFilter = sharedPreferences.getString(PREFS_SEARCH_FILTER, null);
        if (!TextUtils.isEmpty(savedFilter)) {
            try {
                return new Gson().fromJson(savedFilter, SearchFilter.class);
            } catch (JsonSyntaxException e) {
                sharedPreferences.edit().remove(PREFS_SEARCH_FILTER).apply();
            }
        }

        // Missing or unparsable data yields a blank filter, so callers never get null.
        return new SearchFilter();
    }

    public static int getMoreNotifyVersionCount() {
        // Integer.MAX_VALUE is returned when no count has been stored.
        return getSharedPreferences(false).getInt(PREFS_MORE_NOTIFY_COUNT, Integer.MAX_VALUE);
    }

    public static void setMoreNotifyVersionCount(int versionCount) {
        getSharedPreferences(false).edit()
                .putInt(PREFS_MORE_NOTIFY_COUNT, versionCount)
                .apply();
    }

    public static int getProfileViewsCount() {
        return getSharedPreferences(false).getInt(PREFS_PROFILE_VIEWS, 0);
    }

    public static void increaseProfileViewsCount() {
        // Read then write: a stored 4 becomes 5; with no stored value the count goes from 0 to 1.
        int currValue = getProfileViewsCount();
        getSharedPreferences(false).edit()
                .putInt(PREFS_PROFILE_VIEWS, currValue + 1)
                .apply();
    }

    /**
     * Increases the count of the app launch, and the launch count since login if a user is
     * created.
     */
    public static void increaseAppLaunchCount() {
        SharedPreferences prefs = getSharedPreferences(false);
        // Example: a total of 9 and a since-login count of 2 become 10 and 3 when a user is
        // created; otherwise only the total becomes 10.
        int appLaunch = getAppLaunchCount() + 1;
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt(PREFS_APP_LAUNCH_COUNT, appLaunch);
        // The since-login count grows only while a user is created, and setIsUserCreated resets it
        // to 0.
        if (isUserCreated()) {
            appLaunch = prefs.getInt(PREFS_APP_LAUNCH_COUNT_USER_LOGIN, 0) + 1;
            edit.putInt(PREFS_APP_LAUNCH_COUNT_USER_LOGIN, appLaunch);
        }

        // Both counts are written in a single apply, so they are saved together.
        edit.apply();
    }

    public static void decreaseAppLaunchCount() {
        // Subtracts one from the stored total; with no stored value this stores -1.
        int appLaunch = getAppLaunchCount() - 1;
        getSharedPreferences(false).edit()
                .putInt(PREFS_APP_LAUNCH_COUNT, appLaunch)
                .apply();
    }

    public static void setHasReviewedApp() {
        getSharedPreferences(false).edit().putBoolean(PREFS_HAS_REVIEWED_APP, true).apply();
    }

    public static boolean hasReviewedApp() {
        return getSharedPreferences(false).getBoolean(PREFS_HAS_REVIEWED_APP, false);
    }

    public static int getAppLaunchCount() {
        return getSharedPreferences(false).getInt(PREFS_APP_LAUNCH_COUNT, 0);
    }

    public static int getAppLaunchCountSinceUserLogin() {
        return getSharedPreferences(false).getInt(PREFS_APP_LAUNCH_COUNT_USER_LOGIN, 0);
    }

    public static void setHasCompletedProfileUpdate() {
        getSharedPreferences(false).edit()
                .putBoolean(PREFS_PROFILE_UPDATE_COMPLETED, true)
                .apply();
    }

    public static boolean hasCompletedProfileUpdate() {
        return getSharedPreferences(false).getBoolean(PREFS_PROFILE_UPDATE_COMPLETED, false);
    }

    public static void increaseProfileUpdateShownCount() {
        // Read then write: 0 becomes 1 the first time, and the count stays until deleteUserProfile
        // removes it.
        int count = getProfileUpdateShownCount() + 1;
        getSharedPreferences(false).edit()
                .putInt(PREFS_PROFILE_UPDATE_SHOWN_COUNT, count)
                .apply();
    }

    public static int getProfileUpdateShownCount() {
        return getSharedPreferences(false).getInt(PREFS_PROFILE_UPDATE_SHOWN_COUNT, 0);
    }

}
