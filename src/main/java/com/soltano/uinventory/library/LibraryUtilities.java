package com.soltano.uinventory.library;

import com.soltano.core.util.SoltanoLogger;
import com.soltano.core.util.workbench.WorkbenchHelper;
import com.soltano.dom.IParser;
import com.soltano.dom.exception.ModelException;
import com.soltano.dom.uiml.UIML;
import com.soltano.dom.uiml.UIMLDocument;
import com.soltano.dom.uiml.exception.UIMLException;
import com.soltano.dom.uiml.parser.UIMLParser;
import com.soltano.uinventory.RemoteCompositeResolver;
import com.soltano.uinventory.content.InventoryItem;
import com.soltano.uinventory.hierarchy.HierarchyItem;
import com.soltano.uinventory.hierarchy.HierarchyModelNode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.util.Set;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.widgets.Shell;

public class LibraryUtilities {
	
	public static final String IMAGE_SOURCE = "g:image-src";
	public static final String OFF_IMAGE_SOURCE = "g:off-image-src";
	public static final String ON_IMAGE_SOURCE = "g:on-image-src";
	public static final String IMAGE_SOURCE_2D = "g:fillSource";
	/**
	 * Group 1 captures the text after "soltano-dom-handle " up to the first following "?>".
	 */
	public static final String STYLE_HANDLE_PATTERN = "<?soltano-dom-handle (.*?)\\?>";
	
	public static URL getSafeURL(String url_string) throws MalformedURLException{

		// Only spaces are escaped; all other characters are passed to URL unchanged. Example:
		// "file:/C:/My Docs/x" becomes "file:/C:/My%20Docs/x".
		url_string = url_string.replaceAll(" ", "%20");
		return new URL(url_string);
	}

	public static String addToPath(String path, String addition) {
		String addedPath;
		
		// Joins with exactly one slash: "a/" + "/b", "a" + "b" and "a/" + "b" all give "a/b". An
		// empty path gives "/b".
		if (path.endsWith("/") && addition.startsWith("/"))
			addedPath = path + addition.substring(1);
		else if (!path.endsWith("/") && !addition.startsWith("/"))
			addedPath = path + "/" + addition;
		else
			addedPath = path + addition;
		
		return addedPath;
	}
	
	public static Library getOwningLibrary(InventoryItem item) throws LibraryException, IOException {
		Library owningLibrary = null;
		Library homeLibrary = LibraryManager.getInstance().getLibrary("Home Library");
		HierarchyModelNode node = homeLibrary.getHierarchyManager().getNodeAtPath(item.getHierarchyPath());
		
		// Null comes back when the path has no node or the node is a category rather than an item.
		if (node != null && node instanceof HierarchyItem) {
			String url = ((HierarchyItem) node).getOwningLibraryURL();
			owningLibrary = LibraryManager.getInstance().getLibraryByURL(url);
		}
		return owningLibrary;
	}
	
	/**
	 * Synchronizes the provided <code>inventoryItem</code> hierarchy node with the <code>Home Library</code> hierarchy. 
	 * Also provides some handling for synchronizing with the provided <code>library</code>. <code>library</code> is the 
	 * library that is associated with this inventory item.
	 * @param inventoryItem
	 * @param library
	 * @throws IOException 
	 * @throws LibraryException 
	 */
	public static int synchronizeHierarchy(InventoryItem inventoryItem, Library library) throws IOException, LibraryException {
		Library homeLibrary = LibraryManager.getInstance().getLibrary("Home Library");
		ProjectLibrary projectLibrary = LibraryManager.getInstance().getActiveProjectLibrary();
		String hierarchyPath;
		boolean categorySynchronizeFailed = false;
		
		if (!inventoryItem.isCategorized())
			return SYNC_UNCATEGORIZED_ITEM;
		else if (library == null)
			return SYNC_OWNING_LIBRARY_NOT_FOUND;
		
		hierarchyPath = inventoryItem.getHierarchyPath();
		if (library instanceof RemoteLibrary) {
			try {
				// Remote categories are merged into Home first, so the Home-to-project merge below
				// also carries them into the project. A false result is remembered rather than
				// returned, so the project merge still runs.
				if (!homeLibrary.getHierarchyManager().synchronize(library.getHierarchyManager(), hierarchyPath))
					categorySynchronizeFailed = true;					
			} catch (LibraryException e) {
				// The remote library could not be reached, so the project hierarchy is left
				// untouched.
				return SYNC_REMOTE_LIBRARY_UNAVAILABLE;
			}
		}
		
		// Synchronize the local hierarchy with the project hierarchy.
		projectLibrary.getHierarchyManager().synchronize(homeLibrary.getHierarchyManager(), hierarchyPath);
		
		if (categorySynchronizeFailed)
			return SYNC_ITEM_NOT_FOUND;
		else 
			return SYNC_OK;
	}
	
