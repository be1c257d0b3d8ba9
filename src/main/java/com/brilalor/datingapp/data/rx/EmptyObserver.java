package com.brilalor.datingapp.data.rx;

import rx.Observer;

/**
 * Observer that ignores everything, errors included; for work whose results nobody reads.
 */
public final class EmptyObserver<T> implements Observer<T> {
    private static final EmptyObserver<Object> INSTANCE = new EmptyObserver<>();

    private EmptyObserver() {
    }

    @SuppressWarnings("unchecked")
    public static <T> EmptyObserver<T> instance() {
        return (EmptyObserver<T>) INSTANCE;
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
    }

    @Override
    public void onNext(T t) {
    }
}
