/*
 * Reads an image stream fully, decodes it into a bitmap near a target size, re-encodes it as JPEG
 * and uploads the bytes for a picture property. The result is posted as a MediaUploadEvent. After
 * upload validates the input and stores the stream, property id, media type and event in fields,
 * the work runs on the app's multi-thread executor. An empty read, a failed decode or a request
 * error each ends in a failed event; only Retrofit errors carry a parsed AppError.
 */
package com.brilalor.datingapp.manager.userprofile.media;

import android.graphics.Bitmap;

import com.brilalor.datingapp.manager.userprofile.event.MediaUploadEvent;
import com.brilalor.datingapp.model.UserMedia;
import com.brilalor.datingapp.model.UserProfile;
import com.brilalor.datingapp.net.RestUtil;
import com.brilalor.datingapp.net.ServerConsts;
import com.brilalor.datingapp.net.TypedByteArray;
import com.brilalor.datingapp.net.request.media.MediaCreateSyncRequest;
import com.brilalor.datingapp.utils.App;
import com.brilalor.datingapp.utils.BitmapUtil;
import com.brilalor.datingapp.utils.IOUtils;
import com.brilalor.datingapp.utils.Logger;

import de.greenrobot.event.EventBus;

import java.io.InputStream;

import retrofit.RetrofitError;

class InputStreamUploader implements MediaUploader<InputStream> {

    private static final String IMG_CACHE_KEY = "local_stream_uploader.jpeg";

    private int mediaType;
    private InputStream data;
    private String userPicPropertyId;
    private MediaUploadEvent event;

    @Override
    public void upload(UserProfile user, final String userPicPropertyId, InputStream data) {

        this.event = new MediaUploadEvent(userPicPropertyId);
        this.mediaType = ServerConsts.picturePropertyToMediaType(userPicPropertyId);

        if(mediaType != -1 && data != null) {

            this.data = data;
            this.userPicPropertyId = userPicPropertyId;

            App.getInstance().getMultiThreadExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    try {

                        processStreamAndUpload();

                    } catch (Exception e) {
                        onFailure(e);
                    }
                }
            });
        } else {
            // Rejected input posts a failed event on the caller's thread, without an AppError.
            event.finished = true;
            event.hasErrors = true;
            EventBus.getDefault().post(event);
        }
    }

    private void processStreamAndUpload() {

        // A null or zero-length result, such as from an empty stream, fails without any attempt to
        // decode.
        byte[] dataBytes = IOUtils.toByteArray(data);

        if(dataBytes != null && dataBytes.length != 0) {

            // Decodes toward the desired size within the given tolerance; a null result is treated
            // as an image that cannot be decoded.
            Bitmap bitmap = BitmapUtil.decodeBitmap(
                    dataBytes,
                    BitmapUtil.DESIRED_IMAGE_SIZE,
                    BitmapUtil.DESIRED_IMAGE_SIZE_TOLERANCE);

            if (bitmap == null) {
                onFailure(null);
            } else {

                Logger.LOGV(
                        "StreamUploader",
                        "ImageSize: " + bitmap.getWidth() + "x" + bitmap.getHeight());

                byte[] jpegData = BitmapUtil.getJpegData(bitmap);
                // Only the JPEG bytes are needed from here on, so the bitmap is recycled before
                // the upload and must not be touched afterwards.
                bitmap.recycle();

                // The upload name comes from the property id; for example, "pic1" is sent as
                // "pic1.jpeg".
                TypedByteArray typedArray =
                        new TypedByteArray(
                                "image/jpeg", jpegData,
                                String.format("%s.jpeg", userPicPropertyId));
                MediaCreateSyncRequest request =
                        RestUtil.createService(MediaCreateSyncRequest.class);

                try {
                    // A synchronous call on the worker thread; any exception it throws is turned
                    // into a failed event below.
                    UserMedia userMedia = request.create(mediaType, typedArray);
                    event.finished = true;
                    event.hasErrors = false;
                    event.media = userMedia;
                    EventBus.getDefault().post(event);
                } catch (Exception e){
                    onFailure(e);
                }
            }
        }
        else {
            onFailure(null);
        }
    }

    private void onFailure(Exception e) {

        if(e instanceof RetrofitError) {
            event.error = RestUtil.parseError((RetrofitError) e);
        }
        event.finished = true;
        event.hasErrors = true;

        EventBus.getDefault().post(event);
    }
}
