/*
 * Keeps one value of type T as JSON in a single file, with an in-memory copy guarded by a lock.
 * save serializes with Gson, writes the file and only then updates the cache. retrieve answers
 * from the cache when it holds a value or a recorded delete; otherwise it reads and parses the
 * file and caches what parsed. delete clears the cache, marks the value deleted and removes the
 * file. All work is deferred until the returned Observable is subscribed, and it runs again on
 * each subscription.
 */
package com.brilalor.datingapp.data.storage;

import android.text.TextUtils;

import com.brilalor.datingapp.data.rx.Observables;
import com.brilalor.datingapp.utils.FileHelper;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.lang.reflect.Type;

import rx.Observable;
import rx.Subscriber;

public class FlatFileStorage<T> implements Storage<T> {

    private static final String TAG = FlatFileStorage.class.getSimpleName();

    private final File mContentFile;
    private final Gson mGson;

    /**
     * Guards mContent and mContentDeleted together, so the pair is always read and changed as one
     * state.
     */
    private final Object mStoreInFieldLock = new Object();

    private T mContent;
    /**
     * With mContent null, true means "known to be empty after a delete" rather than "not loaded
     * yet", and it stays true until the next successful save.
     */
    private boolean mContentDeleted;

    /**
     * Built once and handed out on every call; since each subscription runs the lookup anew,
     * reusing it shares no result between subscribers.
     */
    private Observable<T> mRetrieveDataObservable;
    private String mStorageId;

    /**
     * Gson parses with this Type rather than a Class, so generic types such as lists keep their
     * element type; it also forms the storage id.
     */
    private final Type mType;

    public FlatFileStorage(Type type, File contentFile, Gson gson) {
        mContentFile = contentFile;
        mGson = gson;
        mType = type;
    }

    @Override
    public Observable<T> save(final T t) {
        return Observable.create(new Observable.OnSubscribe<T>() {
            @Override
            public void call(Subscriber<? super T> subscriber) {
                // A null value is rejected before any write, so the file is never overwritten with
                // a null.
                if (t == null) {
                    Observables.notifyWithError(subscriber, new StorageException());
                } else {
                    String contentString = mGson.toJson(t);
                    boolean successful = FileHelper.writeToFile(contentString, mContentFile);
                    // The cache changes only after the file write succeeds, so memory never holds
                    // a value that is not on disk. A failed write ends in a StorageException.
                    if (successful) {
                        synchronized (mStoreInFieldLock) {
                            mContent = t;
                            mContentDeleted = false;
                            Observables.notifyWithData(subscriber, mContent);
                        }
                    } else {
                        Observables.notifyWithError(subscriber, new StorageException());
                    }
                }
            }
        });

    }

    @Override
    public Observable<T> retrieve() {
        if (mRetrieveDataObservable != null) {
            return mRetrieveDataObservable;
        } else {
            mRetrieveDataObservable = Observable.create(new Observable.OnSubscribe<T>() {
                @Override
                public void call(Subscriber<? super T> subscriber) {
                    synchronized (mStoreInFieldLock) {
                        // A cache hit ends here without touching the file; after a delete it emits
                        // null and completes instead of an error.
                        if (mContent != null || mContentDeleted) {
                            subscriber.onNext(mContent);
                            subscriber.onCompleted();
                            return;
                        }
                    }

                    T content = null;
                    // The file is read outside the lock, so saves and deletes on other threads are
                    // not held up by this read.
                    String contentString = FileHelper.readFromFile(mContentFile);
                    // A missing or empty file and malformed JSON all leave content null, which
                    // ends below in a StorageException.
                    if (!TextUtils.isEmpty(contentString)) {
                        try {
                            content = mGson.fromJson(contentString, mType);
                        } catch (JsonSyntaxException e) {
                        }
                    }

                    // Only a value that parsed is cached. After a failed read the cache stays
                    // empty, so the next subscription reads the file again. A save or delete that
                    // finished while the file was read is newer, so its cache is kept.
                    synchronized (mStoreInFieldLock) {
                        if (content != null && mContent == null && !mContentDeleted) {
                            mContent = content;
                        }
                    }

                    // Skips emitting when the subscriber has already unsubscribed during the read.
                    if (!subscriber.isUnsubscribed()) {
                        if (content == null) {
                            subscriber.onError(new StorageException());
                        } else {
                            subscriber.onNext(content);
                            subscriber.onCompleted();
                        }
                    }
                }
            });

            return mRetrieveDataObservable;
        }
    }

    @Override
    public Observable<T> delete() {
        return Observable.create(new Observable.OnSubscribe<T>() {
            @Override
            public void call(Subscriber<? super T> subscriber) {
                synchronized (mStoreInFieldLock) {
                    // Emits what was cached before the delete, which is null if nothing had been
                    // saved or retrieved yet, even when the file held data.
                    T dataBeforeDelete = mContent;
                    mContent = null;
                    // The deleted state is set before the file removal is tried, so it holds in
                    // this instance whatever the removal returns.
                    mContentDeleted = true;
                    if (FileHelper.deleteFile(mContentFile)) {
                        Observables.notifyWithData(subscriber, dataBeforeDelete);
                    } else {
                        Observables.notifyWithError(subscriber, new StorageException());
                    }
                }
            }
        });
    }

    @Override
    public boolean isLocal() {
        return true;
    }

    @Override
    public String getStorageId() {
        // Built once on first use from the simple class name and Type.toString(), e.g.
        // "FlatFileStorage:class com.example.User" for a plain class.
        if (mStorageId == null) {
            mStorageId = TAG + ":" + mType.toString();
        }
        return mStorageId;
    }
}
