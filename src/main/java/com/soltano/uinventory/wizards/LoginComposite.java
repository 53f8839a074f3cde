/*
 * Builds a login form with a read-only library URL row and username and password fields, laid out
 * in a two-column grid inside this composite. Typing in either field is re-raised as an SWT.Modify
 * event on the composite itself, so a containing page can listen on this one control instead of on
 * each field. The getters read the live field text, so they work as soon as construction ends.
 */
package com.soltano.uinventory.wizards;

import com.soltano.uinventory.ClientMessages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Provides fields to enter username/password/URL information.
 */
public class LoginComposite extends Composite {
	private Text usernameField = null;
	private Text passwordField = null;
	/**
	 * Shown verbatim in the URL field, so it must be non-null because SWT's Text.setText rejects
	 * null.
	 */
	private String serverhref;
	// login
	private Label libraryURLLabel = null;
	private Text libraryURLText = null;

  
	/**
	 * Default constructor
	 * 
	 * @param parent
	 * @param style
	 */
	public LoginComposite(Composite parent, int style, String serverhref) {
		super(parent, style);
		this.serverhref = serverhref;
		// Field initializers, including modifyListener, have already run after super(), so the
		// listener that createLogin attaches is non-null here.
		initialize();
	} // LoginComposite

	private void initialize() {
		GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		this.setLayoutData(gridData);
		this.setLayout(layout);

		createLogin();
		
		this.setSize(new Point(300, 200));
		// Replaces the one-column layout set earlier with a default GridLayout, which also has one
		// column.
		this.setLayout(new GridLayout());
	} // initialize

  
	private void createLogin() {
		GridData urlLabelData = null;
		GridData usernameLabelData = null;
		GridData passwordLabelData = null;
		GridData urlTextData = null;
		GridData loginCompositeData = null;

		urlLabelData = new GridData();
		urlLabelData.horizontalAlignment = org.eclipse.swt.layout.GridData.FILL;
		urlLabelData.verticalAlignment = org.eclipse.swt.layout.GridData.CENTER;

		usernameLabelData = new GridData();
		usernameLabelData.horizontalAlignment = org.eclipse.swt.layout.GridData.FILL;
		usernameLabelData.verticalAlignment = org.eclipse.swt.layout.GridData.CENTER;

		passwordLabelData = new GridData();
		passwordLabelData.horizontalAlignment = org.eclipse.swt.layout.GridData.FILL;
		passwordLabelData.verticalAlignment = org.eclipse.swt.layout.GridData.CENTER;

		urlTextData = new GridData();
		urlTextData.horizontalAlignment = org.eclipse.swt.layout.GridData.FILL;
		urlTextData.grabExcessHorizontalSpace = true;
		urlTextData.verticalAlignment = org.eclipse.swt.layout.GridData.CENTER;

		// Fills and grabs space in both directions so the inner grid takes all the space this
		// composite is given.
		loginCompositeData = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL);

		GridLayout loginLayout = new GridLayout();
		// Two columns pair each label with its field, giving URL, Username and Password rows in
		// creation order.
		loginLayout.numColumns = 2;

		Composite loginComposite = new Composite(this, SWT.NONE);
		loginComposite.setLayoutData(loginCompositeData);
		loginComposite.setLayout(loginLayout);

		libraryURLLabel = new Label(loginComposite, SWT.NONE);
		libraryURLLabel.setText("Library URL:");
		libraryURLLabel.setLayoutData(urlLabelData);

		libraryURLText = new Text(loginComposite, SWT.BORDER);
		// Read-only: the URL comes from the constructor and cannot be edited here.
		libraryURLText.setEditable(false);
		libraryURLText.setLayoutData(urlTextData);
		libraryURLText.setText(serverhref);

		Label loginLabel = new Label(loginComposite, SWT.NONE);
		loginLabel.setText("Username:");
		loginLabel.setLayoutData(usernameLabelData);

		GridData usernameTextData = new GridData(org.eclipse.swt.layout.GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_FILL);
		usernameTextData.horizontalAlignment = org.eclipse.swt.layout.GridData.FILL;
		usernameTextData.verticalAlignment = org.eclipse.swt.layout.GridData.CENTER;

		usernameField = new Text(loginComposite, SWT.BORDER | SWT.SINGLE);
		usernameField.setLayoutData(usernameTextData);
		usernameField.setToolTipText(ClientMessages.AddLibraryWizard_Username_Field_ToolTip);
		// The same listener is on both fields, so an edit in either one produces one
		// composite-level event.
		usernameField.addModifyListener(modifyListener);
		GridData passwordTextData = new GridData(org.eclipse.swt.layout.GridData.FILL_HORIZONTAL | org.eclipse.swt.layout.GridData.VERTICAL_ALIGN_FILL);
		passwordTextData.horizontalAlignment = org.eclipse.swt.layout.GridData.FILL;
		passwordTextData.verticalAlignment = org.eclipse.swt.layout.GridData.CENTER;
		Label passWordLabel = new Label(loginComposite, SWT.NONE);
		passWordLabel.setText("Password:");
		passWordLabel.setLayoutData(passwordLabelData);
		// SWT.PASSWORD masks the typed characters, but getText still returns the plain text.
		passwordField = new Text(loginComposite, SWT.BORDER | SWT.SINGLE | SWT.PASSWORD);
		passwordField.setToolTipText(ClientMessages.AddLibraryWizard_Password_Field_ToolTip);
		passwordField.setLayoutData(passwordTextData);
		passwordField.addModifyListener(modifyListener);

	} // createLogin

	public String getLoginUsername() {
		// Returns the empty string, not null, while nothing has been typed.
		return usernameField.getText();
	} // getLoginUsername

	public String getLoginPassword() {
		return passwordField.getText();
	} // getLoginPassword

	// manage listeners
	private void fireModifyEvent() {
		// Sends a bare Event, so listeners learn only that something changed and must read the
		// fields themselves through the getters.
		notifyListeners(SWT.Modify, new Event());
	} // fireModifyEvent

	// listeners
	private ModifyListener modifyListener = new ModifyListener() {
		public void modifyText(ModifyEvent e) {
			fireModifyEvent();
		} // modifyText
	};

} // class LoginComposite
