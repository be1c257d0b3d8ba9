/*
 * Holds the main, medium and thumbnail URLs of one media item, filled by Gson from the annotated
 * JSON names or read back from a Parcel.
 */
package com.brilalor.datingapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class UserMediaImage implements Parcelable {
    @SerializedName("main_image_url")
    public String imageUrlLarge;

    @SerializedName("medium_image_url")
    public String imageUrlMedium;

    @SerializedName("thumb_image_url")
    public String imageUrlThumb;

    /**
     * Must read the three strings in the same order writeToParcel writes them, or the URLs land in
     * the wrong fields.
     */
    protected UserMediaImage(Parcel in) {
        imageUrlLarge = in.readString();
        imageUrlMedium = in.readString();
        imageUrlThumb = in.readString();
    }

    public UserMediaImage() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imageUrlLarge);
        dest.writeString(imageUrlMedium);
        dest.writeString(imageUrlThumb);
    }

    /**
     * Android needs this public static CREATOR to rebuild the object when UserMedia reads it back
     * from a parcel.
     */
    public static final Creator<UserMediaImage> CREATOR = new Creator<UserMediaImage>() {
        @Override
        public UserMediaImage createFromParcel(Parcel in) {
            return new UserMediaImage(in);
        }

        @Override
        public UserMediaImage[] newArray(int size) {
            return new UserMediaImage[size];
        }
    };
}
