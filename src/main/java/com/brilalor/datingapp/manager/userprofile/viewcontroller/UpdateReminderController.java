/*
 * Shows a reminder screen asking the user to fill in looking-for, ethnicity and religion. Each
 * field stays visible only when the displayed user's value is invalid, and visible fields are
 * bound for editing through the base controller. createView inflates the layout and calls
 * attachView; on a fresh start attachView resets the editable user and counts the reminder, then
 * injects the views and sets each one up. Save asks the profile manager to save, and skip
 * navigates back.
 */
package com.brilalor.datingapp.manager.userprofile.viewcontroller;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.brilalor.datingapp.R;
import com.brilalor.datingapp.manager.userprofile.UpdateProfileReminder;
import com.brilalor.datingapp.model.UserProfile;
import com.brilalor.datingapp.ui.view.profile.ItemView;

class UpdateReminderController extends ProfileViewController {
    @InjectView(R.id.profile_item_lookingfor)
    protected ItemView mLookingForView;
    @InjectView(R.id.profile_item_ethnicity)
    protected ItemView mEthnicityView;
    @InjectView(R.id.profile_item_religion)
    protected ItemView mReligionView;

    @Override
    protected void saveState(Bundle outState) {
        // Nothing to do
    }

    @Override
    protected UserProfile getUserForUpdate() {
        // Edits go to the editable copy, while getDisplayedUser reads the stored user; the two can
        // differ.
        return mProfileManager.getEditableUser();
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        View contentView =
                inflater.inflate(R.layout.fragment_profile_update, container, false);

        attachView(contentView, savedState);

        return contentView;
    }

    protected void attachView(View contentView, Bundle savedState) {
        // Fresh start, not a restored state
        if (null == savedState) {
            mProfileManager.resetEditableUser();

            UpdateProfileReminder.increaseProfileUpdateReminderShownCount();
        }

        // Injection must come before setupView, because the ItemView fields are null until it
        // runs.
        ButterKnife.inject(this, contentView);

        setupView(mLookingForView, "dating_interests_keys");
        setupView(mEthnicityView, "ethnicity_key");
        setupView(mReligionView, "religion_key");
    }

    private void setupView(ItemView view, String propertyId) {
        // Visibility is decided from the displayed user's value, not from the editable copy.
        Object propertyValue = getDisplayedUser().get(propertyId);
        if (!isPropertyValueInvalid(propertyValue)) {
            view.setVisibility(View.GONE);
        } else {
            // Registers the view with the base controller's bindings and listens for changes under
            // propertyId.
            addViewToBindingsTable(view, propertyId);
            view.setPropertyValueListener(propertyId, this);
        }
    }

    @OnClick(R.id.bt_profile_update_save)
    protected void saveUserModifications() {
        mProfileManager.requestUserSave();
    }

    @OnClick(R.id.bt_profile_update_skip)
    protected void skipModifications() {
        mControls.getNavigationController().goBack();
    }

    @Override
    protected void onUserPropertyUpdated(String propertyId, boolean byUserRequest, boolean viewUpdated) {
        // Nothing to do
    }

    @Override
    protected void detachView() {
        // Clears the injected view fields so they no longer point at the detached layout.
        ButterKnife.reset(this);
    }

    @Override
    protected UserProfile getDisplayedUser() {
        return mProfileManager.retrieveUser();
    }
}
