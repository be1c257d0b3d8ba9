/*
 * Holds search criteria as an ExtendedMap keyed by the property names below, and is Serializable
 * so it can be stored or passed as a whole. from turns any map into a filter, and
 * getDefaultSearchFor builds the search_for value from the user's gender and orientation.
 */
package com.brilalor.datingapp.model;

import com.brilalor.datingapp.utils.ExtendedMap;

import java.io.Serializable;
import java.util.Map;

public class SearchFilter extends ExtendedMap implements Serializable {

    /**
     * Map keys for the filter's entries.
     */
    public static final String PROPERTY_SEARCH_COUNTRY_CODE = "country_code";
    public static final String PROPERTY_SEARCH_AREA_CODES = "area_codes";
    public static final String PROPERTY_SEARCH_FOR = "search_for";
    public static final String PROPERTY_MIN_AGE = "min_age";
    public static final String PROPERTY_MAX_AGE = "max_age";
    public static final String PROPERTY_PAGE = "page";
    public static final String PROPERTY_PER_PAGE = "per_page";
    public static final String PROPERTY_LOOKING_FOR = "looking_for";
    public static final String PROPERTY_ETHNICITIES = "ethnicities";
    public static final String PROPERTY_RELIGIONS = "religions";

    /**
     * Tokens that getDefaultSearchFor joins into values such as hetero-women.
     */
    private static final String SEX_GENDER_SEPARATOR = "-";
    private static final String SEX_BI = "bi";
    private static final String SEX_HETERO = "hetero";
    private static final String SEX_HOMO = "homo";
    private static final String GENDER_MALE = "men";
    private static final String GENDER_FEMALE = "women";

    /**
     * A SearchFilter argument is returned as the same instance, not a copy, so changes to the
     * result show in the caller's object. Any other map goes to the map constructor, and null
     * yields an empty filter.
     */
    public static SearchFilter from(Map map) {
        SearchFilter searchFilter;
        if (map instanceof SearchFilter)
            searchFilter = (SearchFilter) map;
        else if (map != null)
            searchFilter = new SearchFilter(map);
        else
            searchFilter = new SearchFilter();
        return searchFilter;
    }

    public SearchFilter() {
        // nothing to do here
    }

    public SearchFilter(Map map) {
        super(map);
    }

    /**
     * Builds "orientation-sought gender". Example: a male with "heterosexual" gives
     * "hetero-women", a male with "homosexual" gives "homo-men"; a female with a null orientation
     * gives "bi-men".
     */
    public static String getDefaultSearchFor(int userGender, String orientation) {
        StringBuilder builder = new StringBuilder();

        // Only the exact heterosexual and homosexual constants match; bisexual, any other string
        // and null all give bi.
        if (UserProfile.SEX_ORIENTATION_HETERO.equals(orientation))
            builder.append(SEX_HETERO);
        else if (UserProfile.SEX_ORIENTATION_HOMO.equals(orientation))
            builder.append(SEX_HOMO);
        else
            builder.append(SEX_BI);

        builder.append(SEX_GENDER_SEPARATOR);

        // A homosexual user seeks their own gender, everyone else the opposite one. Any gender
        // value other than GENDER_MALE counts as female.
        if ((UserProfile.GENDER_MALE == userGender) != UserProfile.SEX_ORIENTATION_HOMO.equals(orientation))
            builder.append(GENDER_FEMALE);
        else
            builder.append(GENDER_MALE);

        return builder.toString();
    }
}
