/*
 * Binds PromoImageDialog's three view fields from an inflated layout and wires its two click
 * handlers. ButterKnife.inject(target, view) reaches inject, and ButterKnife.reset reaches reset.
 */
package com.brilalor.datingapp.ui.fragment.dialog;

import android.view.View;
import android.widget.ProgressBar;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.brilalor.datingapp.R;
import com.brilalor.datingapp.ui.view.ProgressImageView;

public class PromoImageDialog$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final PromoImageDialog target, Object source) {
    View view;
    // findRequiredView fails with an exception carrying this description when the id is absent, so
    // the layout must contain all three views.
    view = finder.findRequiredView(source, R.id.iv_promo_image, "field 'mPromoImageView' and method 'onPromoImageClicked'");
    target.mPromoImageView = (ProgressImageView) view;
    // DebouncingOnClickListener ignores a repeat click that arrives before it re-enables itself,
    // so a quick double tap calls the handler once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onPromoImageClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.bt_promo_exit, "field 'mPromoExitButton' and method 'onPromoExitClicked'");
    target.mPromoExitButton = view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onPromoExitClicked();
        }
      });
    target.mPromoLoadingBar = (ProgressBar) finder.findRequiredView(source, R.id.pb_promo_loading, "field 'mPromoLoadingBar'");
  }

  /**
   * Clears the view references so the fragment stops holding them; inject must run again before
   * the fields are used.
   */
  public static void reset(PromoImageDialog target) {
    target.mPromoImageView = null;
    target.mPromoExitButton = null;
    target.mPromoLoadingBar = null;
  }
}
