/*
 * Enumerates one network, pairing a display name with an app package name; both are fixed per
 * constant and read through getters.
 */
package com.brilalor.datingapp.model.app;

import java.io.Serializable;

public enum SocialNetwork implements Serializable {
	KIK("KiK", "kik.android");

	private String name;
	private String appPackage;

	SocialNetwork(String name, String appPackage) {
		this.name = name;
		this.appPackage = appPackage;
	}

	public String getAppName() {
		return this.name;
	}

	public String getAppPackage() {
		return this.appPackage;
	}
}
