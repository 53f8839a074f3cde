package com.soltano.uinventory.dialog;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Asks before an inventory item is deleted. open() returns 0 for OK, 1 for OK to All and 2 for
 * Cancel (or -1 when the dialog is closed).
 */
public class DeleteCompositeDialog extends MessageDialog {

	public DeleteCompositeDialog(Shell parentShell, String title, String message) {
		super(parentShell, title, null, message, MessageDialog.QUESTION, new String[] {
				IDialogConstants.OK_LABEL, "OK to &All",
				IDialogConstants.CANCEL_LABEL }, 0);
	}
}
