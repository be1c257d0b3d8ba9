package com.brilalor.marketplace;

/**
 * Colours for the marketplace screen. A getter returns Integer.MAX_VALUE when its colour is not
 * set; the screen then keeps its own colour.
 */
public interface MarketplaceStyle {
	int getIndicatorBackgroundColor();

	int getIndicatorStripColor();

	int getTitleTextColor();

	int getDescriptionTextColor();
}
