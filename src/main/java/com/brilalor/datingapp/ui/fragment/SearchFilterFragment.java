/*
 * Lets the user edit a search filter and hands the edited filter back as a result. onCreate builds
 * a SearchFilter from the Map passed in the arguments. onViewCreated fills each row from that
 * filter, loads the country list and then the areas for the stored country, and only then attaches
 * listeners. Every change from a row is normalized, with empty, "any" or all-selected becoming
 * null, and written into the same SearchFilter. The first change publishes a result bundle that
 * holds that object.
 */
package com.brilalor.datingapp.ui.fragment;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.brilalor.datingapp.R;
import com.brilalor.datingapp.manager.location.Area;
import com.brilalor.datingapp.manager.location.CountriesProvider;
import com.brilalor.datingapp.manager.location.Country;
import com.brilalor.datingapp.model.SearchFilter;
import com.brilalor.datingapp.ui.view.filter.AgeFilterView;
import com.brilalor.datingapp.ui.view.profile.ItemView;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import rx.Observer;

public class SearchFilterFragment extends BaseFragment implements ItemView.ValueChangedListener {
    /**
     * Argument key under which the caller passes the starting filter as a serializable Map.
     */
    public static final String EXTRA_SEARCH_FILTER = "extra.SEARCH_FILTER";
    /**
     * Result key under which the edited SearchFilter is returned.
     */
    public static final String RESULT_SEARCH_FILTER = "result.SEARCH_FILTER";

    @InjectView(R.id.item_filter_searchfor)
    protected ItemView mSearchForView;

    @InjectView(R.id.item_filter_countries)
    protected ItemView mCountriesView;

    @InjectView(R.id.item_filter_areas)
    protected ItemView mAreasView;

    @InjectView(R.id.item_filter_age)
    protected AgeFilterView mAgeView;

    @InjectView(R.id.item_filter_ethnicity)
    protected ItemView mEthnicityView;

    @InjectView(R.id.item_filter_lookingfor)
    protected ItemView mLookingForView;

    @InjectView(R.id.item_filter_religion)
    protected ItemView mReligionView;

    private SearchFilter mSearchFilter;

    private CountriesProvider mCountriesProvider;

    /**
     * Area codes from the incoming filter, held until the first area list arrives so they can be
     * shown once, then cleared.
     */
    private Object mInitialAreasValue;

    /**
     * Stays null until the first edit; fillResultBundle uses it as a flag so the result is set
     * only once.
     */
    private Bundle mResult;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The caller must supply arguments with a Map under EXTRA_SEARCH_FILTER.
        Map searchFilter = (Map) getArguments().getSerializable(EXTRA_SEARCH_FILTER);

        mSearchFilter = SearchFilter.from(searchFilter);

