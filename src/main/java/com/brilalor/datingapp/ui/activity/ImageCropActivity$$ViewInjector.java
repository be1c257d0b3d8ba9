/*
 * Binds ImageCropActivity's toolbar, progress animator and crop view stub to their fields by id,
 * and can clear them again. inject must run after the activity's layout is set, because every
 * lookup is required and fails with a message naming the field if its id is missing. reset sets
 * the same three fields back to null.
 */
package com.brilalor.datingapp.ui.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewStub;

import butterknife.ButterKnife;

import com.brilalor.datingapp.R;
import com.brilalor.datingapp.ui.view.ProgressViewAnimator;

public class ImageCropActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ImageCropActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar_actionbar, "field 'mToolbar'");
    target.mToolbar = (Toolbar) view;
    view = finder.findRequiredView(source, R.id.pva_imagecrop, "field 'mViewAnimator'");
    target.mViewAnimator = (ProgressViewAnimator) view;
    view = finder.findRequiredView(source, R.id.vs_imagecrop, "field 'mCropViewStub'");
    target.mCropViewStub = (ViewStub) view;
  }

  public static void reset(ImageCropActivity target) {
    target.mToolbar = null;
    target.mViewAnimator = null;
    target.mCropViewStub = null;
  }
}
