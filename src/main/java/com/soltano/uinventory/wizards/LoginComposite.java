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
		// Must run after serverhref is assigned, because createLogin reads it.
		initialize();
	} // LoginComposite

	private void initialize() {
		GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		// Only takes effect if the parent lays out its children with a GridLayout.
		this.setLayoutData(gridData);
		this.setLayout(layout);

		createLogin();
		
		// Only an initial size; the parent's layout overrides it.
		this.setSize(new Point(300, 200));
		// A fresh GridLayout also has one column, so this replaces the one set above with default
		// spacing and margins.
		this.setLayout(new GridLayout());
	} // initialize

  
	private void createLogin() {
		GridData labelData4 = null;
		GridData labelData3 = null;
		GridData labelData5 = null;
		GridData textData5 = null;
		GridData gridData21 = null;

		labelData4 = new GridData();
		labelData4.horizontalAlignment = org.eclipse.swt.layout.GridData.FILL;
		labelData4.verticalAlignment = org.eclipse.swt.layout.GridData.CENTER;

		labelData3 = new GridData();
		labelData3.horizontalAlignment = org.eclipse.swt.layout.GridData.FILL;
		labelData3.verticalAlignment = org.eclipse.swt.layout.GridData.CENTER;

		labelData5 = new GridData();
		labelData5.horizontalAlignment = org.eclipse.swt.layout.GridData.FILL;
		labelData5.verticalAlignment = org.eclipse.swt.layout.GridData.CENTER;

		textData5 = new GridData();
		textData5.horizontalAlignment = org.eclipse.swt.layout.GridData.FILL;
		textData5.grabExcessHorizontalSpace = true;
		textData5.verticalAlignment = org.eclipse.swt.layout.GridData.CENTER;

		gridData21 = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL);

		GridLayout gridLayout2 = new GridLayout();
		gridLayout2.numColumns = 2;

		// Two columns, so each label and its field share one row.
		Composite loginComposite2 = new Composite(this, SWT.NONE);
		loginComposite2.setLayoutData(gridData21);
		loginComposite2.setLayout(gridLayout2);

		libraryURLLabel = new Label(loginComposite2, SWT.NONE);
		libraryURLLabel.setText("Library URL:");
		libraryURLLabel.setLayoutData(labelData4);

		libraryURLText = new Text(loginComposite2, SWT.BORDER);
		// The URL comes from the constructor and can't be edited here.
		libraryURLText.setEditable(false);
		libraryURLText.setLayoutData(textData5);
		// SWT rejects a null string, so serverhref must not be null.
		libraryURLText.setText(serverhref);

		Label loginLabel = new Label(loginComposite2, SWT.NONE);
		loginLabel.setText("Username:");
		loginLabel.setLayoutData(labelData3);

		GridData gridData4 = new GridData(org.eclipse.swt.layout.GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_FILL);
		gridData4.horizontalAlignment = org.eclipse.swt.layout.GridData.FILL;
		gridData4.verticalAlignment = org.eclipse.swt.layout.GridData.CENTER;

		usernameField = new Text(loginComposite2, SWT.BORDER | SWT.SINGLE);
		usernameField.setLayoutData(gridData4);
		usernameField.setToolTipText(ClientMessages.AddLibraryWizard_Username_Field_ToolTip);
		// modifyListener is a field initializer, which Java runs before initialize() in the
		// constructor, so it is already set here even though it is declared at the end of the
		// class.
		usernameField.addModifyListener(modifyListener);
		GridData gridData20 = new GridData(org.eclipse.swt.layout.GridData.FILL_HORIZONTAL | org.eclipse.swt.layout.GridData.VERTICAL_ALIGN_FILL);
		gridData20.horizontalAlignment = org.eclipse.swt.layout.GridData.FILL;
		gridData20.verticalAlignment = org.eclipse.swt.layout.GridData.CENTER;
		Label passWordLabel = new Label(loginComposite2, SWT.NONE);
		passWordLabel.setText("Password:");
		passWordLabel.setLayoutData(labelData5);
		// SWT.PASSWORD only masks the display; getText still returns the plain text.
		passwordField = new Text(loginComposite2, SWT.BORDER | SWT.SINGLE | SWT.PASSWORD);
		passwordField.setToolTipText(ClientMessages.AddLibraryWizard_Password_Field_ToolTip);
		passwordField.setLayoutData(gridData20);
		passwordField.addModifyListener(modifyListener);

	} // createLogin

	public String getLoginUsername() {
		// Not trimmed, so whitespace-only input counts as non-empty for the caller.
		return usernameField.getText();
	} // getLoginUsername

	public String getLoginPassword() {
		return passwordField.getText();
	} // getLoginPassword

	// manage listeners
	private void fireModifyEvent() {
		// The event carries no text. Listeners must read values through the getters. This lets
		// callers listen on the composite alone instead of on each field.
		notifyListeners(SWT.Modify, new Event());
	} // fireModifyEvent

	// listeners
	private ModifyListener modifyListener = new ModifyListener() {
		public void modifyText(ModifyEvent e) {
			fireModifyEvent();
		} // modifyText
	};

} // class LoginComposite
