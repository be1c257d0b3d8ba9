/*
 * Forwards RxJava callbacks to an observer reached only through a weak reference, so a
 * subscription does not keep that observer reachable. Once it is collected or destroy runs, events
 * are silently dropped.
 */
package com.brilalor.datingapp.data.rx;

import java.lang.ref.WeakReference;

import rx.Observer;

public class WeakObserver<T> implements Observer<T> {
    private WeakReference<Observer<T>> mObserverRef;

    private WeakObserver(Observer<T> observer) {
        mObserverRef = new WeakReference<>(observer);
    }

    /**
     * The return type is Observer, so a caller must cast to reach destroy.
     */
    public static <T> Observer<T> create(Observer<T> observer) {
        return new WeakObserver<T>(observer);
    }

    /**
     * Clearing and nulling the reference makes every later callback a no-op.
     */
    public void destroy() {
        if (mObserverRef != null) {
            mObserverRef.clear();
            mObserverRef = null;
        }
    }

    @Override
    public void onCompleted() {
        // Copied to a local first, so a concurrent destroy cannot null the field between the check
        // and the get.
        WeakReference<Observer<T>> ref = mObserverRef;
        Observer<T> observer = ref != null ? ref.get() : null;
        if (observer != null) {
            observer.onCompleted();
        }
    }

    @Override
    public void onError(Throwable e) {
        WeakReference<Observer<T>> ref = mObserverRef;
        Observer<T> observer = ref != null ? ref.get() : null;
        if (observer != null) {
            observer.onError(e);
        }
    }

    @Override
    public void onNext(T t) {
        WeakReference<Observer<T>> ref = mObserverRef;
        Observer<T> observer = ref != null ? ref.get() : null;
        if (observer != null) {
            observer.onNext(t);
        }
    }
}
