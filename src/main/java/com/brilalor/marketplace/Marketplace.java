package com.brilalor.marketplace;

import java.util.ArrayList;
import java.util.List;

/**
 * What the marketplace screen shows: the featured apps of the pager and the apps of the list.
 * A list that is not set, or set to null, is empty.
 */
public class Marketplace {
	private List<MarketplaceFeaturedApp> mFeaturedApps = new ArrayList<MarketplaceFeaturedApp>();
	private List<MarketplaceApp> mMarketplaceApps = new ArrayList<MarketplaceApp>();

	public void setFeaturedApps(List<? extends MarketplaceFeaturedApp> featuredApps) {
		mFeaturedApps = new ArrayList<MarketplaceFeaturedApp>();
		if (featuredApps != null) {
			mFeaturedApps.addAll(featuredApps);
		}
	}

	public void setMarketplaceApps(List<? extends MarketplaceApp> marketplaceApps) {
		mMarketplaceApps = new ArrayList<MarketplaceApp>();
		if (marketplaceApps != null) {
			mMarketplaceApps.addAll(marketplaceApps);
		}
	}

	List<MarketplaceFeaturedApp> getFeaturedApps() {
		return mFeaturedApps;
	}

	List<MarketplaceApp> getMarketplaceApps() {
		return mMarketplaceApps;
	}
}
