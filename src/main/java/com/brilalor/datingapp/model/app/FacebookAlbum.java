package com.brilalor.datingapp.model.app;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A Facebook photo album as the Graph API's "me/albums" lists it.
 */
public class FacebookAlbum implements Serializable {
	@SerializedName("id")
	private String albumId;
	@SerializedName("name")
	private String name;
	@SerializedName("count")
	private int numberOfPhotos;
	/** Id of the cover photo. */
	@SerializedName("cover_photo")
	private String coverPhotoId;

	public String getAlbumId() {
		return albumId;
	}

	public String getName() {
		return name;
	}

	public int getNumberOfPhotos() {
		return numberOfPhotos;
	}

	public String getCoverPhotoId() {
		return coverPhotoId;
	}
}
