/*
 * Declares the string keys under which InventoryImages registers icon files in its image registry
 * and descriptor map, and by which callers such as InventoryImage fetch them through getImage.
 * Every constant here has an icon declared in InventoryImages.declareImages, so adding a key needs
 * a matching declaration there.
 */
package com.soltano.uinventory.images;

/**
 * This class declares the identifiers for the images used in soltano
 */
public class InventoryImageConstants {
    public static final String LIBRARY_IMAGE            = "LIBRARY_IMAGE";
    public static final String OPENED_FOLDER_IMAGE      = "OPENED_FOLDER_IMAGE";
    public static final String CLOSED_FOLDER_IMAGE      = "CLOSED_FOLDER_IMAGE";
    public static final String IMPORT_IMAGE             = "IMPORT_IMAGE";
    public static final String EXPORT_IMAGE             = "EXPORT_IMAGE";
    public static final String TITLE_IMPORT_IMAGE       = "TITLE_IMPORT_IMAGE";
    public static final String TITLE_EXPORT_IMAGE       = "TITLE_EXPORT_IMAGE";
    public static final String TITLE_IMPORT_SUCCESS_IMG = "TITLE_IMPORT_SUCCESS_IMG";
    public static final String TITLE_IMPORT_FAILURE_IMG = "TITLE_IMPORT_FAILURE_IMG";
    public static final String TITLE_PUBLISH_SUCCESS_IMG    = "TITLE_PUBLISH_SUCCESS_IMG";
    public static final String TITLE_PUBLISH_FAILURE_IMG    = "TITLE_PUBLISH_FAILURE_IMG";
    public static final String EXTRACT_WSDL_IMAGE       = "EXTRACT_WSDL_IMAGE";
    public static final String EDIT_COMPOSITE_METADATA_IMAGE   = "EDIT_COMPOSITE_METADATA_IMAGE";
    public static final String SERVICES_IMAGE           = "SERVICES_IMAGE";
    public static final String FOLDER_EDIT_IMAGE        = "FOLDER_EDIT_IMAGE"; 
    public static final String FOLDER_LOCAL        		= "FOLDER_LOCAL";
    /**
     * InventoryImage draws this icon 24 pixels into the status bar for items that are local.
     */
    public static final String FOLDER_PROJECT        	= "FOLDER_PROJECT";
    /**
     * Lookups use the string value, not the field name, so this key is REMOTE_PROJECT;
     * InventoryImage draws it at the left of the status bar for remote items.
     */
    public static final String FOLDER_REMOTE        	= "REMOTE_PROJECT";
    public static final String REMOTE_DISABLED          = "REMOTE_DISABLED"; 
    public static final String DELETE_COMPOSITE_IMAGE   = "DELETE_COMPOSITE_IMAGE";
    /**
     * InventoryImage draws ASTERISK at the right end of the status bar for changed items, and
     * CLOCK one icon further left for out-of-date items.
     */
    public static final String ASTERISK					= "ASTERISK";
    public static final String CLOCK					= "CLOCK";
    public static final String SHARE					= "SHARE";
    public static final String SYNC						= "SYNC";
    public static final String PREVIEW					= "PREVIEW";
    public static final String ADD_LIBRARY    		= "ADD_LIBRARY";
    public static final String REMOVE_LIBRARY   	= "REMOVE_LIBRARY";
}
