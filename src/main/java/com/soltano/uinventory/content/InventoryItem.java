package com.soltano.uinventory.content;

import com.soltano.core.util.SoltanoLogger;
import com.soltano.dom.IParser;
import com.soltano.dom.uiml.Head;
import com.soltano.dom.uiml.Meta;
import com.soltano.dom.uiml.UIML;
import com.soltano.dom.uiml.UIMLDocument;
import com.soltano.dom.uiml.UIMLElementFactory;
import com.soltano.dom.uiml.parser.UIMLParser;
import com.soltano.dom.uiml.serializer.UIMLXMLSerializer;
import com.soltano.uinventory.Activator;
import com.soltano.uinventory.client.StringValueConverter;
import com.soltano.uinventory.hierarchy.HierarchyManager;
import com.soltano.uinventory.hierarchy.XMLHierarchyManager;
import com.soltano.uinventory.images.InventoryImage;
import com.soltano.uinventory.images.UIMLImageExtractor;
import com.soltano.uinventory.library.SoltanoLibrary;
import com.soltano.uinventory.library.HomeLibrary;
import com.soltano.uinventory.library.Library;
import com.soltano.uinventory.library.LibraryException;
import com.soltano.uinventory.library.LibraryManager;
import com.soltano.uinventory.library.LibraryUtilities;
import com.soltano.uinventory.library.ProjectLibrary;
import com.soltano.uinventory.library.RemoteLibrary;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.DateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.webdav.lib.WebdavResource;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.swt.graphics.Image;

/**
 * Base class for inventory items.  
 */
public abstract class InventoryItem implements Cloneable {
	private final static String META_REVISION_TAG = "rev";
	private final static String DEFAULT_PREVIEW_IMAGE = "img/services.gif";
	private File itemFile;
	private String filename;
	private String previewFileName = null;
	private String handle;
	private String relativePath;
	private Library localLibrary;
	private Set<String> resources = new HashSet<String>();
	private String hierarchyPath = null;
	private InventoryImage browseImage = null;
	private boolean dirty = false;
	protected boolean dataNeedsUpdate = true;
	private boolean itemNeedsUpdate = true;
	private boolean previewNeedsUpdate = true;
	private File previewFile;
	private boolean outOfDate = false;
	private boolean changed = false;
	private boolean selected = false;
	protected String alias = null;
	protected String author = null;
	protected String date = null;
	protected String description = null;
	protected String tags = null;
	private StringValueConverter stringConverter = new StringValueConverter();
	
	/**
	 * Factory method.
	 * 
	 * @param const filename
	 * @param const localLibrary
	 * @exception IOException,LibraryException
	 */
	public static InventoryItem createInventoryItem (String filename, Library localLibrary) throws LibraryException, IOException {
		int i = filename.indexOf(".");
		if (i < 0) return null;
		String s = filename.substring(i);
		// The extension starts at the first dot, so "login.ds.tuiml" gives ".ds.tuiml" and becomes
		// a service, while "login.tuiml" becomes a composite. A handle with its own dot, such as
		// "v1.2.tuiml", gives ".2.tuiml" and returns null.
		if (s.equals(".tuiml") && !s.equals(".ds.tuiml")) {
			return new InventoryComposite(filename, localLibrary);
		}
		if (s.equals(".ds.tuiml")) {
			return new InventoryService(filename, localLibrary);
		}
		if (s.equals(".suiml")) {
			return new InventoryStyle(filename, localLibrary);
		}
		if (s.equals(".rproc")) {
			return new InventoryBehavior(filename, localLibrary);
		}
		return null;
	}
	
	/**
	 * Constructor.
	 * 
	 * @param const filename
	 * @param const localLibrary
	 * @exception IOException,LibraryException
	 */
	public InventoryItem(String filename, Library localLibrary) throws LibraryException, IOException {
		this.relativePath = LibraryUtilities.getPathFromString(filename);
		this.filename = LibraryUtilities.getFilenameFromString(filename);
		this.handle = LibraryUtilities.stripFileExtension(this.filename);
		this.localLibrary = localLibrary;
		// The item file must be resolved before updateData can parse it. A missing item makes the
		// constructor throw.
		getItemFile ();
		getPreviewImage ();
		updateData();
	}

	@Override
	protected InventoryItem clone() throws CloneNotSupportedException {
		// super.clone is shallow, so the clone shares the resources set, the library and the File
		// objects with this item.
		return (InventoryItem)super.clone();
	}

	/**
	 * Method to write the UIML link on the project canvas.  Does nothing in the base class.
	 *
	 * @param project
	 */
	public void writeLink( ProjectLibrary project )
	{
	}

	/**
	 * Method to remove the UIML link from the project canvas.  Does nothing in the base class.
	 *
	 * @param project
	 */
	public void eraseLink( ProjectLibrary project )
	{
	}
	
