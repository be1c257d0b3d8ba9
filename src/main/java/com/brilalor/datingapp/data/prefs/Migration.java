package com.brilalor.datingapp.data.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.brilalor.datingapp.utils.App;

/**
 * Migrates from somehow older version to the new one as it might affect the way data is
 * stored in shared preferences and other places and require extra actions.
 */
class Migration {
    /**
     * Versions are compared as plain strings with String.compareTo, not numerically. For example,
     * "2.0".compareTo("0") > 0, so a fresh install with no stored version runs every step.
     */
    private static final String VERSION_NAME_2_0 = "2.0";
    private static final String VERSION_NAME_2_0_5 = "2.0.5";

    private static final String PREF_APP_VERSION = "prefs_migration.known_version";

    private final SharedPreferences preferences;
    private final Context context;

    public Migration(Context context) {
        this.context = context;
        // Needs Preferences.init to have assigned the key value store already. Otherwise this is
        // null and start() throws.
        preferences = Preferences.getSharedPreferences(false);
    }

    /**
     * Does migration to make it work with the current version.
     * @param context   Context to use
     */
    public static void start(Context context) {
        new Migration(context).start();
    }

    public void start() {

        String currVersion = App.getVersionName();
        String knownVersion = preferences.getString(PREF_APP_VERSION, "0");
        // Steps run only when the stored version differs from the running one, and each is gated
        // by the stored version. So the steps run oldest first, and any that are already past are
        // skipped.
        if (!currVersion.equals(knownVersion)) {
            if (VERSION_NAME_2_0.compareTo(knownVersion) > 0) {
                toVer2_0();
            }

            if (VERSION_NAME_2_0_5.compareTo(knownVersion) > 0) {
                toVer2_0_5();
            }

            // Update the current version so that migration is only done once for each versions
            preferences.edit().putString(PREF_APP_VERSION, currVersion).apply();
        }
    }

    /**
     * Applies the version 2.0 migration
     */
    private void toVer2_0() {
        Preferences.clearSearchFilter();
    }

    /**
     * Applies the version 2.0.5 migration
     */
    private void toVer2_0_5() {
    }
}
