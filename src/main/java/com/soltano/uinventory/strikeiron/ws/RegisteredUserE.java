package com.soltano.uinventory.strikeiron.ws;

/**
 * The RegisteredUser part of the StrikeIron LicenseInfo SOAP header: the user id (licence key)
 * the marketplace service is called with.
 */
public class RegisteredUserE {
	private String userID;

	public RegisteredUserE() {
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}
}
