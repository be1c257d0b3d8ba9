/*
 * Callbacks a page fires when its show animation starts, with its duration in milliseconds, and
 * when it ends.
 */
package com.brilalor.datingapp.ui.view.wizard;

public interface WizardPageAnimationListener {
    void onPageAnimationStart(WizardPage page, long duration);

    void onPageAnimationEnd(WizardPage page);
}
