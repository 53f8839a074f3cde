package com.soltano.uinventory.strikeiron.ws;

/**
 * Content of the StrikeIron LicenseInfo SOAP header: the registered user.
 */
public class LicenseInfo {
	private RegisteredUserE registeredUser;

	public LicenseInfo() {
	}

	public RegisteredUserE getRegisteredUser() {
		return registeredUser;
	}

	public void setRegisteredUser(RegisteredUserE registeredUser) {
		this.registeredUser = registeredUser;
	}
}
