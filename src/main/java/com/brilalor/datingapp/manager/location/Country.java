/*
 * Country code and name, read by Gson from the short keys k and n and exposed as a key/value pair
 * keyed by the code; equality and hash depend on the code alone.
 */
package com.brilalor.datingapp.manager.location;

import com.brilalor.datingapp.model.KeyValuePair;
import com.google.gson.annotations.SerializedName;

public class Country implements KeyValuePair {
    @SerializedName("k") String code;
    @SerializedName("n") String name;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    @Override
    public String getKey() {
        return code;
    }

    @Override
    public String getValue() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        // Equal only when both codes are non-null and match, so a country with a null code equals
        // nothing, not even itself.
        return o instanceof Country && ((Country) o).code != null
                && ((Country) o).code.equals(this.code);
    }

    @Override
    public int hashCode() {
        // Follows equals: equal countries share a code.
        return code != null ? code.hashCode() : 0;
    }
}