	public static File getCurrentProjectLibrary() {
		WorkbenchHelper wbHelper = WorkbenchHelper.getInstance();

		// get the path of the active project
		String projectPath = wbHelper.getCurrentUIMLProject().getPath();
		File file = new File(projectPath);
		// The library directory sits next to the project path, not inside it. Example: "/ws/proj"
		// gives "/ws/library".
		file = new File (file.getParent() + "/library/");
		return file; 
	}
	
	/**
	 * Converts a file to a url.  This method first attempt to use the <code>URI</code>
	 * object to convert the file to a url so that spaces in the filename are escaped.
	 * @param file
	 * @return
	 * @throws MalformedURLException
	 */
	public static URL convertFileToURL(File file) throws MalformedURLException {
		String url_string = null;
		URL url = null;
		
		url_string = file.toURI().toURL().toString();
		url_string = url_string.replaceAll(" ", URL_SPACE_CHAR);
		
		url = new URL(url_string);
		
		return url;
	}
	
	/**
	 * Creates a UIMLDocument from an input file stream.  
	 * @param compositeFile
	 * @return
	 */
	public static UIML loadCompositeToDocument(File compositeFile){

		IParser parser = new UIMLParser();
		
		UIMLDocument uimlDoc = null;
	    UIML uiml = null;
		try {
			// A missing file returns null without logging. Parse or UIML errors are logged and
			// also give null.
			if(compositeFile.exists()) {
				FileInputStream fis = new FileInputStream(compositeFile);
				try {
					uimlDoc = (UIMLDocument)parser.parse(fis, null,null);
				} finally {
					fis.close();
				}
			}
			
		} catch (ModelException e) {
			SoltanoLogger.error("com.soltano.uinventory",e.getMessage(), e);
		}
		catch (FileNotFoundException e) {
			SoltanoLogger.error("com.soltano.uinventory",compositeFile.getAbsolutePath() + " could not be loaded because it does not exist on the file system.", e);
		}
		catch (IOException e) {
			SoltanoLogger.error("com.soltano.uinventory",e.getMessage(), e);
		}
	
	    
	    if (uimlDoc != null)
	    	try {
				uiml = uimlDoc.getUIML();
			} catch (UIMLException e) {
				SoltanoLogger.error("com.soltano.uinventory",e.getMessage(), e);
			}

		return uiml; 
	}

	public static void copyFile(File src, File dst) throws IOException {
		// An unreadable source is reported with the same FileNotFoundException as a missing one.
		if (!src.exists() || !src.canRead())
			throw new FileNotFoundException("Source file does not exist: " + src.getName());

		FileInputStream fis  = new FileInputStream(src);
		try {
			FileChannel ic = fis.getChannel();
			// FileOutputStream truncates dst, so an existing target is overwritten.
			FileOutputStream fos = new FileOutputStream(dst);
			try {
				FileChannel oc = fos.getChannel();
				oc.transferFrom(ic, 0, ic.size());
			} finally {
				// closing a stream closes its channel
				fos.close();
			}
		} finally {
			fis.close();
		}
	}
	
