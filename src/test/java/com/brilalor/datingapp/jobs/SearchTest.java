/*
 * Runs MainActivity under Robolectric against the stub server and checks the search queries it
 * sends and what its picture and message tabs show. The tests seed users on the server with the
 * helpers at the bottom, sign in, and start the activity through start() or directly through
 * Robolectric. They then read the last recorded query through lastSearch() and the tab contents
 * through results(), grid() and the adapters. The stub server's store is shared, so before an
 * action the tests note the count of store().searches() and then wait for it to grow. Paging is
 * driven through scrollToFooter(), and searchAnswerQueued() inspects the main looper's queue so
 * that a refresh can be timed against a page answer still in flight.
 */
package com.brilalor.datingapp.jobs;

import static com.brilalor.datingapp.jobs.JobSupport.await;
import static com.brilalor.datingapp.jobs.JobSupport.clickMenuItem;
import static com.brilalor.datingapp.jobs.JobSupport.currentFragment;
import static com.brilalor.datingapp.jobs.JobSupport.idle;
import static com.brilalor.datingapp.jobs.JobSupport.idleFor;
import static com.brilalor.datingapp.jobs.JobSupport.location;
import static com.brilalor.datingapp.jobs.JobSupport.serverProfile;
import static com.brilalor.datingapp.jobs.JobSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.view.View;
import android.widget.GridView;

