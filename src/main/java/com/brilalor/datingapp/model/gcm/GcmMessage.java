/*
 * Holds a push message's fields. As a Parcelable it can be put in an Intent or Bundle. The fields
 * travel in a fixed order: title, type, message, download URL, image URL.
 */
package com.brilalor.datingapp.model.gcm;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A push message. type 1 is a text promotion, 2 an image promotion, 3 a text whose title and
 * message are string resource names.
 */
public class GcmMessage implements Parcelable {
    public String title;
    public int type;
    public String message;
    public String downloadUrl;
    public String imageUrl;

    public GcmMessage() {
    }

    /**
     * The reads must follow writeToParcel's order exactly. Moving type would make readInt consume
     * string data.
     */
    protected GcmMessage(Parcel in) {
        title = in.readString();
        type = in.readInt();
        message = in.readString();
        downloadUrl = in.readString();
        imageUrl = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeInt(type);
        dest.writeString(message);
        dest.writeString(downloadUrl);
        dest.writeString(imageUrl);
    }

    public static final Creator<GcmMessage> CREATOR = new Creator<GcmMessage>() {
        @Override
        public GcmMessage createFromParcel(Parcel in) {
            return new GcmMessage(in);
        }

        @Override
        public GcmMessage[] newArray(int size) {
            return new GcmMessage[size];
        }
    };
}
