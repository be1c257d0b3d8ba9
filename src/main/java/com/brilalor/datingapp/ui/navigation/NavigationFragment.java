/*
 * Lets a fragment be handed a result Bundle through setResult.
 */
package com.brilalor.datingapp.ui.navigation;

import android.os.Bundle;

public interface NavigationFragment {

    /** Sends result back */
    public void setResult(Bundle result);
}
