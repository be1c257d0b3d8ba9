/*
 * Gson fills four color strings, which the getters prefix with "#" and convert with
 * Color.parseColor once, caching the int in a private field and returning the cache afterwards.
 * Integer.MAX_VALUE marks both an unparsed cache and the result for an empty or missing string.
 */
package com.brilalor.datingapp.model.app;

import android.graphics.Color;
import android.text.TextUtils;

import com.brilalor.marketplace.MarketplaceStyle;
import com.google.gson.annotations.SerializedName;

/**
 * Represents Style promotion from server
 */
public class Style implements MarketplaceStyle {

	@SerializedName("page_control_circle_off_color")
	public String indicatorBkgColor;
	@SerializedName("page_control_circle_on_color")
	public String indicatorStripColor;
	@SerializedName("app_title_color")
	public String titleColor;
	@SerializedName("app_promotion_text_color")
	public String descriptionColor;

	/**
	 * A parsed color equal to Integer.MAX_VALUE (0x7FFFFFFF) can't be told apart from this
	 * unparsed mark, so it is parsed again on each call, giving the same value.
	 */
	private int bkg = Integer.MAX_VALUE;
	private int strip = Integer.MAX_VALUE;
	private int title = Integer.MAX_VALUE;
	private int desc = Integer.MAX_VALUE;

	@Override
	public int getIndicatorBackgroundColor() {
		int bkgColor = Integer.MAX_VALUE;

		if (!TextUtils.isEmpty(indicatorBkgColor)) {
			if (bkg != Integer.MAX_VALUE) {
				bkgColor = bkg;
			} else {
				// An unparsable string makes Color.parseColor throw IllegalArgumentException out
				// of this getter, leaving the cache unset.
				bkg = Color.parseColor("#" + indicatorBkgColor);
				bkgColor = bkg;
			}
		}

		return bkgColor;
	}

	@Override
	public int getIndicatorStripColor() {
		int stripColor = Integer.MAX_VALUE;

		if (!TextUtils.isEmpty(indicatorStripColor)) {
			if (strip != Integer.MAX_VALUE) {
				stripColor = strip;
			} else {
				strip = Color.parseColor("#" + indicatorStripColor);
				stripColor = strip;
			}
		}

		return stripColor;
	}

	@Override
	public int getTitleTextColor() {
		int titleColor = Integer.MAX_VALUE;

		if (!TextUtils.isEmpty(this.titleColor)) {
			if (title != Integer.MAX_VALUE) {
				titleColor = title;
			} else {
				title = Color.parseColor("#" + this.titleColor);
				titleColor = title;
			}
		}

		return titleColor;
	}

	@Override
	public int getDescriptionTextColor() {
		int descColor = Integer.MAX_VALUE;

		if (!TextUtils.isEmpty(descriptionColor)) {
			if (desc != Integer.MAX_VALUE) {
				descColor = desc;
			} else {
				desc = Color.parseColor("#" + descriptionColor);
				descColor = desc;
			}
		}

		return descColor;
	}
}
