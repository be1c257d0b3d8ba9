/*
 * Gson maps a marketplace app entry's name, promotion text, icon, download URL and hot/new flags
 * into public fields, and each getter returns its field unchanged through the MarketplaceApp and
 * MarketplaceFeaturedApp interfaces.
 */
package com.brilalor.datingapp.model.app;

import com.brilalor.marketplace.MarketplaceApp;
import com.brilalor.marketplace.MarketplaceFeaturedApp;
import com.google.gson.annotations.SerializedName;

public class MarketApplication implements MarketplaceApp, MarketplaceFeaturedApp {
	@SerializedName("name")
	public String title;
	@SerializedName("promotion_text")
	public String description;
	@SerializedName("app_icon")
	public String icon;
	@SerializedName("download_url")
	public String url;
	/**
	 * A missing is_hot or is_new key leaves its flag at the boolean default, false.
	 */
	@SerializedName("is_hot")
	public boolean isHot;
	@SerializedName("is_new")
	public boolean isNew;

	@Override
	public String getAppTitle() {
		return title;
	}

	@Override
	public String getAppDescription() {
		return description;
	}

	@Override
	public String getAppIconUri() {
		return icon;
	}

	@Override
	public String getAppDownloadUri() {
		return url;
	}

	@Override
	public boolean isAppInHotList() {
		return isHot;
	}

	@Override
	public boolean isAppInNewList() {
		return isNew;
	}
}
