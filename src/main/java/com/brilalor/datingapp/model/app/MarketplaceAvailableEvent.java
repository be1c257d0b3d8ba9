/*
 * Carries one availability flag; the no-argument constructor leaves it at its initial value of
 * true.
 */
package com.brilalor.datingapp.model.app;

public class MarketplaceAvailableEvent {
	public boolean marketplaceAvailable = true;

	public MarketplaceAvailableEvent(boolean marketplaceAvailable) {
		this.marketplaceAvailable = marketplaceAvailable;
	}

	public MarketplaceAvailableEvent() {
	}
}
