/*
 * Binds ReviewDialog's layout. inject fills the title and message view fields and routes the now,
 * never and later buttons to their handlers; reset nulls only the two fields and leaves the
 * listeners on the views. Every lookup is required, so a layout missing any of the five ids fails
 * at inject time, with the quoted member named in the error.
 */
package com.brilalor.datingapp.ui.fragment.dialog;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.brilalor.datingapp.R;

public class ReviewDialog$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ReviewDialog target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_review_title, "field 'mTitleView'");
    target.mTitleView = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_review_message, "field 'mMessageView'");
    target.mMessageView = (TextView) view;
    view = finder.findRequiredView(source, R.id.bt_review_now, "method 'onReviewClicked'");
    // The listener is debounced so that a fast double tap cannot open the store page twice.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onReviewClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.bt_review_never, "method 'onReviewNeverClicked'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onReviewNeverClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.bt_review_later, "method 'onReviewLaterClicked'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onReviewLaterClicked();
        }
      });
  }

  public static void reset(ReviewDialog target) {
    target.mTitleView = null;
    target.mMessageView = null;
  }
}
