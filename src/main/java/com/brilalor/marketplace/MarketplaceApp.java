package com.brilalor.marketplace;

/**
 * An app in the marketplace list.
 */
public interface MarketplaceApp {
	String getAppTitle();

	String getAppDescription();

	String getAppIconUri();

	String getAppDownloadUri();

	/** Shown with the "hot" label. */
	boolean isAppInHotList();

	/** Shown with the "new" label when it is not hot. */
	boolean isAppInNewList();
}
