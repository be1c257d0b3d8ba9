/*
 * Carries a single mutable flag, isProviderEnabled, false by default.
 */
package com.brilalor.datingapp.model.app;

public class LocationProviderEvent {
	public boolean isProviderEnabled;
}
