/*
 * Binds the contact dialog's info text, messenger icon and copied-notice views from its layout and
 * wires its two buttons to onOpenMessenger and onKeepBrowsing on the fragment.
 */
package com.brilalor.datingapp.ui.fragment.dialog;

import android.view.View;

import butterknife.ButterKnife;

import com.brilalor.datingapp.R;

/**
 * Generated code from Butter Knife. Do not modify!
 */
public class ContactUserDialogFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.brilalor.datingapp.ui.fragment.dialog.ContactUserDialogFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_message_user_info, "field 'mMessageUserInfoView'");
    target.mMessageUserInfoView = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.iv_messenger, "field 'mMessengerView'");
    target.mMessengerView = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.tv_user_id_copied, "field 'mUserIdCopiedInfoView'");
    target.mUserIdCopiedInfoView = view;
    // The button views are looked up only to attach listeners; no field keeps them.
    view = finder.findRequiredView(source, R.id.bt_open_messenger, "method 'onOpenMessenger'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onOpenMessenger();
        }
      });
    view = finder.findRequiredView(source, R.id.bt_keep_browsing, "method 'onKeepBrowsing'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onKeepBrowsing();
        }
      });
  }

  /**
   * Clears only the three view fields; the listeners stay on the button views.
   */
  public static void reset(com.brilalor.datingapp.ui.fragment.dialog.ContactUserDialogFragment target) {
    target.mMessageUserInfoView = null;
    target.mMessengerView = null;
    target.mUserIdCopiedInfoView = null;
  }
}
