/*
 * Shows a non-blocking progress dialog with a message label and a bar whose maximum is the item
 * count. Callers open it, then report each finished item through nextItem and the end through
 * setSuccess. Each call raises a shared counter, and the call that takes the counter past the item
 * count closes the dialog. Calls made before the widgets exist only raise the counter, and the bar
 * picks up that value when it is built.
 */
package com.soltano.uinventory.dialog;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

/**
 * A progress dialog that is used for displaying the progress of an operation over several items.
 */
public class ItemProgressDialog extends Dialog {

    private int itemCompleteCount = 0;
    private int numberOfItems = 0;
    private String title;
    private ProgressBar progress;
    private Label label;

    public ItemProgressDialog(final Shell parentShell, final String title, final int items) {
        super(parentShell);
        
        // Makes open() return right after showing the shell instead of running an event loop, so
        // the caller keeps driving the updates.
        this.setBlockOnOpen(false);
        this.title = title;
        this.numberOfItems = items;

        int style = this.getShellStyle();
        // XOR flips the SWT.CLOSE bit. The style Dialog sets includes it, so the close box is
        // removed.
        int newStyle = style ^ SWT.CLOSE;
        this.setShellStyle(newStyle);
    }

    @Override
    public int open() {
        int result =  super.open();
        // Handles completions that were reported before the widgets existed: if the counter is
        // already past the item count, the dialog closes right after opening.
        if (this.itemCompleteCount > this.numberOfItems) {
           this.close();
        }
        return result;
    }

    public void nextItem(final String message) {
        itemCompleteCount++;

        // progress and label are only assigned in createContents, so before the dialog is built
        // this call only counts.
        if (progress != null && label != null) {
            if (itemCompleteCount > this.numberOfItems) {
              this.close();
            }
            else {
                this.progress.setSelection(this.itemCompleteCount);
                this.label.setText(message);
                // The label's grandparent is the composite passed to createContents, which is the
                // shell. The shell is only ever widened, and only when the new message needs more
                // width than it has.
                Composite composite = this.label.getParent().getParent();
                Point point = composite.computeSize(SWT.DEFAULT, SWT.DEFAULT);
                if (point.x > composite.getSize().x) {
                    composite.setSize(point);
                }
                // update() handles pending paints at once rather than waiting for the event loop.
                composite.update();
            }
        }
    }

    public void setSuccess(final String message) {
        itemCompleteCount++;
        if (progress != null && label != null) {
            // With 3 items, three nextItem calls leave the counter at 3. A following setSuccess
            // then makes it 4 and closes the dialog. With fewer earlier calls, it fills the bar
            // and shows the message instead.
            if (this.itemCompleteCount > this.numberOfItems) {
                this.close();
            }
            else {
                // Unlike nextItem, this sets the bar to full whatever the counter is.
                progress.setSelection(this.numberOfItems);
                this.label.setText(message);
                Composite composite = this.label.getParent().getParent();
                Point point = composite.computeSize(SWT.DEFAULT, SWT.DEFAULT);
                if(point.x > composite.getSize().x) {
                    composite.setSize(point);
                }
                composite.update();
            }
        }
    }
    
    @Override
    protected Control createContents(final Composite parent) {
        this.getShell().setText(this.title);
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
        this.label.setText(this.title);
        gridData = new GridData(GridData.FILL_BOTH);
        this.label.setLayoutData(gridData);

        /*
         * Progress bar
         */
        this.progress = new ProgressBar(dialogArea, SWT.NONE);
        this.progress.setMaximum(this.numberOfItems);
        // Starts the bar from the completions already counted, so calls made before open are
        // shown.
        this.progress.setSelection(this.itemCompleteCount);

        return dialogArea;
    }

    @Override
    protected void createButtonsForButtonBar(final Composite parent) {
        this.createButton(parent , IDialogConstants.CLOSE_ID , IDialogConstants.CLOSE_LABEL , true);
    }
}
