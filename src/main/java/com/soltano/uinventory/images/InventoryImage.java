package com.soltano.uinventory.images;

import com.soltano.core.util.FontUtil;
import com.soltano.core.util.SoltanoLogger;
import com.soltano.uinventory.content.InventoryItem;
import com.soltano.uinventory.library.LibraryException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.FigureUtilities;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * Instances of this class are used to draw the UInventory images shown in the
 * LibraryView and in the editor. It draws an image of all of the information about
 * an item that is relevant. It draws the preview image, the status indicators, and the
 * alias of the composite.
 */
public class InventoryImage {
	/**
	 * Each instance owns this image and must free it through releaseResources. Display.getCurrent
	 * means the object has to be created on the UI thread.
	 */
	private Image inventoryImage = new Image(Display.getCurrent(), IMAGE_WIDTH, TOTAL_HEIGHT);
    
	/**
	 * These icons are shared registry images and are not disposed here. Loading this class also
	 * initializes the registry, so it must happen on the UI thread.
	 */
	private static Image status_Shared = InventoryImages.getImage(InventoryImageConstants.FOLDER_REMOTE);
	private static Image status_CheckedOut = InventoryImages.getImage(InventoryImageConstants.FOLDER_PROJECT);
	private static Image status_Changed = InventoryImages.getImage(InventoryImageConstants.ASTERISK);
	private static Image status_OutOfDate = InventoryImages.getImage(InventoryImageConstants.CLOCK);
	
    private static final int INSET          = 9;
    private static final int SMALL_INSET    = 4;
    private static final int BACKGROUND_INSET    = 1;
    private static final int PREVIEW_WIDTH	= 115;
    private static final int PREVIEW_HEIGHT	= 115;
    
    private static final int COMPOSITE_X    = BACKGROUND_INSET;
    private static final int COMPOSITE_Y    = BACKGROUND_INSET;

    private static final int STATUS_BAR_X      = INSET + BACKGROUND_INSET;
    private static final int STATUS_BAR_Y      = INSET + BACKGROUND_INSET;
    private static final int STATUS_BAR_WIDTH  = PREVIEW_WIDTH;
    private static final int STATUS_BAR_HEIGHT = 20;

    private static final int PREVIEW_X     = STATUS_BAR_X;
    /**
     * The layout stacks the status bar, preview and text box. The preview starts at y 34 (10 + 20
     * + 4).
     */
    private static final int PREVIEW_Y     = STATUS_BAR_Y + STATUS_BAR_HEIGHT + SMALL_INSET;
   
    private static final int TEXT_BOX_X      = STATUS_BAR_X;
    /**
     * The text box starts at y 153 (34 + 115 + 4).
     */
    private static final int TEXT_BOX_Y      = PREVIEW_Y + PREVIEW_HEIGHT + SMALL_INSET; 
    private static final int TEXT_BOX_WIDTH  = PREVIEW_WIDTH;
    private static final int TEXT_BOX_HEIGHT = 25;

    /**
     * 135 pixels: nine-pixel margins either side of the 115-pixel preview, plus one pixel of
     * background on each edge.
     */
    private static final int IMAGE_WIDTH  = INSET + PREVIEW_WIDTH  + INSET + 2*BACKGROUND_INSET;
    private static final int IMAGE_HEIGHT = 140;
    
    private static final int COMPOSITE_WIDTH  = IMAGE_WIDTH - 2*BACKGROUND_INSET;
    /**
     * 9 + 20 + 4 + 115 + 4 + 25 + 9 = 186. The frame is 133 by 186 at (1,1), inside the 135 by 188
     * image.
     */
    private static final int COMPOSITE_HEIGHT  = INSET + STATUS_BAR_HEIGHT + SMALL_INSET +
                                            PREVIEW_HEIGHT + SMALL_INSET + TEXT_BOX_HEIGHT + INSET;
    
	/**
	 * the total width of the new InventoryImage object. This is used
	 * in the sizing calculations for the revisioning window.
	 */
	public static final int TOTAL_WIDTH = IMAGE_WIDTH;
	
	/**
	 * the total height of the new InventoryImage object. This is used
	 * in the sizing calculations for the revisioning window.
	 */
	public static final int TOTAL_HEIGHT = INSET + STATUS_BAR_HEIGHT + SMALL_INSET +
                                            PREVIEW_HEIGHT + SMALL_INSET + TEXT_BOX_HEIGHT + INSET +
                                            2*BACKGROUND_INSET;
	
	private static final int STATUS_SIZE      = 16;
    
    private static final int TEXT_CURSOR_X = IMAGE_WIDTH / 2;
    private static final int TEXT_CURSOR_Y = TEXT_BOX_Y + SMALL_INSET;
    
