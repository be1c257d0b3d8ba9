/*
 * Binds the manual login fragment's view fields to views found by id in the given source, and
 * attaches click handlers for the forgot-password link and both login buttons. The reset method
 * nulls the same seven fields. inject must run only once the layout containing every listed id
 * exists, because each lookup is required.
 */
package com.brilalor.datingapp.ui.fragment;

import android.view.View;
import android.widget.TextSwitcher;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.brilalor.datingapp.R;
import com.brilalor.datingapp.ui.view.ProgressViewAnimator;
import com.brilalor.datingapp.ui.view.profile.ItemView;

public class ManualLoginFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ManualLoginFragment target, Object source) {
    View view;
    // Each required lookup takes a description of the field or method it serves, which is reported
    // when the id is missing from the source.
    view = finder.findRequiredView(source, R.id.pva_manual_login, "field 'mViewAnimator'");
    target.mViewAnimator = (ProgressViewAnimator) view;
    view = finder.findRequiredView(source, R.id.ts_message, "field 'mMessageView'");
    target.mMessageView = (TextSwitcher) view;
    view = finder.findRequiredView(source, R.id.piv_messenger, "field 'mMessengerView'");
    target.mMessengerView = (ItemView) view;
    view = finder.findRequiredView(source, R.id.piv_messenger_id, "field 'mMessengerIdView'");
    target.mMessengerIdView = (ItemView) view;
    view = finder.findRequiredView(source, R.id.tv_secret_question, "field 'mQuestionView'");
    target.mQuestionView = (TextView) view;
    view = finder.findRequiredView(source, R.id.piv_secret_answer, "field 'mAnswerView'");
    target.mAnswerView = (ItemView) view;
    view = finder.findRequiredView(source, R.id.tv_forgot_password, "field 'mForgotPasswordView' and method 'onForgotPasswordClicked'");
    target.mForgotPasswordView = (TextView) view;
    // The debouncing listener suppresses rapid repeated clicks, so a double tap does not call the
    // handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onForgotPasswordClicked();
      }
    });
    // The login button has no field on the fragment, so only its click is bound.
    view = finder.findRequiredView(source, R.id.bt_login, "method 'onLoginClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onLoginClicked();
      }
    });
    // Both buttons call the same handler, and the fragment decides from its own state which
    // sign-in step to run.
    view = finder.findRequiredView(source, R.id.bt_submit, "method 'onLoginClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onLoginClicked();
      }
    });
  }

  /**
   * Only the view fields are cleared; the click listeners set in inject are not removed from the
   * views.
   */
  public static void reset(ManualLoginFragment target) {
    target.mViewAnimator = null;
    target.mMessageView = null;
    target.mMessengerView = null;
    target.mMessengerIdView = null;
    target.mQuestionView = null;
    target.mAnswerView = null;
    target.mForgotPasswordView = null;
  }
}
