package com.brilalor.datingapp.data.rx;

import android.support.annotation.Nullable;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class Observables {
    private Observables() {}

    /**
     * Switches the current thread to IO and output result planed for main thread.
     */
    public static <T> Observable<T> ioToMainThread(Observable<T> observable) {
        // subscribeOn moves the upstream work to the IO scheduler. observeOn delivers onNext,
        // onCompleted and onError on the Android main thread.
        return observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Call subscribe method for {@link Observable} on the IO thread and observe the results on UI
     * thread.
     *
     * @param observable    Observable to subscribe for
     * @param observer      Observer to set for and called upon updates. May be null
     * @return      A subscription object. For information about its use please refer to the
     * RxJava documentation.
     */
    public static <T>Subscription ioToMainThreadSubscribe(Observable<T> observable,
                                                          @Nullable Observer<T> observer) {
        // With no observer the work still runs, and its results are discarded.
        if (observer == null) {
            return ioToMainThread(observable).subscribe();
        } else {
            return ioToMainThread(observable).subscribe(observer);
        }
    }

    /**
     * Notify the subscriber with a value and announce the completed status
     * of the subscription. This is a handy method for when the caller processed all values and
     * just want to announce that is the end of the call. Subsequent calls will have no effect.
     * @param subscriber    Subscriber to deliver data to
     * @param value         Value to deliver
     */
    public static <T> void notifyWithData(Subscriber<T> subscriber, T value) {
        // Nothing is delivered if the subscriber already unsubscribed. onCompleted always follows
        // the single onNext.
        if (!subscriber.isUnsubscribed()) {
            subscriber.onNext(value);
            subscriber.onCompleted();
        }
    }

    public static void notifyCompleted(Subscriber subscriber) {
        if (!subscriber.isUnsubscribed()) {
            subscriber.onCompleted();
        }
    }

    /**
     * Notify the subscriber with values and announce the completed status
     * of the subscription. Calling this is interchangable with setting data for each value and then
     * calling onCompleted() except that there no additional calls isUnsubscribed() (it is easier to
     * read & shorter). Subsequent calls will have no effect.
     * @param subscriber    Subscriber to deliver data to
     * @param value         Value to deliver
     */
    public static <T> void notifyWithData(Subscriber<T> subscriber, T[] value) {
        // isUnsubscribed is checked once, before the loop, so all items are sent even if
        // unsubscription happens midway. value must be non-null whenever the subscriber is still
        // subscribed.
        if (!subscriber.isUnsubscribed()) {
            for (int i = 0; i < value.length; i++) {
                subscriber.onNext(value[i]);
            }
            subscriber.onCompleted();
        }
    }

    /**
     * Notify the subscriber about a problem. Subsequent calls will have no effect.
     * @param subscriber    Subscriber to deliver data to
     * @param error         Error to deliver
     */
    public static void notifyWithError(Subscriber<?> subscriber, Throwable error) {
        // An error is silently dropped when the subscriber already unsubscribed.
        if (!subscriber.isUnsubscribed()) {
            subscriber.onError(error);
        }
    }
}