	/**
	 * Method to copy resources associated with this item to the current project's
	 * resource directory.
	 *
	 * @param project
	 */
	public void copyResourcesToProject ( ProjectLibrary project ) {
		// Only items from the home library copy resources. Each resource is found by bare file
		// name next to the item file, else in srcDir, where resources fetched from a remote
		// library are kept. Resources with the same file name map to one target file.
		if (localLibrary instanceof HomeLibrary) {
			URL srcResourceLibURL = ((HomeLibrary)localLibrary).getResourceLibURL();
			URL destResourceLibURL = project.getResourceLibURL();
			try {
				File srcDir = new File (srcResourceLibURL.toURI());
				File destDir = new File (destResourceLibURL.toURI());
				// Copy files into project resource directory
				if (srcDir.exists() && srcDir.isDirectory() && destDir.exists() && destDir.isDirectory()) {
					Iterator<String> it = getResources().iterator();
					while (it.hasNext()) {
						String name = it.next();
						name = LibraryUtilities.getFilenameFromString(name);
						if (name != null) {
							getPath();
							File dir = getItemFile().getParentFile();
							File resource = new File(dir, name);
							if (!resource.exists()) resource = new File(srcDir, name);
							if (resource.exists()) {
								File dstFile = new File (destDir, name);
								LibraryUtilities.copyFile(resource, dstFile);
							} else {
								SoltanoLogger.warning("com.soltano.uinventory", String.format("The resource file \"%s\" could not be found for copying into the project \"%s\". ", resource.toString(), project.getLibName()));
							}
						}
					}
				}
			} catch (URISyntaxException except) {
				SoltanoLogger.error("com.soltano.uinventory", except.getMessage(), except);
			} catch (IOException except) {
				SoltanoLogger.error("com.soltano.uinventory", except.getMessage(), except);
			} catch (LibraryException except) {
				SoltanoLogger.error("com.soltano.uinventory", except.getMessage(), except);
			}
		}
	}
	
	/**
	 * Check-in method for inventory items.
	 * 
	 * @param Library lib
	 * @param RelativePath path
	 * @return Inventory Item
	 * @exception IOException,LibraryException
	 */
	public abstract InventoryItem checkin(Library lib, String path) throws LibraryException, IOException;
	
	/**
	 * Check-out method for inventory items.
	 * 
	 * @param Library lib
	 * @param Force Overwrite
	 * @exception IOException,LibraryException
	 */
	public abstract InventoryItem checkout(Library lib, boolean forceOverwrite) throws LibraryException, IOException;
	
	/**
	 * @return The filename of this item.
	 */
	public String getFilename () {
		return filename;
	}
	
	/**
	 * @return The filename of the preview image.
	 */
	public String getPreviewName () {
		return previewFileName;
	}

	/**
	 * @return The extension of this item.
	 */
	public String getFileExtension () {
		// Returns an empty string when there is no dot. Otherwise the extension runs from the
		// first dot, so "a.ds.tuiml" gives ".ds.tuiml".
		int i = filename.indexOf(".");
		if (i < 0) return "";
		return filename.substring(i);
	}

	/**
	 * Get the path for this item.
	 * 
	 * @return Fully-qualified URL as a string
	 */
	public String getPath () {
		return LibraryUtilities.addToPath(localLibrary.getLibURL().toString(), LibraryUtilities.addToPath(relativePath, filename));
	}
	
	/**
	 * @return Fully-qualified URL as a string for the preview image.
	 */
	public String getPreviewPath () {
		return LibraryUtilities.addToPath(localLibrary.getLibURL().toString(), LibraryUtilities.addToPath(relativePath, getPreviewName()));
	}
	
	/**
	 * Get the File for the item.  
	 * If it is remote, this will cache a local copy.
	 */
	public File getItemFile () throws LibraryException, IOException {
		if (itemNeedsUpdate || itemFile == null) {
			String p = null;
			if (localLibrary instanceof RemoteLibrary) {
				// Get a temporary file for this item 
				// If there is already a temp file, it is overwritten.
				if (itemFile == null)
					itemFile = new File (LibraryManager.getInstance().getTempDir(), filename);
				p = LibraryUtilities.addToPath(relativePath, filename);
				// Copy the item from the remote library. 
				if (!((RemoteLibrary)localLibrary).getFile(p, itemFile)) {
					itemFile.delete();
					itemFile = null;
					throw new IOException (p + " could not be loaded from " + localLibrary.getLibURL());
				}			
			} else {
				try {
					// The library URL string and relativePath are joined with no separator added
					// here, so the path must already join correctly.
					URL srcLibURL = LibraryUtilities.getSafeURL(localLibrary.getLibURL().toString()+relativePath);
					File item = new File (new File(srcLibURL.toURI()), filename);
					// If the resolved file differs from the held one, the held file is deleted
					// before switching. A missing file clears itemFile and throws
					// FileNotFoundException.
					if (!item.equals(itemFile)) {
						if (item.exists()) {
							if (itemFile != null) itemFile.delete();
							itemFile = item;
						} else {
							p = item.getAbsolutePath ();
							if (itemFile != null) itemFile.delete();
							itemFile = null;
							throw new FileNotFoundException (p + " does not exist");
						}
					}
				} catch (URISyntaxException e) {
					SoltanoLogger.error("com.soltano.uinventory", e.getMessage(), e);
					itemFile = null;
				}
			}
		}
		// This is cleared even when a URISyntaxException left itemFile null. The next call still
		// retries, because a null itemFile forces the lookup again.
		itemNeedsUpdate = false;
		return itemFile;
	}

