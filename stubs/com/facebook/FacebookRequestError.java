// Stand-in for the Facebook SDK 3 FacebookRequestError, a sign-in service: a plain stand-in; no
// Facebook service is reached. An error the stand-in Graph answered with is one to show the user;
// a failure to reach it is not.
package com.facebook;

public final class FacebookRequestError {

    private final String mErrorMessage;
    private final boolean mShouldNotifyUser;

    FacebookRequestError(String errorMessage, boolean shouldNotifyUser) {
        mErrorMessage = errorMessage;
        mShouldNotifyUser = shouldNotifyUser;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    public boolean shouldNotifyUser() {
        return mShouldNotifyUser;
    }

    @Override
    public String toString() {
        return "FacebookRequestError: " + mErrorMessage;
    }
}
