package com.brilalor.datingapp.ui.fragment;

import android.os.Bundle;

import com.brilalor.datingapp.model.app.FragmentTab;
import com.brilalor.datingapp.ui.navigation.RequiresLogin;

/**
 * Profile Fragment that can be used only when user is logged in.
 */
@RequiresLogin
public class RequireLoginProfileFragment extends ProfileFragment {

    /**
     * Tab showing the logged-in user's own profile. readOnly false opens it editable, as edit or
     * create depending on login state.
     */
    public static FragmentTab createForLoggedInUser(boolean readOnly) {
        Bundle args = new Bundle(2);
        args.putBoolean(ProfileFragment.EXTRA_READ_ONLY, readOnly);
        args.putBoolean(ProfileFragment.EXTRA_FOR_SELF, true);
        return new FragmentTab(RequireLoginProfileFragment.class, args);
    }

}
