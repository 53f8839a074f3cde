package com.soltano.uinventory.images;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;

/**
 * This class extracts ImageDescriptors by name and is used when painting the
 * application
 */
public class InventoryImages
{
    /**
     * one directory where the icons for the whole project are located
     */
    public static final String ICONS_PATH = "/img/"; //$NON-NLS-1$
    /**
     * Both fields are null until first use and are always created together by
     * initializeImageRegistry.
     */
    private static Map<String, ImageDescriptor> descriptors;
    private static ImageRegistry imageRegistry;
	 		
	/**
     * A private method designed to populate the Map of ImageDescriptors
     */
    private static final void declareImages()
    {
        // Every image is declared shared, so the registry owns and disposes all of them.
        declareImage(InventoryImageConstants.EXPORT_IMAGE, ICONS_PATH + "export.gif", true); //$NON-NLS-1$
        declareImage(InventoryImageConstants.OPENED_FOLDER_IMAGE, ICONS_PATH + "folder.gif", true); //$NON-NLS-1$
        declareImage(InventoryImageConstants.FOLDER_LOCAL, ICONS_PATH + "folderLocal.gif", true); //$NON-NLS-1$
        declareImage(InventoryImageConstants.FOLDER_PROJECT, ICONS_PATH + "folderProject.gif", true); //$NON-NLS-1$
        declareImage(InventoryImageConstants.FOLDER_REMOTE, ICONS_PATH + "folderRemote.gif", true); //$NON-NLS-1$
        declareImage(InventoryImageConstants.CLOSED_FOLDER_IMAGE, ICONS_PATH + "closed_folder.gif", true); //$NON-NLS-1$
        declareImage(InventoryImageConstants.IMPORT_IMAGE, ICONS_PATH + "import.gif", true); //$NON-NLS-1$
        declareImage(InventoryImageConstants.LIBRARY_IMAGE, ICONS_PATH + "library.gif", true); //$NON-NLS-1$
        declareImage(InventoryImageConstants.TITLE_EXPORT_IMAGE, ICONS_PATH + "export_title.gif", true); //$NON-NLS-1$
        declareImage(InventoryImageConstants.TITLE_IMPORT_IMAGE, ICONS_PATH + "import_title.gif", true); //$NON-NLS-1$
        declareImage(InventoryImageConstants.TITLE_IMPORT_FAILURE_IMG, ICONS_PATH + "importFailure.gif", true); //$NON-NLS-1$
        declareImage(InventoryImageConstants.TITLE_IMPORT_SUCCESS_IMG, ICONS_PATH + "importSuccess.gif", true); //$NON-NLS-1$
        declareImage(InventoryImageConstants.TITLE_PUBLISH_SUCCESS_IMG, ICONS_PATH + "publishSuccess.gif", true); //$NON-NLS-1$
        declareImage(InventoryImageConstants.TITLE_PUBLISH_FAILURE_IMG, ICONS_PATH + "publishFailure.gif", true); //$NON-NLS-1$
        declareImage(InventoryImageConstants.EXTRACT_WSDL_IMAGE, ICONS_PATH + "extractWSDL.gif", true); //$NON-NLS-1$
        declareImage(InventoryImageConstants.EDIT_COMPOSITE_METADATA_IMAGE, ICONS_PATH + "editCompositeInfo.gif", true); //$NON-NLS-1$
        declareImage(InventoryImageConstants.SERVICES_IMAGE, ICONS_PATH + "services.gif", true); //$NON-NLS-1$
        declareImage(InventoryImageConstants.FOLDER_EDIT_IMAGE, ICONS_PATH + "folderEdit.gif", true); //$NON-NLS-1$
        declareImage(InventoryImageConstants.DELETE_COMPOSITE_IMAGE, ICONS_PATH + "doc_delete.gif", true); //$NON-NLS-1$
        declareImage(InventoryImageConstants.REMOTE_DISABLED, ICONS_PATH + "disconnect_server.gif", true); //$NON-NLS-1$
        declareImage(InventoryImageConstants.ASTERISK, ICONS_PATH + "asterisk.gif", true); //$NON-NLS-1$
        declareImage(InventoryImageConstants.CLOCK, ICONS_PATH + "clock.gif", true); //$NON-NLS-1$
        declareImage(InventoryImageConstants.SHARE, ICONS_PATH + "share.gif", true); //$NON-NLS-1$
        declareImage(InventoryImageConstants.SYNC, ICONS_PATH + "sync.gif", true); //$NON-NLS-1$
        declareImage(InventoryImageConstants.PREVIEW, ICONS_PATH + "doc_preview.gif", true); //$NON-NLS-1$
        declareImage(InventoryImageConstants.ADD_LIBRARY, ICONS_PATH + "folder_add.gif", true); //$NON-NLS-1$
        declareImage(InventoryImageConstants.REMOVE_LIBRARY, ICONS_PATH + "folder_delete.gif", true); //$NON-NLS-1$
    }
    
    /**
     * Declares an image with in this provider. If <code>shared</code> is
     * <code>true</code> then the image engine will handle the disposal of the
     * <code>Image</code>.
     */
    private static final void declareImage(String key, String path, boolean shared)
    {
        // The path is resolved inside the com.soltano.uinventory bundle.
        declareImage(key, ImageDescriptor.createFromURL(FileLocator.find(Platform
                .getBundle("com.soltano.uinventory"), new Path(path), null)), shared); //$NON-NLS-1$
    }

    /**
     * Declares an image with in this provider. If <code>shared</code> is
     * <code>true</code> then the image engine will handle the disposal of the
     * <code>Image</code>.
     */
    public static void declareImage(String key, ImageDescriptor descriptor, boolean shared)
    {
        // The descriptor map simply replaces an entry with the same key, whereas the registry does
        // not accept a second image under a key it already holds.
        getDescriptors().put(key, descriptor);
        if (shared)
            getImageRegistry().put(key, descriptor);
    }
    
    /**
     * Returns the <code>Image</code> identified by the given key, or
     * <code>null</code> if it does not exist.
     * 
     * @param key
     *            the image key
     * @return the image
     */
    public static Image getImage(String key)
    {
        // The returned image belongs to the registry, so callers must not dispose it.
        return getImageRegistry().get(key);
    }
    
    /**
     * Returns the <code>ImageDescriptor</code> identified by the given key,
     * or <code>null</code> if it does not exist.
     * 
     * @param key
     *            the image key
     * @return the image descriptor
     */
    public static ImageDescriptor getImageDescriptor(String key)
    {
        return getDescriptors().get(key);
    }

   	/**
   	 * Whichever getter runs first creates both the registry and the map.
   	 */
   	private static ImageRegistry getImageRegistry() {
		// lazily create the registry on first use
		if (imageRegistry == null)
			initializeImageRegistry();
		
		return imageRegistry;
	}
	
	private static Map<String, ImageDescriptor>  getDescriptors() {
		// lazily create the descriptors on first use
		if (descriptors == null)
			initializeImageRegistry();
		
		return descriptors;
	}
	
	private static void initializeImageRegistry() {
		// A JFace ImageRegistry created this way needs a Display on the current thread, so the
		// first use must be on the UI thread.
		imageRegistry = new ImageRegistry();
		descriptors = new HashMap<String, ImageDescriptor>();
		// Both fields are assigned before this call. That matters because declareImage goes back
		// through the getters, which would otherwise start the initialization again.
		declareImages();
		

	}

}
