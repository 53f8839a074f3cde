/*
 * Shows a dialog, which only code can close, while library connections run, with an indeterminate
 * bar and a message counting finished libraries. Worker threads report each finished connection
 * through libraryComplete. It updates the counter and message under the object lock and hands the
 * widget work to the UI thread with asyncExec. Once every library has reported the dialog closes
 * itself, and open returns 0, or 4 if any connection failed.
 */
package com.soltano.uinventory.dialog;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

/**
 * A progress dialog that is used for displaying the progress of connecting to libraries.
 */
public class LibraryProgressDialog extends Dialog {

    private int libraryCompleteCount = 0;
    private int numberOfLibraries = 0;
    private Display display;
    private Label label;
    private String currentMessage = "Connecting to libraries...";

    private boolean isOpen = false;

    public LibraryProgressDialog(final Shell parentShell, final int libraries) {
        super(parentShell);
        this.numberOfLibraries = libraries;

        // The display is only taken from a non-null parent, and libraryComplete posts all of its
        // widget work to it.
        if (parentShell != null) {
            this.display = parentShell.getDisplay();
        }

        int style = getShellStyle();
        int newStyle = style ^ SWT.CLOSE;
        this.setShellStyle(newStyle);

        // 0 stands for every library succeeding. A failure later replaces it with 4, and nothing
        // sets it back.
        this.setReturnCode(0);
    }

    /**
     * Called from worker threads. It shares its lock with the check in open(). For example, with 3
     * libraries the second call sets the message to "Connecting to libraries (2 of 3 completed)."
     */
    public synchronized void libraryComplete(final boolean success) {
        if (!success) {
            this.setReturnCode(4);
        }

        this.libraryCompleteCount++;
        this.currentMessage = String.format("Connecting to libraries (%d of %d completed).",
                                            this.libraryCompleteCount,
                                            this.numberOfLibraries);

        this.display.asyncExec(new Runnable() {
            @Override
            public void run() {
                // Closes only if the dialog has actually been opened. Otherwise it shows the
                // latest message, once the label exists, and resizes the shell to its preferred
                // size.
                if (libraryCompleteCount >= numberOfLibraries && LibraryProgressDialog.this.isOpen) {
                    LibraryProgressDialog.this.close();
                }
                else {
                    if (LibraryProgressDialog.this.label == null) {
                        return;
                    }

                    LibraryProgressDialog.this.label.setText(LibraryProgressDialog.this.currentMessage);
                    Composite composite = LibraryProgressDialog.this.label.getParent().getParent();
                    composite.setSize(composite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
                }
            }
        });
    }

    @Override
    public int open() {
        synchronized (this) {
            // If every library finished before opening, the dialog is never shown; the return
            // code still tells whether one failed.
            if (this.libraryCompleteCount >= this.numberOfLibraries) {
                this.close();
                return getReturnCode();
            }
        }

        // Set before super.open so that completions handled by the dialog's event loop close it.
        // super.open blocks until the close and then returns the stored code.
        this.isOpen = true;
        return super.open();
    }

    @Override
    protected Control createContents(final Composite parent) {
        this.getShell().setText("Connecting to Libraries");
        /*
         * Dialog composite
         */
        Composite dialogArea = new Composite(parent, SWT.NONE);
        GridLayout gridLayout = new GridLayout();
        gridLayout.marginHeight = 10;
        gridLayout.marginWidth = 10;
        gridLayout.verticalSpacing = 10;
        dialogArea.setLayout(gridLayout);
        GridData gridData = new GridData(GridData.FILL_BOTH);
        dialogArea.setLayoutData(gridData);
        applyDialogFont(dialogArea);

        /*
         * Message label
         */
        this.label = new Label(dialogArea, SWT.NONE);
        this.label.setText(this.currentMessage);

        /*
         * Progress bar
         */
        new ProgressBar(dialogArea, SWT.INDETERMINATE);

        return dialogArea;
    }
}
