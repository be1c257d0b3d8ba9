/*
 * Binds the three annotated views of NavigationDrawerFragment: inject looks each one up by id in
 * source through the finder, casts the two header stubs to ViewStub and stores them in the
 * fragment, while reset sets the same three fields back to null.
 */
package com.brilalor.datingapp.ui.drawer;

import android.view.View;
import android.view.ViewStub;

import butterknife.ButterKnife;

import com.brilalor.datingapp.R;

public class NavigationDrawerFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, NavigationDrawerFragment target, Object source) {
    View view;
    // The quoted description names the field in the error raised when the view is absent.
    view = finder.findRequiredView(source, R.id.stub_drawer_profile_header, "field 'mProfileInfoHeaderStub'");
    target.mProfileInfoHeaderStub = (ViewStub) view;
    view = finder.findRequiredView(source, R.id.stub_drawer_signup_header, "field 'mSignUpHeaderStub'");
    target.mSignUpHeaderStub = (ViewStub) view;
    view = finder.findRequiredView(source, R.id.drawer_nativead, "field 'mMopubAdView'");
    target.mMopubAdView = view;
  }

  public static void reset(NavigationDrawerFragment target) {
    target.mProfileInfoHeaderStub = null;
    target.mSignUpHeaderStub = null;
    target.mMopubAdView = null;
  }
}
