/*
 * Supplies the pager with a page count and each page by position, and attaches the controls and an
 * animation listener to the pages that take them.
 */
package com.brilalor.datingapp.ui.view.wizard;

import android.content.Context;

public interface WizardPageFactory {
    int getPageCount();

    WizardPage createPage(Context context, int position);

    WizardPagerControls getWizardPagerControls();

    void setWizardPagerControlsOn(WizardPage page);

    void setPageAnimationListenerOn(WizardPage page, WizardPageAnimationListener animationListener);
}
