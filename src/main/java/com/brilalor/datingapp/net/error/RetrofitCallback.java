package com.brilalor.datingapp.net.error;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.brilalor.datingapp.net.RestUtil;
import com.brilalor.datingapp.ui.navigation.NavigationController;

import retrofit.Callback;
import retrofit.RetrofitError;

/**
 * A Retrofit callback that turns a failure into an {@link Error}. On failure it calls, in order,
 * {@link #failure(RetrofitError, Error)}, the error's executor (when
 * {@link #shouldExecuteError(Error)} allows it and {@link #getContext()} is an activity) and
 * {@link #failure()}.
 */
public abstract class RetrofitCallback<T> implements Callback<T> {

    @Override
    public final void failure(RetrofitError retrofitError) {
        AppError appError = RestUtil.parseError(retrofitError);
        Error error = appError.error != null ? appError.error : Error.valueFor(appError.errorCode);

        failure(retrofitError, error);

        if (shouldExecuteError(error)) {
            Context context = getContext();
            if (context instanceof FragmentActivity) {
                ErrorExecutorFactory.create(appError, (FragmentActivity) context, getNavigator()).execute();
            }
        }

        failure();
    }

    /**
     * The failure with its error, never null.
     */
    public void failure(RetrofitError retrofitError, Error error) {
    }

    /**
     * Called last on every failure.
     */
    protected void failure() {
    }

    protected boolean shouldExecuteError(Error error) {
        return true;
    }

    /**
     * The activity the error's executor runs in; null (the default) runs no executor.
     */
    protected Context getContext() {
        return null;
    }

    protected NavigationController getNavigator() {
        return null;
    }
}
