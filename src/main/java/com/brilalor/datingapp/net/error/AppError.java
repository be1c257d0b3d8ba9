package com.brilalor.datingapp.net.error;

/**
 * An error as the server (or the network layer) reported it: its code, and the Error it maps to
 * when known.
 */
public class AppError {

    public String errorCode;

    /** Null when only the code is known; {@link Error#valueFor(String)} maps it then. */
    public Error error;

    public AppError(String errorCode) {
        this.errorCode = errorCode;
    }

    public AppError(Error error) {
        this.errorCode = error.getCode();
        this.error = error;
    }

    public String getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return "AppError{" + errorCode + "}";
    }
}
