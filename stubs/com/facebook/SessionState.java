// Stand-in for the Facebook SDK 3 SessionState, a sign-in service: a plain stand-in; no Facebook
// service is reached.
package com.facebook;

public enum SessionState {
    OPENING(false, false),
    OPENED(true, false),
    CLOSED_LOGIN_FAILED(false, true),
    CLOSED(false, true);

    private final boolean mIsOpened;
    private final boolean mIsClosed;

    SessionState(boolean isOpened, boolean isClosed) {
        mIsOpened = isOpened;
        mIsClosed = isClosed;
    }

    public boolean isOpened() {
        return mIsOpened;
    }

    public boolean isClosed() {
        return mIsClosed;
    }
}
