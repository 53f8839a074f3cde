/*
 * Stand-in for the maker's design tool: only the members that the uInventory plug-in calls.
 */
package com.soltano.licencing.exception;

/** Several of the features asked for were refused. */
public class CompoundLicenseException extends Exception {
	private static final long serialVersionUID = 1L;

	public CompoundLicenseException(String message) {
		super(message);
	}
}
