/*
 * Shows an inventory item's preview image above a bordered two-column panel listing its author,
 * description, date and tags, with one Close button. The window is resizable, and once the shell
 * exists it is titled with the item's alias. The image is read from the item's preview file, sets
 * the image panel's minimum size and is disposed together with that panel. The details panel gets
 * the image panel's width as its width hint. After its first resize, its minimum height is
 * recomputed from the wrapped text and the shell is packed again.
 */
package com.soltano.uinventory.dialog;

import com.soltano.core.util.SoltanoLogger;
import com.soltano.uinventory.content.InventoryItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * A dialog box to display the preview image for an item.
 */
public class ItemPreviewDialog extends Dialog {

    private static final String BUTTON_LABEL = "Close";
    private InventoryItem item;

    public ItemPreviewDialog(final Shell parentShell, final InventoryItem item) {
        super(parentShell);
        // Adds SWT.RESIZE to the style the superclass already set and keeps its other bits.
        setShellStyle(getShellStyle() | SWT.RESIZE);
        this.item = item;
    }

    @Override
    public void create() {
        // The shell only exists after super.create(), so the title can only be set afterwards.
        super.create();
        this.getShell().setText(this.item.getAlias());
    }

    @Override
    protected Control createDialogArea(final Composite parent) {
        /*
         * dialog composite
         */
        Composite dialogComposite = (Composite) super.createDialogArea(parent);
        dialogComposite.setLayout(new GridLayout());

        /*
         * Image composite
         */
        Composite imageComposite = new Composite(dialogComposite, SWT.BORDER);
        // The image panel is centred and grabs spare space both ways. Without a preview file its
        // minimum width and height keep the GridData default of 0, so the details width hint falls
        // back to the panel's computed size.
        GridData imageGridData = new GridData(SWT.CENTER,
                                              SWT.CENTER,
                                              true,
                                              true);
        File imageFile = this.item.getPreviewImage();
        if (imageFile != null) {
            try {
                // The finally block closes the stream whether or not the image decodes. An
                // IOException from opening or closing it is logged below, and the panel is then
                // left without an image.
                FileInputStream imageStream = new FileInputStream(imageFile);
                final Image image;
                try {
                    image  = new Image(this.getShell().getDisplay(),
                                       imageStream);
                }
                finally {
                    imageStream.close();
                }
                // The image's pixel size becomes the panel's minimum, so the grid layout will not
                // shrink it below the picture. For example, a 320x240 preview keeps the panel at
                // least 320 wide and 240 high.
                imageGridData.minimumWidth = image.getBounds().width;
                imageGridData.minimumHeight = image.getBounds().height;
                imageComposite.setBackgroundImage(image);
                // The image lives as long as the composite showing it.
                imageComposite.addDisposeListener(new DisposeListener() {
                    @Override
                    public void widgetDisposed(final DisposeEvent e) {
                        image.dispose();
                    }
                });
            }
            catch (IOException e) {
                // Logged under the plug-in id. The dialog still opens, with an empty image panel
                // and the details below it.
                SoltanoLogger.error("com.soltano.uinventory", e.getMessage() , e);
            }
        }
        imageComposite.setLayoutData(imageGridData);

        /*
         * Details composite
         */
        GridLayout detailsLayout = new GridLayout(2, false);
        GridData detailsGridData = new GridData(SWT.FILL,
                                                SWT.CENTER,
                                                false,
                                                true);
        // The details panel is given the image panel's width so the wrapped text lines up under
        // the image. The panel has no layout or children, so its laid-out width is at least the
        // image's width.
        detailsGridData.widthHint = Math.max(imageGridData.minimumWidth,
                                             imageComposite.computeSize(SWT.DEFAULT,
                                                                        SWT.DEFAULT).x);
        Composite detailsComposite = new Composite(dialogComposite, SWT.BORDER);
        detailsComposite.setLayoutData(detailsGridData);
        detailsComposite.setLayout(detailsLayout);

        /*
         * Author
         */
        GridData authorLtopGridData = new GridData(SWT.RIGHT , SWT.TOP, false , true);
        // Each row pairs a right-aligned caption with a wrapping value label that fills the second
        // column. The captions grab vertical space and the values do not.
        Label authorLable = new Label(detailsComposite, SWT.NONE);
        authorLable.setLayoutData(authorLtopGridData);
        authorLable.setText("Author: ");
        GridData authorRtopGridData = new GridData(SWT.FILL , SWT.TOP, true , false);
        Label authorField = new Label(detailsComposite, SWT.WRAP);
        authorField.setLayoutData(authorRtopGridData);
        // Label.setText rejects null in SWT, so each of the item's four detail getters must return
        // a non-null string for the dialog to build.
        authorField.setText(this.item.getAuthor());

        /*
         * Description
         */
        GridData descriptionLtopGridData = new GridData(SWT.RIGHT , SWT.TOP, false , true);
        Label descriptionLable = new Label(detailsComposite, SWT.NONE);
        descriptionLable.setLayoutData(descriptionLtopGridData);
        descriptionLable.setText("Description: ");
        GridData descriptionRtopGridData = new GridData(SWT.FILL , SWT.TOP, true , false);
        Label descriptionField = new Label(detailsComposite, SWT.WRAP);
        descriptionField.setLayoutData(descriptionRtopGridData);
        descriptionField.setText(this.item.getDescription());

        /*
         * Date
         */
        GridData dateLtopGridData = new GridData(SWT.RIGHT , SWT.TOP, false , true);
        Label dateLabel = new Label(detailsComposite, SWT.NONE);
        dateLabel.setLayoutData(dateLtopGridData);
        dateLabel.setText("Date: ");
        GridData dateRTopGridData = new GridData(SWT.FILL , SWT.TOP, true , false);
        Label dateField = new Label(detailsComposite, SWT.WRAP);
        dateField.setLayoutData(dateRTopGridData);
        dateField.setText(this.item.getDate());

        /*
         * Tags
         */
        GridData tagsLtopGridData = new GridData(SWT.RIGHT , SWT.TOP, false , true);
        Label tagsLabel = new Label(detailsComposite, SWT.NONE);
        tagsLabel.setLayoutData(tagsLtopGridData);
        tagsLabel.setText("Tags: ");
        GridData tagsRTopGridData = new GridData(SWT.FILL , SWT.TOP, true , false);
        Label tagsField = new Label(detailsComposite, SWT.WRAP);
        tagsField.setLayoutData(tagsRTopGridData);
        tagsField.setText(this.item.getTags());

        // A wrapped label only knows its height once its width is fixed, so the real height is
        // measured after the panel's first resize. Computing the size at the client-area width
        // gives the wrapped height. That height becomes the minimum, and the shell is packed to
        // fit it.
        detailsComposite.addControlListener(new ControlAdapter() {
            @Override
            public void controlResized(ControlEvent e) {
                Composite composite = (Composite)e.getSource();
                Point point = composite.computeSize(composite.getClientArea().width , SWT.DEFAULT);
                GridData dialogData = (GridData) composite.getLayoutData();
                dialogData.minimumHeight = point.y;
                composite.setLayoutData(dialogData);
                // Packing resizes the shell and could fire this listener again. Removing the
                // listener afterwards makes the adjustment run exactly once.
                getShell().pack();
                composite.removeControlListener(this);
            }
        });

        return dialogComposite;
    }

    @Override
    protected void createButtonsForButtonBar(final Composite parent) {
        // The single button uses OK_ID, so pressing it goes through the standard OK handling: the
        // return code is set to OK and the dialog closes.
        this.createButton(parent , IDialogConstants.OK_ID, BUTTON_LABEL , true);
    }
}