	/**
	 * @return True if the preview image exists
	 */
	public boolean hasPreviewImage () {
		if (previewFile == null) {
			return false;
		}
		return true;
	}
	
	/**
	 * Finds a non-collection resource whose name contains the handle and ends with an image extension.
	 * Favors JPEG over PNG.
	 */
	private String findImageFile (WebdavResource[] list) {
		String result = null;
		// The first name ending in "jpg" wins at once. A "png" match is kept only as a fallback,
		// and the last one seen wins. The handle may appear anywhere in the name, so handle
		// "login" also matches "oldlogin.png".
		for (WebdavResource res : list) {
			if (!res.isCollection()) {
				String name = res.getDisplayName();
				// Try to find any kind of preview image for this file
				if (name.contains(handle)) {
					if (name.endsWith("jpg")) {
						return name;
					}
					if (name.endsWith("png")) {
						result = name;
					} 
				}
			}
		}
		return result;
	}
	
	/**
	 * Finds the first file name that contains the handle and ends with "jpg" or "png".
	 */
	private String findImageFile (String [] list) {
		// There is no JPEG preference here. The first name in list order that ends in "jpg" or
		// "png" and contains the handle is returned.
		for (String name : list) {
			// Try to find any kind of preview image for this file
			if (name.contains(handle)) {
				if (name.endsWith("jpg")) {
					return name;
				}
				if (name.endsWith("png")) {
					return name;
				}
			}
		}
		return null;
	}
	
	/**
	 * @return The default preview image file. 
	 */
	private File getDefaultImage () {
		// Both fields are cleared, so the bundled image is returned without being stored.
		// hasPreviewImage stays false and the next getPreviewImage call searches again. Returns
		// null if the bundled file cannot be resolved.
		previewFile = null;
		previewFileName = null;
		URL url = FileLocator.find(Activator.getDefault().getBundle(), new Path(DEFAULT_PREVIEW_IMAGE), null);
		try {
			URL srcLibURL = LibraryUtilities.getSafeURL(FileLocator.toFileURL(url).toString());
			return new File(srcLibURL.toURI());
		} catch (IOException e) {
			SoltanoLogger.error("com.soltano.uinventory", e.getMessage(), e);
		} catch (URISyntaxException e) {
			SoltanoLogger.error("com.soltano.uinventory", e.getMessage(), e);
		}
		return null;
	}
	
	/**
	 * @return The preview image file.  May return null.
	 */
	public File getPreviewImage () {
		// Every early return below leaves previewNeedsUpdate set. An item that falls back to the
		// default image therefore searches again on each call.
		if (previewNeedsUpdate || previewFile == null) {
			if (localLibrary instanceof RemoteLibrary) {
				try {
					// The remote listing is searched only while no name is known. Once a name is
					// found, each refresh only downloads that file again into the temp directory.
					if (previewFileName == null) {
						previewFileName = findImageFile(((RemoteLibrary)localLibrary).listFiles(relativePath));
					}
					if (previewFileName == null) {						
						return getDefaultImage();
					}
					if (previewFile == null) {
						if (previewFileName.endsWith("jpg")|| previewFileName.endsWith("png")) {
							previewFile = new File (LibraryManager.getInstance().getTempDir(), previewFileName);
						} else {
							return getDefaultImage();
						}
					}
					String path = LibraryUtilities.addToPath(relativePath, previewFileName);
					if(!((RemoteLibrary)localLibrary).getFile(path, previewFile)) {
						// There is no image!
						previewFile.delete();
						return getDefaultImage();
					}
				} catch (LibraryException e) {
					// There is no image!
					return getDefaultImage();
				}
			} else {
				try {
					File dir = new File (localLibrary.getLibURL().toURI());
					if (relativePath != null && !relativePath.equals("")) {
						dir = new File (dir, relativePath);
					}
					// Try to find an image if we dont already have one
					if (previewFileName == null) {
						previewFileName = findImageFile(dir.list());	
					}
					// If there isnt one , return the default.
					if (previewFileName == null) {						
						return getDefaultImage();
					}
					// If we havent tried to set the file yet, try it!
					File imageFile = new File (dir, previewFileName);
					// Switching to a different image file deletes the previously held preview file
					// first.
					if (!imageFile.equals(previewFile)) {
						if (imageFile.exists()) {
							if (previewFile != null) previewFile.delete();
							previewFile = imageFile;
						} else {
							if (previewFile != null) previewFile.delete();
							return getDefaultImage();
						}
					}
				} catch (URISyntaxException e) {
					SoltanoLogger.error("com.soltano.uinventory", e.getMessage(), e);
					return getDefaultImage();
				} 				
			}
		} 
		previewNeedsUpdate = false;
		return previewFile;
	}
	
