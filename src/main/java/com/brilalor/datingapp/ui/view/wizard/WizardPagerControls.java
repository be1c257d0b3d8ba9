/*
 * Host callbacks the wizard queries to choose its pages and to offer sign-in; they are also
 * notified when the user browses or signs in.
 */
package com.brilalor.datingapp.ui.view.wizard;

public interface WizardPagerControls {

    boolean shouldShowSignInPages();

    boolean isUserLoggedIn();

    boolean canDisplaySignInOption();

    void onBrowseSelected();

    void onSignInSelected();

}
