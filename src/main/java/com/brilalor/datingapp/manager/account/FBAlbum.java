/*
 * Gson model of one Graph album: JSON "cover_photo" fills coverPhotoId, and coverPhotoUri is built
 * later from that id.
 */
package com.brilalor.datingapp.manager.account;

import com.brilalor.datingapp.utils.Objects;
import com.google.gson.annotations.SerializedName;

class FBAlbum {

    String id;
    String name;
    String type;

    int count;
    String coverPhotoUri;
    @SerializedName("cover_photo")
    String coverPhotoId;

    /**
     * True only for albums whose Graph type is exactly "profile"; a null type gives false.
     */
    boolean isForProfilePictures() {
        return Objects.equals(type, "profile");
    }

    boolean isEmpty() {
        return 0 == count;
    }
}