	/**
	 * <p>Prototype:</p>
	 * 
	 * <pre>public static String getFilenameFromURL(URL item_url)</pre>
	 * 
	 * <p>Returns the trailing filename within the item's URL by splitting the 
	 * URL string based on the following:<br/> '/_\_'</p>
	 * 
	 * @param item_url
	 */
	public static String getFilenameFromURL(URL item_url){
		String[] token_list; 
		String filename;
		
		token_list = item_url.toString().split("[/\\\\]");
			
		filename = token_list[token_list.length - 1];
		
		return filename;
	}
	
	/**
	 * <p>Prototype:</p>
	 * 
	 * <pre>public static String getFilenameFromString(String item_url_str)</pre>
	 * 
	 * <p>Returns the trailing filename within the string url by splitting it
	 * based on the following specifiers: '/_\_' </p>
	 * 
	 * @param item_url_str
	 * @return
	 */
	public static String getFilenameFromString(String item_url_str){
		String[] token_list; 
		
		String filename;
		
		/** Split apart based on front and back slash */
		token_list = item_url_str.split("[/\\\\]");
			
		/** Pick out the last string in the list */
		filename = token_list[token_list.length - 1];
		
		return filename;
	}
	
	/**
	 * <p>Prototype:</p>
	 * 
	 * <pre>public static String getPathFromString(String url_string)</pre>
	 * 
	 * <p>Returns the path of the string that contains a filename</p>
	 * 
	 * @param url_string
	 * @return
	 */
	public static String getPathFromString(String url_string){
		String path_string;
		String temp;
		int pos;
		
		// convert all "\" to "/" to simplify directory parsing
		temp = url_string.replaceAll("\\\\", "/");
		
		// pull out the portion before the last '/'
		pos = temp.lastIndexOf("/");
		// Keeps the trailing slash: "C:\a\b.txt" gives "C:/a/". Input without any slash gives "".
		if (pos >=0 && pos < temp.length())
			path_string = temp.substring(0, pos+1);
		else
			path_string = "";
		
		return path_string;
	}
	
	/**
	 * <p>Prototype:</p>
	 * 
	 * <pre>public static String stripFileExtension(String filename)</pre>
	 * 
	 * <p>Returns the part of the filename before the first '.'</p>
	 * 
	 * @param filename
	 * @return
	 */
	public static String stripFileExtension(String filename){
		String[] token_list; 
		
		String file_without_extension;
		
		/** Split apart based on the dot */
		token_list = filename.split("\\.");
		
		/** Pick out the first string in the list */
		file_without_extension = token_list[0];
		
		return file_without_extension;
	}
	
	/**
	 * <p>Prototype:</p>
	 * 
	 * <pre>public static String getPathFromURL(URL item_url)</pre>
	 * 
	 * <p>Returns the path within the item's URL by splitting the 
	 * URL string based on the following:<br/> '/_\_'</p>
	 * 
	 * @param item_url
	 */
	public static String getPathFromURL(URL item_url){
		String url_str = null;
		
		url_str = item_url.toString().replaceAll("\\\\", "/");
		// With no slash, lastIndexOf returns -1, so the result is "". Otherwise the result ends in
		// "/" and all backslashes are turned into forward slashes.
		url_str = url_str.substring(0, url_str.lastIndexOf("/") + 1);
		
		return url_str;
	}
	
	/**
	 * Ensures the string is of a URI format.  This is especially important when passing Windows file strings that contain
	 * characters that have a special escape mechanisim (e.g. the &quot;%&quot; character).
	 * @param unformattedURI
	 * @return
	 */
	public static String ensureURI(String unformattedURI) {
		String URI;
		try {
			// A plain Windows path fails URL parsing because its drive letter is taken as an
			// unknown protocol. It then falls back to File.toURI, which resolves relative paths
			// and percent-encodes.
			URI = new URL(unformattedURI).toURI().toString();
			
		} catch (Exception e) {
			URI = new File(unformattedURI).toURI().toString(); 
		}
		return URI;
	}
	
