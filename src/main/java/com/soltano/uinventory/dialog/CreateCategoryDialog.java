package com.soltano.uinventory.dialog;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog to input the bare essentials for creating a new category.
 */
public class CreateCategoryDialog extends InputDialog {

    /**
     * Constructor for a CreateCategoryDialog.
     * @param parentShell
     */
    public CreateCategoryDialog(final Shell parentShell) {
        // The initial value is empty and there is no validator, so any text, including empty, is
        // accepted.
        super(parentShell, "Create Category",
              "Enter a name for a new category. ",
              "", null);
    }
}
