/*
 * Pairs a media id, filled by Gson from the "id" key or copied from a Photo, with an access token;
 * isValid accepts an instance only when it is non-null and both strings are non-empty.
 */
package com.brilalor.datingapp.model.app;

import android.text.TextUtils;

import com.brilalor.datingapp.manager.account.Photo;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FacebookMedia implements Serializable{
	@SerializedName("id")
	public String mediaId;
	public String accessToken;

	public static FacebookMedia fromPhoto(Photo photo, String accessToken) {
		FacebookMedia instance = new FacebookMedia();
		instance.mediaId = photo.getPhotoId();
		instance.accessToken = accessToken;

		return instance;
	}

	public static boolean isValid(FacebookMedia data) {
		return data != null
				&& !TextUtils.isEmpty(data.accessToken)
				&& !TextUtils.isEmpty(data.mediaId);
	}
}
