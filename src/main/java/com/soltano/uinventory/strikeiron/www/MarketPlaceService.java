package com.soltano.uinventory.strikeiron.www;

/**
 * One service of the StrikeIron marketplace: its name, WSDL address and description.
 * A value missing from the reply is null.
 */
public class MarketPlaceService {
	private String serviceName;
	private String wsdl;
	private String description;

	public MarketPlaceService() {
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public String getWSDL() {
		return wsdl;
	}

	public void setWSDL(String wsdl) {
		this.wsdl = wsdl;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
