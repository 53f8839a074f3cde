package com.soltano.uinventory.strikeiron.www;

/**
 * Request body of the marketplace RegisterUser operation (not used by the plug-in).
 */
public class RegisterUser {

	public RegisterUser() {
	}
}