import com.brilalor.datingapp.MainActivity;
import com.brilalor.datingapp.R;
import com.brilalor.datingapp.data.prefs.Preferences;
import com.brilalor.datingapp.model.SearchFilter;
import com.brilalor.datingapp.model.SearchResponse;
import com.brilalor.datingapp.model.SearchUser;
import com.brilalor.datingapp.model.UserProfile;
import com.brilalor.datingapp.ui.adapter.ProfilesGridAdapter;
import com.brilalor.datingapp.ui.fragment.SearchFilterFragment;
import com.brilalor.datingapp.ui.fragment.SearchTabsFragment;
import com.brilalor.datingapp.ui.view.SearchResultsView;
import com.brilalor.stubserver.StubServer;
import com.edmodo.rangebar.RangeBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Issue 13: the home screen's search as a signed-in man looking for women, its paging and its
 * filter, against the stub server. Run under flock /tmp/stubserver.lock.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	@Before
	public void setUp() {
		// The store is reset right after start, so users and recorded searches from an earlier
		// test never reach this one.
		StubServer.start();
		StubServer.reset();
	}

	@Test
	public void defaultSearchShowsTheFirstPageInBothTabs() {
		signIn();
		// Twenty-five women aged 20 to 44; with 20 per page, page one is full and more remain, so
		// the footer below should stay visible.
		seedWomen(25, 20);
		// Tom is a man and Greta is outside the US, so neither matches a search for women in the
		// US; the startsWith("Woman") check relies on that.
		StubServer.store().addUser(profile("Tom", 30, UserProfile.GENDER_MALE, "US"));
		StubServer.store().addUser(profile("Greta", 30, UserProfile.GENDER_FEMALE, "DE"));

		MainActivity main = start();

		assertTrue(currentFragment(main) instanceof SearchTabsFragment);
		// The expected values are the defaults for a man in the US with no saved filter:
		// hetero-women, ages 18 to 99, page 1 of 20.
		Map<String, List<String>> sent = lastSearch();
		assertEquals(Arrays.asList("US"), sent.get("country_code"));
		assertEquals(Arrays.asList("hetero-women"), sent.get("search_for"));
		assertEquals(Arrays.asList("18"), sent.get("min_age"));
		assertEquals(Arrays.asList("99"), sent.get("max_age"));
		assertEquals(Arrays.asList("friends"), sent.get("looking_for"));
		assertEquals(Arrays.asList("1"), sent.get("page"));
		assertEquals(Arrays.asList("20"), sent.get("per_page"));

		// Both tabs must hold the same first page; the message line is only checked on the message
		// tab.
		for (int tab : new int[]{R.id.tab_picview, R.id.tab_msgview}) {
			ProfilesGridAdapter adapter = results(main, tab).getAdapter();
			assertEquals(20, adapter.getCount());
			for (int i = 0; i < adapter.getCount(); i++) {
				assertTrue(adapter.getItem(i).name.startsWith("Woman"));
			}
			SearchUser first = adapter.getItem(0);
			// A cell rendered with no convertView is freshly bound; its lines are built from the
			// fields profile() sets, e.g. "Woman0, 20" and "Area Woman0, Country".
			View item = adapter.getView(0, null, grid(main, tab));
			assertEquals(first.name + ", " + first.age, text(item, R.id.search_item_name));
			assertEquals("Area " + first.name + ", Country", text(item, R.id.search_item_location));
			if (tab == R.id.tab_msgview) {
				assertEquals("Hi from " + first.name, text(item, R.id.search_item_message));
			}
			// A full page of 20 means more may follow, so the load-more footer is shown.
			assertEquals(View.VISIBLE, scrollToFooter(main, tab).getVisibility());
		}
	}

	@Test
	public void gayMansFirstSearchSeeksMen() {
		// The homo orientation key makes the first search ask for homo-men instead of
		// hetero-women, and Tom, with the same key, is the match.
		Map<String, Object> me = profile("Me", 30, UserProfile.GENDER_MALE, "US");
		me.put("sexual_orientation_key", UserProfile.SEX_ORIENTATION_HOMO);
		JobSupport.signIn(me);
		Map<String, Object> tom = profile("Tom", 30, UserProfile.GENDER_MALE, "US");
		tom.put("sexual_orientation_key", UserProfile.SEX_ORIENTATION_HOMO);
		StubServer.store().addUser(tom);
		MainActivity main = start();

		assertEquals(Arrays.asList("homo-men"), lastSearch().get("search_for"));
		assertEquals("Tom", results(main, R.id.tab_picview).getAdapter().getItem(0).name);
	}

	@Test
	public void loadMoreFooterFetchesTheSecondPage() {
		signIn();
		seedWomen(25, 20);
		MainActivity main = start();

		// Tapping the footer requests page 2, which holds the remaining 5 of the 25 women, so both
		// tabs grow from 20 to 25.
		scrollToFooter(main, R.id.tab_picview).performClick();
		await(() -> results(main, R.id.tab_picview).getAdapter().getCount() == 25);

		assertEquals(Arrays.asList("2"), lastSearch().get("page"));
		for (int tab : new int[]{R.id.tab_picview, R.id.tab_msgview}) {
			ProfilesGridAdapter adapter = results(main, tab).getAdapter();
			assertEquals(25, adapter.getCount());
			List<String> names = new ArrayList<>();
			for (int i = 0; i < adapter.getCount(); i++) {
				names.add(adapter.getItem(i).name);
			}
			// Comparing the set size with 25 catches a page appended twice or overlapping page
			// one.
			assertEquals("each woman once", 25, new HashSet<>(names).size());
			// A short page ends the paging: the footer is gone.
			assertEquals(View.GONE, scrollToFooter(main, tab).getVisibility());
		}

		// Pull to refresh fetches page 1 again, which replaces the list.
		int searchesBefore = StubServer.store().searches().size();
		// onRefresh is called directly instead of through a swipe gesture.
		results(main, R.id.tab_msgview).onRefresh();
		// Waiting for a new recorded search and for the spinner to stop makes the checks see the
		// finished refresh, not the earlier page 2 request.
		await(() -> StubServer.store().searches().size() > searchesBefore
				&& !results(main, R.id.tab_msgview).getRefreshLayout().isRefreshing());
		assertEquals(Arrays.asList("1"), lastSearch().get("page"));
		assertEquals(20, results(main, R.id.tab_picview).getAdapter().getCount());
		assertEquals(20, results(main, R.id.tab_msgview).getAdapter().getCount());
	}

	@Test
	public void refreshWhileTheNextPageLoadsShowsTheFirstPageOnly() throws InterruptedException {
		signIn();
		seedWomen(25, 20);
		MainActivity main = start();
		// Page one's first name, kept to show below that the late page 2 answer neither appends
		// nor reorders.
		String first = results(main, R.id.tab_picview).getAdapter().getItem(0).name;

		scrollToFooter(main, R.id.tab_picview).performClick();
		// The second page's answer waits on the main looper when the user pulls to refresh.
		for (long end = System.currentTimeMillis() + 10_000; !searchAnswerQueued(); Thread.sleep(20)) {
			assertTrue("the second page's answer", System.currentTimeMillis() < end);
		}
		// The refresh begins while that answer is still queued, so the answer is delivered after
		// the refresh started, and the test expects it to be dropped.
		results(main, R.id.tab_msgview).onRefresh();
		await(() -> !results(main, R.id.tab_msgview).getRefreshLayout().isRefreshing());

		assertEquals(Arrays.asList("1"), lastSearch().get("page"));
		ProfilesGridAdapter adapter = results(main, R.id.tab_picview).getAdapter();
		// Twenty and not 25: the stale page 2 answer did not append, and the first item is
		// unchanged.
		assertEquals(20, adapter.getCount());
		assertEquals(first, adapter.getItem(0).name);
	}

	@Test
	public void recycledCellDropsTheBadgeForAMessengerTheAppDoesNotKnow() {
		signIn();
		// Ida's messenger type is icq, which the cell shows no badge for; the code below expects
		// the other user's messenger to be skype.
		Map<String, Object> icq = profile("Ida", 21, UserProfile.GENDER_FEMALE, "US");
		icq.put("messenger_type_key", "icq");
		StubServer.store().addUser(icq);
		StubServer.store().addUser(profile("Sara", 22, UserProfile.GENDER_FEMALE, "US"));
		MainActivity main = start();

		ProfilesGridAdapter adapter = results(main, R.id.tab_picview).getAdapter();
		// Index of the skype user, so that 1 - skype is the icq user whatever order the server
		// returns them in.
		int skype = "skype".equals(adapter.getItem(0).messenger) ? 0 : 1;
		View cell = adapter.getView(skype, null, grid(main, R.id.tab_picview));
		assertEquals(View.VISIBLE, cell.findViewById(R.id.search_item_network).getVisibility());
		// Passing the skype cell back as convertView recycles it, so the INVISIBLE check proves
		// that the adapter clears a badge set earlier rather than only ever setting it.
		cell = adapter.getView(1 - skype, cell, grid(main, R.id.tab_picview));
		assertEquals(View.INVISIBLE, cell.findViewById(R.id.search_item_network).getVisibility());
	}

	@Test
	public void changedFilterReloadsTheResultsAfterGoingBack() {
		signIn();
		seedWomen(25, 20);
		MainActivity main = start();

		clickMenuItem(main, R.id.menuitem_filter);
		assertTrue(currentFragment(main) instanceof SearchFilterFragment);
		// Ages 20 to 24 on the age range bar (one tick a year from 18).
		RangeBar ages = (RangeBar) main.findViewById(R.id.rangebar);
		ages.setThumbIndices(2, 6);
		// Counted before going back so the await can tell the filter's new search from the first
		// one.
		int searchesBefore = StubServer.store().searches().size();
		main.onBackPressed();
		// Ages 20 to 24 out of seedWomen(25, 20) are Woman0 to Woman4, hence 5 results.
		await(() -> currentFragment(main) instanceof SearchTabsFragment
				&& StubServer.store().searches().size() > searchesBefore
				&& results(main, R.id.tab_picview).getAdapter().getCount() == 5);

		assertEquals(Arrays.asList("20"), lastSearch().get("min_age"));
		assertEquals(Arrays.asList("24"), lastSearch().get("max_age"));
		assertEquals(Arrays.asList("1"), lastSearch().get("page"));
		ProfilesGridAdapter adapter = results(main, R.id.tab_msgview).getAdapter();
		assertEquals(5, adapter.getCount());
		for (int i = 0; i < adapter.getCount(); i++) {
			int age = adapter.getItem(i).age;
			assertTrue(age >= 20 && age <= 24);
		}
		// The chosen range is also written to preferences.
		SearchFilter saved = Preferences.readSearchFilter();
		assertEquals(20, saved.getIntValue("min_age"));
		assertEquals(24, saved.getIntValue("max_age"));
	}

	@Test
	public void noResultsShowTheNoNearbyUsersScreenWhoseButtonOpensTheFilter() {
		signIn();
		StubServer.store().addUser(profile("Tom", 30, UserProfile.GENDER_MALE, "US"));
		// Built directly rather than through start(), which waits for at least one result, and
		// this search finds none.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Tom is the only user and a man, so the list stays empty; the empty screen is ready once
		// its action button exists.
		await(() -> !StubServer.store().searches().isEmpty()
				&& results(main, R.id.tab_picview).findViewById(R.id.bt_action) != null);

		for (int tab : new int[]{R.id.tab_picview, R.id.tab_msgview}) {
			SearchResultsView results = results(main, tab);
			assertEquals(main.getString(R.string.no_nearby_notice_title), text(results, R.id.tv_title));
			// The secondary view holds the notice: visible while there are no results, gone once
			// results arrive (see the network test).
			assertEquals(View.VISIBLE, results.getSecondaryView().getVisibility());
		}
		// The notice's button opens the filter screen.
		results(main, R.id.tab_picview).findViewById(R.id.bt_action).performClick();
		idle();
		assertTrue(currentFragment(main) instanceof SearchFilterFragment);
	}

	@Test
	public void unreachableServerShowsTheNetworkErrorWhoseButtonTriesAgain() {
		signIn();
		seedWomen(3, 20);
		// With the server stopped before the activity starts, the first search cannot connect.
		StubServer.stop();
		MainActivity main;
		try {
			main = Robolectric.buildActivity(MainActivity.class).setup().get();
			await(() -> results(main, R.id.tab_picview).findViewById(R.id.bt_action) != null);
		} finally {
			// Restarted in finally so that the retry below, and later tests, have a server even if
			// the await fails.
			StubServer.start();
		}
		assertEquals(main.getString(R.string.network_notice_title),
				text(results(main, R.id.tab_msgview), R.id.tv_title));

		// The retry is tapped on the message tab, yet the picture tab then shows the 3 seeded
		// women and hides its notice.
		results(main, R.id.tab_msgview).findViewById(R.id.bt_action).performClick();
		await(() -> results(main, R.id.tab_picview).getAdapter().getCount() == 3);
		assertEquals(View.GONE, results(main, R.id.tab_picview).getSecondaryView().getVisibility());
	}

	// ---------------------------------------------------------------------------------------------
	// Helpers

	private static void signIn() {
		// A man of 30 in the US; the default query expected in the first test follows from this
		// profile.
		JobSupport.signIn(profile("Me", 30, UserProfile.GENDER_MALE, "US"));
	}

	/** Women aged from firstAge up, one a year. */
	private static void seedWomen(int count, int firstAge) {
		for (int i = 0; i < count; i++) {
			// Names run Woman0, Woman1 and so on, with age firstAge + i; seedWomen(25, 20) gives
			// ages 20 to 44.
			StubServer.store().addUser(profile("Woman" + i, firstAge + i, UserProfile.GENDER_FEMALE, "US"));
		}
	}

	private static Map<String, Object> profile(String name, int age, int gender, String country) {
		// Adds the personal message and the location fields that the search cells display, so the
		// tests can predict "Hi from Tom" and "Area Tom, Country".
		Map<String, Object> profile = serverProfile(name, age, gender, country, country + "-1");
		profile.put("personal_message", "Hi from " + name);
		location(profile).put("country", "Country");
		location(profile).put("area", "Area " + name);
		return profile;
	}

	private MainActivity start() {
		// Returns only once the first search is recorded and the picture tab holds at least one
		// result, so callers need a search that finds someone.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		await(() -> !StubServer.store().searches().isEmpty()
				&& results(main, R.id.tab_picview).getAdapter().getCount() > 0);
		return main;
	}

	private static SearchResultsView results(MainActivity main, int tab) {
		// Tab ids name the SearchResultsView containers; the grids inside them have ids of their
		// own (see grid).
		return (SearchResultsView) main.findViewById(tab);
	}

	private static GridView grid(MainActivity main, int tab) {
		// Any id other than the picture tab maps to the message tab's grid.
		return (GridView) main.findViewById(tab == R.id.tab_picview ? R.id.tab_picview_grid : R.id.tab_msgview_grid);
	}

	/** Scrolls the tab's grid to its end and returns the load-more footer. */
	private static View scrollToFooter(MainActivity main, int tab) {
		GridView grid = grid(main, tab);
		// Selecting the last item scrolls to the end; the 100 ms idle lets the footer be laid out
		// before it is looked up.
		grid.setSelection(grid.getCount() - 1);
		idleFor(Duration.ofMillis(100));
		// tv_load_more is the footer's label, and its parent is the footer whose visibility the
		// tests check.
		return (View) grid.findViewById(R.id.tv_load_more).getParent();
	}

	/** Whether an answer to a search waits on the main looper, not yet delivered. */
	private static boolean searchAnswerQueued() {
		// The queue's monitor is held while its pending messages are walked as a linked list, read
		// reflectively from the head field mMessages and then each message's next.
		MessageQueue queue = Looper.getMainLooper().getQueue();
		synchronized (queue) {
			for (Message m = (Message) field(queue, "mMessages"); m != null; m = (Message) field(m, "next")) {
				// A match is a Retrofit callback runnable whose wrapper's responseBody is a
				// SearchResponse, that is, a search answer posted but not yet run.
				if (m.getCallback() != null && m.getCallback().getClass().getName().equals("retrofit.CallbackRunnable$1")
						&& field(field(m.getCallback(), "val$wrapper"), "responseBody") instanceof SearchResponse) {
					return true;
				}
			}
		}
		return false;
	}

	private static Object field(Object owner, String name) {
		try {
			// getDeclaredField looks only at the runtime class itself, not its superclasses; a
			// missing field becomes an AssertionError that fails the test with the cause.
			Field field = owner.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return field.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private static Map<String, List<String>> lastSearch() {
		List<Map<String, List<String>>> searches = StubServer.store().searches();
		// With no search recorded the index is -1 and get throws.
		return searches.get(searches.size() - 1);
	}
}
