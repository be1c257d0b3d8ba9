package com.brilalor.datingapp.utils;

import android.util.Log;

/**
 * Log helpers. Tags are built from the class name and are the same on every run, because some
 * callers build argument keys from them.
 */
public class Logger {
    private static final String LOG_PREFIX = "dating_";
    /** Log.isLoggable rejects tags longer than 23 characters on older platforms. */
    private static final int MAX_LOG_TAG_LENGTH = 23;

    private Logger() {
    }

    public static String makeLogTag(Class<?> cls) {
        String tag = LOG_PREFIX + cls.getSimpleName();
        return tag.length() > MAX_LOG_TAG_LENGTH ? tag.substring(0, MAX_LOG_TAG_LENGTH) : tag;
    }

    public static void LOGD(String tag, String message) {
        Log.d(tag, message);
    }

    public static void LOGV(String tag, String message) {
        Log.v(tag, message);
    }

    public static void LOGI(String tag, String message) {
        Log.i(tag, message);
    }

    public static void LOGE(String tag, String message) {
        Log.e(tag, message);
    }
}
