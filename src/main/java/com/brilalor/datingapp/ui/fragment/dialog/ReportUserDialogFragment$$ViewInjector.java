/*
 * Binds ReportUserDialogFragment's layout. inject stores the info text view in the fragment and
 * wires the report and cancel buttons to its handlers, and reset clears the stored view. inject
 * must run after the layout is inflated, because each lookup searches source for its id and fails
 * if the id is absent.
 */
package com.brilalor.datingapp.ui.fragment.dialog;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.brilalor.datingapp.R;

public class ReportUserDialogFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ReportUserDialogFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_report_user_info, "field 'mReportInfoView'");
    target.mReportInfoView = (TextView) view;
    view = finder.findRequiredView(source, R.id.bt_report_user, "method 'onReportUser'");
    // The debouncing listener keeps a quick double tap from calling onReportUser twice.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onReportUser();
        }
      });
    view = finder.findRequiredView(source, R.id.bt_report_cancel, "method 'onReportCancel'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onReportCancel();
        }
      });
  }

  public static void reset(ReportUserDialogFragment target) {
    target.mReportInfoView = null;
  }
}
