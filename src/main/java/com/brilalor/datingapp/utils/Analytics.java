/*
 * Sends Google Analytics hits through one shared static tracker. init builds the GoogleAnalytics
 * instance and the tracker exactly once, and throws if called again. The tracking methods send
 * screen-view and event hits through that tracker and do not check it for null, so init must run
 * first. They are static synchronized, so they lock on Analytics.class, the same lock init takes.
 */
package com.brilalor.datingapp.utils;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class Analytics {
	private static final boolean IS_DRY_RUN = false;
	public static final String CATEGORY_USER_PROFILE = "User Profile";
	private static final String ACTION_CHAT_PRESSED = "Chat Pressed (Copy ID)";
			
	private static Tracker sAppTracker;
	private static GoogleAnalytics sGoogleAnalytics;
	
	/**
	 * Initialize Google Analytics.
	 */
	public static void init(Context context) {
		synchronized (Analytics.class) {
			if (sGoogleAnalytics != null) {
				throw new IllegalStateException("Already initialized.");
			}

			sGoogleAnalytics = GoogleAnalytics.getInstance(context);
			sGoogleAnalytics.setDryRun(IS_DRY_RUN);
			sGoogleAnalytics.setLocalDispatchPeriod(1000);
			sAppTracker = sGoogleAnalytics.newTracker("UA-00000000-0");
		}
	}
	
	/**
	 * Start a new session and (optionally) track this screen.
	 */
	public static synchronized void startNewSession(String screenName) {
		// A null or empty name leaves the tracker's previous screen name in place for this hit.
		if (!TextUtils.isEmpty(screenName)) {
			sAppTracker.setScreenName(screenName);
		}

		sAppTracker.send(new HitBuilders.AppViewBuilder()
			.setNewSession()
			.build());
	}
	
	public static synchronized void trackPageViewed(String page) {
		// The screen name stays set on the tracker, so later hits also carry it.
		sAppTracker.setScreenName(page);
		sAppTracker.send(new HitBuilders.AppViewBuilder().build());
	}
	
	public static synchronized void trackChatOpenMessengerPressed() {
		trackEvent(CATEGORY_USER_PROFILE, ACTION_CHAT_PRESSED);
	}
	
	/**
	 * Track an event.
	 */
	private static void trackEvent(String cat, String act) {
		// This method takes no lock itself; its only caller here is the synchronized
		// trackChatOpenMessengerPressed.
		sAppTracker.send(new HitBuilders.EventBuilder()
			.setCategory(cat)
			.setAction(act)
			.build());
	}
}
