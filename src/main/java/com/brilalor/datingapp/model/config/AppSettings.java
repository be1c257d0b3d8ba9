/*
 * Holds server-supplied app settings, filled by Gson and passed between components as a Parcel,
 * and builds a process-wide messenger index. initMessengerLists copies the active and inactive
 * lists into two static collections, a key map and an ordered list, setting each entry's isActive;
 * getMessenger and getMessengersList build them lazily under the map's lock. The static
 * collections are shared by every instance, so whichever instance last calls initMessengerLists
 * decides their contents.
 */
package com.brilalor.datingapp.model.config;

import android.os.Parcel;
import android.os.Parcelable;

import com.brilalor.datingapp.utils.Util;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds the values that were retrieved during configuration.
 * */
public class AppSettings implements Parcelable {
	@SerializedName("name")
	public String name;
	@SerializedName("app_key")
	public String appKey;
	@SerializedName("facebook_friend_limit")
	public int facebookMinFriendCount;
	@SerializedName("android_api_key")
	public String apiKey;
	@SerializedName("app_icon_url")
	public String iconUrl;
	@SerializedName("configuration")
	public Configuration configuration;
	@SerializedName("active_messengers")
	public List<Messenger> activeMessengers;
	@SerializedName("inactive_messengers")
	public List<Messenger> inactiveMessengers;

	public boolean fromCache = false;

	// Store a map of messenger key to messenger info
	private static final HashMap<String, Messenger> sMessengers = new HashMap<>();
	/**
	 * Holds the same entries as sMessengers in insertion order, active ones first; it is guarded
	 * by the sMessengers lock.
	 */
	private static final List<Messenger> sMessengersList = new ArrayList<>();

	@SerializedName("force_update_mode")
	public boolean forceUpdate;
	@SerializedName("force_update_image_url")
	public String forceUpdateImageUrl;
	@SerializedName("force_update_market_url")
	public String forceUpdateClickUrl;

	public AppSettings() {
	}

	/**
	 * Fields must be read in writeToParcel's exact order; each list is preceded by a 1 or 0 byte
	 * so that a null list comes back null instead of empty.
	 */
	protected AppSettings(Parcel in) {
		name = in.readString();
		appKey = in.readString();
		facebookMinFriendCount = in.readInt();
		apiKey = in.readString();
		iconUrl = in.readString();
		configuration = (Configuration) in.readValue(Configuration.class.getClassLoader());
		if (in.readByte() == 0x01) {
			activeMessengers = new ArrayList<>();
			in.readList(activeMessengers, Messenger.class.getClassLoader());
		} else {
			activeMessengers = null;
		}
		if (in.readByte() == 0x01) {
			inactiveMessengers = new ArrayList<>();
			in.readList(inactiveMessengers, Messenger.class.getClassLoader());
		} else {
			inactiveMessengers = null;
		}
		fromCache = in.readByte() != 0;
		forceUpdate = in.readByte() != 0;
		forceUpdateImageUrl = in.readString();
		forceUpdateClickUrl = in.readString();
	}

	/**
	 * True when any identifying string or either messenger list is present; a default-constructed
	 * instance gives false.
	 */
	public boolean isRetrievedFromServer() {
		return apiKey != null
				|| appKey != null
				|| name != null
				|| !Util.isEmpty(activeMessengers)
				|| !Util.isEmpty(inactiveMessengers);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(appKey);
		dest.writeInt(facebookMinFriendCount);
		dest.writeString(apiKey);
		dest.writeString(iconUrl);
		dest.writeValue(configuration);
		if (activeMessengers == null) {
			dest.writeByte((byte) 0x00);
		} else {
			dest.writeByte((byte) 0x01);
			dest.writeList(activeMessengers);
		}
		if (inactiveMessengers == null) {
			dest.writeByte((byte) 0x00);
		} else {
			dest.writeByte((byte) 0x01);
			dest.writeList(inactiveMessengers);
		}
		dest.writeByte((byte) (fromCache ? 0x01 : 0x00));
		dest.writeByte((byte) (forceUpdate ? 0x01 : 0x00));
		dest.writeString(forceUpdateImageUrl);
		dest.writeString(forceUpdateClickUrl);
	}

	public static final Parcelable.Creator<AppSettings> CREATOR = new Parcelable.Creator<AppSettings>() {
		@Override
		public AppSettings createFromParcel(Parcel in) {
			return new AppSettings(in);
		}

		@Override
		public AppSettings[] newArray(int size) {
			return new AppSettings[size];
		}
	};

	public void initMessengerLists() {
		synchronized (sMessengers) {
			sMessengers.clear();
			sMessengersList.clear();

			// Inactive entries are added after active ones, so a key present in both lists maps to
			// the inactive entry, while the ordered list holds both.
			int count = activeMessengers != null ? activeMessengers.size() : 0;
			for (int i = 0; i < count; i++) {
				Messenger messenger = activeMessengers.get(i);
				messenger.isActive = true;
				sMessengers.put(messenger.key, messenger);
				sMessengersList.add(messenger);
			}

			count = inactiveMessengers != null ? inactiveMessengers.size() : 0;
			for (int i = 0; i < count; i++) {
				Messenger messenger = inactiveMessengers.get(i);
				messenger.isActive = false;
				sMessengers.put(messenger.key, messenger);
				sMessengersList.add(messenger);
			}
		}
	}

	public Messenger getMessenger(String key) {
		synchronized (sMessengers) {
			if (sMessengers.isEmpty()) {
				initMessengerLists();
			}
			// A null key returns null; the lazy rebuild runs only while the map is empty, so
			// settings without messengers repeat it on every call.
			return key == null ? null : sMessengers.get(key);
		}
	}

	public List<Messenger> getMessengersList() {
		synchronized (sMessengers) {
			if (sMessengersList.isEmpty()) {
				initMessengerLists();
			}
			// Returns the shared static list itself or null when it is empty, so changes made
			// through the result alter the index every instance sees.
			return sMessengersList.isEmpty() ? null : sMessengersList;
		}
	}

	public boolean hasMessengers() {
		// True if the static index or either of this instance's lists has entries, so it can be
		// true before any index is built.
		return !sMessengersList.isEmpty()
				|| !Util.isEmpty(activeMessengers)
				|| !Util.isEmpty(inactiveMessengers);
	}
}
