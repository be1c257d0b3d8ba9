package com.brilalor.datingapp.utils;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.util.Collection;

public class Util {
    private Util() {
    }

    /**
     * Looks up a string resource by its name, e.g. "ok" for R.string.ok. Returns null when the
     * name is null or no such string exists.
     */
    public static String getResourcesStringByName(Resources res, String packageName, String name) {
        if (name == null) {
            return null;
        }
        int id = res.getIdentifier(name, "string", packageName);
        return id == 0 ? null : res.getString(id);
    }

    public static boolean hasNetworkConnection(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    public static boolean hasJellyBean() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    /** True for null or empty. */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
