/*
 * Shows a user profile by handing view creation, state saving and every lifecycle callback to a
 * ProfileManager that onCreate picks from the arguments and stored login preferences. Three modes
 * are supported: the logged in user's own profile, which is viewed, edited or created; an update
 * reminder for the own profile; and another user's profile by id. The options menu offers edit or
 * done for the own profile, or report for another existing user. A save pushes the user through
 * the manager and shows a loading dialog, which onUserProfileSaved closes before going back or
 * finishing user creation.
 */
package com.brilalor.datingapp.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.brilalor.datingapp.R;
import com.brilalor.datingapp.data.prefs.Preferences;
import com.brilalor.datingapp.manager.userprofile.ProfileManager;
import com.brilalor.datingapp.manager.userprofile.ProfileManagerFactory;
import com.brilalor.datingapp.manager.userprofile.event.UserCreateEvent;
import com.brilalor.datingapp.manager.userprofile.event.UserStorageEvent;
import com.brilalor.datingapp.model.app.ProfileExitEvent;
import com.brilalor.datingapp.ui.fragment.dialog.BaseDialogFragment;
import com.brilalor.datingapp.ui.fragment.dialog.LoadingDialog;
import com.brilalor.datingapp.ui.fragment.dialog.ReportUserDialogFragment;

import de.greenrobot.event.EventBus;

/**
 * Registered as the manager's event listener so that retrievals, saves and save requests come back
 * into this fragment.
 */
public class ProfileFragment extends BaseFragment implements ProfileManager.ProfileEventListener {

    /** Determines if the logged in user's own profile is shown */
    public static final String EXTRA_FOR_SELF = "extra.FOR_SELF";

    /** Id of the user whose profile is shown; mandatory when the profile is not for self */
    public static final String EXTRA_USER_ID = "extra.USER_ID";

    /**
     * When absent, the profile is read-only, because that is the field's starting value; update
     * reminder mode overrides it to editable.
     */
    public static final String EXTRA_READ_ONLY = "extra.READ_ONLY";

    /**
     * Together with EXTRA_FOR_SELF it selects the update reminder manager, forces editing on and
     * hides the edit/done menu item.
     */
    public static final String EXTRA_UPDATE_REMINDER = "extra.UPDATE_REMINDER";

    /**
     * Tag shared by show and dismiss so that closeSaveLoadingDialog finds the same dialog it
     * opened.
     */
    private static final String LOADING_DIALOG_TAG = "save_loading_dialog";

    private static final String REPORT_DIALOG_TAG = "report_user_dialog";

    private ProfileManager mProfileManager;

    private boolean mIsForSelf = false;

    /**
     * Read from Preferences; false for the own editable profile means creation mode instead of
     * edit mode.
     */
    private boolean mIsExistingUser = false;

    /**
     * Used for choosing the creation title and passed to the manager factory.
     */
    private boolean mIsFacebookLogin = false;

    private boolean mIsReadOnly = true;

    private boolean mIsUpdateReminderShown = false;

    private String mUserId;

