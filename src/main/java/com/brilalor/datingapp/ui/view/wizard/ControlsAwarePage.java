/*
 * Lets a positioned page receive the wizard controls it calls back into.
 */
package com.brilalor.datingapp.ui.view.wizard;

import android.support.annotation.NonNull;

interface ControlsAwarePage extends PageWithPosition {

    void setWizardPagerControls(@NonNull WizardPagerControls pagerControls);
}
