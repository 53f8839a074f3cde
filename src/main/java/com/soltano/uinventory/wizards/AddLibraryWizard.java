package com.soltano.uinventory.wizards;

import com.soltano.uinventory.ClientMessages;
import com.soltano.uinventory.images.InventoryImages;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * Displays a wizard which allows logging into remote Library.
 */
public class AddLibraryWizard extends WizardDialog {
	private Button addLibraryButton;

	private static final String ADD_LIBRARY_BUTTON = "Add Library";

	/**
	 * Display a wizard dialog
	 */
	public AddLibraryWizard(Shell shell, IWizard wizard) {
		super(shell, wizard);

		// XOR flips the resize bit instead of clearing it. The default WizardDialog style includes
		// SWT.RESIZE, so this removes it, but if that bit were absent it would be added.
		setShellStyle(getShellStyle() ^ SWT.RESIZE);

	} // AddLibraryWizard

	/**
	 * Create the dialog.
	 */
	public void create() {
		super.create();
		setTitle(ClientMessages.AddLibraryWizard_Title);

		setTitleImage(InventoryImages.getImage("ADD_LIBRARY"));

		setMessage( null ); // clear message
		setMessage(ClientMessages.AddLibraryWizard_Msg);

		// Pack to the preferred size first, so the next line can use that size as the floor.
		getShell().pack();

		// The dialog can't be shrunk below the size its content needs.
		getShell().setMinimumSize(getShell().getSize()); // resize
	} // create

	/**
	 * Override to only enable the "Add Library" button when it can work.
	 */
	public void updateButtons() {
		// super is not called, so only the Add Library button is updated. addLibraryButton is set
		// in createButtonsForButtonBar and must exist before this runs.
		boolean canFinish = getWizard().canFinish();
		addLibraryButton.setEnabled(canFinish);

		// The default button is set only when finishing is possible, and it is never taken away
		// again.
		if (canFinish)
			getShell().setDefaultButton(addLibraryButton);

	} // updateButtons

	/**
	 * Overridden to define a "Add Library" button.
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		// The cast relies on the button bar using a GridLayout.
		GridLayout layout = (GridLayout) parent.getLayout();
		layout.makeColumnsEqualWidth = false;

		// Only Finish and Cancel are created here, with no Back or Next.
		addLibraryButton = createButton(parent, IDialogConstants.FINISH_ID, ADD_LIBRARY_BUTTON, true);
		// The Cancel button reaches cancelPressed through buttonPressed.
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);

	} // createButtonsForButtonBar

} // AddLibraryWizard
