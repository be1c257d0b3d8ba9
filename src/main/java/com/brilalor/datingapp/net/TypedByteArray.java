package com.brilalor.datingapp.net;

/**
 * Retrofit's byte array body with a file name, so a multipart part carries
 * {@code filename="..."} in its Content-Disposition.
 */
public class TypedByteArray extends retrofit.mime.TypedByteArray {

    private final String mFileName;

    public TypedByteArray(String mimeType, byte[] bytes, String fileName) {
        super(mimeType, bytes);
        mFileName = fileName;
    }

    @Override
    public String fileName() {
        return mFileName;
    }
}