	/**
	 * <p>Prototype:</p>
	 * 
	 * <pre>public static boolean isCompositeValid(URL item_url)</pre>
	 * 
	 * <p>
	 * Performs basic tests to ensure that the composite url is a valid
	 * reference.  A valid composite reference is one whose composite
	 * resources exists in a valid soltano library.
	 * </p>
	 * 
	 * @param item_url
	 * @return 'true' if valid, 'false' if invalid.
	 */
	public static boolean isCompositeValid(URL item_url){
		
		/** Check for composites that are local file composites */
		if(item_url.toString().endsWith(".suiml") && item_url.toString().startsWith("file")){
			try {
				return new File(item_url.toURI()).exists();
			} catch (URISyntaxException e) {
				e.printStackTrace();
				return false;
			}
		}else{
			// otherwise, it is a reference from a library (or a bad composite - not possible)
			
			String library_path;
			String composite_filename; 
			Library library;
				
			/** Get the library path */
			library_path = getPathFromURL(item_url);
			
			/** Get the name of the composite */
			composite_filename = getFilenameFromURL(item_url);
			
			/** Get the library association of the composite */
			library = LibraryManager.getInstance().getLibraryByURL(library_path);
			
			if(library != null){
				if(library instanceof RemoteLibrary){
					/** Check to see if the remote library is available */
					if(((RemoteLibrary)library).isAvailable()){
						try {
							if(((RemoteLibrary)library).exists(composite_filename)){
								return true;
							}
							else{
								return false; // remote item does not exist at that url
							}
						} catch (LibraryException e) {
							return false; // remote library not connected or server not rechable
						}
					}else{
						return false;
					}
				}else{
					
					// Check the local file system for the suiml file
					try {
						File file = new File(item_url.toURI());
						return file.exists();
					} catch (URISyntaxException e) {
						return false;
					}
					
				}
				
			}else{
				
				return false;
			}
		}
	}

	/**
	 * <p>Prototype:</p>
	 * 
	 * <pre>public static String getCompositeAlias(URL item_url)</pre>
	 * 
	 * <p>
	 * Returns the alias name of the composite that the URL points to, or
	 * <code>null</code> if it could not be loaded.
	 * </p>
	 * 
	 * @param item_url
	 * @return
	 */
	public static String getCompositeAlias(URL item_url){
		IParser parser = new UIMLParser();
		UIML composite = null;
		
		UIMLDocument uimlDoc = null;
		String alias = null;
				
		try {
		
			String composite_url_str = item_url.toString();
			
			if(composite_url_str.startsWith("http")){
				uimlDoc = (UIMLDocument)parser.parse(composite_url_str, new RemoteCompositeResolver(), null);
			}
			else{
				FileInputStream fis = null;
				// Spaces are escaped first because URL.toURI rejects them. http composites are
				// parsed through the remote resolver instead.
				item_url = getSafeURL(composite_url_str); // may have special characters
				File file = new File(item_url.toURI());			
				fis = new FileInputStream(file);
				try {
					uimlDoc = (UIMLDocument)parser.parse(fis, null,null);
				} finally {
					fis.close();
				}
			}
			
			composite = uimlDoc.getUIML();
			
			// For .suiml files the alias comes from the first "G:TopContainer" part. For other
			// files it comes from the first template.
			if(item_url.getFile().endsWith(".suiml")){
				alias = composite.getActiveInterface().getActiveStructure().getParts("G:TopContainer").get(0).getAlias();
			}else{
				alias = composite.getTemplate(0).getAlias();
			}
			uimlDoc.close();
		} catch (ModelException e) {
			SoltanoLogger.error("com.soltano.uinventory",e.getMessage(), e);
		} catch (FileNotFoundException e) {
			SoltanoLogger.error("com.soltano.uinventory",e.getMessage(), e);
		} catch (URISyntaxException e) {
			SoltanoLogger.error("com.soltano.uinventory",e.getMessage(), e);
		} catch (MalformedURLException e) {
			SoltanoLogger.error("com.soltano.uinventory",e.getMessage(), e);
		} catch (IOException e) {
			SoltanoLogger.error("com.soltano.uinventory",e.getMessage(), e);
		} finally {
			if (uimlDoc != null)
				uimlDoc.close();
		}
		
		return alias;
	}
	 /**
	  * <p>Prototype:</p>
	  * 
	  * <pre>public static void writeImage(String variant_url, String image_url_str, Image image)</pre>
	  * 
	  * <p> 
	  * Writes the image to the disk as a JPEG when the library is a home library
	  * </p>
	  */
	public static void writeImage(String variant_url, String image_url_str, Image image)throws URISyntaxException{

		Library library = null;
		File resource_library;
		ImageLoader loader;
		ImageData imageData[] = new ImageData[1];
		
		String localLibraryPath = null;
		
		/** Get the library for the image */
		library = LibraryManager.getInstance().getLibraryByURL(variant_url);
		
		// saving to a local library
		if (library != null && library instanceof HomeLibrary) {

				resource_library = new File(library.getLibURL().toURI());
				File file = new File(resource_library,image_url_str);
				// Convert the file to an eclipse path to replace the extension with .jpg
				IPath path = Path.fromOSString(file.toString()).removeFileExtension().addFileExtension("jpg");
				localLibraryPath = path.toOSString();
				// Write to the .jpg
				synchronized(image){
					if (image.isDisposed())
						return;
					imageData[0] = image.getImageData();
				}
				loader = new ImageLoader();
				// ImageLoader.save writes the single frame held in data[0].
				loader.data = imageData;
				loader.save(localLibraryPath, SWT.IMAGE_JPEG);

		}
	}
	
