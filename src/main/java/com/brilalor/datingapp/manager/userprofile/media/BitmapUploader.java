/*
 * Uploads a bitmap as a JPEG media item for a picture property and posts the outcome as a
 * MediaUploadEvent on the default event bus. The property id is first mapped to a media type. If
 * it has no mapping (-1) or there is no bitmap, a failed event is posted at once on the caller's
 * thread. Otherwise the synchronous request runs on the app's multi-thread executor, and the event
 * is posted from that worker.
 */
package com.brilalor.datingapp.manager.userprofile.media;

import android.graphics.Bitmap;

import com.brilalor.datingapp.manager.userprofile.event.MediaUploadEvent;
import com.brilalor.datingapp.model.UserMedia;
import com.brilalor.datingapp.model.UserProfile;
import com.brilalor.datingapp.net.BitmapTypedOutput;
import com.brilalor.datingapp.net.RestUtil;
import com.brilalor.datingapp.net.ServerConsts;
import com.brilalor.datingapp.net.request.media.MediaCreateSyncRequest;
import com.brilalor.datingapp.utils.App;

import de.greenrobot.event.EventBus;

import retrofit.RetrofitError;

public class BitmapUploader implements MediaUploader<Bitmap> {

    @Override
    public void upload(UserProfile user, final String userPicPropertyId, final Bitmap data) {

        final int mediaType = ServerConsts.picturePropertyToMediaType(userPicPropertyId);
        final MediaUploadEvent event = new MediaUploadEvent(userPicPropertyId);

        if (mediaType != -1 && data != null) {

            // The upload name comes from the property id; for example, "pic1" is uploaded as
            // "pic1.jpeg".
            final String filename = String.format("%s.jpeg", userPicPropertyId);

            App.getInstance().getMultiThreadExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        UserMedia userMedia = executeRequest(filename, data, mediaType);
                        onSuccess(userMedia, event);
                    } catch (Exception e) {
                        onFailure(e, event);
                    }
                }
            });
        } else {
            onFailure(null, event);
        }
    }

    private void onSuccess(UserMedia userMedia, MediaUploadEvent event) {
        event.media = userMedia;
        event.finished = true;
        event.hasErrors = false;
        EventBus.getDefault().post(event);
    }

    private void onFailure(Exception e, MediaUploadEvent event) {
        // Only Retrofit failures yield a parsed AppError. Other exceptions and rejected input
        // leave error null, so SetupManager shows nothing for them.
        if(e instanceof RetrofitError) {
            event.error = RestUtil.parseError((RetrofitError) e);
        }
        event.finished = true;
        event.hasErrors = true;
        EventBus.getDefault().post(event);
    }

    private UserMedia executeRequest(String filename, Bitmap bitmap, int mediaType) {

        BitmapTypedOutput output = new BitmapTypedOutput(filename, bitmap);

        MediaCreateSyncRequest request = RestUtil.createService(MediaCreateSyncRequest.class);
        return request.create(mediaType, output);
    }
}
