/*
 * Describes one uploaded media item: its key, type, review status and up to three image URLs. It
 * moves between three forms. Gson fills the annotated fields from JSON, fromMap and toMap convert
 * to and from the plain maps kept in a profile, and the Parcelable methods carry it between
 * Android components. Display code picks a URL through largestImage or smallestImage, which fall
 * back across sizes.
 */
package com.brilalor.datingapp.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class UserMedia implements Parcelable {
    /**
     * Values of reviewStatus; isInReview also treats a missing status as in review.
     */
    public static final int IN_REVIEW = 0;
    public static final int APPROVED = 1;

    @SerializedName("media_key")
    public String mediaKey;

    @SerializedName("media_type")
    public Number mediaType;

    @SerializedName("review_status")
    public Number reviewStatus;

    @SerializedName("media_images")
    public UserMediaImage image;

    public UserMedia() {
    }

    /**
     * Reads in the order writeToParcel writes. A null type or status was written as 0, so it comes
     * back as Integer 0, which isInReview still reports as in review.
     */
    protected UserMedia(Parcel in) {
        mediaKey = in.readString();
        mediaType = in.readInt();
        reviewStatus = in.readInt();
        image = (UserMediaImage) in.readValue(UserMediaImage.class.getClassLoader());
    }

    public boolean isInReview() {
        return reviewStatus == null || reviewStatus.intValue() == IN_REVIEW;
    }

    /**
     * Falls back from large to medium to thumb, skipping null or empty URLs, and returns the thumb
     * even when it is empty or null. smallestImage runs the same chain in reverse.
     */
    public String largestImage() {
        if (image == null)
            return null;
        if (!TextUtils.isEmpty(image.imageUrlLarge))
            return image.imageUrlLarge;
        if (!TextUtils.isEmpty(image.imageUrlMedium))
            return image.imageUrlMedium;
        return image.imageUrlThumb;
    }

    public String smallestImage() {
        if (image == null)
            return null;
        if (!TextUtils.isEmpty(image.imageUrlThumb))
            return image.imageUrlThumb;
        if (!TextUtils.isEmpty(image.imageUrlMedium))
            return image.imageUrlMedium;
        return image.imageUrlLarge;
    }

    /**
     * Map keys match the JSON names in the SerializedName annotations, so the map and JSON forms
     * share one naming.
     */
    static final String PROPERTY_KEY = "media_key";
    static final String PROPERTY_TYPE = "media_type";
    static final String PROPERTY_REVIEW_STATUS = "review_status";
    static final String PROPERTY_IMAGES = "media_images";
    static final String PROPERTY_I_THUMB = "thumb_image_url";
    static final String PROPERTY_I_MEDIUM = "medium_image_url";
    static final String PROPERTY_I_MAIN = "main_image_url";

    /**
     * Casts each value directly, so a value of another type throws ClassCastException. Missing
     * keys leave fields null, and a missing images map leaves image null.
     */
    public static UserMedia fromMap(Map map) {
        UserMedia userMedia = new UserMedia();
        userMedia.mediaKey = (String) map.get(PROPERTY_KEY);
        userMedia.mediaType = (Number) map.get(PROPERTY_TYPE);
        userMedia.reviewStatus = (Number) map.get(PROPERTY_REVIEW_STATUS);
        Map imagesMap = (Map) map.get(PROPERTY_IMAGES);
        if (imagesMap != null) {
            userMedia.image = new UserMediaImage();
            userMedia.image.imageUrlLarge = (String) imagesMap.get(PROPERTY_I_MAIN);
            userMedia.image.imageUrlMedium = (String) imagesMap.get(PROPERTY_I_MEDIUM);
            userMedia.image.imageUrlThumb = (String) imagesMap.get(PROPERTY_I_THUMB);
        }
        return userMedia;
    }

    /**
     * mediaType and reviewStatus must be non-null, since intValue is called on both. They are
     * stored as Integer whatever Number subtype they held, and the images sub-map is added only
     * when image is set.
     */
    public static Map toMap(UserMedia media) {
        Map mediaMap = new HashMap(3);
        mediaMap.put(PROPERTY_KEY, media.mediaKey);
        mediaMap.put(PROPERTY_TYPE, media.mediaType.intValue());
        mediaMap.put(PROPERTY_REVIEW_STATUS, media.reviewStatus.intValue());

        if (media.image != null) {
            Map imagesMap = new HashMap(3);
            imagesMap.put(PROPERTY_I_MAIN, media.image.imageUrlLarge);
            imagesMap.put(PROPERTY_I_MEDIUM, media.image.imageUrlMedium);
            imagesMap.put(PROPERTY_I_THUMB, media.image.imageUrlThumb);

            mediaMap.put(PROPERTY_IMAGES, imagesMap);
        }

        return mediaMap;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mediaKey);
        dest.writeInt(mediaType != null ? mediaType.intValue() : 0);
        dest.writeInt(reviewStatus != null ? reviewStatus.intValue() : 0);
        // writeValue records the object's class before its data, which readValue needs in order to
        // rebuild it with the given class loader.
        dest.writeValue(image);
    }

    public static final Creator<UserMedia> CREATOR = new Creator<UserMedia>() {
        @Override
        public UserMedia createFromParcel(Parcel in) {
            return new UserMedia(in);
        }

        @Override
        public UserMedia[] newArray(int size) {
            return new UserMedia[size];
        }
    };
}