	/**
	 * Creates the blank inventory image and paints its background
	 * and rounded border.
	 */    
    public InventoryImage() {
        GC gc = new GC(inventoryImage);
        gc.setLineWidth(2);
        // Advanced graphics may be unavailable. A failure is only logged, and drawing continues
        // without antialiasing.
        try {
        	gc.setAntialias(SWT.ON);
            gc.setAdvanced(true);
        	gc.setTextAntialias(SWT.ON);
        } catch (SWTException e) {
        	SoltanoLogger.warning("com.soltano.uinventory", e.getMessage());
        }
        gc.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
        gc.fillRoundRectangle(0, 0, IMAGE_WIDTH, TOTAL_HEIGHT, BACKGROUND_INSET, BACKGROUND_INSET);
        gc.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
        gc.fillRoundRectangle(COMPOSITE_X, COMPOSITE_Y, COMPOSITE_WIDTH, COMPOSITE_HEIGHT, INSET, INSET);
        gc.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GRAY));
        gc.drawRoundRectangle(COMPOSITE_X, COMPOSITE_Y,  COMPOSITE_WIDTH, COMPOSITE_HEIGHT, INSET, INSET);
        gc.dispose();
        gc = null;
    }
    
    /**
     * Accessor for the inventory image. This image can be set
     * as a background image for some component.
     * 
     * @return the inventory image.
     */
    public Image getImage() {
        return inventoryImage;
    }     
    
    /**
     * Must be called to dispose the resources.
     */
    public void releaseResources() {
    	// After this call the object must not be used again, because getImage returns null.
    	inventoryImage.getImageData().data = null;
    	inventoryImage.dispose();
    	inventoryImage =  null;
    }
    
    /**
     * Paints the border, alias, preview and status indicators of the
     * given item onto the inventory image.
     */
    public void updateImage (InventoryItem composite) {
    	
    	GC gc = new GC(inventoryImage);
    	gc.setLineWidth(2);
        try {
        	gc.setAntialias(SWT.ON);
        	gc.setTextAntialias(SWT.ON);
        	gc.setAdvanced(true);
        } catch (SWTException e) {
        	SoltanoLogger.warning("com.soltano.uinventory", e.getMessage());
        }

        //paint the formated rounded rectangle for our image
    	if (composite.getSelect()) {
    		// Selected items get a darker frame than the others.
    		gc.setForeground(ColorConstants.darkGray);
    		gc.drawRoundRectangle(COMPOSITE_X, COMPOSITE_Y,
    				COMPOSITE_WIDTH, COMPOSITE_HEIGHT, INSET, INSET);
    		
    	} else {
    		gc.setForeground(ColorConstants.gray);
    		gc.drawRoundRectangle(COMPOSITE_X, COMPOSITE_Y,
    				COMPOSITE_WIDTH, COMPOSITE_HEIGHT, INSET, INSET);		
    	}
    
    	// The alias is drawn before the preview, so its box is painted even if reading the preview
    	// fails.
    	setAlias(gc, composite.getAlias());
    	
		try {
			// With no preview file, the preview area is not repainted and keeps whatever was drawn
			// there before. The status is painted first, so a preview that cannot be read does
			// not leave the status bar blank.
			File imageFile = composite.getPreviewImage();
			setStatus(gc, composite.isRemote(), composite.isLocal(), composite.isOutOfDate(), composite.isChanged());
			if (imageFile != null)
				setPreview(gc, imageFile);
			
			
		} catch (LibraryException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SWTException e) {
			// A preview file that is not an image.
			e.printStackTrace();
		}
    	
        //finally we should dispose gc in order to have the inventoryImage working properly
    	gc.dispose();
    	gc = null;
    }
    
    private void setAlias(GC gc, String alias) {
    	String theAlias = alias;

        gc.setBackground(ColorConstants.white);
        gc.fillRoundRectangle(TEXT_BOX_X, TEXT_BOX_Y, TEXT_BOX_WIDTH, TEXT_BOX_HEIGHT, BACKGROUND_INSET, BACKGROUND_INSET);
        gc.drawRectangle(TEXT_BOX_X, TEXT_BOX_Y, TEXT_BOX_WIDTH, TEXT_BOX_HEIGHT);
        gc.setFont(FontUtil.getPropertyBarFont());
        	
        FontMetrics metrics = gc.getFontMetrics();
        int width = FigureUtilities.getTextWidth(theAlias, gc.getFont());
        int ellipsisWidth = FigureUtilities.getTextWidth("...", gc.getFont());
        
        // An alias wider than 107 pixels is trimmed. Each pass drops roughly the overflow plus the
        // ellipsis, in average character widths, plus one character, and never more than the whole
        // alias. The average is the font's, or the alias's own when its characters are wider. For
        // example, width 131, ellipsis 9 and average width 6 give a delta of 24, so (24 + 9) / 6 +
        // 1 = 6 characters are dropped.
        int delta =   width - 107;
        if (delta > 0) {
            do {
                theAlias = theAlias.substring(0, Math.max(0, theAlias.length()
                    - (delta + ellipsisWidth) / Math.max(metrics.getAverageCharWidth(), width / theAlias.length()) - 1));
                width = ellipsisWidth + FigureUtilities.getTextWidth(theAlias, gc.getFont());
                delta = width - 107;
            } while (delta > 0);
            // The width already includes the ellipsis here, so the text is centered on x 67 with
            // it.
            theAlias += "...";               
        }
        
        // center it in the textBox
        gc.drawText(theAlias, TEXT_CURSOR_X - (width / 2), TEXT_BOX_Y
            + (TEXT_BOX_HEIGHT - metrics.getHeight()) / 2, true);
	}
    
	private void setPreview(GC gc, File imgFile) throws IOException {
		gc.setBackground(ColorConstants.lightGray);
		gc.fillRoundRectangle(PREVIEW_X, PREVIEW_Y, PREVIEW_WIDTH, 
			PREVIEW_HEIGHT, BACKGROUND_INSET, BACKGROUND_INSET);
		
    	FileInputStream previewStream = new FileInputStream(imgFile);
    	Image preview;
    	try {
    		preview = new Image (gc.getDevice(), previewStream);
    	} finally {
    		previewStream.close();
    	}
    	int origImageWidth = preview.getImageData().width;
    	int origImageHeight = preview.getImageData().height;
    	
    	int endImgWidth =  PREVIEW_WIDTH;
    	int endImgHeight = PREVIEW_HEIGHT;
    	
    	// The aspect ratio is kept: the longer side is fitted to 115 and the shorter side scaled.
    	// Smaller images are drawn at their own size. For example, 230 by 460 becomes 57 by 115.
    	if (origImageWidth <= origImageHeight) {
    		if (origImageHeight >= endImgHeight) {
    			endImgWidth = (int) ((double) PREVIEW_WIDTH * origImageWidth / origImageHeight);
    		} else {
    			endImgWidth = origImageWidth;
    			endImgHeight = origImageHeight;   			
    		}
    	} else {
    		if (origImageWidth >= endImgWidth) {
    			endImgHeight = (int) ((double) PREVIEW_HEIGHT * origImageHeight / origImageWidth);
    		} else {
    			endImgWidth = origImageWidth;
    			endImgHeight = origImageHeight;   			
    		}
    	}
		
		// The result is centered in the preview area. A width of 57 is drawn at x 10 + (115 - 57)
		// / 2 = 39.
		gc.drawImage(preview, 0, 0, origImageWidth, origImageHeight, PREVIEW_X + (PREVIEW_WIDTH - endImgWidth) / 2, 
				PREVIEW_Y + (PREVIEW_HEIGHT - endImgHeight) / 2, endImgWidth, endImgHeight);
		
		preview.dispose();
		preview = null;
		
		gc.drawRectangle(PREVIEW_X, PREVIEW_Y, PREVIEW_WIDTH, PREVIEW_HEIGHT);
	}
    
	/**
	 * The remote and checked-out icons sit at the left, at x 14 and 34. The changed icon sits at x
	 * 105 (10 + 115 - 16 - 4) and the out-of-date icon at x 85, all at y 12.
	 */
	private void setStatus(GC gc, boolean isRemote, boolean isLocal, boolean isOutofDate, boolean isModified) {
		gc.setBackground(gc.getDevice().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
        gc.fillRoundRectangle(STATUS_BAR_X, STATUS_BAR_Y, STATUS_BAR_WIDTH, 
        		STATUS_BAR_HEIGHT, BACKGROUND_INSET, BACKGROUND_INSET);
        
        if (isRemote)
            gc.drawImage(status_Shared, STATUS_BAR_X + 4, STATUS_BAR_Y + 2);
        if (isLocal)
            gc.drawImage(status_CheckedOut, STATUS_BAR_X + 24, STATUS_BAR_Y + 2);  
        if(isModified)
        	gc.drawImage(status_Changed, STATUS_BAR_X + STATUS_BAR_WIDTH - STATUS_SIZE - SMALL_INSET, STATUS_BAR_Y + 2);
        if(isOutofDate)
        	gc.drawImage(status_OutOfDate, STATUS_BAR_X +  STATUS_BAR_WIDTH - STATUS_SIZE * 2 - SMALL_INSET - SMALL_INSET, STATUS_BAR_Y + 2);

	}
}
