/*
 * Binds PostMessageFragment's two view fields from a layout and clears them again: inject looks up
 * each view by id through the ButterKnife finder and casts it into its field, and reset nulls both
 * fields so the fragment no longer holds the views.
 */
package com.brilalor.datingapp.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.brilalor.datingapp.R;
import com.brilalor.datingapp.ui.view.message.PostMessageProgressView;
import com.brilalor.datingapp.ui.view.message.PostMessageView;

public class PostMessageFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.brilalor.datingapp.ui.fragment.PostMessageFragment target, Object source) {
    View view;
    // findRequiredView fails, naming the field in the message, when the id is absent from the
    // source.
    view = finder.findRequiredView(source, R.id.post_message_layout, "field 'mPostMessageView'");
    target.mPostMessageView = (PostMessageView) view;
    view = finder.findRequiredView(source, R.id.post_message_progress, "field 'mPostMessageProgressView'");
    target.mPostMessageProgressView = (PostMessageProgressView) view;
  }

  public static void reset(com.brilalor.datingapp.ui.fragment.PostMessageFragment target) {
    target.mPostMessageView = null;
    target.mPostMessageProgressView = null;
  }
}
