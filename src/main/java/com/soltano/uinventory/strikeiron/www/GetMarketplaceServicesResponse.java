package com.soltano.uinventory.strikeiron.www;

/**
 * Reply of the marketplace GetMarketplaceServices operation: the list of services.
 */
public class GetMarketplaceServicesResponse {
	// Never null, so callers can go straight to the array
	private ArrayOfMarketPlaceService marketPlaceServices = new ArrayOfMarketPlaceService();

	public GetMarketplaceServicesResponse() {
	}

	public ArrayOfMarketPlaceService getMarketPlaceServices() {
		return marketPlaceServices;
	}

	public void setMarketPlaceServices(ArrayOfMarketPlaceService marketPlaceServices) {
		this.marketPlaceServices = marketPlaceServices;
	}
}
