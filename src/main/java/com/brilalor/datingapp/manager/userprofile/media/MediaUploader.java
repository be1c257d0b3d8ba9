/*
 * Uploads one item of type E for a picture property. Every implementation here reports the outcome
 * as a MediaUploadEvent rather than returning it.
 */
package com.brilalor.datingapp.manager.userprofile.media;

import com.brilalor.datingapp.model.UserProfile;

public interface MediaUploader<E> {
    void upload(UserProfile user, String userPicPropertyId, E data);
}