	/**
	 * Used by convertFileToURL to escape spaces in file URLs.
	 */
	private static final String URL_SPACE_CHAR = "%20";		
	/**
	 * Result codes of synchronizeHierarchy.
	 */
	public static final int SYNC_OK = 0;
	public static final int SYNC_UNCATEGORIZED_ITEM = 1;
	public static final int SYNC_OWNING_LIBRARY_NOT_FOUND = 2;
	public static final int SYNC_REMOTE_LIBRARY_UNAVAILABLE = 3;
	public static final int SYNC_ITEM_NOT_FOUND = 4;

	/**
	 * Updates the local copy of the provided <code>inventoryItem</code> with the copy 
	 * hosted on the passed in <code>targetLibrary</code> (checkout). Also updates the local hierarchy display.
	 * @param inventoryItem
	 * @param targetLibrary
	 * @throws IOException 
	 */
	public static void updateItem(Library targetLibrary, InventoryItem inventoryItem, Shell shell) throws IOException {
		try {
			if (inventoryItem.isCategorized()) {
				// The overwrite prompt appears only when the local copy has changes. Declining it
				// ends the update with nothing changed.
				if (!inventoryItem.isChanged() || 
						MessageDialog.openConfirm(shell, "Update", String.format("Changes have been made to the local copy of \"%s\".  \nUpdating will overwrite these changes.  Continue the update?",
								inventoryItem.getAlias()))) {
					String hierarchyPath = inventoryItem.getHierarchyPath();
					HierarchyModelNode remoteNode = targetLibrary.getHierarchyManager().update(hierarchyPath);
					if (remoteNode == null) {
						// Thrown so that the catch below shows the message to the user instead of
						// passing it to the caller.
						throw new LibraryException(String.format("Could not find %s on %s (%s)", hierarchyPath, targetLibrary.getLibName(), targetLibrary.getLibURL().toString()));
					}
					if (remoteNode instanceof HierarchyItem) {
						InventoryItem remoteInventoryItem = ((HierarchyItem) remoteNode).getItem();
						String targetLibraryParentHierarchyPath = remoteNode.getParent().getPath();
						inventoryItem.synchronize(remoteInventoryItem);
						
						// Resources are fetched into Home and copied to the project only when
						// update reports that the item changed. synchronize runs first on every
						// pass.
						if (inventoryItem.update(remoteInventoryItem)) {
							ProjectLibrary projectLibrary = LibraryManager.getInstance().getActiveProjectLibrary();
							updateResources(targetLibrary, targetLibraryParentHierarchyPath, remoteInventoryItem);
							inventoryItem.copyResourcesToProject(projectLibrary);
						}
					}
				}
			}
			else {
				MessageDialog.openInformation(shell, "Update", String.format("\"%s\" is not shared with a top-level repository.", inventoryItem.getAlias()));
			}
		} catch (LibraryException e) {
			MessageDialog.openInformation(shell, "Update", e.getMessage());
		}
	}

