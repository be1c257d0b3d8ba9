/*
 * Creates a server media item from a FacebookMedia reference (access token and media id) through
 * an asynchronous Retrofit call, with this object as the callback. The event is held in a field
 * from upload until success or failure posts it, and each upload call replaces that field.
 */
package com.brilalor.datingapp.manager.userprofile.media;

import com.brilalor.datingapp.manager.userprofile.event.MediaUploadEvent;
import com.brilalor.datingapp.model.UserMedia;
import com.brilalor.datingapp.model.UserProfile;
import com.brilalor.datingapp.model.app.FacebookMedia;
import com.brilalor.datingapp.net.RestUtil;
import com.brilalor.datingapp.net.ServerConsts;
import com.brilalor.datingapp.net.request.media.MediaCreateRequest;

import de.greenrobot.event.EventBus;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

class FacebookImageUploader implements MediaUploader<FacebookMedia>, Callback<UserMedia> {

    private MediaUploadEvent event;

    @Override
    public void upload(UserProfile user, final String userPicPropertyId, final FacebookMedia data) {

        event = new MediaUploadEvent(userPicPropertyId);

        int mediaType = ServerConsts.picturePropertyToMediaType(userPicPropertyId);
        // Invalid data or an unmapped property posts a failed event immediately, with no AppError
        // and no request.
        if (FacebookMedia.isValid(data) && mediaType != -1) {

            MediaCreateRequest request = RestUtil.createService(MediaCreateRequest.class);
            request.create(mediaType, data.accessToken, data.mediaId, this);

        } else {

            event.finished = true;
            event.hasErrors = true;
            EventBus.getDefault().post(event);
        }

    }

    @Override
    public void success(UserMedia userMedia, Response response) {
        event.finished = true;
        event.hasErrors = false;
        event.media = userMedia;
        EventBus.getDefault().post(event);
    }

    @Override
    public void failure(RetrofitError error) {

        // Retrofit failures are parsed into an AppError so that listeners such as SetupManager can
        // act on them.
        event.error = RestUtil.parseError(error);
        event.finished = true;
        event.hasErrors = true;

        EventBus.getDefault().post(event);
    }
}
