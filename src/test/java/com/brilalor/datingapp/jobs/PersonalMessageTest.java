/*
 * Robolectric tests that drive the compose flow against the stub server. Each test signs a user in
 * on the server, launches MainActivity and waits for the app settings and the search tabs, then
 * goes through the toolbar's new-post item into PostMessageFragment. A post is then checked in
 * four places: the server's stored messages, the server's user record, the update events the rule
 * captures, and the profile read back locally. View helpers look views up through the activity on
 * every call, because the shown fragment is replaced between steps.
 */
package com.brilalor.datingapp.jobs;

import static com.brilalor.datingapp.jobs.JobSupport.await;
import static com.brilalor.datingapp.jobs.JobSupport.clickMenuItem;
import static com.brilalor.datingapp.jobs.JobSupport.currentFragment;
import static com.brilalor.datingapp.jobs.JobSupport.id;
import static com.brilalor.datingapp.jobs.JobSupport.idle;
import static com.brilalor.datingapp.jobs.JobSupport.idleFor;
import static com.brilalor.datingapp.jobs.JobSupport.serverProfile;
import static com.brilalor.datingapp.jobs.JobSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brilalor.datingapp.MainActivity;
import com.brilalor.datingapp.R;
import com.brilalor.datingapp.manager.userprofile.ProfileManagerFactory;
import com.brilalor.datingapp.manager.userprofile.event.UserUpdateEvent;
import com.brilalor.datingapp.model.PersonalMessage;
import com.brilalor.datingapp.model.UserProfile;
import com.brilalor.datingapp.ui.fragment.OldMessagesFragment;
import com.brilalor.datingapp.ui.fragment.PostMessageFragment;
import com.brilalor.datingapp.ui.fragment.SearchTabsFragment;
import com.brilalor.datingapp.utils.App;
import com.brilalor.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.List;
import java.util.Map;

