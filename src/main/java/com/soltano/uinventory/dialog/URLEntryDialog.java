package com.soltano.uinventory.dialog;

import com.soltano.uinventory.ClientMessages;
import com.soltano.uinventory.library.CreateRemoteLibraryJob;
import com.soltano.uinventory.library.Library;
import com.soltano.uinventory.library.RemoteLibrary;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Text;

/**
 * A Wizard to detail the configuration of adding a new library.
 */
public class URLEntryDialog extends Wizard {

    private Text urlField = null;
    private Composite urlBarComposite = null;
    private Text libraryNameField = null;
    private Text usernameField = null;
    private Text passwordField = null;
    private Library addedLibrary = null;
    private boolean add = false;
    private ProgressBar progress;
    private WizardDialog container;
    private Thread connectionThread;

    /**
     * Any edit clears the error. Finish is enabled only when both the URL and the name are
     * non-empty. Username and password may be empty.
     */
    private ModifyListener modifyListener = new ModifyListener() {
        @Override
        public void modifyText(final ModifyEvent e) {
            container.setErrorMessage(null);
            if (!urlField.getText().equals("") && !libraryNameField.getText().equals("")) {
                add = true;
            }
            else {
                add = false;
            }
            container.updateButtons();
        }
    };

    /**
     * Enables or disables all inputs so they cannot be edited while loading.
     * @param enabled
     */
    private void textFieldsSetEnabled(final boolean enabled) {
        // Disposal checks let this run after the wizard's widgets are gone, for instance when a
        // connection finishes late.
        if (!this.urlField.isDisposed()) {
            this.urlField.setEnabled(enabled);
        }
        if (!this.libraryNameField.isDisposed()) {
            this.libraryNameField.setEnabled(enabled);
        }
        if (!this.usernameField.isDisposed()) {
            this.usernameField.setEnabled(enabled);
        }
        if (!this.passwordField.isDisposed()) {
            this.passwordField.setEnabled(enabled);
        }
    }

    /**
     * Calls back to inform the dialog when the job that performs the connection has finished.
     * It gives a return code for the outcome of the connection of the library.
     * return code == 0       means the connection and authentication was successful
     *               == 1     means authentication failed
     *               == 2     means that the connect failed
     * @param returnCode
     */
    public void connectFinished(final int returnCode) {
        // Called from the connection thread. syncExec blocks it until the UI has been updated.
        // The wizard may have been cancelled and closed meanwhile; then there is nothing to update.
        Display.getDefault().syncExec(new Runnable() {

            @Override
            public void run() {
                if (getShell() == null) {
                    return;
                }
                if (!progress.isDisposed()) {
                    progress.setVisible(false);
                }
                /*
                 * We need to enable the text fields for when we timeout or get an error message.
                 * We also need to set the flag and set the add button for when we have an error message
                 */
                textFieldsSetEnabled(true);
                // Re-enables Finish so the user can retry. Return codes other than 0, 1 and 2 show
                // no message.
                add = true;
                if (returnCode == CreateRemoteLibraryJob.SUCCESS) {
                    container.close();
                }
                else if (returnCode == CreateRemoteLibraryJob.LOGIN_FAILURE) {
                    container.setErrorMessage(ClientMessages.AddLibraryWizard_Login_Failure_Msg);
                }
                else if (returnCode == CreateRemoteLibraryJob.CONNECTION_FAILURE) {
                    container.setErrorMessage(ClientMessages.AddLibraryWizard_Connect_Failure_Msg);
                }
            }
        });

    }

    @Override
    public boolean canFinish() {
        if (this.add) {
            return true;
        }
        return false;
    }

