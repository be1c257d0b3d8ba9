package com.brilalor.datingapp.manager.userprofile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.brilalor.datingapp.manager.userprofile.media.MediaUploaderFactory;
import com.brilalor.datingapp.manager.userprofile.storage.UserStorage;
import com.brilalor.datingapp.manager.userprofile.validation.UserValidator;
import com.brilalor.datingapp.manager.userprofile.viewcontroller.ProfileViewController;
import com.brilalor.datingapp.model.app.FacebookMedia;
import com.brilalor.datingapp.ui.activity.PhotoPickerActivity;
import com.brilalor.datingapp.utils.FacebookUserHelper;

/**
 * Manager to edit a local {@link com.brilalor.datingapp.model.UserProfile} using facebook information
 */
class FacebookSetupManager extends SetupManager {

    /**
     * Request code that onActivityResult uses to spot PhotoPickerActivity results; results under
     * any other code only go to the facebook helper.
     */
    private static final int FACEBOOK_IMAGE_PICKER_REQUEST_CODE = 50;

    private UiLifecycleHelper mFbUiHelper;
    /**
     * Keeps mActiveSession in step with the facebook session: cleared when closed, set and acted
     * on when opened; other states leave it as it was.
     */
    private Session.StatusCallback mStatusCallback = new Session.StatusCallback() {

        @Override
        public void call(Session session, SessionState state, Exception exception) {

            if (session.isClosed()) {
                mActiveSession = null;

            } else if (session.isOpened()) {
                mActiveSession = session;
                onFacebookSessionOpened();
            }
        }

    };
    private Session mActiveSession;
    /**
     * Ensures the default user info is requested at most once per manager.
     */
    private boolean mHasRequestedInfo;
    /**
     * Set when the session opened before the view was attached; onStart checks it to retry the
     * request.
     */
    private boolean mRequestInfoWhenViewIsAttached;


    FacebookSetupManager(ProfileViewController viewController, UserStorage userLocalStorage,
            UserStorage userRemoteStorage, UserValidator userValidator) {
        super(viewController, userLocalStorage, userRemoteStorage, userValidator);
    }

    /**
     * Only uses facebook pictures here
     */
    @Override
    public void requestImageUpload(String requestId) {
        final Intent imagePickerIntent = new Intent(getActivity(), PhotoPickerActivity.class);
        // The picker returns this id under the same key, so onActivityResult can match the result
        // to its request.
        imagePickerIntent.putExtra("extra.request_id", requestId);

        // Launching from the fragment sends the result to the fragment's onActivityResult rather
        // than only the activity's.
        if (getFragment() != null) {
            getFragment().startActivityForResult(imagePickerIntent, FACEBOOK_IMAGE_PICKER_REQUEST_CODE);
        } else {
            getActivity().startActivityForResult(imagePickerIntent, FACEBOOK_IMAGE_PICKER_REQUEST_CODE);
        }
    }

    /**
     * Requests user info only outside edit mode, and only once. Stores the access token on the
     * shared editable user on every call while a session is held.
     */
    private void onFacebookSessionOpened() {
        //Read basic user info
        if (!isInEditMode() && !mHasRequestedInfo) {

            if (mViewController.hasAttachedView()) {
                FacebookUserHelper.requestDefaultUserInfo(mActiveSession);
                mHasRequestedInfo = true;
            } else {
                // facebook callback sometimes reached before our views are ready. Just set a flag
                mRequestInfoWhenViewIsAttached = true;
            }

        }

        // Keep the facebook token on the editable user
        if(mActiveSession != null) {
            getEditableUser().insert("facebook_token", mActiveSession.getAccessToken());
        }
    }

    /**
     * Called from onAttach, so onAttach must run before onCreate and the other lifecycle calls,
     * which all use mFbUiHelper.
     */
    @Override
    protected void attach() {
        // create the facebook lifecycle helper with our session callback
        mFbUiHelper = new UiLifecycleHelper(getActivity(), mStatusCallback);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mFbUiHelper.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        // Since we can't guarantee when ViewController will attach its views, we postpone sending
        // out any facebook requests until then
        if (mRequestInfoWhenViewIsAttached) {
            // Runs the same checks again: if the view is still not attached the flag stays set and
            // the next onStart retries. After a request, mHasRequestedInfo stops repeats and only
            // the token is stored again.
            onFacebookSessionOpened();
        }
    }

    @Override
    public void onResume() {
        // Trigger the callback for a session that is already opened or closed
        Session session = Session.getActiveSession();
        // Sessions in other states, such as still opening, are left to the helper's callback.
        if (session != null && (session.isOpened() || session.isClosed())) {
            // Calling the callback directly covers a session opened before this manager existed,
            // so its token is still stored.
            mStatusCallback.call(session, session.getState(), null);
        }
        mFbUiHelper.onResume();
    }

    @Override
    public void onRestoreState(Bundle savedState) {
        // no action required
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // forward results to facebook helper
        mFbUiHelper.onActivityResult(requestCode, resultCode, data);

        if(Activity.RESULT_OK == resultCode) {

            if (FACEBOOK_IMAGE_PICKER_REQUEST_CODE == requestCode && data != null) {

                final String requestId = data.getStringExtra("extra.request_id");
                final FacebookMedia decodedResult = (FacebookMedia) data.getSerializableExtra("result.selected_photo");

                // Attach the session access token to the selected media. Before onResume (e.g. after
                // the activity was recreated) no session is held yet: the picker's token stays.
                if (decodedResult != null && mActiveSession != null) {
                    decodedResult.accessToken = mActiveSession.getAccessToken();
                }
                MediaUploaderFactory.createRequestForType(FacebookMedia.class)
                        .upload(null, requestId, decodedResult);
                notifyImageRequestProcessed(requestId);
            }
        }
    }

    @Override
    public void saveState(Bundle outState) {
        // handle FB state
        mFbUiHelper.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        mFbUiHelper.onPause();
    }

    @Override
    public void onStop() {
        mFbUiHelper.onStop();
    }

    @Override
    protected void detach() {
        // After detach the helper is gone; lifecycle calls then need a new onAttach.
        mFbUiHelper.onDestroy();
        mFbUiHelper = null;
    }
}
