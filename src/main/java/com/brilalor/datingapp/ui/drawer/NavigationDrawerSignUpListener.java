/*
 * Click listener that forwards each click to the fragment's onSignUp, which opens LoginFragment.
 */
package com.brilalor.datingapp.ui.drawer;

import android.view.View;

final class NavigationDrawerSignUpListener implements View.OnClickListener {
  private final NavigationDrawerFragment target;

  NavigationDrawerSignUpListener(NavigationDrawerFragment target) {
    this.target = target;
  }

  @Override public void onClick(View v) {
    target.onSignUp();
  }
}
