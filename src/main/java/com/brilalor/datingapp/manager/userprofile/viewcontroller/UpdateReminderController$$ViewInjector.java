/*
 * Binds UpdateReminderController's three ItemView fields to views looked up by id in source, and
 * fails when any of those views is absent. It also routes the save and skip buttons' clicks to
 * saveUserModifications and skipModifications. reset nulls the three fields but leaves the button
 * listeners in place.
 */
package com.brilalor.datingapp.manager.userprofile.viewcontroller;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.brilalor.datingapp.R;
import com.brilalor.datingapp.ui.view.profile.ItemView;

public class UpdateReminderController$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final UpdateReminderController target, Object source) {
    View view;
    // The description string names the field or method in the error raised when the required view
    // is missing.
    view = finder.findRequiredView(source, R.id.profile_item_ethnicity, "field 'mEthnicityView'");
    target.mEthnicityView = (ItemView) view;
    view = finder.findRequiredView(source, R.id.profile_item_lookingfor, "field 'mLookingForView'");
    target.mLookingForView = (ItemView) view;
    view = finder.findRequiredView(source, R.id.profile_item_religion, "field 'mReligionView'");
    target.mReligionView = (ItemView) view;
    view = finder.findRequiredView(source, R.id.bt_profile_update_save, "method 'saveUserModifications'");
    // The debouncing listener ignores repeat clicks that arrive in quick succession, so a double
    // tap triggers one save.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.saveUserModifications();
        }
      });
    view = finder.findRequiredView(source, R.id.bt_profile_update_skip, "method 'skipModifications'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.skipModifications();
        }
      });
  }

  public static void reset(UpdateReminderController target) {
    target.mEthnicityView = null;
    target.mLookingForView = null;
    target.mReligionView = null;
  }
}