    /**
     * Zero means the title is not chosen yet; once set, later calls reuse it.
     */
    private int mProfileTitleResId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Current field values act as defaults, so missing extras give "not for self" and
            // "read-only".
            mIsForSelf = getArguments().getBoolean(EXTRA_FOR_SELF, mIsForSelf);
            mIsReadOnly = getArguments().getBoolean(EXTRA_READ_ONLY, mIsReadOnly);
            mUserId = getArguments().getString(EXTRA_USER_ID, null);
            mIsUpdateReminderShown = getArguments().getBoolean(EXTRA_UPDATE_REMINDER);
        }
        // Example: arguments holding only EXTRA_FOR_SELF=false, or no arguments at all, reach this
        // throw because no user id is known.
        if (!mIsForSelf && TextUtils.isEmpty(mUserId)) {
            throw new IllegalArgumentException("Missing mandatory extra EXTRA_USER_ID");
        }
        mIsFacebookLogin =  Preferences.isLoggedInFacebook();
        mIsExistingUser = Preferences.isUserCreated();
        // The reminder flag splits the own profile into two managers; any profile that is not the
        // own one is loaded by user id.
        if (mIsForSelf && !mIsUpdateReminderShown)  {
            mProfileManager = ProfileManagerFactory.createForSelf(mIsReadOnly, mIsExistingUser, mIsFacebookLogin);
        } else if (mIsForSelf) {
            mIsReadOnly = false; // we will always have readonly false when this mode is active
            mProfileManager = ProfileManagerFactory.createForUpdateReminder();
        } else {
            mProfileManager = ProfileManagerFactory.createForUserWithId(mUserId, mIsExistingUser);
        }
        // The manager gets the activity, this fragment and the navigation controller before its
        // own onCreate sees the saved state.
        mProfileManager.onAttach(getActivity(), this, mNavController);
        mProfileManager.onCreate(savedInstanceState);
        mProfileManager.setEventListener(this);
    }

    /**
     * Example: read-only false, for self, existing user gives editing; the same with a user that
     * does not exist yet gives creation.
     */
    private boolean isEditingProfile() {
        return !mIsReadOnly && mIsForSelf && mIsExistingUser;
    }

    private boolean isCreatingProfile() {
        return !mIsReadOnly && mIsForSelf && !mIsExistingUser;
    }

    @Override
    protected void setActionBarTitle(ActionBar ab) {
        ab.setDisplayShowTitleEnabled(true);
        // Reuses the cached title, so a profile keeps the title chosen the first time.
        if (mProfileTitleResId != 0) {
            ab.setTitle(mProfileTitleResId);
        } else {
            if (mIsForSelf) {
                if (mIsExistingUser) {
                    mProfileTitleResId = mIsReadOnly ? R.string.title_profile_mine : R.string.title_profile_edit;
                } else {
                    mProfileTitleResId = mIsFacebookLogin ? R.string.title_profile_create_fb : R.string.title_profile_create_manual;
                }
            } else {
                mProfileTitleResId = R.string.title_profile_view;
            }
            ab.setTitle(mProfileTitleResId);
        }
    }

    @Override
    protected void createOptionsMenu(Menu menu, MenuInflater inflater) {
        if (mIsForSelf && !mIsUpdateReminderShown) {
            // The item reads edit while the own profile is read-only, and done while it is being
            // edited or created.
            MenuItem addOrEditMenuItem = menu.add(Menu.NONE, R.id.menu_profile_save_edit, Menu.NONE,
                    !isEditingProfile() && !isCreatingProfile() ? R.string.ic_menu_edit : R.string.ic_menu_done);
            MenuItemCompat.setShowAsAction(addOrEditMenuItem, MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        } else if (mIsExistingUser && !mIsForSelf) {
            // Reporting a profile can be done only for existing users
            MenuItem reportActionItem = menu.add(Menu.NONE, R.id.menu_profile_report_user, Menu.NONE, R.string.ic_menu_report);
            // Placed in the overflow menu rather than on the bar.
            reportActionItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean itemSelectionConsumed = true;
        // One item serves both actions: done saves the changes, edit opens an editable copy of the
        // own profile.
        if (R.id.menu_profile_save_edit == item.getItemId()) {
            if (isEditingProfile() || isCreatingProfile()) {
                saveUserChanges();
            } else {
                openSelfForEdit();
            }
        } else if (R.id.menu_profile_report_user == item.getItemId()) {
            openReportUserDialog();
        } else {
            itemSelectionConsumed = super.onOptionsItemSelected(item);
        }
        return itemSelectionConsumed;
    }

    private void saveUserChanges() {
        // The loading dialog opens only when pushUserToRemote returns true; onUserProfileSaved
        // dismisses it later.
        if (mProfileManager.pushUserToRemote()) {
            showSaveLoadingDialog();
        }
    }

    private void showSaveLoadingDialog() {
        // Wording follows whether the user already exists: editing versus creating.
        String message = mIsExistingUser ? getString(R.string.user_edit_loading) : getString(R.string.user_create_loading);
        DialogFragment dialog = LoadingDialog.newInstance(message);
        // Allowing state loss lets the dialog appear or close even after the activity has saved
        // its state.
        BaseDialogFragment.showAllowingStateLoss(getFragmentManager(), dialog, LOADING_DIALOG_TAG);
    }

    private void closeSaveLoadingDialog() {
        BaseDialogFragment.dismissAllowingStateLoss(getFragmentManager(), LOADING_DIALOG_TAG);
    }

    private void openSelfForEdit() {
        Bundle args = new Bundle();
        args.putBoolean(EXTRA_FOR_SELF, true);
        args.putBoolean(EXTRA_READ_ONLY, false);
        // The new fragment is for self and editable, with no user id (allowed for self), under
        // back-stack name "user_profile_edit".
        mNavController.navigateTo(ProfileFragment.class, args, false, "user_profile_edit");
    }

    private void openReportUserDialog() {
        DialogFragment dialog = ReportUserDialogFragment.newInstance(mUserId);
        BaseDialogFragment.showAllowingStateLoss(getFragmentManager(), dialog, REPORT_DIALOG_TAG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The whole view hierarchy comes from the manager; this fragment inflates nothing.
        return mProfileManager.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        mProfileManager.onRestoreState(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        mProfileManager.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        mProfileManager.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mProfileManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The manager writes into outState before the superclass saves its own state.
        mProfileManager.onSaveState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();
        mProfileManager.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        mProfileManager.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mProfileManager.onViewDestroyed();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mProfileManager.onDetach();
        // Clearing the listener stops save callbacks from reaching a detached fragment.
        mProfileManager.setEventListener(null);
        // Send exit event only when this profile is not for this logged in user
        if (!mIsForSelf) {
            // Listeners of ProfileExitEvent hear only about leaving another user's profile, never
            // the own one.
            EventBus.getDefault().post(new ProfileExitEvent());
        }
    }

    @Override
    public void onUserProfileRetrieved(UserStorageEvent event) {
        //nop
    }

    @Override
    public void onUserProfileSaved(UserStorageEvent event) {
        // Only editable own-user saves that reached the remote side close the dialog; third-party
        // and local-only saves are ignored here.
        if (!mIsReadOnly && !event.isForThirdParty() && !event.isActionPerformedLocally()) {
            closeSaveLoadingDialog();
            // On errors the dialog closes but the fragment stays, so the user can retry with done.
            if (!event.hasErrors()) {
                // Any other successful editable save is treated as a finished user creation.
                if (isEditingProfile()) {
                    // Go back when the profile was opened for editing
                    mNavController.goBack();
                } else  {
                    // when profile was for creating user change the login state
                    String token = (String) event.getUser().getValue("token");
                    // Marks the user as created and stores the token read from the saved user's
                    // "token" value.
                    Preferences.setIsUserCreated(true, token);
                    UserCreateEvent userCreateEvent = new UserCreateEvent();
                    // Subscribers to the creation event receive the saved user object.
                    userCreateEvent.user = event.getUser();

                    // Notify that the user was created
                    EventBus.getDefault().post(userCreateEvent);
                    // Go to the search tabs once the profile was created
                    mNavController.navigateTo(SearchTabsFragment.class, null, true, null);
                }
            }
        }
    }

    @Override
    public void onUserSaveRequested() {
        // A save requested by the manager takes the same path as pressing done.
        saveUserChanges();
    }

}
