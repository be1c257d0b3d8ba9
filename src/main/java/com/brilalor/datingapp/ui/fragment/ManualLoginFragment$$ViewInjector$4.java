package com.brilalor.datingapp.ui.fragment;

import android.view.View;

/**
 * Sends every click straight to onLoginClicked, without debouncing.
 */
final class ManualLoginFragment$$ViewInjector$4 implements View.OnClickListener {
  final ManualLoginFragment target;

  ManualLoginFragment$$ViewInjector$4(ManualLoginFragment target) {
    this.target = target;
  }

  @Override
  public void onClick(View p0) {
    target.onLoginClicked();
  }
}