        mCountriesProvider = CountriesProvider.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_search_filter, container, false);

        ButterKnife.inject(this, contentView);

        return contentView;
    }

    /**
     * Called on every change, but it builds and sets the result only the first time. If the user
     * makes no edit, no result is set at all.
     */
    private void fillResultBundle() {
        if (mResult == null) {
            mResult = new Bundle(1);
            mResult.putSerializable(RESULT_SEARCH_FILTER, mSearchFilter);
            mNavController.setResult(mResult);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Multi-choice rows with nothing stored show every choice as selected, which
        // onMultiChoiceValueChanged treats as no restriction.
        setAllChoiceValuesIfNoneAreSelected(mSearchForView, "search_for");
        setAllChoiceValuesIfNoneAreSelected(mEthnicityView, "ethnicities");
        setAllChoiceValuesIfNoneAreSelected(mLookingForView, "looking_for");
        setAllChoiceValuesIfNoneAreSelected(mReligionView, "religions");

        int minAge = mSearchFilter.getIntValue("min_age");
        int maxAge = mSearchFilter.getIntValue("max_age");

        mAgeView.setAgeRange(minAge, maxAge);

        // Captured before the country lookup starts, because the area observer uses it up on the
        // first area list.
        mInitialAreasValue = mSearchFilter.get("area_codes");

        setCountryChoicePairs();

        // Listeners are attached only after all starting values are in place, so filling the rows
        // cannot reach the change handlers.
        mSearchForView.setPropertyValueListener("search_for", this);
        mCountriesView.setPropertyValueListener("country_code", this);
        mAreasView.setPropertyValueListener("area_codes", this);
        mAgeView.setPropertyValueListener("min_age", "max_age", this);
        mEthnicityView.setPropertyValueListener("ethnicities", this);
        mLookingForView.setPropertyValueListener("looking_for", this);
        mReligionView.setPropertyValueListener("religions", this);
    }

    /**
     * Treats null, an empty array or an empty list as nothing chosen. For example, religions
     * stored as [] make the row select all of its choice keys, while ["a"] is passed to the row
     * unchanged.
     */
    private void setAllChoiceValuesIfNoneAreSelected(ItemView view, String property) {
        Object o = mSearchFilter.get(property);

        if (o == null || o instanceof Object[] && ((Object[]) o).length == 0 || o instanceof List<?> && ((List<?>) o).isEmpty()) {
            view.setValue(view.getChoiceKeys());
        } else {
            view.setValue(o);
        }
    }

    @Override
    protected void setActionBarTitle(ActionBar ab) {
        ab.setDisplayShowTitleEnabled(true);
        ab.setTitle(R.string.title_search_filter);
    }

    @Override
    public void onTextValueChanged(ItemView view, String propertyId, String value) {
        // An empty string and the "any" key both mean no restriction and are stored as null.
        if (TextUtils.isEmpty(value) || ItemView.CHOICE_GROUP_SELECT_ANY_KEY.equals(value)) {
            value = null;
        }

        // A new country reloads the area choices. By then the initial areas have been used, so the
        // observer leaves no area selected.
        if ("country_code".equals(propertyId)) {
            updateAreasChoicePairs(value);
        }

        mSearchFilter.insert(propertyId, value);

        fillResultBundle();
    }

    private void setCountryChoicePairs() {
        mCountriesProvider.getCountries(new Observer<List<Country>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(List<Country> countries) {

                // The row may be gone by the time the list arrives; this check skips the update in
                // that case.
                if (mCountriesView != null) {
                    mCountriesView.setChoiceKeyValuePairs(countries);

                    // Restores the stored country and requests its areas; this is the path by
                    // which the first area list is loaded.
                    String countryCode = (String) mSearchFilter.getValue("country_code");

                    mCountriesView.setSelectedKeys(countryCode);

                    updateAreasChoicePairs(countryCode);
                }
            }
        });
    }

    private void updateAreasChoicePairs(String countryCode) {
        // Results arrive in mAreaRetrieveObserver, which is shared by the initial load and every
        // country change.
        CountriesProvider areasProvider = CountriesProvider.getInstance();
        areasProvider.getAreasByCountry(countryCode, mAreaRetrieveObserver);
    }

    private Observer<List<Area>> mAreaRetrieveObserver = new Observer<List<Area>>() {
        @Override
        public void onCompleted() {

        }

        @Override
        public void onError(Throwable e) {

        }

        @Override
        public void onNext(List<Area> areas) {
            if (mAreasView != null) {
                mAreasView.setChoiceKeyValuePairs(areas);

                // On the first list, show the incoming area codes. On every later list, select
                // nothing, so areas picked for a previous country do not stay selected.
                if (mInitialAreasValue != null) {
                    mAreasView.setValue(mInitialAreasValue);
                    mInitialAreasValue = null;
                } else {
                    mAreasView.setSelectedKeys();
                }
            }
        }
    };

    @Override
    public void onMultiChoiceValueChanged(ItemView view, String propertyId, String[] keys) {
        // Example: in a multi-choice row with four choices, four keys store null, and so do an
        // empty array or the "any" key alone. Keys ["x","y"] store that two-item list.
        List<String> keysList = null;

        // Nothing selected, everything selected or "any" selected means no restriction
        if (keys != null && keys.length != 0
                && !(view.isMultiChoice() && keys.length == view.getChoiceCount())
                && !(keys.length == 1 && ItemView.CHOICE_GROUP_SELECT_ANY_KEY.equals(keys[0]))) {
            keysList = Arrays.asList(keys);
        }

        // Stores either the kept keys or null, the same way onTextValueChanged stores a single
        // value.
        mSearchFilter.insert(propertyId, keysList);

        fillResultBundle();
    }
}
