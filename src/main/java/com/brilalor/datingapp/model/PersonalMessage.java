/*
 * Carries a message's id, text and author id. Gson fills it, taking the author from the user_id
 * JSON field, and Android components pass it as a Parcelable.
 */
package com.brilalor.datingapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PersonalMessage implements Parcelable {
    public long id;
    public String content;
    @SerializedName("user_id")
    public long authorId;

    public PersonalMessage() {
        // nothing to do here
    }

    /**
     * Reads the fields in the order writeToParcel writes them; changing one side without the other
     * shifts the values into the wrong fields.
     */
    protected PersonalMessage(Parcel in) {
        id = in.readLong();
        content = in.readString();
        authorId = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(content);
        dest.writeLong(authorId);
    }

    /**
     * Android looks up this public static CREATOR to rebuild instances from a parcel.
     */
    public static final Creator<PersonalMessage> CREATOR = new Creator<PersonalMessage>() {
        @Override
        public PersonalMessage createFromParcel(Parcel in) {
            return new PersonalMessage(in);
        }

        @Override
        public PersonalMessage[] newArray(int size) {
            return new PersonalMessage[size];
        }
    };
}
