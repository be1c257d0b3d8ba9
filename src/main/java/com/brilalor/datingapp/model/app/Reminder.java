/*
 * Holds an enabled flag, seven per-day repeat flags and a time of day, formats them for display
 * and passes through Parcels. hasValidSchedule needs both the enabled flag and at least one day
 * set.
 */
package com.brilalor.datingapp.model.app;

import android.os.Parcel;
import android.os.Parcelable;

public class Reminder implements Parcelable {
	public boolean isEnabled = false;
	public final boolean[] daysRepeat = new boolean[7];
	public int hourOfDay;
	public int minute;

	public Reminder() {
	}

	/**
	 * Reads in writeToParcel's order; readBooleanArray fills the existing seven-element array, so
	 * the written array's length has to match.
	 */
	protected Reminder(Parcel in) {
		isEnabled = in.readByte() != 0;
		in.readBooleanArray(daysRepeat);
		hourOfDay = in.readInt();
		minute = in.readInt();
	}

	public boolean hasValidSchedule() {
		boolean isValid = false;
		if (isEnabled) {
			for (boolean day : daysRepeat) {
				if (day) {
					isValid = true;
					break;
				}
			}
		}
		return isValid;
	}

	public String formatRepeatDays(String[] strings) {
		String formatedString = "";

		// Strings array is blank or doesn't contain expected values
		if (strings == null || strings.length < 10) {
			return null;
		}

		// Loop through each day and add the matching day's string to the formatted string,
		// and if any match, take note for parsing it verbally
		int selectedDays = 0;
		for (int i = 0 ; i < daysRepeat.length ; i++) {
			if (daysRepeat[i]) {
				selectedDays++;
				if (formatedString.length() > 0) {
					formatedString += ", ";
				}
				formatedString += strings[i];
			}
		}
		// Fixed patterns replace the joined list: no days gives strings[10], all seven gives
		// strings[9], exactly days 0 to 4 gives strings[7], exactly days 5 and 6 gives strings[8];
		// flags 0 and 2 alone keep strings[0] + ", " + strings[2].
		if (selectedDays == 0) {
			formatedString = strings[10];
		} else if (selectedDays == 7) {
			formatedString = strings[9];
		} else if (selectedDays == 5 && !daysRepeat[5] && !daysRepeat[6]) {
			formatedString = strings[7];
		} else if (selectedDays == 2 && daysRepeat[5] && daysRepeat[6]) {
			formatedString = strings[8];
		}

		return formatedString;
	}

	/**
	 * Zero-pads both parts to two digits, so hour 9 and minute 5 give "09:05".
	 */
	public String formatTime() {
		return String.format("%02d:%02d", hourOfDay, minute);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeByte((byte) (isEnabled ? 1 : 0));
		dest.writeBooleanArray(daysRepeat);
		dest.writeInt(hourOfDay);
		dest.writeInt(minute);
	}

	public static final Creator<Reminder> CREATOR = new Creator<Reminder>() {
		@Override
		public Reminder createFromParcel(Parcel in) {
			return new Reminder(in);
		}

		@Override
		public Reminder[] newArray(int size) {
			return new Reminder[size];
		}
	};
}
