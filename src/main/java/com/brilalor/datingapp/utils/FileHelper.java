/*
 * Stores files in a cache directory that starts as the system download cache directory and becomes
 * the app's cache directory once init runs, so init should come before any cache call. saveToCache
 * copies a stream into a named cache file. saveToCacheAsync runs that copy on the app's
 * multi-thread executor and reports the outcome as a FileSaveResult on the default EventBus.
 * readFromFile and writeToFile work on any file path, and the writers hold an exclusive
 * FileChannel lock while writing; the other helpers delete, check or recursively log files.
 */
package com.brilalor.datingapp.utils;

import android.content.Context;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.brilalor.datingapp.model.app.FileSaveResult;

import de.greenrobot.event.EventBus;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.channels.FileLock;

public class FileHelper {
    private static final String TAG = FileHelper.class.getSimpleName();

    /**
     * Not final because init replaces it; every cache call after that resolves names against the
     * new directory.
     */
    private static File CACHE_DIR = Environment.getDownloadCacheDirectory();

    static {
        if (CACHE_DIR != null && !CACHE_DIR.exists()) {
            CACHE_DIR.mkdirs();
        }
    }

    public static void init(Context ctx) {
        CACHE_DIR = ctx.getCacheDir();
        if (!CACHE_DIR.exists()) {
            CACHE_DIR.mkdirs();
        }
    }

    /**
     * An existing file is removed so the copy starts from an empty file; otherwise any missing
     * parent directories are created.
     */
    private static void prepareFileForWrite(File file) {
        if (file.exists()) {
            file.delete();
        } else {
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
        }
    }

    public static void saveToCacheAsync(final InputStream inputStream, final String filename) {
        // A null stream or an empty name starts nothing and posts no FileSaveResult, so a
        // subscriber waiting for a result gets no event.
        if (inputStream != null && !TextUtils.isEmpty(filename)) {
            App.getInstance().getMultiThreadExecutor().execute(new Runnable() {
                public void run() {
                    File output = FileHelper.saveToCache(inputStream, filename);
                    // save result
                    if (output == null || !output.exists()) {
                        FileSaveResult result = new FileSaveResult(filename);
                        result.finished = true;
                        result.hasErrors = true;
                        EventBus.getDefault().post(result);
                    } else {
                        FileSaveResult result = new FileSaveResult(output.getPath(), filename);
                        result.finished = true;
                        result.hasErrors = false;
                        EventBus.getDefault().post(result);

                    }
                }
            });
        }
    }

    public static File saveToCache(byte[] buffer, String filename) {
        return saveToCache(new ByteArrayInputStream(buffer), filename);
    }

    /**
     * Copies in 1 KB chunks and returns null on any exception. The finally block closes the
     * caller's stream as well as the output file.
     */
    public static File saveToCache(InputStream in, String filename) {
        File output = new File(FileHelper.CACHE_DIR, filename);

        FileHelper.prepareFileForWrite(output);

        BufferedInputStream bin = null;
        BufferedOutputStream bout = null;

        try {
            bin = new BufferedInputStream(in);
            bout = new BufferedOutputStream(new FileOutputStream(output, false));

            int len;
            byte[] buf = new byte[1024];

            // write file
            while ((len = bin.read(buf)) != -1)
                bout.write(buf, 0, len);
        } catch (Exception e) {
            output = null;
        } finally {
            try {
                if (bin != null)
                    bin.close();

                if (bout != null)
                    bout.close();
            } catch (IOException e) {
            }
        }

        return output;
    }

