package com.brilalor.datingapp.net;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import retrofit.mime.TypedOutput;

/**
 * A bitmap sent as an "image/jpeg" multipart part. The bitmap is encoded once, on first use, so it
 * must not be recycled before the request has been written.
 */
public class BitmapTypedOutput implements TypedOutput {

    private static final int JPEG_QUALITY = 90;

    private final String mFileName;
    private final Bitmap mBitmap;
    private byte[] mJpegData;

    public BitmapTypedOutput(String fileName, Bitmap bitmap) {
        mFileName = fileName;
        mBitmap = bitmap;
    }

    @Override
    public String fileName() {
        return mFileName;
    }

    @Override
    public String mimeType() {
        return "image/jpeg";
    }

    @Override
    public long length() {
        return getJpegData().length;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        out.write(getJpegData());
    }

    private synchronized byte[] getJpegData() {
        if (mJpegData == null) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            mBitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, stream);
            mJpegData = stream.toByteArray();
        }
        return mJpegData;
    }
}