	/**
	 * @return Returns true if this item is categorized.
	 */
	public boolean isCategorized () {
		if (hierarchyPath != null) {
			return true;
		}
		return false;

	}

	/**
	 * Categorize this item by assigning it to a position in the library hierarchy.
	 * 
	 * @param hierarchyPath
	 */
	public void categorize (String hierarchyPath) {
		dirty = true;
		this.hierarchyPath = hierarchyPath;
	}
	
	/**
	 * Remove the library hierarchy assignment.  Caution:  This will invalidate the browser table and tree index.
	 */
	public void uncategorize () {
		dirty = true;
		hierarchyPath = null;
	}
	
	/**
	 * Returns the path for this item in the library hierarchy.
	 * 
	 * @return
	 */
	public String getHierarchyPath () {
		return hierarchyPath;
	}
	
	/**
	 * Checks this item in to the specified library.  The filename and library path will be assigned to the
	 * specified item; this is the base class helper.
	 * 
	 * @param Inventory Item
	 * @param Library
	 * @param Relative Path
	 * @return True
	 * @exception LibraryException
	 */
	protected boolean internalCheckin (InventoryItem item, Library lib, String path) 
		throws IOException, LibraryException {
		// Copy the file names and library
		item.filename = this.filename;
		item.handle = this.handle;
		item.localLibrary = lib;
		item.relativePath = path;
		// Copy the item file
		if (itemFile != null) {
			// This local variable shadows the field. this.itemFile is the source and the temp copy
			// becomes the target's file.
			File itemFile = new File (LibraryManager.getInstance().getTempDir(), filename);
			item.itemFile = itemFile;
			LibraryUtilities.copyFile(this.itemFile, itemFile);
		}
		// Copies go to the manager's temp directory under the same names. Fields not set here,
		// such as alias or description, keep the target's values.
		if (previewFile != null) {
			File imageFile = new File (LibraryManager.getInstance().getTempDir(), this.previewFileName);
			item.previewFile = imageFile;
			LibraryUtilities.copyFile(this.previewFile, imageFile);
		}
		// Change the hierarchy position
		item.hierarchyPath = hierarchyPath;
		// Reset flags
		item.outOfDate = false;
		item.changed = false;
		item.selected = false;
		item.browseImage = null;
		// Leave alone other data
		return true;
	}
	
