/*
 * Contract for a store holding one value of type T via Rx operations.
 */
package com.brilalor.datingapp.data.storage;

import rx.Observable;

public interface Storage<T> {
    Observable<T> save(T t);
    Observable<T> retrieve();
    Observable<T> delete();
    boolean isLocal();
    String getStorageId();
}
