/*
 * Stand-in for the maker's design tool: only the members that the uInventory plug-in calls.
 */
package com.soltano.licencing.exception;

/** The licence server refused the features asked for. */
public class LicenseCheckException extends Exception {
	private static final long serialVersionUID = 1L;

	public LicenseCheckException(String message) {
		super(message);
	}
}
