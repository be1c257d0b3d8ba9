/*
 * Carries a single mutable isOnline flag, false by default.
 */
package com.brilalor.datingapp.model.app;

public class NetworkConnectionEvent {
	public boolean isOnline;
}
