package com.soltano.uinventory.strikeiron.www;

/**
 * Wrapper around the services listed by the marketplace, in reply order.
 */
public class ArrayOfMarketPlaceService {
	private MarketPlaceService[] marketPlaceService = new MarketPlaceService[0];

	public ArrayOfMarketPlaceService() {
	}

	public MarketPlaceService[] getMarketPlaceService() {
		return marketPlaceService;
	}

	public void setMarketPlaceService(MarketPlaceService[] marketPlaceService) {
		this.marketPlaceService = marketPlaceService;
	}
}
