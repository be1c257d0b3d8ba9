/*
 * Lets a positioned page accept a listener for its show animation.
 */
package com.brilalor.datingapp.ui.view.wizard;

import android.support.annotation.NonNull;

interface AnimatedPage extends PageWithPosition {

    void setPageAnimationListener(@NonNull WizardPageAnimationListener pageAnimationListener);
}
