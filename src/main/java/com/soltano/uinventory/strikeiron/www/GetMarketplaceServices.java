package com.soltano.uinventory.strikeiron.www;

/**
 * Request body of the marketplace GetMarketplaceServices operation.
 */
public class GetMarketplaceServices {
	private boolean useCustomWSDL;

	public GetMarketplaceServices() {
	}

	public boolean getUseCustomWSDL() {
		return useCustomWSDL;
	}

	public void setUseCustomWSDL(boolean useCustomWSDL) {
		this.useCustomWSDL = useCustomWSDL;
	}
}
