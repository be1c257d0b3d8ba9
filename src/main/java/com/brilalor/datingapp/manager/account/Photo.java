package com.brilalor.datingapp.manager.account;

/**
 * A photo of the user's account, as the picker shows it.
 */
public class Photo {

    private final String mPhotoId;
    private final String mPhotoUrl;

    private Photo(String photoId, String photoUrl) {
        mPhotoId = photoId;
        mPhotoUrl = photoUrl;
    }

    static Photo createFor(FBPhoto fbPhoto) {
        return new Photo(fbPhoto.id, fbPhoto.source);
    }

    public String getPhotoId() {
        return mPhotoId;
    }

    /** Address of the picture itself (the Graph photo's "source"). */
    public String getPhotoUrl() {
        return mPhotoUrl;
    }
}
