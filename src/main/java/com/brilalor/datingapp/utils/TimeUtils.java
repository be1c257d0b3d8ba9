/*
 * Turns epoch timestamps into short relative-age labels, either as fixed English text or as
 * localized plurals read from a Context's resources, and parses RFC 3339 strings into epoch
 * milliseconds. The duration constants are in milliseconds and set every threshold, and parseTime
 * reuses one static Time instance across calls.
 */
package com.brilalor.datingapp.utils;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.text.format.Time;

import com.brilalor.datingapp.R;

/** Helper methods for dealing with date/time format conversions **/
public class TimeUtils {

    private static final int SECOND = 1000;
    private static final int MINUTE = 60 * SECOND;
    private static final int HOUR = 60 * MINUTE;
    private static final int DAY = 24 * HOUR;

    private static final Time sTime = new Time();

    public static String formatTimestamp(long timeMs) {
        // Check if it is seconds or milliseconds
        if (timeMs < 1000000000000L) {
            timeMs *= 1000;
        }

        final long now = System.currentTimeMillis();
        // Future times and zero or negative input yield an empty string instead of a label.
        if (timeMs > now || timeMs <= 0) {
            return "";
        }

        String description;
        final long diff = now - timeMs;
        if (diff < MINUTE) {
            description = "Just now";
        } else if (diff < 50 * MINUTE) {
            description = diff / MINUTE + " min";
        } else if (diff < 2 * HOUR) {
            description = "1 hr";
        } else if (diff < 24 * HOUR) {
            description = diff / HOUR + " hrs";
        } else if (diff < 48 * HOUR) {
            description = "1 day";
        } else {
            description = diff / DAY + " days";
        }
        return description;
    }

    /**
     * Like formatTimestamp, but from string resources, e.g. "just now", "5 minutes ago",
     * "1 hour ago", "3 days ago". Takes milliseconds.
     */
    public static String getTimeAgo(long timeMs, Context ctx) {
        final Resources res = ctx.getResources();
        // There is no seconds detection here, so callers must pass milliseconds, and a future time
        // gives a negative diff that falls into "just now".
        final long diff = System.currentTimeMillis() - timeMs;
        if (diff < MINUTE) {
            return res.getString(R.string.time_just_now);
        } else if (diff < HOUR) {
            int minutes = (int) (diff / MINUTE);
            return res.getQuantityString(R.plurals.time_minutes_ago, minutes, minutes);
        } else if (diff < DAY) {
            int hours = (int) (diff / HOUR);
            return res.getQuantityString(R.plurals.time_hours_ago, hours, hours);
        } else {
            int days = (int) (diff / DAY);
            return res.getQuantityString(R.plurals.time_days_ago, days, days);
        }
    }

    /** Parses an RFC 3339 format timestamp (yyyy-MM-ddTHH:mm:ss.SSSZ) into a millisecond epoch **/
    public static long parseTime(final String timestamp) {
        long time;
        if (TextUtils.isEmpty(timestamp)) {
            time = 0;
        } else {
            // Non-empty input goes straight to parse3339, so a malformed string surfaces as its
            // exception rather than as 0.
            sTime.parse3339(timestamp);
            time = sTime.toMillis(false);
        }
        return time;
    }

}
