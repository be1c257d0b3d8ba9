/*
 * Connects SettingsFragment to its inflated layout by looking up each required view by id. It
 * stores the reminder switch and the days text view in the fragment's fields, and it routes the
 * switch toggle and six row clicks to fragment methods. inject has to run after the layout exists,
 * and the fragment calls it from onCreateView. reset clears the two stored views from
 * onDestroyView. The click handlers extend DebouncingOnClickListener, which drops rapid repeat
 * clicks.
 */
package com.brilalor.datingapp.ui.fragment;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.brilalor.datingapp.R;

public class SettingsFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final SettingsFragment target, Object source) {
    View view;
    // findRequiredView fails when the id is missing from the layout. The description string names
    // the field and method that need the view, for the error message.
    view = finder.findRequiredView(source, R.id.sw_reminder_enabled, "field 'mEnabledSwitch' and method 'onReminderCheckedChanged'");
    target.mEnabledSwitch = (CompoundButton) view;
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override public void onCheckedChanged(
          CompoundButton p0,
          boolean p1
        ) {
          // Only the new checked state is forwarded; the button argument is dropped.
          target.onReminderCheckedChanged(p1);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_reminder_days, "field 'mDaysTextView'");
    target.mDaysTextView = (TextView) view;
    view = finder.findRequiredView(source, R.id.piv_review, "method 'reviewApp'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.reviewApp();
        }
      });
    view = finder.findRequiredView(source, R.id.piv_shareapp, "method 'shareApp'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.shareApp();
        }
      });
    view = finder.findRequiredView(source, R.id.piv_feedback, "method 'sendFeedback'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.sendFeedback();
        }
      });
    view = finder.findRequiredView(source, R.id.piv_tutorial, "method 'onTutorialButtonClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onTutorialButtonClick();
        }
      });
    view = finder.findRequiredView(source, R.id.piv_delete, "method 'onDeleteAccount'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onDeleteAccount();
        }
      });
    // The whole reminder row, not the switch, feeds onClick. That method either switches the
    // reminder on or opens the reminder dialog.
    view = finder.findRequiredView(source, R.id.il_reminder_container, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
  }

  /**
   * Only the two stored field references are nulled; listeners set in inject remain on their
   * views.
   */
  public static void reset(SettingsFragment target) {
    target.mEnabledSwitch = null;
    target.mDaysTextView = null;
  }
}