	/**
	 * Updates the copy of the provided <code>inventoryItem</code> on the 
	 * <code>targetLibrary</code> with the local copy on the user's file system (commit).
	 * Also updates the display of the <code>targetLibrary</code> hierarchy display.
	 * @param remoteInventoryItem
	 * @param targetLibrary
	 * @throws IOException 
	 */
	public static void commitItem(RemoteLibrary targetLibrary, InventoryItem remoteInventoryItem, Shell shell) throws IOException {
		try {
			if (remoteInventoryItem.isCategorized()) {
				String hierarchyPath = remoteInventoryItem.getHierarchyPath();
				HierarchyModelNode remoteNode = targetLibrary.getHierarchyManager().update(hierarchyPath);
				if (remoteNode == null) {
					throw new LibraryException(String.format("Could not find %s on %s (%s)", hierarchyPath, targetLibrary.getLibName(), targetLibrary.getLibURL().toString()));
				}
				if (remoteNode instanceof HierarchyItem) {
					InventoryItem inventoryItem = ((HierarchyItem) remoteNode).getItem();
					String targetLibraryParentHierarchyPath = remoteNode.getParent().getPath();
					remoteInventoryItem.synchronize(inventoryItem);
					if (remoteInventoryItem.commit()) {
						// The old remote entry is deleted before the new one is checked in under
						// the same parent path. A false commit result means the local copy is out
						// of date, and the remote library is left untouched.
						targetLibrary.deleteItem(inventoryItem);
						
						InventoryItem newInventoryItem = remoteInventoryItem.checkin(targetLibrary, targetLibraryParentHierarchyPath);
						targetLibrary.addItemToContents(newInventoryItem);
						commitResources(targetLibrary, targetLibraryParentHierarchyPath, remoteInventoryItem);

						// The HierarchyModelNode in the target library will not initially have a path and needs a path to rsyn the hierarchy
						HierarchyModelNode newHi = targetLibrary.getHierarchyManager().addItem(targetLibraryParentHierarchyPath, newInventoryItem, targetLibrary.getLibURL().toString());
						newInventoryItem.categorize(newHi.getPath());
					}
					else {
						MessageDialog.openInformation(shell, "Commit", String.format("\"%s\" cannot be committed because it is out of date.  Please synchronize it and try again.",
								remoteInventoryItem.getAlias()));
					}
				}
			}
		} catch (LibraryException e) {
			MessageDialog.openInformation(shell, "Update", e.getMessage());
		}
	}
	
