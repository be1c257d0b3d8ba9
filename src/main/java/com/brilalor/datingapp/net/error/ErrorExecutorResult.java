package com.brilalor.datingapp.net.error;

/**
 * Posted sticky on the EventBus when an executor's own work failed after the screen that started
 * it may have gone: {@code error} names the executor, {@code executionError} what went wrong.
 */
public class ErrorExecutorResult {

    public final Error error;
    public final AppError executionError;

    public ErrorExecutorResult(Error error, AppError executionError) {
        this.error = error;
        this.executionError = executionError;
    }
}
