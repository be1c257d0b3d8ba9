/*
 * Adds a settable position to a wizard page, filled in by the factory that creates it.
 */
package com.brilalor.datingapp.ui.view.wizard;

interface PageWithPosition extends WizardPage {

    void setPosition(int position);
}
