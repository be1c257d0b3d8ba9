/*
 * Binds the sign-in page's views and click handlers after inflation. Three optional views go into
 * fields, and two required buttons forward debounced clicks to the page. reset clears the fields
 * again.
 */
package com.brilalor.datingapp.ui.view.wizard;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.brilalor.datingapp.R;

// Generated code from Butter Knife. Do not modify!
public class SignInPageView$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final SignInPageView target, Object source) {
    View view;
    // Optional lookups leave the field null when the inflated layout lacks the id, which lets one
    // class serve both page layouts.
    view = finder.findOptionalView(source, R.id.iv_wizard_logo);
    target.mLogoView = view;
    view = finder.findOptionalView(source, R.id.iv_wizard_appname);
    target.mAppInfoView = view;
    view = finder.findOptionalView(source, R.id.ll_wizard_buttons_container);
    target.mButtonsContainer = view;
    // A required lookup fails with an error naming the handler method if the button id is absent,
    // so both page layouts must contain both buttons.
    view = finder.findRequiredView(source, R.id.bt_wizard_browse, "method 'onBrowseClicked'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onBrowseClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.bt_wizard_signin, "method 'onSignInClicked'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onSignInClicked();
        }
      });
  }

  /**
   * Only the field bindings are cleared; the click listeners set on the buttons stay attached.
   */
  public static void reset(SignInPageView target) {
    target.mLogoView = null;
    target.mAppInfoView = null;
    target.mButtonsContainer = null;
  }
}
