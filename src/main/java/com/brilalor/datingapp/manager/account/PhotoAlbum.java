/*
 * Holds one photo album, built from an FBAlbum through create(). It is a Parcelable: writeToParcel
 * writes the id, name, count and cover URI in that order, and CREATOR reads them back in the same
 * order through the private constructor.
 */
package com.brilalor.datingapp.manager.account;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A photo album of the user's account. Parcelable, so the picker can pass it to the fragment that
 * shows its photos.
 */
public class PhotoAlbum implements Parcelable {

    /**
     * This field has package access and no getter, so only code in manager.account can read the
     * album id.
     */
    final String albumId;
    private final String mAlbumName;
    private final int mPhotosCount;
    private final String mCoverPhotoUri;

    private PhotoAlbum(String albumId, String albumName, int photosCount, String coverPhotoUri) {
        this.albumId = albumId;
        mAlbumName = albumName;
        mPhotosCount = photosCount;
        mCoverPhotoUri = coverPhotoUri;
    }

    static PhotoAlbum create(FBAlbum fbAlbum) {
        return new PhotoAlbum(fbAlbum.id, fbAlbum.name, fbAlbum.count, fbAlbum.coverPhotoUri);
    }

    public String getAlbumName() {
        return mAlbumName;
    }

    public int getPhotosCount() {
        return mPhotosCount;
    }

    public String getCoverPhotoUri() {
        return mCoverPhotoUri;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(albumId);
        dest.writeString(mAlbumName);
        dest.writeInt(mPhotosCount);
        dest.writeString(mCoverPhotoUri);
    }

    public static final Creator<PhotoAlbum> CREATOR = new Creator<PhotoAlbum>() {
        @Override
        public PhotoAlbum createFromParcel(Parcel in) {
            // Java evaluates these arguments left to right, so the reads follow the order of
            // writeToParcel. Reordering either side would swap the id, name and cover values
            // between fields.
            return new PhotoAlbum(in.readString(), in.readString(), in.readInt(), in.readString());
        }

        @Override
        public PhotoAlbum[] newArray(int size) {
            return new PhotoAlbum[size];
        }
    };
}
