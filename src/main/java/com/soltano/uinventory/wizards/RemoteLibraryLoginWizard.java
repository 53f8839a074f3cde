package com.soltano.uinventory.wizards;

import com.soltano.core.util.SoltanoLogger;
import com.soltano.uinventory.dav.client.WebdavClient;

import java.net.URL;

import org.eclipse.jface.wizard.Wizard;

/**
 * Used to display the user interface to create or modify a project's login
 * information.
 * 
 */
public class RemoteLibraryLoginWizard extends Wizard {
	private LoginPage page = null;
	private String username = null;
	private String password = null;
	private String href;

	/**
	 * Default constructor
	 */
	public RemoteLibraryLoginWizard(String href) {
		super();
		this.href = href;
		// The page is added in the constructor, so it exists before the dialog asks for pages.
		page = new LoginPage(href);
		addPage(page);
		setWindowTitle("uInventory Vault");
	} // RemoteLibraryLoginWizard

	/**
	 * Return the user name
	 * 
	 * @return String
	 */
	public String getUsername() {
		return username;
	} // getUsername

	/**
	 * Return the password
	 * 
	 * @return String
	 */
	public String getPassword() {
		return password;
	} // getPassword

	/**
	 * Called when finish is clicked. 
	 * @return true if the remote library could be accessed with the given login
	 */
	public boolean performFinish() {
		boolean success = true;
		// Copied before the check, so the getters return these values even when finish fails.
		username = page.getLoginUsername();
		password = page.getLoginPassword();

		try {
			// A malformed href is caught below and reported as a login failure.
			URL urlLibrary = new URL(href);
			// Success depends only on whether this constructor throws; the client is then
			// discarded.
			new WebdavClient(username, password, urlLibrary);
		} catch (Exception e) {
			// Returning false keeps the wizard open so the user can retry.
			success = false;
			SoltanoLogger.error("com.soltano.uinventory", e.getMessage(), e); // log
			page.setErrorMessage("Unable to access Remote Library with the given login name and password."); // over-ride message
		} // try
		return success;
	} // performFinish

} // class RemoteLibraryLoginWizard
