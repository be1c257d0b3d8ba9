/*
 * Binds the views of the target's layout to the fields of a ReadWriteController and connects their
 * click handlers, and clears those fields again. inject looks up each view in source through
 * finder, casts it to the field's type, assigns it, and where a handler exists attaches a
 * debouncing click listener that calls back into the target. The three profile picture slots are
 * looked up as optional, so a layout without them leaves those fields null and adds no listeners.
 * Every other view is required. reset nulls all seventeen fields, and the controller calls it
 * through ButterKnife.reset in detachView.
 */
package com.brilalor.datingapp.manager.userprofile.viewcontroller;

import android.view.View;

import butterknife.ButterKnife;

import com.brilalor.datingapp.R;

// Generated code from Butter Knife. Do not modify!
public class ReadWriteController$$ViewInjector {
  /**
   * Runs each lookup in a fixed order and reuses one local view variable, so each field is
   * assigned straight after its own lookup.
   */
  public static void inject(final ButterKnife.Finder finder, final com.brilalor.datingapp.manager.userprofile.viewcontroller.ReadWriteController target, Object source) {
    View view;
    // findOptionalView returns null when the id is absent, so the field becomes null and the null
    // check below skips the listener.
    view = finder.findOptionalView(source, R.id.iv_profile_large);
    target.mPictureLarge = (com.brilalor.datingapp.ui.view.ColorBackgroundWithImageView) view;
    if (view != null) {
      // DebouncingOnClickListener drops a click that arrives while a previous one is still
      // pending. This keeps fast repeat taps from requesting several uploads.
      view.setOnClickListener(
        new butterknife.internal.DebouncingOnClickListener() {
          @Override public void doClick(
            android.view.View p0
          ) {
            // All three picture slots share onImageClick, which tells them apart by the clicked
            // view's id.
            target.onImageClick(p0);
          }
        });
    }
    view = finder.findOptionalView(source, R.id.iv_profile_small1);
    target.mPictureSmall1 = (com.brilalor.datingapp.ui.view.ColorBackgroundWithImageView) view;
    if (view != null) {
      view.setOnClickListener(
        new butterknife.internal.DebouncingOnClickListener() {
          @Override public void doClick(
            android.view.View p0
          ) {
            target.onImageClick(p0);
          }
        });
    }
    view = finder.findOptionalView(source, R.id.iv_profile_small2);
    target.mPictureSmall2 = (com.brilalor.datingapp.ui.view.ColorBackgroundWithImageView) view;
    if (view != null) {
      view.setOnClickListener(
        new butterknife.internal.DebouncingOnClickListener() {
          @Override public void doClick(
            android.view.View p0
          ) {
            target.onImageClick(p0);
          }
        });
    }
    // findRequiredView fails when the id is missing. The quoted text names the field in that
    // failure message.
    view = finder.findRequiredView(source, R.id.profile_edit_tab_view, "field 'mTabView'");
    target.mTabView = (com.brilalor.datingapp.ui.view.TabView) view;
    view = finder.findRequiredView(source, R.id.profile_item_name, "field 'mNameView'");
    target.mNameView = (com.brilalor.datingapp.ui.view.profile.ItemView) view;
    view = finder.findRequiredView(source, R.id.profile_item_messenger, "field 'mMessengerView'");
    target.mMessengerView = (com.brilalor.datingapp.ui.view.profile.ItemView) view;
    view = finder.findRequiredView(source, R.id.profile_item_messenger_id, "field 'mMessengerIdView'");
    target.mMessengerIdView = (com.brilalor.datingapp.ui.view.profile.ItemView) view;
    view = finder.findRequiredView(source, R.id.profile_item_age, "field 'mAgeView'");
    target.mAgeView = (com.brilalor.datingapp.ui.view.profile.ItemView) view;
    view = finder.findRequiredView(source, R.id.profile_item_gender_iam, "field 'mGenderIamMultiPropertyView'");
    target.mGenderIamMultiPropertyView = (com.brilalor.datingapp.ui.view.profile.ItemView) view;
    view = finder.findRequiredView(source, R.id.profile_item_lookingfor, "field 'mLookingForView'");
    target.mLookingForView = (com.brilalor.datingapp.ui.view.profile.ItemView) view;
    view = finder.findRequiredView(source, R.id.profile_item_ethnicity, "field 'mEthnicityView'");
    target.mEthnicityView = (com.brilalor.datingapp.ui.view.profile.ItemView) view;
    view = finder.findRequiredView(source, R.id.profile_item_religion, "field 'mReligionView'");
    target.mReligionView = (com.brilalor.datingapp.ui.view.profile.ItemView) view;
    view = finder.findRequiredView(source, R.id.profile_item_country, "field 'mCountryView'");
    target.mCountryView = (com.brilalor.datingapp.ui.view.profile.ItemView) view;
    view = finder.findRequiredView(source, R.id.profile_item_area, "field 'mAreaView'");
    target.mAreaView = (com.brilalor.datingapp.ui.view.profile.ItemView) view;
    view = finder.findRequiredView(source, R.id.profile_item_question, "field 'mQuestionView'");
    target.mQuestionView = (com.brilalor.datingapp.ui.view.profile.ItemView) view;
    view = finder.findRequiredView(source, R.id.profile_item_answer, "field 'mAnswerView'");
    target.mAnswerView = (com.brilalor.datingapp.ui.view.profile.ItemView) view;
    // One lookup serves both the field and the click method, so the failure message names both.
    view = finder.findRequiredView(source, R.id.bt_get_started, "field 'mGetStartedView' and method 'getStarted'");
    target.mGetStartedView = view;
    // No null check is needed here, because a required lookup never yields null.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.getStarted();
        }
      });
  }

  /**
   * Drops every view reference so the controller holds no views after its layout is detached.
   * Listeners already set on the views are left in place.
   */
  public static void reset(com.brilalor.datingapp.manager.userprofile.viewcontroller.ReadWriteController target) {
    target.mPictureLarge = null;
    target.mPictureSmall1 = null;
    target.mPictureSmall2 = null;
    target.mTabView = null;
    target.mNameView = null;
    target.mMessengerView = null;
    target.mMessengerIdView = null;
    target.mAgeView = null;
    target.mGenderIamMultiPropertyView = null;
    target.mLookingForView = null;
    target.mEthnicityView = null;
    target.mReligionView = null;
    target.mCountryView = null;
    target.mAreaView = null;
    target.mQuestionView = null;
    target.mAnswerView = null;
    target.mGetStartedView = null;
  }
}
