/*
 * Stand-in for the maker's design tool: only the members that the uInventory plug-in calls.
 */
package com.soltano.licencing;

import com.soltano.licencing.exception.CompoundLicenseException;
import com.soltano.licencing.exception.LicenseCheckException;

/**
 * The licence check. This stand-in has no licence server behind it: every check is refused.
 */
public class Licensor {

	public static void validateLicense(String[] features) throws LicenseCheckException, CompoundLicenseException {
		throw new LicenseCheckException("No licence for " + String.join(", ", features));
	}
}