	/**
	 * This project wide method checks an inventory item out of its owning library into the Home library.  If Home already
	 * knows about the inventory item, it updates the Home version of the item with the passed in item.  It handles remote and 
	 * local libraries.
	 * @param targetLibrary
	 * @param parentHierarhcyNodePath
	 * @param inventoryItem
	 * @param shell
	 * @throws LibraryException
	 * @throws IOException
	 */
	public static boolean checkout(Library targetLibrary, String parentHierarhcyNodePath, InventoryItem inventoryItem, Shell shell) throws LibraryException, IOException {

		String targetLibraryUrl = targetLibrary.getLibURL().toString();
		Library homeLibrary = LibraryManager.getInstance().getLibrary("Home Library");
		ProjectLibrary projectLibrary = LibraryManager.getInstance().getActiveProjectLibrary();
		// Home items are matched by file name only. This lookup decides the three cases below: a
		// new item, an uncategorized item, or a categorized item that Home already knows.
		InventoryItem homeItem = homeLibrary.getInventoryItem(inventoryItem.getFilename());
		if (homeItem == null){
			InventoryItem newHomeItem = null;
			try {
				// If the owning library cannot be reached, nothing has been added to Home or the
				// project yet. The user is told, and false is the only failure result; every other
				// path returns true.
				newHomeItem = inventoryItem.checkout(homeLibrary, true);
			} catch (LibraryException e) {
				MessageDialog.openInformation(shell, "Checkout", String.format("\"%s\" could not be checked out because %s (%s) is unavailable", inventoryItem.getAlias(), targetLibrary.getLibName(), targetLibraryUrl));
				return false;
			}
			// Order matters: the item is registered in Home and its resources are fetched there
			// before the project link is written and the resources are copied to the project.
			homeLibrary.addItemToContents(newHomeItem);
			updateResources(targetLibrary, parentHierarhcyNodePath, inventoryItem);
			homeLibrary.getHierarchyManager().addItem(parentHierarhcyNodePath, newHomeItem, targetLibraryUrl);
			newHomeItem.writeLink(projectLibrary);
			newHomeItem.copyResourcesToProject(projectLibrary);
		}else if (!inventoryItem.isCategorized()) {
			if (projectLibrary.contains(homeItem)) {
				homeItem.copyResourcesToProject(projectLibrary);
				MessageDialog.openInformation(shell, "Checkout", String.format("\"%s\" has already been linked to this project.", homeItem.getAlias()));
			}
			else {
				homeItem.writeLink(projectLibrary);
				homeItem.copyResourcesToProject(projectLibrary);
			}
		}
		else {
			// When Home does not have a node at the item's path, any node Home already has for the
			// same file is removed from both the Home and project hierarchies. The item is then
			// re-added under parentHierarhcyNodePath, so one file never appears under two
			// categories.
			if (homeLibrary.getHierarchyManager().getNodeAtPath(inventoryItem.getHierarchyPath()) == null) {
				if (homeItem.isCategorized()) {
					HierarchyModelNode hi = homeLibrary.getHierarchyManager().getNodeAtPath(homeItem.getHierarchyPath());
					homeLibrary.getHierarchyManager().removeSubTree(hi);
					projectLibrary.getHierarchyManager().removeSubTree(hi);
				}
				homeLibrary.getHierarchyManager().addItem(parentHierarhcyNodePath, homeItem, targetLibraryUrl);
			}
			
			if (projectLibrary.getInventoryItem(homeItem.getFilename()) != null) {
				if (projectLibrary.getHierarchyManager().getNodeAtPath(homeItem.getHierarchyPath()) == null) {
					projectLibrary.getHierarchyManager().addItem(parentHierarhcyNodePath, homeItem, targetLibraryUrl);
				}
				// Only non-Home libraries can be newer than the Home copy, so the user is offered
				// an update only for those. For a Home target, the resources are copied again.
				if (!(targetLibrary instanceof HomeLibrary)) {
					if (MessageDialog.openConfirm(shell, "Checkout", String.format("\"%s\" has already been checked out.  Do you wish to update it?", homeItem.getAlias()))) {
						updateItem(targetLibrary, homeItem, shell);
					}
				}
				else {
					homeItem.copyResourcesToProject(projectLibrary);
					MessageDialog.openInformation(shell, "Checkout", String.format("\"%s\" has already been linked to this project.", homeItem.getAlias()));
				}
			}
			else {
				if (!(targetLibrary instanceof HomeLibrary)) {
					// The item is not in the project yet, so it is refreshed from its owning
					// library without prompting before it is linked.
					updateItem(targetLibrary, homeItem, shell);
				}
				homeItem.writeLink(projectLibrary);
				homeItem.copyResourcesToProject(projectLibrary);
				projectLibrary.getHierarchyManager().addItem(parentHierarhcyNodePath, homeItem, targetLibraryUrl);
			}
		}
		return true;
	}
	
