/*
 * Holds coordinates and optional country and city names from Gson; isLocationValid treats exactly
 * 0,0, which is also the unset default, as invalid, and hasGeocodedLocation needs a non-empty
 * country or city.
 */
package com.brilalor.datingapp.model.config;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class UserLocation {
	@SerializedName("country_code")
	public String countryCode;
	@SerializedName("country")
	public String country;
	@SerializedName("city")
	public String city;
	@SerializedName("latitude")
	public double latitude;
	@SerializedName("longitude")
	public double longitude;

	public boolean forLoggedInUser;

	public boolean isLocationValid() {
		return latitude != 0 || longitude != 0;
	}

	public boolean hasGeocodedLocation() {
		return !TextUtils.isEmpty(country) || !TextUtils.isEmpty(city);
	}
}
