package com.soltano.uinventory.strikeiron.www;

/**
 * Request body of the marketplace GetUserInformation operation (not used by the plug-in).
 */
public class GetUserInformation {

	public GetUserInformation() {
	}
}
