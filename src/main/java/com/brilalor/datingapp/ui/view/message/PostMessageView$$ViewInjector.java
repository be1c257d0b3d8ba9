/*
 * Binds the widget fields of a PostMessageView to views looked up by id in the given source, and
 * routes clicks on the old-messages view to the view's handler; reset clears those fields again.
 */
package com.brilalor.datingapp.ui.view.message;

import android.view.View;

import butterknife.ButterKnife;

import com.brilalor.datingapp.R;

public class PostMessageView$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.brilalor.datingapp.ui.view.message.PostMessageView target, Object source) {
    View view;
    // The description string names the field in the error ButterKnife raises when a required id is
    // not found in the source.
    view = finder.findRequiredView(source, R.id.iv_user_picture, "field 'mUserProfilePicture'");
    target.mUserProfilePicture = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.tv_user_name, "field 'mUserName'");
    target.mUserName = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.tv_chars_left_for_message, "field 'mCharsForMessage'");
    target.mCharsForMessage = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.iv_see_old_message, "field 'mOldMessages' and method 'onSeeOldMessagesClicked'");
    target.mOldMessages = view;
    // The debouncing listener filters rapid repeat clicks before calling doClick.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onSeeOldMessagesClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.et_message, "field 'mMessage'");
    target.mMessage = (android.widget.EditText) view;
  }

  /**
   * Nulls every injected field so the target no longer holds its views.
   */
  public static void reset(com.brilalor.datingapp.ui.view.message.PostMessageView target) {
    target.mUserProfilePicture = null;
    target.mUserName = null;
    target.mCharsForMessage = null;
    target.mOldMessages = null;
    target.mMessage = null;
  }
}
