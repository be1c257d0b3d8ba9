package com.brilalor.datingapp.data.storage;

/**
 * Reported by a Storage when there is no value to save, read or delete.
 */
public class StorageException extends Exception {
    public StorageException() {
        super();
    }
}
