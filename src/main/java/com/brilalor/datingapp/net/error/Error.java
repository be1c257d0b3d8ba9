package com.brilalor.datingapp.net.error;

import com.brilalor.datingapp.R;

/**
 * The errors the app tells apart. A server error answer carries one of these codes in its
 * "error_code"; NO_INTERNET_CONNECTION and USER_NOT_NEEDED are set by the app itself.
 */
public enum Error {
    /** Any failure without a known code. */
    UNKNOWN("unknown", R.string.error_unknown),
    /** The request did not reach the server. */
    NO_INTERNET_CONNECTION("no_internet_connection", R.string.error_no_internet_connection),
    /** The server refused the values sent. */
    INVALID_INPUT_DATA("invalid_input_data", R.string.error_invalid_input_data),
    /** Manual sign-in: the answer to the secret question is wrong. */
    WRONG_ANSWER("wrong_answer", R.string.error_wrong_answer),
    /** The account was made with Facebook: manual sign-in and a second Facebook profile are refused. */
    PROFILE_CREATED_WITH_FB("profile_created_with_fb", R.string.error_already_registered_fb),
    /** No user matches the id, the messenger or the Facebook account. */
    USER_NOT_FOUND("user_not_found", R.string.error_user_not_found),
    /** The messenger id is already used by another profile. */
    MESSENGER_ALREADY_REGISTERED("messenger_already_registered", R.string.error_messenger_already_registered),
    /** The server does not know the access token sent: the account no longer exists there. */
    INVALID_TOKEN("invalid_token", R.string.error_invalid_token),
    /** The user is to be removed: the account deletion runs its executor. */
    USER_NOT_NEEDED("user_not_needed", R.string.error_user_not_needed);

    private final String mCode;
    private final int mErrorMessageResId;

    Error(String code, int errorMessageResId) {
        mCode = code;
        mErrorMessageResId = errorMessageResId;
    }

    public String getCode() {
        return mCode;
    }

    public int getErrorMessageResId() {
        return mErrorMessageResId;
    }

    /**
     * @return the error with this code; UNKNOWN for null or an unknown code, never null.
     */
    public static Error valueFor(String errorCode) {
        for (Error error : values()) {
            if (error.mCode.equals(errorCode)) {
                return error;
            }
        }
        return UNKNOWN;
    }
}
