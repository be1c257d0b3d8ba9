/*
 * Represents one area with a name, a code and a country code, filled by Gson from JSON and exposed
 * as a key/value pair keyed by its code. Equality depends on code and country code, natural order
 * sorts by country then code, and compareNameTo gives the name order that AreasByCountry keeps its
 * lists in.
 */
package com.brilalor.datingapp.manager.location;

import android.support.annotation.NonNull;

import com.brilalor.datingapp.model.KeyValuePair;
import com.google.gson.annotations.SerializedName;

public class Area implements KeyValuePair, Comparable<Area> {
    @SerializedName("name") String name;
    @SerializedName("code") String code;
    @SerializedName("country") String countryCode;

    /**
     * Package-private no-argument constructor through which Gson creates instances before filling
     * the fields.
     */
    Area() {
    }

    private Area(String name) {
        this.name = name;

        // "/" is a placeholder code marking an area that is only meant for display
        // (see hasCode()).
        this.code = "/";
        countryCode = null;
    }

    /**
     * A display-only area has a null country code, so it equals every other display-only area
     * whatever its name, and it cannot take part in compareTo.
     */
    public static Area forDisplayOnly(String displayName) {
        return new Area(displayName);
    }

    public boolean hasCode() {
        return !"/".equals(code);
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getCountryCode() {
        return countryCode;
    }

    @Override
    public String getKey() {
        // String.valueOf turns a null code into the text "null" instead of throwing.
        return String.valueOf(code);
    }

    @Override
    public String getValue() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        // An area whose code is null equals nothing, not even itself; country codes match when
        // both are null or both are equal strings.
        return o instanceof Area && code != null && code.equals(((Area) o).code)
                && (countryCode == null && ((Area) o).countryCode == null
                || countryCode != null && countryCode.equals(((Area) o).countryCode));
    }

    @Override
    public int compareTo(@NonNull Area another) {
        // Both areas need non-null country codes and codes; the code breaks ties only between
        // areas of the same country.
        int countryCompare = countryCode.compareTo(another.countryCode);
        return countryCompare == 0 ? code.compareTo(another.code) : countryCompare;
    }

    public int compareNameTo(@NonNull Area another) {
        return name.compareTo(another.name);
    }

    @Override
    public String toString() {
        return new StringBuilder("[country:").append(countryCode).append(",code:")
                .append(code).append(",name:").append(name)
                .append(']')
                .toString();
    }
}
