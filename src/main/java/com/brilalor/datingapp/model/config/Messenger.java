package com.brilalor.datingapp.model.config;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A chat app users can be reached on, from the app settings' "active_messengers" and
 * "inactive_messengers". isActive is not in the JSON: AppSettings.initMessengerLists sets it from
 * the list the messenger came in.
 */
public class Messenger implements Parcelable {
	@SerializedName("key")
	public String key;
	@SerializedName("name")
	public String name;
	@SerializedName("icon_url")
	public String iconUrl;
	@SerializedName("text_icon_url")
	public String textIconUrl;
	@SerializedName("contact_user_text_icon_url")
	public String contactUserTextIconUrl;
	@SerializedName("package_name")
	public String packageName;
	/** ARGB colour of the messenger's badge. */
	@SerializedName("color")
	public int color;

	public transient boolean isActive;

	public Messenger() {
	}

	protected Messenger(Parcel in) {
		key = in.readString();
		name = in.readString();
		iconUrl = in.readString();
		textIconUrl = in.readString();
		contactUserTextIconUrl = in.readString();
		packageName = in.readString();
		color = in.readInt();
		isActive = in.readByte() != 0;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(key);
		dest.writeString(name);
		dest.writeString(iconUrl);
		dest.writeString(textIconUrl);
		dest.writeString(contactUserTextIconUrl);
		dest.writeString(packageName);
		dest.writeInt(color);
		dest.writeByte((byte) (isActive ? 0x01 : 0x00));
	}

	public static final Parcelable.Creator<Messenger> CREATOR = new Parcelable.Creator<Messenger>() {
		@Override
		public Messenger createFromParcel(Parcel in) {
			return new Messenger(in);
		}

		@Override
		public Messenger[] newArray(int size) {
			return new Messenger[size];
		}
	};
}
