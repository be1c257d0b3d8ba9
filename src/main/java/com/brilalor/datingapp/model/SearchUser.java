package com.brilalor.datingapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One person in the search results. The JSON names are those of a user profile (see UserProfile).
 */
public class SearchUser implements Parcelable {
    @SerializedName("id")
    public long id;

    @SerializedName("name")
    public String name;

    @SerializedName("age")
    public int age;

    @SerializedName("location")
    public Location location;

    /** RFC 3339 time of the last activity. */
    @SerializedName("last_active")
    public String lastActive;

    /** Key of the user's messenger. */
    @SerializedName("messenger_type_key")
    public String messenger;

    @SerializedName("personal_message")
    public String message;

    @SerializedName("profile_pictures")
    public ArrayList<UserMedia> pictures;

    /** Text for lastActive, filled in by the list that shows the user. */
    public transient String timeAgo;

    public static class Location {
        @SerializedName("country")
        public String country;

        @SerializedName("area")
        public String area;
    }

    public SearchUser() {
    }

    protected SearchUser(Parcel in) {
        id = in.readLong();
        name = in.readString();
        age = in.readInt();
        if (in.readByte() == 0x01) {
            location = new Location();
            location.country = in.readString();
            location.area = in.readString();
        }
        lastActive = in.readString();
        messenger = in.readString();
        message = in.readString();
        pictures = in.createTypedArrayList(UserMedia.CREATOR);
    }

    public boolean hasTimeAgo() {
        return timeAgo != null;
    }

    public boolean hasImage() {
        return getImage() != null;
    }

    /**
     * The main picture: of the pictures with images, the one with the lowest media type, as the
     * profile's picture pager orders them. Null when there is none.
     */
    public UserMedia getImage() {
        UserMedia main = null;
        if (pictures != null) {
            for (UserMedia media : pictures) {
                if (media == null || media.image == null) {
                    continue;
                }
                if (main == null || typeOf(media) < typeOf(main)) {
                    main = media;
                }
            }
        }
        return main;
    }

    private static int typeOf(UserMedia media) {
        return media.mediaType != null ? media.mediaType.intValue() : Integer.MAX_VALUE;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeInt(age);
        if (location == null) {
            dest.writeByte((byte) 0x00);
        } else {
            dest.writeByte((byte) 0x01);
            dest.writeString(location.country);
            dest.writeString(location.area);
        }
        dest.writeString(lastActive);
        dest.writeString(messenger);
        dest.writeString(message);
        dest.writeTypedList(pictures);
    }

    public static final Creator<SearchUser> CREATOR = new Creator<SearchUser>() {
        @Override
        public SearchUser createFromParcel(Parcel in) {
            return new SearchUser(in);
        }

        @Override
        public SearchUser[] newArray(int size) {
            return new SearchUser[size];
        }
    };
}