	/**
	 * Copies this item into another library.  The filename and library path will be assigned to the
	 * specified item; this is the base class helper.
	 * 
	 * @param Inventory Item
	 * @param Library
	 * @param Force Overwrite
	 * @return True if the copy succeeded
	 * @exception LibraryException
	 */
	protected boolean internalCheckout (InventoryItem item, Library lib, boolean forceOverwrite)
		throws LibraryException, IOException {
		try {
			// Make the destination files
			File libDir = new File(lib.getLibURL().toURI());
			File itemTarget = new File(libDir, this.getFilename());
			// The icon target is the handle plus the preview's extension. With the bundled default
			// "services.gif", handle "login" gives "login.gif".
			File iconTarget = new File(libDir, this.handle + this.getImageExt());
			// Deal with the optional items
			if (itemTarget.exists()) {
				// An existing target ends the checkout with false unless forceOverwrite is set.
				// Files are never deleted when the target is this item's own file, which happens
				// when checking out into its own library.
				if (!forceOverwrite) {
					return false;
				} else {
					// Remove the existing target files unless they are this item's own file
					if (!this.getItemFile().equals(itemTarget)) {
						itemTarget.delete();
						if (iconTarget.exists()) iconTarget.delete();
					}
				}
			}
			// Copy the file data
			LibraryUtilities.copyFile(this.getItemFile(), itemTarget);
			LibraryUtilities.copyFile(this.getPreviewImage(), iconTarget);
			// Copy the filenames
			item.filename = this.filename;
			item.handle = this.handle;
			// Copy the library
			item.localLibrary = lib;
			// Checked-out files always sit at the library root, so the relative path is empty.
			item.relativePath = "";
			// Copy the item file
			item.itemFile = itemTarget;
			item.previewFile = iconTarget;
			item.hierarchyPath = this.hierarchyPath;
			// Reset flags
			item.outOfDate = false;
			item.changed = false;
			item.selected = false;
			item.browseImage = null;
		} catch (URISyntaxException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Returns the file extension of the preview file.
	 * 
	 * @return The file extension
	 * @exception FileNotFoundException if there is no preview image or it has no extension
	 */
	private String getImageExt() throws FileNotFoundException 
	{
		String ext = null;
		
		File file = this.getPreviewImage ();
		if( file != null )
		{
			String name = file.getName();
			if (name != null) {
				// The extension runs from the first dot: "login.thumb.png" gives ".thumb.png". The
				// exception is thrown only when no preview file, not even the default, is
				// available.
				int i = name.indexOf(".");
				if (i >= 0) {
					ext = name.substring(i);
					if( ext != null ) {
						return ext;
					}
				}
			}
		}
		String exceptionMessage = String.format("The preview image file for %s could not be found.  ", this.filename );
		throw new FileNotFoundException(exceptionMessage);
	}
	
	/**
	 * Set the freshness indicator by comparing data with the passed item.
	 * 
	 * @param Inventory Item
	 * @return The higher of the local and remote revisions
	 * @exception LibraryException,IOException
	 */
	public long synchronize (InventoryItem item) throws LibraryException, IOException {
		long localVer = this.getRevision();
		long remoteVer = item.getRevision();
		// The out-of-date flag is only ever set here, never cleared. The return value is the
		// higher of the two revisions.
		if (localVer < remoteVer) {
			setOutOfDate (true);
			dirty = true;
			return remoteVer;
		} else {
			return localVer;
		}
	}
	
	/**
	 * Forces an update on the specified item.
	 * 
	 * @param Inventory Item
	 * @return True if the update was performed
	 * @exception LibraryException,IOException
	 */
	public boolean update (InventoryItem item) throws LibraryException, IOException {
		// Flags are reset before copying. The argument item is copied into this item with
		// overwrite forced. The result is true whenever the item was out of date, whatever the
		// copy returned.
		if (outOfDate) {
			setChanged(false);
			setOutOfDate(false);
			dirty = true;
			// Perform the update by copying data
			item.internalCheckout(this, this.localLibrary, true);
			return true;
		}
		return false;
	}
	
	/**
	 * Commits the "changed" data in this item to its version in the local file system.
	 * 
	 * @return True if the data was committed
	 * @exception LibraryException,IOException
	 */
	public boolean commit () throws IOException, LibraryException {
		// An out-of-date item is never committed. Otherwise the stored revision is rewritten one
		// higher: 4 becomes 5, and a missing revision (0) becomes 1. setRevision reports no
		// failure, so the revision is read back; if it did not change, commit throws and the
		// changed flag stays set.
		if (!isOutOfDate()) {
			// Increment the revision number
			long rev = this.getRevision();
			this.setRevision(++rev);
			if (this.getRevision() != rev)
				throw new IOException("The revision of " + filename + " could not be written");
			setChanged(false);
			dirty = true;
			return true;
		}
		return false;
	}

	/**
	 * Deletes the resource files linked by this item from the home library's resource directory,
	 * or from the item's hierarchy folder in a remote library.
	 */
	public void deleteResources() throws LibraryException {
		// The home library deletes from its resource directory by bare file name. A remote library
		// deletes only for a categorized item, from the folder of its hierarchy path with a
		// trailing slash.
		if (localLibrary instanceof HomeLibrary) {
			URL destResourceLibURL = ((HomeLibrary)localLibrary).getResourceLibURL();
			try {
				File destDir = new File (destResourceLibURL.toURI());
				// Delete files from the resource directory
				if (destDir.exists() && destDir.isDirectory()) {
					Iterator<String> it = getResources().iterator();
					while (it.hasNext()) {
						String name = it.next();
						name = LibraryUtilities.getFilenameFromString(name);
						if (name != null) {
							File resource = new File(destDir, name);
							if (resource.exists()) {
								resource.delete();
							} else {
								SoltanoLogger.warning("com.soltano.uinventory", String.format("The resource file \"%s\" could not be found for deletion. ", resource.toString()));
							}
						}
					}
				}
			} catch (URISyntaxException except) {
				SoltanoLogger.error("com.soltano.uinventory", except.getMessage(), except);
			}
		} else if (localLibrary instanceof RemoteLibrary && this.isCategorized ()) {
			String folder = LibraryUtilities.getPathFromString(this.getHierarchyPath());
			if (!folder.endsWith("/")) {
				folder += "/";
			}
			Iterator<String> it = getResources().iterator();
			while (it.hasNext()) {
				String name = LibraryUtilities.getFilenameFromString(it.next());
				if (!((RemoteLibrary)localLibrary).deleteResource(folder+name)) {
					SoltanoLogger.warning("com.soltano.uinventory", String.format("The resource file \"%s\" could not be found for deletion. ", folder+name));
				}
			}
		}
	}
	
	/**
	 * Make sure this item releases temp files.
	 *
	 */
	public void releaseResources() {
		// localLibrary is nulled at the end, so methods that build paths or fetch files cannot be
		// used on this item afterwards.
		if (itemFile != null) {
			itemFile.delete();
		}
		if (previewFile != null && previewFile.exists()) {
			if (!previewFile.delete()) {
				SoltanoLogger.warning("com.soltano.uinventory", String.format("The resource file \"%s\" could not be deleted. ", previewFile.toString()));
			}
		}		
		if (this.browseImage != null) {
			this.browseImage.releaseResources();
		}
		localLibrary = null;
	}
	
	/**
	 * Derived classes to override with their own schema
	 */
	public void updateData() {
		// Runs only when dataNeedsUpdate is set. The flag is cleared even after an exception, so a
		// failed parse is not retried until something sets it again.
		if (!dataNeedsUpdate) {
			return;
		}
		UIMLDocument uimlDoc = null;
		IParser parser = new UIMLParser ();
		try {
			File itemFile = getItemFile();
			if (itemFile == null) {
				// No entry for this. 
				return;
			}
			FileInputStream inStream = new FileInputStream(itemFile);
			try {
				uimlDoc = (UIMLDocument)parser.parse(inStream, null, null);
			} finally {
				inStream.close();
			}
			UIML uiml = uimlDoc.getUIML();
			if (uiml != null) {
				alias = getAliasFromUIML(uiml);
				// Get information from the UIML document.
				Head head = uiml.getHead();
				if (head != null) {
					tags = head.getContent("composite-search-tags");
					description = head.getContent("composite-description");
					author = head.getContent("composite-author");
					date = head.getContent("composite-date");
				}
				// Parse string expressions in values 
				if (alias != null) {
					alias = stringConverter.convertValue(alias);
				}
				if (tags != null) {
					tags = stringConverter.convertValue(tags);
				}
				if (description != null) {
					description = stringConverter.convertValue(description);
				}
				if (author != null) {
					author = stringConverter.convertValue(author);
				}
				if (date != null) {
					// The date meta value is read as epoch milliseconds and shown in the default
					// locale format. A non-numeric value throws, which also skips the resource
					// refresh below.
					Date date = new Date (Long.valueOf(this.date).longValue());
					this.date = DateFormat.getInstance().format(date);
				}
			}
			resources.clear();
			// The set is replaced rather than filled. A set returned earlier by getResources keeps
			// its old contents.
			resources = (new UIMLImageExtractor()).getUIMLImages(uiml);
			uimlDoc.close();
		} catch (Exception e) {
			SoltanoLogger.error("com.soltano.uinventory", e.getMessage(), e);
		} finally {
			if (uimlDoc != null) {
				uimlDoc.close();
			}
		}
		dataNeedsUpdate = false;
	}
	
	protected String getAliasFromUIML (UIML uiml) {
		// The alias always comes from the first template. A document without one throws, and
		// updateData catches and logs that.
		return uiml.getTemplate(0).getAlias();
	}
	
	public String getAlias() {
		// Update data if it has changed or the meta details havent been extracted
		updateData();
		// A null alias forces one more parse before falling back to "Untitled".
		if (alias == null) {
			dataNeedsUpdate = true;
			updateData();
			if (alias != null) {
				return alias;
			} else {
				return "Untitled";
			}
		} else {
			return alias;
		}
	}

	public String getAuthor() {
		updateData();
		if (author == null) {
			return "";
		}
		return author;
	}
	
	public String getDate() {
		updateData();
		if (date == null) {
			return "";
		}
		return date;
	}
	
	public String getDescription() {
		updateData();
		if (description == null) {
			return "";
		}
		return description;
	}

	public String getTags() {
		updateData();
		if (tags == null) {
			return "";
		}
		return tags;
	}

	/**
	 * @return List of Soltano Resource Paths for resources linked by this item.
	 */
	public Set<String> getResources () {
		// Always re-read the item data before returning the resources
		dataNeedsUpdate = true;
		updateData();
		return resources;
	}
	
	/**
	 * Gets the revision number stored in the item
	 * 
	 * @return Revision number
	 */
	public long getRevision() {
		// The revision is 0 when the file, head or "rev" meta is missing, or when its content is
		// not a number.
		long rev = 0;
		UIMLDocument uimlDoc = null;
		IParser parser = new UIMLParser ();
		try {
			FileInputStream inStream = new FileInputStream(getItemFile());
			try {
				uimlDoc = (UIMLDocument)parser.parse(inStream, null, null);
			} finally {
				inStream.close();
			}
			UIML uiml = uimlDoc.getUIML();
			if (uiml != null) {
				// Get information from the UIML document.
				Head head = uiml.getHead();
				if (head == null) {
					return rev;
				}
				Meta meta = head.getMeta(META_REVISION_TAG);
				if( meta == null ) {
					return rev;
				}
				rev = Long.parseLong(meta.getContent());
			}
			uimlDoc.close();
		} catch (Exception e) {
			SoltanoLogger.error("com.soltano.uinventory", e.getMessage(), e);
		} finally {
			if (uimlDoc != null) {
				uimlDoc.close();
			}
		}
		return rev;
	}
	
	/**
	 * Sets the revision number stored in the item
	 * 
	 * @param Revision number
	 */
	public void setRevision(long rev) {
		UIMLDocument uimlDoc = null;
		IParser parser = new UIMLParser ();
		try {
			FileInputStream inStream = new FileInputStream(getItemFile());
			try {
				uimlDoc = (UIMLDocument)parser.parse(inStream, null, null);
			} finally {
				inStream.close();
			}
			UIML uiml = uimlDoc.getUIML();
			// A head and a "rev" meta are created if absent. The whole document is then written
			// back over the item file, which for a remote library is the local temp copy.
			if (uiml != null) {
				// Get information from the UIML document.
				Head head = uiml.getHead();;
				if (head == null) {
					head = UIMLElementFactory.createHead(uiml);
				}
				Meta meta = head.getMeta(META_REVISION_TAG);
				if( meta == null ) {
					meta = UIMLElementFactory.createMeta(head);
					meta.setName(META_REVISION_TAG);
				}
				meta.setContent(Long.toString(rev));
				// Write the file
				UIMLXMLSerializer serializer = new UIMLXMLSerializer();
				serializer.serialize(uiml.getDocument(), getItemFile().getAbsolutePath());
			}
			uimlDoc.close();
		} catch (Exception e) {
			SoltanoLogger.error("com.soltano.uinventory", e.getMessage(), e);
		} finally {
			if (uimlDoc != null) {
				uimlDoc.close();
			}
		}
	}
	
	/**
	 * Get the image for display in tables.
	 * 
	 * @return Image
	 */
	public Image getBrowseImage () {
		// Each refresh uses up the dirty flag. Items in remote or Soltano libraries redraw on
		// every call even when not dirty.
		if (browseImage == null) {
			browseImage = new InventoryImage ();
			browseImage.updateImage(this);
			dirty = false;
		} else if (dirty) {
			dirty = false;
			browseImage.updateImage(this);
		} else if (localLibrary instanceof RemoteLibrary || localLibrary instanceof SoltanoLibrary) {
			// If remote, update the image automatically
			browseImage.updateImage(this);
		}
		return browseImage.getImage();
	}
	
	/**
	 * Sets the "dirty" flag, created to update images.
	 */
	public void setDirty () {
		dirty = true;
	}
	
	/**
	 * Return the flag used during selection in tables and trees.
	 * @return
	 */
	public boolean getSelect () {
		return selected;
	}

	/**
	 * Set the flag used during selection in tables and trees.
	 */
	public void setSelect (boolean checked) {
		// Marking dirty makes the browse image redraw with the new selection state.
		dirty = true;
		selected = checked;
	}
	
	/**
	 * Returns true if the "changed" flag is set for this item.  This flag is cascaded
	 * to the hierarchy index.
	 * 
	 * @return
	 */
	public boolean isChanged () {
		// Uncategorized items always report unchanged, whatever the flag holds.
		if (!this.isCategorized()) {
			return false;
		}
		return changed;
	}

	/**
	 * Sets the "changed" flag on the item and cascades it to the hierarchy manager index.
	 * 
	 * @param change
	 */
	public void setChanged (boolean change) {
		// If this item has been categorized, set the flag in the hierarchy manager
		if (isCategorized()) {
			// The flag is mirrored into the hierarchy index only for an XML hierarchy manager.
			// Setting it true forces the next data read to parse the file again.
			HierarchyManager hm = localLibrary.getHierarchyManager();
			if (hm instanceof XMLHierarchyManager) {
				((XMLHierarchyManager)hm).setChanged(this.getHierarchyPath(), change);
			}
		}
		changed = change;
		if (change == true) {
			dataNeedsUpdate = true;
		}
		dirty = true;
	}
	
	/**
	 * Returns true if this item is out of date.
	 * 
	 * @return
	 */
	public boolean isOutOfDate () {
		return outOfDate;
	}

	/**
	 * Sets the "out of date" flag on the item.
	 * 
	 * @param outOfDate
	 */
	public void setOutOfDate (boolean outOfDate) {
		this.outOfDate = outOfDate;
	}

	/**
	 * Marks the data, the item file and the preview image of this item for update.
	 */
	public void setNeedsUpdate () {
		dataNeedsUpdate = true;
		itemNeedsUpdate = true;
		previewNeedsUpdate = true;
	}
	
	/**
	 * Marks the preview image of this item for update.
	 */
	public void setPreviewNeedsUpdate () {
		previewNeedsUpdate = true;
	}
	
	/**
	 * Returns true if the local project contains an item with the same name.
	 * @return
	 */
	public boolean isLocal () throws LibraryException, IOException {
		if (LibraryManager.getInstance().getActiveProjectLibrary().getInventoryItem(this.getFilename()) != null) {
			return true;
		}
		return false;
	}
	
	/**
	 * Returns true if this item is in a RemoteLibrary.
	 * @return
	 */
	public boolean isRemote () throws LibraryException, IOException {
		// A local item that is not categorized is never reported as remote.
		if (localLibrary instanceof RemoteLibrary) {
			return true;
		} else {
			if (isCategorized()) {
				Library lib = LibraryUtilities.getOwningLibrary(this);
				if (lib != null && lib instanceof RemoteLibrary) {
					return true;
				}
				return false;
			} else {
				return false;
			}
		}
	}

	/**
	 * Deletes the preview image, if there is one and sets flags to look for a new one.
	 */
	public void deletePreviewImage () {
		// Clearing the name makes the next getPreviewImage search for a new image rather than
		// reuse the old name.
		if (previewFile != null) {
			previewFile.delete();
			previewNeedsUpdate = true;
			previewFileName = null;
		}
	}

	/**
	 * Writes the "author" meta value into the item file.
	 * 
	 * @param authorValue
	 */
	public void setAuthor (String authorValue) {
		UIMLDocument uimlDoc = null;
		IParser parser = new UIMLParser ();
		try {
			FileInputStream inStream = new FileInputStream(getItemFile());
			try {
				uimlDoc = (UIMLDocument)parser.parse(inStream, null, null);
			} finally {
				inStream.close();
			}
			UIML uiml = uimlDoc.getUIML();
			if (uiml != null) {
				// Get information from the UIML document.
				Head head = uiml.getHead();;
				if (head == null) {
					head = UIMLElementFactory.createHead(uiml);
				}
				Meta meta = head.getMeta("composite-author");
				if( meta == null ) {
					meta = UIMLElementFactory.createMeta(head);
					meta.setName("composite-author");
				}
				meta.setContent(authorValue);
				// Write the file
				UIMLXMLSerializer serializer = new UIMLXMLSerializer();
				serializer.serialize(uiml.getDocument(), getItemFile().getAbsolutePath());
			}
			uimlDoc.close();
		} catch (Exception e) {
			SoltanoLogger.error("com.soltano.uinventory", e.getMessage(), e);
		} finally {
			if (uimlDoc != null) {
				uimlDoc.close();
			}
		}
	}

	/**
	 * Writes the "description" meta value into the item file.
	 * 
	 * @param description
	 */
	public void setDescription (String description) {
		UIMLDocument uimlDoc = null;
		IParser parser = new UIMLParser ();
		try {
			FileInputStream inStream = new FileInputStream(getItemFile());
			try {
				uimlDoc = (UIMLDocument)parser.parse(inStream, null, null);
			} finally {
				inStream.close();
			}
			UIML uiml = uimlDoc.getUIML();
			if (uiml != null) {
				// Get information from the UIML document.
				Head head = uiml.getHead();;
				if (head == null) {
					head = UIMLElementFactory.createHead(uiml);
				}
				Meta meta = head.getMeta("composite-description");
				if( meta == null ) {
					meta = UIMLElementFactory.createMeta(head);
					meta.setName("composite-description");
				}
				meta.setContent(description);
				// Write the file
				UIMLXMLSerializer serializer = new UIMLXMLSerializer();
				serializer.serialize(uiml.getDocument(), getItemFile().getAbsolutePath());
			}
			uimlDoc.close();
		} catch (Exception e) {
			SoltanoLogger.error("com.soltano.uinventory", e.getMessage(), e);
		} finally {
			if (uimlDoc != null) {
				uimlDoc.close();
			}
		}
	}

	/**
	 * Writes the "search tags" meta value into the item file.
	 * 
	 * @param tags
	 */
	public void setTags (String tags) {
		UIMLDocument uimlDoc = null;
		IParser parser = new UIMLParser ();
		try {
			FileInputStream inStream = new FileInputStream(getItemFile());
			try {
				uimlDoc = (UIMLDocument)parser.parse(inStream, null, null);
			} finally {
				inStream.close();
			}
			UIML uiml = uimlDoc.getUIML();
			if (uiml != null) {
				// Get information from the UIML document.
				Head head = uiml.getHead();;
				if (head == null) {
					head = UIMLElementFactory.createHead(uiml);
				}
				Meta meta = head.getMeta("composite-search-tags");
				if( meta == null ) {
					meta = UIMLElementFactory.createMeta(head);
					meta.setName("composite-search-tags");
				}
				meta.setContent(tags);
				// Write the file
				UIMLXMLSerializer serializer = new UIMLXMLSerializer();
				serializer.serialize(uiml.getDocument(), getItemFile().getAbsolutePath());
			}
			uimlDoc.close();
		} catch (Exception e) {
			SoltanoLogger.error("com.soltano.uinventory", e.getMessage(), e);
		} finally {
			if (uimlDoc != null) {
				uimlDoc.close();
			}
		}
	}

}
