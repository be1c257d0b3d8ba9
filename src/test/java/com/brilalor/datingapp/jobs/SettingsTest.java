/*
 * Runs MainActivity's settings screen under Robolectric with the stub server. It checks the
 * reminder's alarms, notification and stored state, the deletion of the account, and the intents
 * started by the share, feedback, review and tutorial rows. startSignedIn signs a user in, starts
 * MainActivity through a kept ActivityController and waits for the app settings and the search
 * tabs, and openSettings then opens Settings from the drawer. Reminder days use a Monday-first
 * index from 0 to 6, shared by DAYS, dayIndex, tapDay and reminder(). nextOccurrence computes the
 * expected trigger time, which is compared in whole seconds with the alarms scheduled on the
 * shadow AlarmManager.
 */
package com.brilalor.datingapp.jobs;

import static com.brilalor.datingapp.jobs.JobSupport.await;
import static com.brilalor.datingapp.jobs.JobSupport.currentFragment;
import static com.brilalor.datingapp.jobs.JobSupport.id;
import static com.brilalor.datingapp.jobs.JobSupport.idle;
import static com.brilalor.datingapp.jobs.JobSupport.idleFor;
import static com.brilalor.datingapp.jobs.JobSupport.serverProfile;
import static com.brilalor.datingapp.jobs.JobSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.brilalor.datingapp.MainActivity;
import com.brilalor.datingapp.R;
import com.brilalor.datingapp.WelcomeActivity;
import com.brilalor.datingapp.data.prefs.Preferences;
import com.brilalor.datingapp.gcm.GcmHelper;
import com.brilalor.datingapp.model.app.Reminder;
import com.brilalor.datingapp.ui.fragment.LoginFragment;
import com.brilalor.datingapp.ui.fragment.SearchTabsFragment;
import com.brilalor.datingapp.ui.fragment.SettingsFragment;
import com.brilalor.datingapp.ui.view.wizard.WizardPager;
import com.brilalor.datingapp.utils.App;
import com.brilalor.datingapp.utils.ReminderAlarmUtils;
import com.brilalor.stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPendingIntent;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * Issue 16: the settings screen (reminder, share, feedback, review, tutorial, delete account) and
 * the reminder's alarm. Run under flock /tmp/stubserver.lock.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/** Calendar days in the reminder's order, Monday first. */
	private static final int[] DAYS = {Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY,
			Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY};

	/**
	 * Application context, used for system services, resources and broadcasts.
	 */
	private Context mContext;
	/**
	 * The signed-in user's server profile, whose id is used to look the user up on the server
	 * after deletion.
	 */
	private Map<String, Object> mUser;
	/**
	 * Kept so that a test can pause the activity, which is when the edited reminder is stored.
	 */
	private ActivityController<MainActivity> mController;
	private MainActivity mMain;

	@Before
	public void setUp() {
		// Each test starts with the stub server running and its store empty.
		StubServer.start();
		StubServer.reset();
		mContext = RuntimeEnvironment.getApplication();
	}

	@Test
	public void reminderDialogChangeMovesTheAlarm() {
		// Enabled on Friday (index 4) at 18:00, and saved before the activity starts so that the
		// settings row shows it.
		Reminder friday = reminder(18, 0, 4);
		Preferences.saveReminder(friday);
		startSignedIn();
		openSettings();
		// The row shows the short day names, then the time on a second line.
		assertEquals("Fri\n18:00", text(R.id.tv_reminder_days));
		assertTrue(((CompoundButton) mMain.findViewById(R.id.sw_reminder_enabled)).isChecked());

		// Today only, an hour earlier than now: today's time has passed.
		Calendar now = Calendar.getInstance();
		int today = dayIndex(now);
		// Adding 23 before the modulo steps one hour back without going negative: 15:10 gives 14,
		// 00:30 gives 23.
		int hour = (now.get(Calendar.HOUR_OF_DAY) + 23) % 24;
		int minute = now.get(Calendar.MINUTE);
		MaterialDialog dialog = openReminderDialog();
		TimePicker picker = (TimePicker) dialog.findViewById(R.id.reminder_time);
		// The dialog opens on the stored 18:00.
		assertEquals(18, (int) picker.getCurrentHour());
		picker.setCurrentHour(hour);
		picker.setCurrentMinute(minute);
		// Tapping Friday clears it and tapping today sets it, leaving today as the only day; if
		// today is Friday the two taps cancel out and today stays set.
		tapDay(dialog, 4);
		tapDay(dialog, today);
		dialog.getActionButton(DialogAction.POSITIVE).performClick();
		idle();

		List<ShadowAlarmManager.ScheduledAlarm> alarms = alarms().getScheduledAlarms();
		assertEquals(1, alarms.size());
		assertEquals(AlarmManager.RTC_WAKEUP, alarms.get(0).type);
		// Seconds are compared, not milliseconds; on a Wednesday at 15:10 the alarm is expected
		// next Wednesday at 14:10:00, since today's 14:10 has passed.
		assertEquals(nextOccurrence(hour, minute, today) / 1000, alarms.get(0).triggerAtTime / 1000);
		// reminder_days_display is indexed Monday first like dayIndex, and the time is
		// zero-padded, e.g. "\n09:05".
		assertEquals(mContext.getResources().getStringArray(R.array.reminder_days_display)[today]
				+ String.format("\n%02d:%02d", hour, minute), text(R.id.tv_reminder_days));

		// The switch cancels the alarm; leaving the screen stores the reminder.
		mMain.findViewById(R.id.sw_reminder_enabled).performClick();
		// Switching the reminder off removes its alarm at once.
		assertTrue(alarms().getScheduledAlarms().isEmpty());
		mController.pause();
		Reminder stored = Preferences.readReminder();
		assertFalse(stored.isEnabled);
		assertEquals(hour, stored.hourOfDay);
		assertEquals(minute, stored.minute);
		// Only today's flag may remain among the seven stored days; Friday's was cleared in the
		// dialog.
		boolean[] days = new boolean[7];
		days[today] = true;
		assertTrue(Arrays.equals(days, stored.daysRepeat));
	}

	@Test
	public void reminderWithoutDaysCancelsItsAlarm() {
		Reminder friday = reminder(18, 0, 4);
		Preferences.saveReminder(friday);
		// Scheduled before the activity starts, so the test sees the dialog cancel an alarm that
		// already exists.
		ReminderAlarmUtils.scheduleReminder(mContext, friday);
		startSignedIn();
		openSettings();
		assertEquals(1, alarms().getScheduledAlarms().size());

		MaterialDialog dialog = openReminderDialog();
		// Clearing Friday, the only day set, leaves the reminder with no days.
		tapDay(dialog, 4);
		dialog.getActionButton(DialogAction.POSITIVE).performClick();
		idle();

		// With no days the row reads Never and no alarm is left.
		assertEquals("Never\n18:00", text(R.id.tv_reminder_days));
		assertTrue(alarms().getScheduledAlarms().isEmpty());
	}

	@Test
	public void reminderAlarmNotifiesOpensTheAppAndSetsTheNextOne() {
		// The reminder is due this minute, as when its alarm goes off.
		Calendar now = Calendar.getInstance();
		int today = dayIndex(now);
		Preferences.saveReminder(reminder(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), today));
		// The due minute has already begun, so today's hh:mm:00 is not after now, and the next
		// alarm falls a week later on the same day.
		long nextWeek = nextOccurrence(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), today);

		// After a reboot the stored reminder is scheduled again.
		mContext.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
		assertNotNull(alarm);
		assertEquals(nextWeek / 1000, alarm.triggerAtTime / 1000);

		// Firing the alarm must both post the notification and schedule the next one, as the
		// checks below expect.
		alarms().fireAlarm(alarm);
		idle();

		Notification notification = shadowOf((NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification("ReminderNotification", 0);
		assertNotNull(notification);
		assertEquals(mContext.getString(R.string.reminder_title),
				notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(mContext.getString(R.string.reminder_message),
				notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Tapping the notification must start MainActivity.
		ShadowPendingIntent open = shadowOf(notification.contentIntent);
		assertTrue(open.isActivityIntent());
		assertEquals(MainActivity.class.getName(), open.getSavedIntent().getComponent().getClassName());

		// After firing, an alarm for the same moment next week must be scheduled.
		ShadowAlarmManager.ScheduledAlarm next = alarms().getNextScheduledAlarm();
		assertNotNull("the next reminder is scheduled", next);
		assertEquals(nextWeek / 1000, next.triggerAtTime / 1000);
	}

	@Test
	public void deleteRemovesTheAccountFromServerAndPhoneAndShowsTheLoginScreen() {
		startSignedIn();
		// Waits until a GCM registration id is stored, so that its removal by the deletion can be
		// seen.
		await(() -> !gcmRegistrationId().isEmpty());
		openSettings();

		mMain.findViewById(R.id.piv_delete).performClick();
		idle();
		// The confirmation is the dialog of the DialogFragment tagged tag_delete_confirm.
		MaterialDialog confirm = (MaterialDialog) ((android.support.v4.app.DialogFragment) mMain
				.getSupportFragmentManager().findFragmentByTag("tag_delete_confirm")).getDialog();
		// The user exists on the server until the deletion is confirmed.
		assertNotNull(StubServer.store().user(id(mUser)));
		confirm.getActionButton(DialogAction.POSITIVE).performClick();
		await(() -> currentFragment(mMain) instanceof LoginFragment);

		assertNull(StubServer.store().user(id(mUser)));
		assertFalse(Preferences.isUserCreated());
		assertEquals("", Preferences.getAccessToken());
		assertNull(Preferences.readUserProfile());
		assertEquals("", gcmRegistrationId());
		// drawerHeader finds the header part that holds each view: the sign-up part shows and the
		// profile part is hidden.
		assertEquals("the drawer's sign-up header", View.VISIBLE, drawerHeader(R.id.bt_sign_up).getVisibility());
		assertEquals(View.GONE, drawerHeader(R.id.profile_username).getVisibility());

		// Without a user, the drawer's Settings opens the login screen.
		clickDrawer(2);
		// The 500 ms idle lets the drawer's navigation finish before the current fragment is
		// checked.
		idleFor(Duration.ofMillis(500));
		assertTrue(currentFragment(mMain) instanceof LoginFragment);
	}

	@Test
	public void shareFeedbackReviewAndTutorialOpenTheirScreens() {
		// An activity that accepts mailto SENDTO and another that accepts market VIEW are
		// registered, so both intents resolve in the package manager.
		shadowOf(mContext.getPackageManager()).addActivityIfNotPresent(new ComponentName("mail.app", "mail.app.Compose"));
		IntentFilter mail = new IntentFilter(Intent.ACTION_SENDTO);
		mail.addCategory(Intent.CATEGORY_DEFAULT);
		mail.addDataScheme("mailto");
		shadowOf(mContext.getPackageManager()).addIntentFilterForActivity(new ComponentName("mail.app", "mail.app.Compose"), mail);
		shadowOf(mContext.getPackageManager()).addActivityIfNotPresent(new ComponentName("store.app", "store.app.Details"));
		IntentFilter store = new IntentFilter(Intent.ACTION_VIEW);
		store.addCategory(Intent.CATEGORY_DEFAULT);
		store.addDataScheme("market");
		shadowOf(mContext.getPackageManager()).addIntentFilterForActivity(new ComponentName("store.app", "store.app.Details"), store);
		startSignedIn();
		openSettings();

		// click() idles after each tap, so getNextStartedActivity returns the activity that this
		// row launched.
		click(R.id.piv_shareapp);
		Intent share = shadowOf(mMain).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// The share text is the invite message from the app settings that startSignedIn waited
		// for.
		assertEquals(App.getAppSettings().configuration.inviteMessage, share.getStringExtra(Intent.EXTRA_TEXT));

		click(R.id.piv_feedback);
		Intent feedback = shadowOf(mMain).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, feedback.getAction());
		assertEquals(Uri.parse("mailto:feedback@example.com"), feedback.getData());
		assertEquals("Feedback", feedback.getStringExtra(Intent.EXTRA_SUBJECT));

		click(R.id.piv_review);
		Intent review = shadowOf(mMain).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, review.getAction());
		assertEquals(Uri.parse("market://details?id=" + mContext.getPackageName()), review.getData());

		click(R.id.piv_tutorial);
		Intent tutorial = shadowOf(mMain).getNextStartedActivity();
		assertEquals(WelcomeActivity.class.getName(), tutorial.getComponent().getClassName());
		// Starting WelcomeActivity with the captured intent shows that the tutorial opens with
		// four pages.
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, tutorial).setup().get();
		assertEquals("the four tutorial pages only", 4,
				((WizardPager) welcome.findViewById(R.id.wizard_pager)).getAdapter().getCount());
	}

	// ---------------------------------------------------------------------------------------------

	private void startSignedIn() {
		// Signs the user in on the stub server and keeps the returned profile in mUser.
		mUser = signIn(serverProfile("Anna", 28, 1, "US", "US-CA"));
		// setup() runs the activity through create, start and resume; the controller is kept for
		// pause() later.
		mController = Robolectric.buildActivity(MainActivity.class).setup();
		mMain = mController.get();
		// Waits for the app settings from the server and for the search tabs, which MainActivity
		// shows first to a signed-in user.
		await(() -> App.getAppSettings().isRetrievedFromServer() && currentFragment(mMain) instanceof SearchTabsFragment);
	}

	/** The drawer's Settings row. */
	private void openSettings() {
		// Position 2 of the drawer list is Settings.
		clickDrawer(2);
		// The fragment's view must exist before its rows are looked up.
		await(() -> currentFragment(mMain) instanceof SettingsFragment && currentFragment(mMain).getView() != null);
	}

	/** The Settings screen's reminder dialog, opened from its row. */
	private MaterialDialog openReminderDialog() {
		// Tapping the row shows a MaterialDialog held by a DialogFragment tagged dialog.reminder.
		mMain.findViewById(R.id.il_reminder_container).performClick();
		idle();
		return (MaterialDialog) ((android.support.v4.app.DialogFragment) mMain
				.getSupportFragmentManager().findFragmentByTag("dialog.reminder")).getDialog();
	}

	/** A tap; the next one is taken once the looper has run (ButterKnife's clicks are debounced). */
	private void click(int id) {
		mMain.findViewById(id).performClick();
		idle();
	}

	private void clickDrawer(int position) {
		ListView drawer = (ListView) mMain.findViewById(R.id.lv_drawer);
		// Performs the click through the ListView so that the drawer's own item listener runs.
		shadowOf(drawer).performItemClick(position);
	}

	/** The drawer header (the part above its list) that holds the view. */
	private View drawerHeader(int id) {
		// The drawer's container is the list's parent, and the header is the child of that
		// container which holds the view; the view must lie inside it.
		View drawer = (View) mMain.findViewById(R.id.lv_drawer).getParent();
		View view = mMain.findViewById(id);
		while (view.getParent() != drawer) {
			view = (View) view.getParent();
		}
		return view;
	}

	private static void tapDay(MaterialDialog dialog, int day) {
		// day is the Monday-first index from 0 to 6; each day's container holds its tappable
		// control at child 1.
		int[] ids = {R.id.reminder_day_1, R.id.reminder_day_2, R.id.reminder_day_3, R.id.reminder_day_4,
				R.id.reminder_day_5, R.id.reminder_day_6, R.id.reminder_day_7};
		((ViewGroup) dialog.findViewById(ids[day])).getChildAt(1).performClick();
	}

	private String gcmRegistrationId() {
		// Empty when no id is stored, which is what the delete test expects after deletion.
		return Preferences.getSharedPreferences(false).getString(GcmHelper.PROPERTY_REG_ID, "");
	}

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE));
	}

	/** The first moment after now that falls on the day (Monday = 0) at hour:minute. */
	private static long nextOccurrence(int hour, int minute, int day) {
		// Starts from today at hour:minute:00.000 and adds whole days until the candidate is later
		// than now and falls on the wanted weekday.
		Calendar now = Calendar.getInstance();
		Calendar candidate = (Calendar) now.clone();
		candidate.set(Calendar.HOUR_OF_DAY, hour);
		candidate.set(Calendar.MINUTE, minute);
		candidate.set(Calendar.SECOND, 0);
		candidate.set(Calendar.MILLISECOND, 0);
		// On a Wednesday at 15:10, Wednesday (0-based 2) at 14:10 takes seven steps to next week,
		// while Friday (4) at 18:00 takes two.
		while (!candidate.after(now) || candidate.get(Calendar.DAY_OF_WEEK) != DAYS[day]) {
			candidate.add(Calendar.DAY_OF_YEAR, 1);
		}
		return candidate.getTimeInMillis();
	}

	/**
	 * Calendar counts Sunday as 1 and Monday as 2; this maps Monday to 0 and Sunday to 6.
	 */
	private static int dayIndex(Calendar calendar) {
		for (int i = 0; i < DAYS.length; i++) {
			if (DAYS[i] == calendar.get(Calendar.DAY_OF_WEEK)) {
				return i;
			}
		}
		// No DAY_OF_WEEK value lies outside DAYS, so this would only fail the test.
		throw new AssertionError();
	}

	private static Reminder reminder(int hour, int minute, int day) {
		Reminder reminder = new Reminder();
		reminder.isEnabled = true;
		reminder.hourOfDay = hour;
		reminder.minute = minute;
		// Only the given day is set in daysRepeat; Reminder supplies the array itself.
		reminder.daysRepeat[day] = true;
		return reminder;
	}

	private String text(int id) {
		return ((TextView) mMain.findViewById(id)).getText().toString();
	}
}
