/*
 * Uploads a file as a JPEG media item for a picture property on the app's multi-thread executor
 * and posts the result as a MediaUploadEvent. upload stores the file, media type and event in
 * fields for the worker to use. The file is deleted after the request whether it succeeds or
 * fails, and a failed delete is only logged.
 */
package com.brilalor.datingapp.manager.userprofile.media;

import android.util.Log;

import com.brilalor.datingapp.manager.userprofile.event.MediaUploadEvent;
import com.brilalor.datingapp.model.UserMedia;
import com.brilalor.datingapp.model.UserProfile;
import com.brilalor.datingapp.net.RestUtil;
import com.brilalor.datingapp.net.ServerConsts;
import com.brilalor.datingapp.net.request.media.MediaCreateSyncRequest;
import com.brilalor.datingapp.utils.App;

import de.greenrobot.event.EventBus;

import java.io.File;

import retrofit.RetrofitError;
import retrofit.mime.TypedFile;
import retrofit.mime.TypedOutput;

class FileUploader implements MediaUploader<File> {

    private int mediaType;
    private File file;
    private MediaUploadEvent event;

    @Override
    public void upload(UserProfile user, final String userPicPropertyId, File data) {

        event = new MediaUploadEvent(userPicPropertyId);
        mediaType = ServerConsts.picturePropertyToMediaType(userPicPropertyId);

        // Rejected input posts a failed event synchronously, without starting the worker.
        if(mediaType != -1 && data != null){

            file = data;

            App.getInstance().getMultiThreadExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    try {

                        processFileAndUpload();

                    } catch (Exception e) {
                        onFailure(e);
                    }
                }
            });

        } else {
            onFailure(null);
        }

    }

    /**
     * Catches exceptions from both the request and the success path itself and reports them
     * through onFailure.
     */
    private void processFileAndUpload() {

        try {
            UserMedia userMedia = executeRequest();
            onSuccess(userMedia);
        } catch (Exception e) {
            onFailure(e);
        }
    }

    private UserMedia executeRequest() {

        // The content type is fixed to image/jpeg, whatever the file actually contains.
        TypedOutput output = new TypedFile("image/jpeg", file);

        MediaCreateSyncRequest request = RestUtil.createService(MediaCreateSyncRequest.class);
        return request.create(mediaType, output);
    }

    private void onSuccess(UserMedia userMedia) {
        event.finished = true;
        event.hasErrors = false;
        event.media = userMedia;
        EventBus.getDefault().post(event);

        if (!file.delete()) {
            Log.i(FileUploader.class.getSimpleName(), "Could not delete media file");
        }
    }

    private void onFailure(Exception e) {

        if(e instanceof RetrofitError) {
            event.error = RestUtil.parseError((RetrofitError) e);
        }

        // The file is assigned only for accepted input, so an instance that rejected its first
        // upload has nothing to delete.
        if (file != null && !file.delete()) {
            Log.i(FileUploader.class.getSimpleName(), "Could not delete media file");
        }

        event.finished = true;
        event.hasErrors = true;

        EventBus.getDefault().post(event);
    }
}
