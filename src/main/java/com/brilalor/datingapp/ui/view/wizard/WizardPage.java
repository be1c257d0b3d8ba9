/*
 * The minimal page contract the pager needs: its index and the view to add.
 */
package com.brilalor.datingapp.ui.view.wizard;

import android.support.annotation.NonNull;
import android.view.View;

public interface WizardPage {

    int getPosition();

    @NonNull
    View getPageView();
}
