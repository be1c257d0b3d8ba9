/*
 * Holds server-supplied counts, texts and defaults that Gson maps from snake_case keys, travels
 * between components as a Parcel, and compares a running app version against the server's version
 * string.
 */
package com.brilalor.datingapp.model.config;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

public class Configuration implements Parcelable {
	@SerializedName("launch_interstitial_count_number")
	public int launchInterstitialCount;
	@SerializedName("in_app_interstitial_count_number")
	public int backFromProfileCountInterstitial;
	@SerializedName("update_reminder_count")
	public int launchProfileUpdateCount;
	@SerializedName("review_title")
	public String reviewTitle;
	@SerializedName("review_text")
	public String reviewText;
	@SerializedName("review_count_number")
	public int reviewCountNumber;
	@SerializedName("feedback_email")
	public String feedbackEmail;
	@SerializedName("invite_user_message")
	public String inviteMessage;
	@SerializedName("feedback_subject")
	public String feedbackSubject;
	@SerializedName("badge_count_number")
	public int badgeCount;
	@SerializedName("default_min_age")
	public int defaultMinAge;
	@SerializedName("default_max_age")
	public int defaultMaxAge;
	@SerializedName("default_distance")
	public int defaultDistance;

	@SerializedName("first_time_placeholder_message")
	public String postMessageFirstUseHint;
	@SerializedName("placeholder_message")
	public String postMessageHint;

	/**
	 * Private; read only through hasNewerVersionBeenReleased and the parcel.
	 */
	@SerializedName("version")
	private String latestVersion;

	public Configuration() {
	}

	/**
	 * Compares part by part between the dots, numbers as numbers and other parts as text, a
	 * missing part counting as 0: current "1.9" against latest "1.10" gives true. A null latest
	 * version always gives false.
	 */
	public boolean hasNewerVersionBeenReleased(@NonNull String currentAppVersion) {
		if (latestVersion == null) {
			return false;
		}
		// split takes a regex, so the dot is escaped; "1.2" gives {"1","2"}, and a null argument
		// throws NullPointerException here.
		String[] current = currentAppVersion.split("\\.");
		String[] latest = this.latestVersion.split("\\.");
		// Runs to the longer array's length, padding with "0", so "1.2" and "1.2.0" compare equal
		// and the method returns false.
		for (int i = 0; i < current.length || i < latest.length; i++) {
			String currentPart = i < current.length ? current[i] : "0";
			String latestPart = i < latest.length ? latest[i] : "0";
			// Parts of 1 to 18 digits fit in a long and compare numerically; any other pair
			// compares as text, so current "1.9-beta" against latest "1.10" compares "9-beta" with
			// "10", finds it greater and returns false.
			int order = currentPart.matches("\\d{1,18}") && latestPart.matches("\\d{1,18}")
					? Long.compare(Long.parseLong(currentPart), Long.parseLong(latestPart))
					: currentPart.compareTo(latestPart);
			// The first differing part decides: a lower current part means the latest is newer;
			// all parts equal falls through to false.
			if (order != 0) {
				return order < 0;
			}
		}
		return false;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Write order differs from declaration order; the Parcel constructor must read the same
	 * sixteen values in this exact sequence, since a swapped int or string shifts every later
	 * read.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(reviewTitle);
		dest.writeString(reviewText);
		dest.writeInt(reviewCountNumber);
		dest.writeString(feedbackSubject);
		dest.writeString(feedbackEmail);
		dest.writeString(inviteMessage);
		dest.writeInt(backFromProfileCountInterstitial);
		dest.writeInt(launchInterstitialCount);
		dest.writeInt(badgeCount);
		dest.writeInt(defaultMinAge);
		dest.writeInt(defaultMaxAge);
		dest.writeInt(defaultDistance);
		dest.writeString(postMessageFirstUseHint);
		dest.writeString(postMessageHint);
		dest.writeInt(launchProfileUpdateCount);
		dest.writeString(latestVersion);
	}

	/**
	 * Mirrors writeToParcel's sequence, not the field declaration order.
	 */
	protected Configuration(Parcel in) {
		reviewTitle = in.readString();
		reviewText = in.readString();
		reviewCountNumber = in.readInt();
		feedbackSubject = in.readString();
		feedbackEmail = in.readString();
		inviteMessage = in.readString();
		backFromProfileCountInterstitial = in.readInt();
		launchInterstitialCount = in.readInt();
		badgeCount = in.readInt();
		defaultMinAge = in.readInt();
		defaultMaxAge = in.readInt();
		defaultDistance = in.readInt();
		postMessageFirstUseHint = in.readString();
		postMessageHint = in.readString();
		launchProfileUpdateCount = in.readInt();
		latestVersion = in.readString();
	}

	public static final Parcelable.Creator<Configuration> CREATOR = new Parcelable.Creator<Configuration>() {
		@Override
		public Configuration createFromParcel(Parcel in) {
			return new Configuration(in);
		}

		@Override
		public Configuration[] newArray(int size) {
			return new Configuration[size];
		}
	};
}
