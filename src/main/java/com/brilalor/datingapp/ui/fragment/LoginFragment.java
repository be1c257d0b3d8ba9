/*
 * Shows the sign-in screen, which offers Facebook login, manual setup or manual login, and reports
 * the outcome to the host activity through LoginActionRequest. A Facebook button tap opens a
 * session, and state changes from mStatusCallback or from onResume go to onSessionStateChange.
 * Only a user-started open calls tryFacebookSignIn, which sends the access token to the server
 * through Retrofit with this fragment as the callback. success stores flags and the user, posts
 * events and reports login; failure either shows a toast or routes to Facebook setup. mFbUiHelper
 * receives each lifecycle callback so the Facebook SDK can track the session.
 */
package com.brilalor.datingapp.ui.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.brilalor.datingapp.R;
import com.brilalor.datingapp.data.prefs.Preferences;
import com.brilalor.datingapp.manager.userprofile.event.UserCreateEvent;
import com.brilalor.datingapp.manager.userprofile.event.UserStorageEvent;
import com.brilalor.datingapp.manager.userprofile.storage.UserStorage;
import com.brilalor.datingapp.manager.userprofile.storage.UserStorageFactory;
import com.brilalor.datingapp.model.UserProfile;
import com.brilalor.datingapp.net.RestUtil;
import com.brilalor.datingapp.net.request.auth.FacebookSignInRequest;
import com.brilalor.datingapp.ui.fragment.dialog.BaseDialogFragment;
import com.brilalor.datingapp.ui.fragment.dialog.LoadingDialog;
import com.brilalor.datingapp.utils.FacebookUserHelper;
import com.brilalor.datingapp.utils.Logger;
import com.brilalor.datingapp.utils.Util;

