/*
 * Binds a SearchTabsFragment layout to the fragment: the tab strip and results pager go into its
 * fields, and a click on the optional tutorial button calls onCloseTutorialClicked. reset drops
 * the two view references.
 */
package com.brilalor.datingapp.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.brilalor.datingapp.R;
import com.brilalor.datingapp.ui.view.SearchResultsViewPager;
import com.brilalor.datingapp.ui.view.SlidingTabLayout;

public class SearchTabsFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final SearchTabsFragment target, Object source) {
    View view;
    // A required lookup fails when the id is missing, and the quoted field name goes into that
    // failure's message.
    view = finder.findRequiredView(source, R.id.stl_search, "field 'mViewPagerIndicator'");
    target.mViewPagerIndicator = (SlidingTabLayout) view;
    view = finder.findRequiredView(source, R.id.vp_search, "field 'mViewPager'");
    target.mViewPager = (SearchResultsViewPager) view;
    // An optional lookup returns null when the id is absent, so a listener is set only if the
    // layout has that button.
    view = finder.findOptionalView(source, R.id.bt_post_tutorial_ok);
    if (view != null) {
      view.setOnClickListener(
        new DebouncingOnClickListener() {
          @Override public void doClick(View p0) {
            target.onCloseTutorialClicked();
          }
        });
    }
  }

  /**
   * Only the field references are cleared; a listener already set on the tutorial button stays on
   * it.
   */
  public static void reset(SearchTabsFragment target) {
    target.mViewPagerIndicator = null;
    target.mViewPager = null;
  }
}
