/*
 * Maps a data class to the uploader that handles it and returns a new uploader instance on each
 * call. The lookup table is built lazily on first use and keyed by the exact class name.
 */
package com.brilalor.datingapp.manager.userprofile.media;

import android.graphics.Bitmap;

import com.brilalor.datingapp.model.app.FacebookMedia;
import com.brilalor.datingapp.utils.Logger;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;

public class MediaUploaderFactory {

    private static final String TAG = Logger.makeLogTag(MediaUploaderFactory.class);
    private static HashMap<String, Class<? extends MediaUploader>> sSupportedTypes = null;

    private MediaUploaderFactory() {
    }

    private static void registerSupportedTypes() {

        sSupportedTypes =
                new HashMap<String, Class<? extends MediaUploader>>(4);

        sSupportedTypes.put(File.class.getName(), FileUploader.class);
        sSupportedTypes.put(Bitmap.class.getName(), BitmapUploader.class);
        sSupportedTypes.put(InputStream.class.getName(), InputStreamUploader.class);
        sSupportedTypes.put(FacebookMedia.class.getName(), FacebookImageUploader.class);


    }

    public static <E> MediaUploader<E> createRequestForType(Class<E> type) {

        if (sSupportedTypes == null) {
            registerSupportedTypes();
        }

        // Lookup uses the exact class name, so a subclass of a registered type, such as a
        // FileInputStream passed for InputStream, is not found and ends in
        // UnsupportedOperationException.
        Class<? extends MediaUploader> uploader = sSupportedTypes.get(type.getName());

        if (uploader != null) {
            try {
                // A fresh instance per call matters because the File, InputStream and
                // FacebookMedia uploaders keep per-upload state in fields.
                return uploader.newInstance();
            } catch (Exception e) {
                Logger.LOGE(TAG, "Cannot instantiate uploader: " + e.getMessage());
                e.printStackTrace();
                // Instantiation failures are logged and rethrown as an IllegalStateException that
                // names the type.
                throw new IllegalStateException(
                        "Could not instantiate uploader for type: " + type.getName());
            }

        } else {
            throw new UnsupportedOperationException("Object type for upload not supported");
        }
    }
}
