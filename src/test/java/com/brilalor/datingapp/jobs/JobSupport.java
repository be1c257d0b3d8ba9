package com.brilalor.datingapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brilalor.datingapp.MainActivity;
import com.brilalor.datingapp.R;
import com.brilalor.datingapp.data.prefs.Preferences;
import com.brilalor.datingapp.model.UserProfile;
import com.brilalor.datingapp.ui.view.profile.ItemView;
import com.brilalor.stubserver.StubServer;

import de.greenrobot.event.EventBus;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * Helpers the job tests share: waiting on the main looper, finding views,
 * choice popups, the drawer and the toolbar menu, and users on the stub server.
 */
public final class JobSupport {

	private JobSupport() {
	}

	/** Runs what is due on the main looper, without moving its clock. */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper with its clock moving on by the duration. */
	static void idleFor(Duration duration) {
		shadowOf(Looper.getMainLooper()).idleFor(duration);
	}

	/**
	 * Runs the main looper, its clock moving on (Picasso's batches and frames come on the clock),
	 * until the condition holds (answers from background threads arrive there), for up to 10 s.
	 */
	public static void await(BooleanSupplier condition) {
		await(condition, "the condition");
	}

	static void await(BooleanSupplier condition, String what) {
		long end = System.currentTimeMillis() + 10_000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			// What arrived while sleeping runs before the next check.
			idleFor(Duration.ofMillis(50));
		}
	}

	/** The first view of the type in the tree, depth first. */
	static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static Fragment currentFragment(MainActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** Opens the choice row's popup list and taps the option with this text. */
	static void choose(ItemView item, String option) {
		await(() -> item.getChoiceCount() > 0);
		ListView list = openChoices(item);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (option.equals(list.getAdapter().getItem(i))) {
				tapChoice(list, i);
				assertEquals(option, text(item, R.id.content));
				return;
			}
		}
		throw new AssertionError("no option " + option);
	}

	/** Opens the choice row's popup list and taps the option with this key. */
	static void chooseKey(ItemView item, String key) {
		ListView list = openChoices(item);
		int position = item.getChoiceKeys().indexOf(key);
		assertTrue(key, position >= 0);
		tapChoice(list, position);
	}

	private static ListView openChoices(ItemView item) {
		item.performClick();
		idle();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return find(popup.getContentView(), ListView.class);
	}

	private static void tapChoice(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position,
				list.getAdapter().getItemId(position));
		idle();
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
	}

	/** Taps the drawer's row at the position and lets the screen change. */
	static void openDrawerItem(MainActivity main, int position) {
		ListView drawer = (ListView) main.findViewById(R.id.lv_drawer);
		drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position,
				drawer.getAdapter().getItemId(position));
		idleFor(Duration.ofMillis(300));
	}

	/** Clicks an item of the toolbar's menu, as a tap on it does. */
	static void clickMenuItem(MainActivity main, int id) {
		idle();
		Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar_actionbar);
		assertTrue(toolbar.getMenu().performIdentifierAction(id, 0));
		idle();
	}

	/**
	 * A user as the stub server takes it: a straight Skype user (the name in lower case is the
	 * Skype id) who looks for friends, with a location of codes only.
	 */
	public static Map<String, Object> serverProfile(String name, int age, int gender, String countryCode,
			String areaCode) {
		Map<String, Object> profile = new HashMap<>();
		profile.put("name", name);
		profile.put("age", age);
		profile.put("gender", gender);
		profile.put("sexual_orientation_key", "heterosexual");
		profile.put("messenger_type_key", "skype");
		profile.put("messenger_username", name.toLowerCase());
		Map<String, Object> location = new HashMap<>();
		location.put("country_code", countryCode);
		location.put("area_code", areaCode);
		profile.put("location", location);
		profile.put("dating_interests_keys", new ArrayList<>(Arrays.asList("friends")));
		return profile;
	}

	/** The profile's location, to add to. */
	@SuppressWarnings("unchecked")
	static Map<String, Object> location(Map<String, Object> profile) {
		return (Map<String, Object>) profile.get("location");
	}

	/** Stores the user on the server and, as a sign-in does, its token and copy in the app. */
	static Map<String, Object> signIn(Map<String, Object> profile) {
		Map<String, Object> user = StubServer.store().addUser(profile);
		Preferences.setIsUserCreated(true, (String) user.get("token"));
		Preferences.saveUserProfile(new UserProfile(user));
		return user;
	}

	public static long id(Map<String, Object> user) {
		return ((Number) user.get("id")).longValue();
	}

	/** Records the events of one type that the default EventBus posts while a test runs. */
	public static final class Events<T> extends ExternalResource {
		private final Class<T> mType;
		private final Predicate<T> mFilter;
		private final List<T> mEvents = new ArrayList<>();

		public Events(Class<T> type) {
			this(type, event -> true);
		}

		Events(Class<T> type, Predicate<T> filter) {
			mType = type;
			mFilter = filter;
		}

		/** EventBus's callback, for every event posted. */
		public void onEvent(Object event) {
			if (mType.isInstance(event) && mFilter.test(mType.cast(event))) {
				mEvents.add(mType.cast(event));
			}
		}

		public List<T> list() {
			return mEvents;
		}

		@Override
		protected void before() {
			EventBus.getDefault().register(this);
		}

		@Override
		protected void after() {
			EventBus.getDefault().unregister(this);
		}
	}
}
