/*
 * Holds areas grouped by country code, each list kept sorted by name, together with the server's
 * validity and last-update times; Gson stores it as a whole. from builds one from a server
 * response, and copyAreasFrom merges later responses into the same map, replacing areas with the
 * same code and country. CountriesProvider reads isValid to decide when to refresh and
 * getLastUpdateTime to choose what to request.
 */
package com.brilalor.datingapp.manager.location;

import android.text.format.DateUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

class AreasByCountry {
    /**
     * Grace period: areas still count as valid for up to one hour after validUntil has passed.
     */
    private static final long ACCEPTABLE_VALIDITY_FUTURE_DURATION = DateUtils.HOUR_IN_MILLIS;

    @SerializedName("areas") private HashMap<String, ArrayList<Area>> areasByCountry;
    @SerializedName("valid_until") private long validUntil;
    @SerializedName("last_updated") private long lastUpdated;

    /**
     * A response with no areas leaves the map null, so forCountry then returns an empty list for
     * every country.
     */
    static AreasByCountry from(AreaRequest.Response response) {
        AreasByCountry areasByCountry = new AreasByCountry();
        areasByCountry.copyAreasFrom(response.areas);
        areasByCountry.setValidUntil(response.valid_until);
        areasByCountry.setLastUpdated(response.last_updated);
        return areasByCountry;
    }

    /**
     * A null or empty list changes nothing; otherwise each area is inserted into its country's
     * list one at a time, keeping each list sorted after every insert.
     */
    void copyAreasFrom(List<Area> areasListToCopy) {
        if (areasListToCopy == null || areasListToCopy.isEmpty()) {
            return;
        }
        if (areasByCountry == null) {
            areasByCountry = new HashMap<>(areasListToCopy.size());
        }
        for (int i = 0; i < areasListToCopy.size(); i++) {
            Area areaToAdd = areasListToCopy.get(i);
            // A null country code is a legal HashMap key, so areas without one share a single
            // list.
            List<Area> areas = ensureListForCountryIsCreated(areaToAdd.countryCode);
            addWhileMaintainingLexicographicOrder(areas, areaToAdd);
        }
    }

    /**
     * An area with the same country and code is taken out first, so it is replaced, at the place
     * of its new name. The new area goes before the first area whose name sorts higher. Adding
     * "Beta" to [Alpha, Gamma] gives [Alpha, Beta, Gamma].
     */
    private void addWhileMaintainingLexicographicOrder(List<Area> areas, Area areaToAdd) {
        // equals, unlike compareTo, takes areas without a country code.
        areas.remove(areaToAdd);
        for (int i = 0; i < areas.size(); i++) {
            Area area = areas.get(i);
            if (area.compareNameTo(areaToAdd) > 0) {
                areas.add(i, areaToAdd);
                return;
            }
        }
        areas.add(areaToAdd);
    }

    private List<Area> ensureListForCountryIsCreated(String countryCode) {
        ArrayList<Area> areas = areasByCountry.get(countryCode);
        if (areas == null) {
            areas = new ArrayList<>(5);
            areasByCountry.put(countryCode, areas);
        }
        return areas;
    }

    /**
     * Times are compared in epoch milliseconds: with validUntil at 10:30, a check at 11:15 gives
     * 10:15 < 10:30 and is valid, while a check at 11:31 gives 10:31 and is not.
     */
    public boolean isValid() {
        long acceptableLastUpdateTime = System.currentTimeMillis()
                - ACCEPTABLE_VALIDITY_FUTURE_DURATION;
        return validUntil > acceptableLastUpdateTime;
    }

    /**
     * Returns the stored list itself rather than a copy; an unknown country, or a map that was
     * never filled, gives an immutable empty list.
     */
    public List<Area> forCountry(String countryCode) {
        List<Area> areas = null;
        if (areasByCountry != null) {
            areas = areasByCountry.get(countryCode);
        }
        return areas != null ? areas : Collections.<Area> emptyList();
    }

    public long getLastUpdateTime() {
        return lastUpdated;
    }

    void setValidUntil(long validUntil) {
        this.validUntil = validUntil;
    }

    void setLastUpdated(long lastUpdated) {
        this.lastUpdated = lastUpdated;
    }
}