/**
 * Issue 15: posting a personal message from the search screen's new-post item, reposting an old
 * one, and a post that fails. Run under flock /tmp/stubserver.lock.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonalMessageTest {

	/** The user updates the post sends (a sync sends others). */
	@Rule
	public final JobSupport.Events<UserUpdateEvent> mUpdates = new JobSupport.Events<>(UserUpdateEvent.class,
			event -> "personal_message".equals(event.propertyId));

	/**
	 * Server record of the signed-in user; id(mUser) is the key the store's user and message
	 * lookups take.
	 */
	private Map<String, Object> mUser;
	private MainActivity mMain;

	@Before
	public void setUp() {
		// reset comes after start, so each test runs on the server's reset state rather than on
		// data left by an earlier test.
		StubServer.start();
		StubServer.reset();
		// The name given here is what the compose header is checked to start with.
		mUser = signIn(serverProfile("Anna", 28, 1, "US", "US-CA"));
		mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The new-post item lives on the search screen, so both conditions must hold before any
		// test opens the compose screen.
		await(() -> App.getAppSettings().isRetrievedFromServer() && currentFragment(mMain) instanceof SearchTabsFragment);
	}

	@After
	public void tearDown() {
		// setPaused is static in ShadowChoreographer; only the failure test pauses it, and
		// unpausing here keeps later tests on normal frame timing.
		ShadowChoreographer.setPaused(false);
	}

	@Test
	public void postedMessageIsStoredAndBecomesTheUsersMessage() {
		openCompose();
		assertTrue(text(R.id.tv_user_name).startsWith("Anna\n"));
		assertEquals("the first-use hint from the configuration", "Say something about yourself",
				messageField().getHint().toString());

		// The field keeps to the maximum length.
		messageField().setText(new String(new char[150]).replace('\0', 'a'));
		// 150 characters of 'a' are typed (NULs from a fresh char array replaced), and the field
		// keeps 140 of them.
		assertEquals(140, messageField().length());
		// At the limit the counter reads zero, not a negative number.
		assertEquals("0", text(R.id.tv_chars_left_for_message));
		messageField().setText("Coffee tonight?");
		// The counter is the configured maximum minus the 15 characters of "Coffee tonight?"; with
		// a maximum of 140 it would read 125.
		assertEquals(String.valueOf(mMain.getResources().getInteger(R.integer.message_max_length) - "Coffee tonight?".length()),
				text(R.id.tv_chars_left_for_message));
		clickMenu(R.id.menuitem_post);
		// A successful post leaves the compose screen for the search tabs, so this wait also marks
		// the end of the send.
		await(() -> currentFragment(mMain) instanceof SearchTabsFragment);

		List<Map<String, Object>> messages = StubServer.store().messages();
		// Exactly one stored message shows the post was sent once.
		assertEquals(1, messages.size());
		assertEquals("Coffee tonight?", messages.get(0).get("content"));
		// The server also copies the text into the user's personal_message field.
		assertEquals("Coffee tonight?", StubServer.store().user(id(mUser)).get("personal_message"));
		// Only personal_message events are captured, so one event means the post sent a single
		// update.
		assertEquals(1, mUpdates.list().size());
		assertEquals("Coffee tonight?", mUpdates.list().get(0).user.getValue(UserProfile.PROPERTY_PERSONAL_MESSAGE));
		// The locally read profile must agree with the server as well.
		assertEquals("Coffee tonight?",
				ProfileManagerFactory.createForRead().retrieveUser().getValue(UserProfile.PROPERTY_PERSONAL_MESSAGE));

		// The user has a message now: the compose screen offers the later hint.
		openCompose();
		assertEquals("What's on your mind?", messageField().getHint().toString());
	}

	@Test
	public void oldMessagePickedFromTheListIsReposted() {
		// Two earlier messages are stored, the older one first; only the older one's record is
		// kept, for the id check after the repost.
		Map<String, Object> old = StubServer.store().addMessage(id(mUser), "Hiking on Sunday?");
		StubServer.store().addMessage(id(mUser), "Coffee tonight?");
		openCompose();

		mMain.findViewById(R.id.iv_see_old_message).performClick();
		await(() -> currentFragment(mMain) instanceof OldMessagesFragment);
		ListView list = (ListView) mMain.findViewById(R.id.animator_content);
		// Three rows: a header plus the two stored messages.
		await(() -> list.getAdapter().getCount() == 3);
		assertEquals("header, then newest first", "Hiking on Sunday?",
				((PersonalMessage) list.getAdapter().getItem(2)).content);
		// Position 2 is the older message, because the header comes first and the newest follows
		// it.
		shadowOf(list).performItemClick(2);
		// Picking a row returns to the compose screen with that message's text already in the
		// field.
		await(() -> currentFragment(mMain) instanceof PostMessageFragment
				&& "Hiking on Sunday?".equals(messageField().getText().toString()));

		clickMenu(R.id.menuitem_post);
		await(() -> currentFragment(mMain) instanceof SearchTabsFragment);

		List<Map<String, Object>> messages = StubServer.store().messages();
		// A repost reuses the stored message, so the count stays at 2 instead of rising to 3.
		assertEquals("reposted, not posted again", 2, messages.size());
		// The message at the head of the store's list carries the reposted message's id.
		assertEquals(old.get("id"), messages.get(0).get("id"));
		assertEquals("Hiking on Sunday?", StubServer.store().user(id(mUser)).get("personal_message"));
		assertEquals("Hiking on Sunday?",
				ProfileManagerFactory.createForRead().retrieveUser().getValue(UserProfile.PROPERTY_PERSONAL_MESSAGE));
	}

	@Test
	public void emptyTextSendsNothingAndAFailedPostKeepsTheText() {
		PostMessageFragment compose = openCompose();
		// The status image shows the sending state through its drawable's level, read further
		// down.
		ImageView status = (ImageView) mMain.findViewById(R.id.iv_post_status);
		// Animation frames follow the looper's clock, so the sending states can be watched.
		ShadowChoreographer.setPaused(true);

		// The field is still empty here, so this click must send nothing.
		clickMenu(R.id.menuitem_post);
		idleFor(Duration.ofMillis(100));
		// Sending hides the post item (waited for below), so finding it after 100 ms shows that no
		// send started.
		assertNotNull("nothing sent: the post item stays", menuItem(R.id.menuitem_post));

		// The server no longer knows the user: the post is refused.
		StubServer.store().deleteUser(id(mUser));
		// Text is set only after the server forgets the user, so this send is the one that fails.
		messageField().setText("Coffee tonight?");
		clickMenu(R.id.menuitem_post);
		// The post item disappears while a send is in progress.
		await(() -> menuItem(R.id.menuitem_post) == null);
		// The status drawable has to reach level 2 during this failed send.
		await(() -> status.getDrawable().getLevel() == 2);

		// The item comes back once the send has ended.
		await(() -> menuItem(R.id.menuitem_post) != null);
		// The same fragment instance is still shown: a failure does not leave the compose screen.
		assertSame(compose, currentFragment(mMain));
		assertEquals("kept for another try", "Coffee tonight?", messageField().getText().toString());
		// Nothing reached the server, no update event fired and the local profile has no message.
		assertTrue(StubServer.store().messages().isEmpty());
		assertTrue(mUpdates.list().isEmpty());
		assertFalse(ProfileManagerFactory.createForRead().retrieveUser().hasPersonalMessage());
	}

	// ---------------------------------------------------------------------------------------------

	/** The search screen's new-post item. */
	private PostMessageFragment openCompose() {
		// Waits for the message field as well as the fragment, because callers read the field
		// straight after this returns.
		clickMenu(R.id.menuitem_new_post);
		await(() -> currentFragment(mMain) instanceof PostMessageFragment && mMain.findViewById(R.id.et_message) != null);
		// Returns the fragment so the failure test can compare instances later.
		return (PostMessageFragment) currentFragment(mMain);
	}

	private EditText messageField() {
		return (EditText) mMain.findViewById(R.id.et_message);
	}

	private String text(int id) {
		return ((TextView) mMain.findViewById(id)).getText().toString();
	}

	private android.view.MenuItem menuItem(int id) {
		// Idles first so pending main-looper work, such as a menu update, is applied before the
		// lookup; returns null when the toolbar has no such item.
		idle();
		return ((Toolbar) mMain.findViewById(R.id.toolbar_actionbar)).getMenu().findItem(id);
	}

	/** Clicks an item of the toolbar's menu, as a tap on it does. */
	private void clickMenu(int id) {
		// Clicking is only attempted once the item exists, because sending hides the item and it
		// can be absent for a while.
		await(() -> menuItem(id) != null);
		clickMenuItem(mMain, id);
	}
}
