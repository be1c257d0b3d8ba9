package com.brilalor.datingapp.manager.userprofile;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brilalor.datingapp.manager.userprofile.event.UserStorageEvent;
import com.brilalor.datingapp.manager.userprofile.viewcontroller.ProfileViewController;
import com.brilalor.datingapp.model.UserProfile;
import com.brilalor.datingapp.net.error.ErrorExecutorFactory;
import com.brilalor.datingapp.ui.navigation.NavigationController;

import de.greenrobot.event.EventBus;

/**
 * # ProfileManager
 *
 * Abstraction to perform any {@link UserProfile} related actions, such as saving and editing
 * can be set to perform {@link UserProfile} operations with different implementations
 */
public abstract class ProfileManager implements ProfileViewController.Controls {

    // Static user edit for forms to share through the same session
    private static final UserProfile sEditableUserProfile = new UserProfile();

    /**
     * Every manager registers in its constructor and unregisters in onDetach; one that is never
     * detached stays registered and keeps receiving events.
     */
    protected final static EventBus sEventBus = EventBus.getDefault();
    private FragmentActivity mActivity;
    private Fragment mFragment;
    protected final ProfileViewController mViewController;
    private NavigationController mNavigationController;
    private ProfileEventListener mManagerListener;

    protected ProfileManager() {
        mViewController = null;
        // Managers built this way have no view controller. onCreateView, onSaveState,
        // onViewDestroyed, notifyImageRequestProcessed and forceDestroy must not be called on
        // them.
        sEventBus.register(this);
    }

    protected ProfileManager(ProfileViewController viewController) {
        mViewController = viewController;
        if (mViewController == null) {
            throw new IllegalArgumentException("Invalid ViewController sent");
        }
        // The controller is linked before registering, so it is in place before any event is
        // delivered.
        mViewController.attachToProfileManager(this, this);
        sEventBus.register(this);
    }

    public final void setEventListener(ProfileEventListener l) {
        mManagerListener = l;
    }

    /**
     * Order: listener first, then the subclass hook, then error handling. Any event type other
     * than READ counts as a save.
     */
    public final void onEventMainThread(UserStorageEvent event) {
        if (mManagerListener != null) {
            if (UserStorageEvent.Type.READ == event.getType()) {
                mManagerListener.onUserProfileRetrieved(event);
            } else {
                mManagerListener.onUserProfileSaved(event);
            }
        }

        onUserStorageEventReceived(event);

        // Catches errors at this point, not on the event listener -- usually profile errors in ProfileManagers
        if (event.hasErrors()) {
            ErrorExecutorFactory.create(event.getError(), getActivity(), getNavigationController()).execute();
        }
    }

    // for subclases
    protected void onUserStorageEventReceived(UserStorageEvent event) {
        // no action required
    }

    /**
     * Some managers may not have to wait after a image request is made.
     * This is where they can can notify of their process completion.
     *
     * Controls will get notified when image requests are processed.
     */
    protected final void notifyImageRequestProcessed(String requestId) {
        mViewController.onImageRequestProcessed(requestId);
    }

    /**
     * An editable UserProfile used mostly across forms, one location to store them all.
     */
    public final UserProfile getEditableUser() {
        // The same static instance for every manager and every call. Edits from one form are
        // visible to all, and resetEditableUser clears it for all of them.
        return sEditableUserProfile;
    }

    public final void resetEditableUser() {
        sEditableUserProfile.reset();
    }

    /**
      * Force a save call, which will be received by the UI.
     */
    public final void requestUserSave() {
        if (mManagerListener != null) {
            mManagerListener.onUserSaveRequested();
        }
    }

    /**
     * Creates the view of the {@link ProfileViewController}
     */
    public final View onCreateView(LayoutInflater inflater, ViewGroup vg, Bundle savedInstanceState) {
        return mViewController.createView(inflater, vg, savedInstanceState);
    }

    /**
     * Attach all managers to Activity ---
     * Fragment may be null if this manager is attached to an Activity
     */
    public final void onAttach(FragmentActivity activity, Fragment fragment, NavigationController navController) {
        // Set before attach() so subclasses can use getActivity() there.
        mActivity = activity;
        mFragment = fragment;
        mNavigationController = navController;
        attach();
    }

    public abstract void onCreate(Bundle savedInstanceState);

    protected abstract void attach();

    public abstract void onStart();

    public abstract void onResume();

    public abstract void onRestoreState(Bundle savedState);

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * Saves the view controller state and then the manager state.
     */
    public final void onSaveState(Bundle outState) {
        // View controller state is written before the manager's, into the same bundle.
        mViewController.onSaveState(outState);
        saveState(outState);
    }

    protected abstract void saveState(Bundle state);

    public abstract void onPause();

    public abstract void onStop();

    /**
     * Called when the view has been destroyed. {@link Fragment#onDestroyView()}
     */
    public final void onViewDestroyed() {
        // detach the view controller's view
        mViewController.onDetachView();
    }

    /**
     * Called when the activity that this manager wraps has been completely destroyed
     */
    public final void onDetach() {
        // References are cleared before detach(), so detach implementations cannot use
        // getActivity() or getFragment().
        mActivity = null;
        mFragment = null;
        mNavigationController = null;
        detach();
        sEventBus.unregister(this);
    }

    @Override
    public final FragmentActivity getActivity() {
        return mActivity;
    }

    @Override
    public final NavigationController getNavigationController() {
        return mNavigationController;
    }

    @Override
    public final Fragment getFragment() {
        return mFragment;
    }

    protected abstract void detach();

    public abstract boolean isUserValid();

    public abstract boolean saveUser();

    public abstract boolean pullUserFromRemote();

    public abstract boolean pushUserToRemote();

    public abstract boolean hasLocalStorage();

    public abstract boolean hasRemoteStorage();

    public abstract UserProfile retrieveUser();

    /**
     * Only destroys the view controller; the bus registration is left to onDetach.
     */
    void forceDestroy() {
        mViewController.onDestroy();
    }

    public static interface ProfileEventListener {

        public void onUserSaveRequested();

        public void onUserProfileRetrieved(UserStorageEvent event);

        public void onUserProfileSaved(UserStorageEvent event);
    }
}
