/*
 * Checks how a Reminder turns its seven day flags into a repeat label: single days are joined by
 * commas, and a set that matches a group gets that group's label.
 */
package com.brilalor.datingapp.model.app;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ReminderTest {
	/**
	 * Seven day names with Monday at index 0, then four group labels. The whole table is passed,
	 * so this order fixes which label each index gives.
	 */
	private static final String[] DAYS = {"Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun",
			"Weekdays", "Weekend", "Every day", "Never"};

	/**
	 * Sets daysRepeat flags by index, where 0 is Mon as in DAYS. A call with no days sets no flag,
	 * which the test expects to read as Never.
	 */
	private static Reminder withDays(int... days) {
		Reminder reminder = new Reminder();
		for (int day : days) {
			reminder.daysRepeat[day] = true;
		}
		return reminder;
	}

	@Test
	public void repeatDaysAreNamedOrGrouped() {
		assertEquals("Mon, Wed", withDays(0, 2).formatRepeatDays(DAYS));
		assertEquals("Weekdays", withDays(0, 1, 2, 3, 4).formatRepeatDays(DAYS));
		assertEquals("Weekend", withDays(5, 6).formatRepeatDays(DAYS));
		assertEquals("Every day", withDays(0, 1, 2, 3, 4, 5, 6).formatRepeatDays(DAYS));
		assertEquals("Never", withDays().formatRepeatDays(DAYS));
		// These five days are not Mon to Fri and match no group, so each is listed by name.
		assertEquals("Tue, Wed, Thu, Fri, Sat", withDays(1, 2, 3, 4, 5).formatRepeatDays(DAYS));
	}
}
