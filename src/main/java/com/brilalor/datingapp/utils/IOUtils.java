/*
 * Reads an entire InputStream into memory and returns its bytes, reading in chunks of
 * DEFAULT_BUFFER_SIZE (12,288 bytes).
 */
package com.brilalor.datingapp.utils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class IOUtils {
    public static final int DEFAULT_BUFFER_SIZE = 1024 * 12;

    /**
     * Returns null if reading fails with IOException, and an empty array for an empty stream.
     * Closing the wrapping buffer also closes the caller's stream afterwards.
     */
    public static byte[] toByteArray(InputStream in) {
        byte[] result = null;

        BufferedInputStream bis = null;
        ByteArrayOutputStream bos = null;

        try {
            bis = new BufferedInputStream(in);
            bos = new ByteArrayOutputStream();

            int len;
            byte[] buf = new byte[DEFAULT_BUFFER_SIZE];
            while ((len = bis.read(buf)) != -1)
                bos.write(buf, 0, len);
            result = bos.toByteArray();
        } catch (IOException e) {
            // ignore
        } finally {
            try {
                if (bos != null)
                    bos.close();

            } catch (IOException e) {
                // ignore
            }

            try {
                if (bis != null)
                    bis.close();
            } catch (IOException e) {
                // ignore
            }
        }

        return result;
    }

}
