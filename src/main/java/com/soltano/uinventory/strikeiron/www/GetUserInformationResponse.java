package com.soltano.uinventory.strikeiron.www;

/**
 * Reply of the marketplace GetUserInformation operation (not used by the plug-in).
 */
public class GetUserInformationResponse {

	public GetUserInformationResponse() {
	}
}