    /**
     * Deletes on a new thread and reports no result, so an isInCache call made right afterwards
     * may still find the file.
     */
    public static void deleteFromCache(final String filename) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                File toDelete = new File(CACHE_DIR, filename);
                if (toDelete.exists())
                    toDelete.delete();
            }
        }).start();
    }

    public static boolean isInCache(String filename) {
        File file = new File(CACHE_DIR, filename);
        return file.exists();
    }

    /**
     * Reads the file as UTF-8 line by line and appends '\n' after each line, so "a\r\nb" comes
     * back as "a\nb\n". An empty file gives "", and a missing file or a read error gives null.
     */
    public static String readFromFile(File file) {
        String data = null;

        if (!file.exists()) {
            Log.e(TAG, "File not found " + file.getPath());
            return null;
        }

        FileInputStream fin = null;
        BufferedReader reader = null;

        try {
            fin = new FileInputStream(file);
            reader = new BufferedReader(new InputStreamReader(fin, "UTF-8"));

            StringBuilder strBuilder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                strBuilder.append(line);
                strBuilder.append('\n');
            }
            data = strBuilder.toString();
        } catch (IOException e) {
        } finally {
            try {
                if (fin != null)
                    fin.close();
                if (reader != null)
                    reader.close();
            } catch (IOException e) {
            }
        }

        return data;
    }

    /**
     * Encodes the text with the platform default charset through getBytes. lock() blocks until an
     * exclusive lock is granted, and any IOException makes the method return false.
     */
    public static boolean writeToFile(String text, File file) {
        if (file.getParentFile().mkdirs() && !file.getParentFile().exists()) {
            Log.e(TAG, "Cannot create file " + file.getPath());
            return false;
        }

        FileOutputStream out = null;
        FileLock fLock = null;

        boolean result = true;

        try {
            out = new FileOutputStream(file);
            fLock = out.getChannel().lock();

            out.write(text.getBytes());
        } catch (IOException e) {
            result = false;
        } finally {
            // The lock is released before the stream closes; closing the stream also closes its
            // channel, which drops any lock still held.
            releaseFileLock(fLock);
            try {
                if (out != null) {
                    out.flush();
                    out.close();
                }
            } catch (IOException e) {
            }
        }

        return result;
    }

    /**
     * Copies the stream in 96,000-byte chunks under the same kind of exclusive lock and closes the
     * caller's stream afterwards; any IOException makes it return false.
     */
    public static boolean writeToFile(InputStream in, File file) {
        if (file.getParentFile().mkdirs() && !file.getParentFile().exists()) {
            Log.e(TAG, "Cannot create file " + file.getPath());
            return false;
        }

        FileOutputStream out = null;
        BufferedOutputStream bos = null;
        BufferedInputStream bin = null;

        FileLock fLock = null;

        boolean result = true;

        try {
            out = new FileOutputStream(file);

            fLock = out.getChannel().lock();

            bos = new BufferedOutputStream(out);
            bin = new BufferedInputStream(in);

            int len;
            byte[] buf = new byte[96 * 1000]; // ~96kbs

            // write file
            while ((len = bin.read(buf)) != -1)
                bos.write(buf, 0, len);
        } catch (IOException e) {
            result = false;
        } finally {
            releaseFileLock(fLock);

            try {
                // Closing the buffered stream also closes out, so out is closed directly only when
                // the buffer was never created.
                if (bos != null) {
                    bos.flush();
                    bos.close();
                } else if (out != null) {
                    out.close();
                }
                if (bin != null)
                    bin.close();

            } catch (IOException e) {

            }
        }

        return result;

    }

    /**
     * Returns true when the file is absent or when a regular file is deleted; an existing
     * directory returns false because it is not a file.
     */
    public static boolean deleteFile(@NonNull File file) {
        return !file.exists() || (file.isFile() && file.delete());
    }

    /**
     * Logs paths depth-first, each entry before its children, at the given Log priority. A
     * directory whose listing comes back null is treated as empty.
     */
    public static void list(File file, int messageType) {
        Log.println(messageType, TAG, file.getPath());
        if (file.isDirectory()) {
            File[] list = file.listFiles();
            final int N = list == null ? 0 : list.length;
            for (int i = 0; i < N; i++) {
                list(list[i], messageType);
            }
        }
    }

    /**
     * Releases only valid locks and swallows IOException, so finally blocks can call it with a
     * null lock.
     */
    private static void releaseFileLock(FileLock fLock) {
        if (fLock != null && fLock.isValid()) {
            try {
                fLock.release();
            } catch (IOException e) {

            }
        }
    }

}
