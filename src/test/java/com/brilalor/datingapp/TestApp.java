package com.brilalor.datingapp;

import com.brilalor.datingapp.data.prefs.Preferences;
import com.brilalor.datingapp.gcm.GcmHelper;
import com.brilalor.datingapp.utils.Analytics;
import com.brilalor.datingapp.utils.App;

import java.lang.reflect.Field;
import java.util.Map;

import de.greenrobot.event.EventBus;

/**
 * The app as every test starts it. Robolectric keeps static state from one test to the next,
 * where a device would start a new process: what the app sets up once per process is cleared
 * first, so each test begins like a fresh start.
 */
public class TestApp extends App {
	@Override
	public void onCreate() {
		clearStatic(Preferences.class, "sPreferences");
		clearStatic(Preferences.class, "sObjectPreferences");
		clearStatic(GcmHelper.class, "sInstance");
		clearStatic(Analytics.class, "sGoogleAnalytics");
		clearStatic(com.facebook.Session.class, "sActiveSession");
		clearStatic(com.brilalor.datingapp.manager.account.FacebookAccountProvider.class, "sInstance");
		clearStatic(com.brilalor.datingapp.manager.userprofile.ProfileManagerFactory.class, "sProfileReadManager");
		for (String field : new String[]{"sAllPagesFactory", "sWelcomePageOnlyFactory", "sTutorialPagesOnlyFactory"}) {
			clearStatic(com.brilalor.datingapp.ui.view.wizard.WizardFactoryProvider.class, field);
		}
		// Subscribers and sticky events of the previous test's objects.
		for (String field : new String[]{"subscriptionsByEventType", "typesBySubscriber", "stickyEvents"}) {
			try {
				Field f = EventBus.class.getDeclaredField(field);
				f.setAccessible(true);
				((Map<?, ?>) f.get(EventBus.getDefault())).clear();
			} catch (ReflectiveOperationException e) {
				throw new AssertionError(e);
			}
		}
		// ButterKnife's click debounce: a test that ends before the main looper runs its reset
		// leaves every debounced click of the next test ignored.
		try {
			Field f = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
			f.setAccessible(true);
			f.setBoolean(null, true);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		super.onCreate();
	}

	private static void clearStatic(Class<?> type, String name) {
		try {
			Field f = type.getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
