package com.soltano.uinventory.wizards;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Displays a wizard page which allows setting of login and password.
 */
public class LoginPage extends WizardPage {
	private String username;
	private String password;
	private LoginComposite composite = null;
	private String serverhref;

	private static final String PAGE_ID = "LoginPage";

	/**
	 * Create the wizard.
	 */
	public LoginPage(String serverhref) {
		super( PAGE_ID );
		this.serverhref = serverhref;		
		// Starts incomplete; only validate() can complete it.
		setPageComplete(false);

		setTitle("Login");
		setDescription("Enter login information for the host server."); //$NON-NLS-1$
	} // LoginPage

	/**
	 * Returns the contents of the Login field
	 * 
	 * @return String
	 */
	public String getLoginUsername() {
		return username;
	} // getLoginUsername

	/**
	 * Returns the contents of the Password field
	 * 
	 * @return String
	 */
	public String getLoginPassword() {
		return password;
	} // getLoginPassword
	
	/**
	 * Creates the SWT controls for this workbench wizard page.
	 *
	 * @param parent the parent control
	 */
	public void createControl(Composite parent) {
		composite = new LoginComposite(parent, SWT.NONE, serverhref );

		// Fires on every keystroke in either field, re-sent by LoginComposite.
		composite.addListener( SWT.Modify, modifyListener );

		setControl(composite);
	} // createControl

	/**
	 * Validates this page and sets an appropriate error message if needed.
	 */
	private void validate() {
		// get text fields
		username = composite.getLoginUsername();
		// These fields are filled only here, so the getters return null until the first edit.
		password = composite.getLoginPassword();

		// The user name is checked first, so only one prompt shows at a time.
		if (username.equals("")) {
			setMessage("Please enter a user name");
			setPageComplete(false);
			return;
		} else if (password.equals("")) { //$NON-NLS-1$
			setMessage("Please enter a password");
			// A cleared field makes the page incomplete again.
			setPageComplete(false);
			return;
		} else { // success
			setMessage(null);
		} // if ~success

		setPageComplete(true);
	} // validate

	// listeners
	private Listener modifyListener = new Listener() {
		public void handleEvent(Event event) {
			validate();
		} // handleEvent
	};


} // class LoginPage
