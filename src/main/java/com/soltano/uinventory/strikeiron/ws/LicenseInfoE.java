package com.soltano.uinventory.strikeiron.ws;

/**
 * The LicenseInfo SOAP header element sent with every marketplace call.
 */
public class LicenseInfoE {
	private LicenseInfo licenseInfo;

	public LicenseInfoE() {
	}

	public LicenseInfo getLicenseInfo() {
		return licenseInfo;
	}

	public void setLicenseInfo(LicenseInfo licenseInfo) {
		this.licenseInfo = licenseInfo;
	}
}
