/*
 * Declares how a host moves between fragments: to one NavigationFragment class with arguments, or
 * to a list of tabs with a title, optionally clearing the back stack under a tag. It also covers
 * going back, passing result bundles and the navigation drawer.
 */
package com.brilalor.datingapp.ui.navigation;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.brilalor.datingapp.model.app.FragmentTab;

import java.util.ArrayList;

public interface NavigationController {

    FragmentActivity getActivity();

    public boolean navigateTo(Class<? extends NavigationFragment> clazz, Bundle bundle,
                              boolean clearBackstack, String tag);

    public boolean navigateTo(ArrayList<FragmentTab> fragmentTabList, String title,
                              boolean clearBackstack, String tag);

    public void goBack();

    public void goBack(Bundle result);

    public void setResult(Bundle result);

    public void setDrawerEnabled(boolean enabled);

    public boolean isDrawerOpened();
}
