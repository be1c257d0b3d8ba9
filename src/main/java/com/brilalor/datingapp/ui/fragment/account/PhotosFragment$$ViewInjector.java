/*
 * Binds the photo grid fragment's progress animator, grid and empty-text views from an inflated
 * layout and routes grid item taps back to the fragment; reset clears those view fields again.
 */
package com.brilalor.datingapp.ui.fragment.account;

import android.view.View;

import butterknife.ButterKnife;

import com.brilalor.datingapp.R;

/**
 * Generated code from Butter Knife. Do not modify!
 */
public class PhotosFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.brilalor.datingapp.ui.fragment.account.PhotosFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.pva_photos, "field 'mViewAnimator'");
    target.mViewAnimator = (com.brilalor.datingapp.ui.view.ProgressViewAnimator) view;
    // The grid is looked up once and serves both as the mGridView field and as the target of the
    // item click listener.
    view = finder.findRequiredView(source, R.id.grid_view, "field 'mGridView' and method 'onItemClick'");
    target.mGridView = (android.widget.GridView) view;
    ((android.widget.AdapterView<?>) view).setOnItemClickListener(
      new android.widget.AdapterView.OnItemClickListener() {
        @Override public void onItemClick(
          android.widget.AdapterView<?> p0,
          android.view.View p1,
          int p2,
          long p3
        ) {
          // Only the tapped position (p2) reaches the fragment; the parent view, row view and row
          // id are dropped.
          target.onItemClick(p2);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_list_empty, "field 'mEmptyTextView'");
    target.mEmptyTextView = (android.widget.TextView) view;
  }

  /**
   * Nulls the same three fields that inject sets; the click listener stays attached to the grid
   * view.
   */
  public static void reset(com.brilalor.datingapp.ui.fragment.account.PhotosFragment target) {
    target.mViewAnimator = null;
    target.mGridView = null;
    target.mEmptyTextView = null;
  }
}