import de.greenrobot.event.EventBus;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class LoginFragment extends BaseFragment implements Callback<UserProfile> {

    private static final String TAG = Logger.makeLogTag(LoginFragment.class);
    private static final String LOADING_DIALOG_TAG = "fb_login_loading";

    /**
     * The host activity must implement these; each call tells it which screen the login flow leads
     * to next.
     */
    public interface LoginActionRequest {
        void onUserLoggedIn();

        void onManualSetupRequested();

        void onFacebookSetupRequested();
    }

    @InjectView(R.id.iv_login_logo) View mLogoView;
    @InjectView(R.id.fl_login_container) View mLoginContainerView;

    /**
     * Created in onCreate on every path, because onResume, onPause, onDestroy and the other
     * callbacks below forward to it.
     */
    private UiLifecycleHelper mFbUiHelper;
    private LoginActionRequest mRequestListener;
    /**
     * Receives state changes from openActiveSession and from mFbUiHelper and hands them to
     * onSessionStateChange.
     */
    private Session.StatusCallback mStatusCallback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            onSessionStateChange(session, state, exception);
        }
    };

    /**
     * Set only by the Facebook button and cleared when the server answers, so a session that is
     * already open when onResume runs does not sign in unless the user tapped.
     */
    private boolean mFbLoginInitiatedByUser = false;
    /**
     * Blocks a second request while one is pending, since the status callback and onResume can
     * both report the same opened session.
     */
    private boolean mIsLoginInProgress = false;

    public LoginFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Failing at attach guarantees mRequestListener is set before onCreate and every later
        // callback use it.
        if (!(activity instanceof LoginActionRequest)) {
            throw new IllegalStateException("Parent Activity does not implement LoginActionRequest");
        }
        mRequestListener = (LoginActionRequest) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An existing user goes straight on. Otherwise the Facebook flag is cleared before any new
        // attempt, and the flag is set again only by a server answer.
        if (Preferences.isUserCreated()) {
            mRequestListener.onUserLoggedIn();
        } else {
            Preferences.setIsLoggedInFacebook(false);
        }

        mFbUiHelper = new UiLifecycleHelper(getActivity(), mStatusCallback);
        mFbUiHelper.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_login, container, false);
        ButterKnife.inject(this, contentView);
        mLogoView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Sizes the square logo to fit its container once laid out, then stops listening.
            @Override
            @TargetApi(16)
            public void onGlobalLayout() {
                // Layout passes before the logo has a width are skipped, and mLogoView is null
                // once ButterKnife.reset has run.
                if (mLogoView == null || mLogoView.getWidth() == 0)
                    return;
                int maxSize = getResources().getDimensionPixelSize(R.dimen.com_facebook_likeboxcountview_text_padding);
                int minMargin = getResources().getDimensionPixelSize(R.dimen.com_facebook_likebutton_compound_drawable_padding);
                View parent = mLoginContainerView;
                int availableHeight = parent.getHeight();
                int parentWidth = parent.getWidth();
                ViewGroup.LayoutParams layoutParams = mLogoView.getLayoutParams();
                int size;
                // With maxSize 200 and minMargin 20: a 300x180 container gives 180-20=160; 150x400
                // gives 150-20=130; 400x210 gives 210-20=190; 400x300 gives 200.
                if (availableHeight >= maxSize) {
                    if (parentWidth < maxSize)
                        size = parentWidth - minMargin;
                    else if (availableHeight - minMargin < maxSize)
                        size = availableHeight - minMargin;
                    else
                        size = maxSize;
                } else {
                    size = availableHeight - minMargin;
                }
                layoutParams.width = size;
                layoutParams.height = size;
                mLogoView.setLayoutParams(layoutParams);
                // The listener removal method was renamed at API 16, so the older name is used
                // below it.
                if (Util.hasJellyBean())
                    mLogoView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                else
                    mLogoView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
        return contentView;
    }

    @Override
    protected boolean showActionBar() {
        return true;
    }

    @Override
    protected void setActionBarTitle(ActionBar ab) {
        ab.setDisplayShowTitleEnabled(true);
        ab.setTitle(R.string.sign_in);
        ab.setSubtitle(null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the injected views, which the layout listener checks before use.
        ButterKnife.reset(this);
    }

    @OnClick(R.id.bt_setup_facebook)
    protected void onLoginWithFacebookClicked() {
        // The flag is set before opening so that the resulting opened state is treated as
        // user-started.
        mFbLoginInitiatedByUser = true;
        // Passing true lets the SDK show its login UI. The result comes back through
        // onActivityResult and mFbUiHelper and then to mStatusCallback.
        Session.openActiveSession(getActivity(), this, true, FacebookUserHelper.getDefaultPermissionList(), mStatusCallback);
    }

    @OnClick(R.id.bt_setup_manual)
    protected void onManualSetupClicked() {
        // The manual path does not use Facebook identity, so the flag is cleared before handing
        // off.
        Preferences.setIsLoggedInFacebook(false);
        mRequestListener.onManualSetupRequested();
    }

    @OnClick(R.id.bt_login)
    protected void onLoginClicked() {
        // Manual login is pushed through the navigation controller, not reported to the activity.
        mNavController.navigateTo(ManualLoginFragment.class, null, false, null);
    }

    private void onSessionStateChange(Session session, SessionState state, Exception exception) {
        // A closed state is only logged; no preference is changed.
        if (state.isOpened()) {
            if (mFbLoginInitiatedByUser) {
                tryFacebookSignIn(session);
            }
        } else if (state.isClosed()) {
            Logger.LOGD(TAG, "User logged out");
        }
    }

    private void tryFacebookSignIn(Session session) {
        if (!mIsLoginInProgress) {
            mIsLoginInProgress = true;
            showLoadingDialog();
            // The session's access token is what the server checks to identify the user.
            String authToken = session.getAccessToken();
            FacebookSignInRequest request = RestUtil.createService(FacebookSignInRequest.class);
            // Retrofit delivers the answer to success or failure below.
            request.signIn(authToken, this);
        }
    }

    private void showLoadingDialog() {
        LoadingDialog loadingDialog = new LoadingDialog();
        // State loss is allowed because this can run from a session callback after the state has
        // been saved.
        BaseDialogFragment.showAllowingStateLoss(getFragmentManager(), loadingDialog, LOADING_DIALOG_TAG);
    }

    private void hideLoadingDialog() {
        BaseDialogFragment.dismissAllowingStateLoss(getFragmentManager(), LOADING_DIALOG_TAG);
    }

    @Override
    public void success(UserProfile userProfile, Response response) {
        // Both flags are reset first so that another attempt can start whatever happens below.
        mFbLoginInitiatedByUser = false;
        mIsLoginInProgress = false;

        //facebook identity verified and used for first login
        Preferences.setIsLoggedInFacebook(true);
        //user has been created
        String token = (String) userProfile.getValue("token");
        // The server token returned in the profile is stored along with the created-user flag.
        Preferences.setIsUserCreated(true, token);

        UserStorage storage = UserStorageFactory.createLocalStorage();
        // The storage event is posted only when the save returns true; UserCreateEvent is posted
        // in either case.
        if (storage.saveUser(userProfile)) {
            UserStorageEvent storageEvent = new UserStorageEvent(UserStorageEvent.Type.SAVE);
            storageEvent.setStorageId(storage.getUserStorageId());
            storageEvent.setUser(userProfile);
            EventBus.getDefault().post(storageEvent);
        }

        UserCreateEvent userCreateEvent = new UserCreateEvent(userProfile);
        EventBus.getDefault().post(userCreateEvent);

        // The fragment may have been detached while the request ran. Preferences and events are
        // still written, but the dialog and the listener are skipped.
        if (isAdded()) {
            hideLoadingDialog();
            mRequestListener.onUserLoggedIn();
        }
    }

    @Override
    public void failure(RetrofitError error) {
        mFbLoginInitiatedByUser = false;
        mIsLoginInProgress = false;

        // A network error leaves the preferences unchanged and keeps the user on this screen to
        // retry.
        if (error.isNetworkError()) {
            if (isAdded()) {
                hideLoadingDialog();
                Toast.makeText(getActivity(), "No internet connection", Toast.LENGTH_SHORT).show();
            }
        } else {
            // Any other error is handled as a verified Facebook identity that has no account yet,
            // so the user goes to Facebook setup. This happens only if the fragment is still
            // attached.
            if (isAdded()) {
                hideLoadingDialog();
                //facebook identity verified and used for first login
                Preferences.setIsLoggedInFacebook(true);
                //navigate to facebook setup screen
                mRequestListener.onFacebookSetupRequested();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mNavController.setDrawerEnabled(false);
        Session session = Session.getActiveSession();
        // Replays the current session state on resume, so an open session reached while the
        // fragment was not resumed still reaches onSessionStateChange. The two flags decide
        // whether a sign-in starts.
        if (session != null && (session.isOpened() || session.isClosed())) {
            onSessionStateChange(session, session.getState(), null);
        }
        mFbUiHelper.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding the result here lets the SDK finish the login started by openActiveSession.
        mFbUiHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause() {
        super.onPause();
        mFbUiHelper.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mFbUiHelper.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mFbUiHelper.onSaveInstanceState(outState);
    }
}
