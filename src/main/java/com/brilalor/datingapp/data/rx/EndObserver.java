package com.brilalor.datingapp.data.rx;

import rx.Observer;

/**
 * Observer with one hook, onEnd(), called when the sequence ends, whether it completed or failed.
 */
public abstract class EndObserver<T> implements Observer<T> {

    @Override
    public void onCompleted() {
        onEnd();
    }

    @Override
    public void onError(Throwable e) {
        onEnd();
    }

    public abstract void onEnd();
}
