package com.brilalor.marketplace;

/**
 * An app on a page of the featured apps pager.
 */
public interface MarketplaceFeaturedApp {
	String getAppTitle();

	String getAppDescription();

	String getAppIconUri();

	String getAppDownloadUri();
}
