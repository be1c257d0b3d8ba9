/*
 * Binds the seven filter rows of a SearchFilterFragment to its fields by resource id, and clears
 * those fields again. inject must run once the layout exists so that each lookup in source can
 * find its view. reset puts every field back to null so the fragment no longer holds views that
 * are gone.
 */
package com.brilalor.datingapp.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.brilalor.datingapp.R;
import com.brilalor.datingapp.ui.view.filter.AgeFilterView;
import com.brilalor.datingapp.ui.view.profile.ItemView;

public class SearchFilterFragment$$ViewInjector {
  /**
   * Each lookup is required: a missing id fails here, naming the quoted field, instead of failing
   * later on a null field. The casts assume each id points to an ItemView, or to an AgeFilterView
   * for the age row.
   */
  public static void inject(ButterKnife.Finder finder, final com.brilalor.datingapp.ui.fragment.SearchFilterFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.item_filter_searchfor, "field 'mSearchForView'");
    target.mSearchForView = (ItemView) view;
    view = finder.findRequiredView(source, R.id.item_filter_countries, "field 'mCountriesView'");
    target.mCountriesView = (ItemView) view;
    view = finder.findRequiredView(source, R.id.item_filter_areas, "field 'mAreasView'");
    target.mAreasView = (ItemView) view;
    view = finder.findRequiredView(source, R.id.item_filter_age, "field 'mAgeView'");
    target.mAgeView = (AgeFilterView) view;
    view = finder.findRequiredView(source, R.id.item_filter_ethnicity, "field 'mEthnicityView'");
    target.mEthnicityView = (ItemView) view;
    view = finder.findRequiredView(source, R.id.item_filter_lookingfor, "field 'mLookingForView'");
    target.mLookingForView = (ItemView) view;
    view = finder.findRequiredView(source, R.id.item_filter_religion, "field 'mReligionView'");
    target.mReligionView = (ItemView) view;
  }

  public static void reset(com.brilalor.datingapp.ui.fragment.SearchFilterFragment target) {
    target.mSearchForView = null;
    target.mCountriesView = null;
    target.mAreasView = null;
    target.mAgeView = null;
    target.mEthnicityView = null;
    target.mLookingForView = null;
    target.mReligionView = null;
  }
}