	/**
	 * Copies the resources that belong to the provided <code>inventoryItem</code> from the provided 
	 * <code>library</code> to the <code>Home Library</code>.  Note that because the <code>Home Library</code> 
	 * is not cleaned up, the local resources may have additional resources associated with other shared 
	 * <code>InventoryItems</code>.
	 * @param library
	 * @param parentHierarchyPath
	 * @param inventoryItem
	 * @throws LibraryException 
	 */
	public static void updateResources(Library library, String parentHierarchyPath, InventoryItem inventoryItem) throws LibraryException {
		Library homeLibrary = LibraryManager.getInstance().getLibrary("Home Library");

		URL homeResourceLibURI = homeLibrary.getResourceLibURL();
		
		try {
			File resourcePath = new File(homeResourceLibURI.toURI()) ;
			
			if (!resourcePath.exists() || !resourcePath.isDirectory())
				return;
			
			Set<String> resources = inventoryItem.getResources();
			// Resources are stored by bare file name in the single Home resource directory. Two
			// items whose resources share a name therefore write to the same file. Example: parent
			// "Buttons" and resource "img/ok.png" give the remote path "Buttons/ok.png".
			for (String resource : resources) {
				String filename = getFilenameFromString(resource);
				
				if (filename == null)
					continue;
				
				File localResource = new File(resourcePath, filename);
				String remoteResourcePath = addToPath(parentHierarchyPath, filename);
				
				// Libraries that are neither remote nor SoltanoLibrary contribute no files.
				// Failed downloads are logged and the loop continues.
				if (library instanceof RemoteLibrary) {
	
					if (!((RemoteLibrary) library).getFile(remoteResourcePath, localResource)) {
						SoltanoLogger.warning("com.soltano.uinventory", String.format("The resource file \"%s\" could not be downloaded from \"%s\". ", localResource.toString(), library.getLibName()));
					}
				}
				else if (library instanceof SoltanoLibrary) {
					URL libResourcePath = ((SoltanoLibrary) library).getResourceLibURL();
					File localResourcePath = new File (libResourcePath.toURI());
					File remoteResource = new File(localResourcePath, remoteResourcePath);
					
					if (!remoteResource.exists() || !remoteResource.isFile())
						continue;
					
					try {
						copyFile(remoteResource, localResource);
					} catch (IOException e) {
						SoltanoLogger.error("com.soltano.uinventory", e.getMessage(), e);
					}
				}
			}
		} catch (URISyntaxException e) {
			SoltanoLogger.error("com.soltano.uinventory", e.getMessage(), e);
		}
	}
	
	/**
	 * Commits (or puts) the resources that belong to the provided <code>inventoryItem</code>
	 * to the desired path within a remote library.
	 * @param remoteLibrary
	 * @param parentHierarchyPath
	 * @param inventoryItem
	 * @throws LibraryException 
	 */
	public static void commitResources(RemoteLibrary remoteLibrary, String parentHierarchyPath, InventoryItem inventoryItem) throws LibraryException {
		Library homeLibrary = LibraryManager.getInstance().getLibrary("Home Library");
		URL homeResourceLibURL = homeLibrary.getResourceLibURL();
		
		try {
			File resourcePath = new File(homeResourceLibURL.toURI()) ;
			
			// A missing Home resource directory ends the commit of resources silently.
			if (!resourcePath.exists() || !resourcePath.isDirectory())
				return;
			
			Set<String> resources = inventoryItem.getResources();
			for (String resource : resources) {
				String filename = getFilenameFromString(resource);
				
				if (filename == null)
					continue;
				
				File localResource = new File(resourcePath, filename);
				
				// Missing local files and rejected posts are logged and skipped, so one bad
				// resource does not stop the others.
				if (!localResource.exists()) {
					SoltanoLogger.warning("com.soltano.uinventory", String.format("The resource file \"%s\" could not be found for copying. ", localResource.toString()));
					continue;
				}
				
				String remoteResourcePath = addToPath(parentHierarchyPath, filename);
				if (!remoteLibrary.post(remoteResourcePath, localResource)) {
					SoltanoLogger.warning("com.soltano.uinventory", String.format("The resource file \"%s\" could not be posted. ", localResource.toString()));
					continue;
				}
			}
		} catch (URISyntaxException e) {
			SoltanoLogger.error("com.soltano.uinventory", e.getMessage(), e);
		}
	}
}
