package com.brilalor.datingapp.net.error;

import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.brilalor.datingapp.data.prefs.Preferences;
import com.brilalor.datingapp.manager.userprofile.event.UserDeleteEvent;
import com.brilalor.datingapp.net.RestUtil;
import com.brilalor.datingapp.net.request.user.DeleteUserRequest;
import com.brilalor.datingapp.ui.fragment.LoginFragment;
import com.brilalor.datingapp.ui.navigation.NavigationController;
import com.brilalor.datingapp.utils.Logger;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Picks what the app does about an error:
 * <ul>
 * <li>USER_NOT_NEEDED deletes the account: on the server, then on the phone, then opens the login
 * screen. When the server refuses, an {@link ErrorExecutorResult} carrying the refusal is posted
 * sticky.</li>
 * <li>Any other error shows its message in a toast.</li>
 * </ul>
 * The activity and the navigation controller may be null: then nothing is shown or opened.
 */
public final class ErrorExecutorFactory {

    private static final String TAG = Logger.makeLogTag(ErrorExecutorFactory.class);

    public interface ErrorExecutor {
        void execute();
    }

    private ErrorExecutorFactory() {
    }

    public static ErrorExecutor create(AppError appError, FragmentActivity activity,
                                       NavigationController navigator) {
        if (appError == null) {
            return NO_OP;
        }
        Error error = appError.error != null ? appError.error : Error.valueFor(appError.errorCode);
        return create(error, activity, navigator);
    }

    public static ErrorExecutor create(Error error, FragmentActivity activity,
                                       NavigationController navigator) {
        if (error == null) {
            return NO_OP;
        }
        switch (error) {
            case USER_NOT_NEEDED:
                return new DeleteUserExecutor(navigator);
            default:
                return new MessageExecutor(error, activity);
        }
    }

    private static final ErrorExecutor NO_OP = new ErrorExecutor() {
        @Override
        public void execute() {
        }
    };

    private static class MessageExecutor implements ErrorExecutor {
        private final Error mError;
        private final FragmentActivity mActivity;

        MessageExecutor(Error error, FragmentActivity activity) {
            mError = error;
            mActivity = activity;
        }

        @Override
        public void execute() {
            Logger.LOGD(TAG, "[execute] " + mError);
            if (mActivity != null && !mActivity.isFinishing()) {
                Toast.makeText(mActivity, mError.getErrorMessageResId(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Deletes the account on the server (the request names the user by its token), then removes
     * the user from the phone, tells the app (UserDeleteEvent) and opens the login screen as the
     * only screen. A server that no longer knows the user counts as deleted.
     */
    private static class DeleteUserExecutor implements ErrorExecutor, Callback<HashMap> {
        private final NavigationController mNavigator;

        DeleteUserExecutor(NavigationController navigator) {
            mNavigator = navigator;
        }

        @Override
        public void execute() {
            EventBus.getDefault().removeStickyEvent(ErrorExecutorResult.class);
            if (Preferences.isUserCreated()) {
                RestUtil.createService(DeleteUserRequest.class).deleteUser(this);
            } else {
                deleteOnPhone();
            }
        }

        private void deleteOnPhone() {
            if (Preferences.isUserCreated()) {
                Preferences.deleteUserProfile();
                EventBus.getDefault().post(new UserDeleteEvent());
            }
            if (mNavigator != null) {
                mNavigator.navigateTo(LoginFragment.class, null, true, null);
            }
        }

        @Override
        public void success(HashMap result, Response response) {
            deleteOnPhone();
        }

        @Override
        public void failure(RetrofitError retrofitError) {
            AppError appError = RestUtil.parseError(retrofitError);
            Error error = appError.error != null ? appError.error : Error.valueFor(appError.errorCode);
            if (error == Error.INVALID_TOKEN || error == Error.USER_NOT_FOUND) {
                deleteOnPhone();
            } else {
                Logger.LOGE(TAG, "[deleteUser] " + appError.errorCode);
                EventBus.getDefault().postSticky(new ErrorExecutorResult(Error.USER_NOT_NEEDED, appError));
            }
        }
    }
}
