/*
 * Holds one value of type T only in fields, with the same save, retrieve and delete contract as
 * the file-backed store but without a file or lock. retrieve errors only while nothing has been
 * saved and no delete has happened; after a delete it emits null. Each operation acts when its
 * Observable is subscribed.
 */
package com.brilalor.datingapp.data.storage;

import com.brilalor.datingapp.data.rx.Observables;

import java.lang.reflect.Type;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;

public class InMemoryStorage<T> implements Storage<T> {

    private static final String TAG = InMemoryStorage.class.getSimpleName();


    private T mContent;
    /**
     * Set by delete and cleared by save, so retrieve can tell "deleted" from "never saved".
     */
    private boolean mContentDeleted;

    private Observable<T> mDeleteObservable;
    private String mStorageId;

    private final Type mType;

    public InMemoryStorage(Type type) {
        mType = type;
    }

    @Override
    public Observable<T> save(T t) {
        // The fields are set in doOnNext, so each subscription stores the value again; a null t
        // puts the store back into the never-saved state, so retrieve then errors.
        return Observable.just(t).doOnNext(new Action1<T>() {
            @Override
            public void call(T t) {
                mContent = t;
                mContentDeleted = false;
            }
        });
    }

    @Override
    public Observable<T> retrieve() {
        return Observable.create(new Observable.OnSubscribe<T>() {
            @Override
            public void call(Subscriber<? super T> subscriber) {
                // Error case: no value and no delete recorded, i.e. nothing has been saved yet.
                if (mContent == null && !mContentDeleted) {
                    Observables.notifyWithError(subscriber, new StorageException());
                } else {
                    Observables.notifyWithData(subscriber, mContent);
                }
            }
        });
    }

    @Override
    public Observable<T> delete() {
        // Created once and reused; every subscription clears the value again and emits whatever
        // was held at that moment.
        if (mDeleteObservable == null) {
            mDeleteObservable = Observable.create(new Observable.OnSubscribe<T>() {
                @Override
                public void call(Subscriber<? super T> subscriber) {
                    T dataBeforeDelete = mContent;
                    mContent = null;
                    mContentDeleted = true;
                    Observables.notifyWithData(subscriber, dataBeforeDelete);
                }
            });
        }
        return mDeleteObservable;
    }

    @Override
    public boolean isLocal() {
        return true;
    }

    @Override
    public String getStorageId() {
        if (mStorageId == null) {
            mStorageId = TAG + ":" + mType.toString();
        }
        return mStorageId;
    }
}