    /**
     * creates the GUI elements that compose the contents for the first page.
     */
    public void createPageControls(final Composite parent) {
        this.setWindowTitle(ClientMessages.AddLibraryWizard_ShellTitle);
        this.setHelpAvailable(false);
        // Assumes the wizard is hosted in a WizardDialog.
        this.container = (WizardDialog) this.getContainer();

        this.urlBarComposite = parent;

        // Four columns. The URL and name rows span three columns after their labels, username and
        // password share one row, and the progress bar spans all four.
        GridLayout gridLayout = new GridLayout(4 , false);
        this.urlBarComposite.setLayout(gridLayout);

        GridData gd = new GridData(SWT.FILL , SWT.FILL , true , false);
        gd.horizontalSpan = 3;

        GridData lableGD = new GridData(SWT.FILL , SWT.FILL , true , false);

        Label urlLabel = new Label(this.urlBarComposite, SWT.NONE);
        urlLabel.setLayoutData(lableGD);
        urlLabel.setText("Library URL :");

        this.urlField = new Text(this.urlBarComposite,  SWT.SINGLE | SWT.BORDER);
        this.urlField.setLayoutData(gd);
        this.urlField.setToolTipText(ClientMessages.AddLibraryWizard_URL_Field_ToolTip);
        this.urlField.addModifyListener(this.modifyListener);

        Label libraryNameLabel = new Label(this.urlBarComposite, SWT.NONE);
        libraryNameLabel.setLayoutData(lableGD);
        libraryNameLabel.setText("Library Name:");

        this.libraryNameField = new Text(this.urlBarComposite, SWT.SINGLE | SWT.BORDER);
        this.libraryNameField.setLayoutData(gd);
        this.libraryNameField.setToolTipText(ClientMessages.AddLibraryWizard_Name_Field_ToolTip);
        this.libraryNameField.addModifyListener(this.modifyListener);

        GridData smallerTextFieldData = new GridData(SWT.FILL , SWT.FILL , true , false);
        smallerTextFieldData.horizontalSpan = 1;

        Label usernameLabel = new Label(this.urlBarComposite, SWT.NONE);
        usernameLabel.setLayoutData(lableGD);
        usernameLabel.setText("Username:");

        this.usernameField = new Text(this.urlBarComposite, SWT.SINGLE | SWT.BORDER);
        this.usernameField.setLayoutData(smallerTextFieldData);
        this.usernameField.setToolTipText(ClientMessages.AddLibraryWizard_Username_Field_ToolTip);
        this.usernameField.addModifyListener(this.modifyListener);

        Label passwordLabel = new Label(this.urlBarComposite, SWT.NONE);
        passwordLabel.setLayoutData(lableGD);
        passwordLabel.setText("Password:");

        this.passwordField = new Text(this.urlBarComposite,  SWT.PASSWORD | SWT.SINGLE | SWT.BORDER);
        this.passwordField.setLayoutData(smallerTextFieldData);
        this.passwordField.setToolTipText(ClientMessages.AddLibraryWizard_Password_Field_ToolTip);
        this.passwordField.addModifyListener(this.modifyListener);

        this.progress = new ProgressBar(this.urlBarComposite , SWT.INDETERMINATE);
        GridData progressData = new GridData(SWT.FILL, SWT.FILL, true , false);
        progressData.horizontalSpan = 4;
        this.progress.setLayoutData(progressData);
        this.progress.setVisible(false);

        this.container.updateButtons();
    }

    @Override
    public boolean performCancel() {
        // Cancel always returns true, so the wizard closes whether or not a connection is running.
        if (this.connectionThread != null) {
            this.connectionThread.checkAccess();
            this.connectionThread.interrupt();
            return true;
        }
        return true;
    }

    @Override
    public boolean performFinish() {
        URL url = null;
        String urlText = this.urlField.getText();
        try {
            url = new URL(urlText);
        }
        catch (MalformedURLException e) {
            // The wizard stays open so the URL can be corrected.
            this.container.setErrorMessage("The URL enter for the library is not a correctly formed URL.");
            return false;
        }
        String libraryName = this.libraryNameField.getText();
        String usernameText = this.usernameField.getText();
        String passText = this.passwordField.getText();

        // The job receives this wizard so it can call connectFinished and setLibrary.
        CreateRemoteLibraryJob job = new CreateRemoteLibraryJob(url,
                                                                libraryName,
                                                                usernameText,
                                                                passText,
                                                                this);
        /*
         * Disable the text fields from being editable while this is connecting/timing out.
         */
        this.add = false;
        this.container.updateButtons();
        textFieldsSetEnabled(false);
        this.progress.setVisible(true);
        // Repacks so the now-visible progress bar gets room.
        getShell().pack();
        this.connectionThread = new Thread(job);
        this.connectionThread.start();
        // Returning false keeps the wizard open. It closes in connectFinished only on return code
        // 0.
        return false;
    }

    /**
     * Null until the connection job calls setLibrary.
     */
    public Library getLibrary() {
        return this.addedLibrary;
    }

    /**
     * This will set a RemoteLibrary as the new library.
     * @param addedLibrary
     */
    public void setLibrary(final RemoteLibrary addedLibrary) {
        this.addedLibrary = addedLibrary;
    }
}
