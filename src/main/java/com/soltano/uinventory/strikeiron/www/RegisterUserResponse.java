package com.soltano.uinventory.strikeiron.www;

/**
 * Reply of the marketplace RegisterUser operation (not used by the plug-in).
 */
public class RegisterUserResponse {

	public RegisterUserResponse() {
	}
}
