package com.soltano.uinventory.library;

import com.soltano.core.util.SoltanoLogger;
import com.soltano.core.util.workbench.WorkbenchHelper;
import com.soltano.rapid.RInvocable;
import com.soltano.rapid.RInvoke;
import com.soltano.rapid.RUIMLConnectionInformation;
import com.soltano.udt.job.LoadCompositePaletteJob;
import com.soltano.udt.job.ProjectLinkParser;
import com.soltano.udt.job.ProjectLinkParserException;
import com.soltano.uinventory.content.InventoryBehavior;
import com.soltano.uinventory.content.InventoryComposite;
import com.soltano.uinventory.content.InventoryItem;
import com.soltano.uinventory.content.InventoryStyle;
import com.soltano.uinventory.hierarchy.HierarchyManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.emf.common.util.TreeIterator;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.URIConverter;
import org.eclipse.emf.ecore.resource.impl.URIConverterImpl;

/**
 * Represents a Project Library. A Project Library is connected to a UIML
 * Project when the Project Library is loaded in the Inventory View.
 *
 */
public class ProjectLibrary extends Library {

	/**
	 * Creates a Project Library
	 * 
	 * @param libURL
	 *            the URL used to access LibraryLink.xml
	 * @param libName
	 *            the name of the Project Library
	 * @param libID
	 *            the ID of library
	 * @throws MalformedURLException
	 * @throws URISyntaxException
	 */
	public ProjectLibrary(URL libURL, String libName, int libID)
			throws MalformedURLException, URISyntaxException {
		super(libURL, libName, libID, false);
		this.hierarchyManager = new HierarchyManager(this);
		// Images live beside the library location, not inside it. For a libURL of
		// file:/ws/proj/lib the resource URL points to /ws/proj/images.
		this.resourceURL = new File(new File(this.libURL.toURI()).getParentFile(),
				"images").toURI().toURL();
	}

	/**
	 * Returns the file object representing the project link file. This method
	 * will create the project link file if it does not exist.
	 * 
	 * @return a file representing the project link file
	 * @throws IOException
	 */
	public File getLibraryLinkFile() throws IOException {

		File projectBase = null;
		File projectLink = null;
		String projectLinkFile = "projectLibraryLink.xml";

		// If libURL is not a valid URI the error is only logged and projectBase stays null. new
		// File(null, name) then resolves projectLibraryLink.xml against the working directory.
		try {
			projectBase = new File(libURL.toURI());
		} catch (URISyntaxException e) {
			SoltanoLogger.error("com.soltano.uinventory", e.getMessage(), e);
		}
		projectLink = new File(projectBase, projectLinkFile);
		// When the link file is missing, a new one is created for the current UIML project in the
		// workbench, so the returned file need not lie under libURL.
		if (!projectLink.exists())
			projectLink = ProjectLinkParser
					.createProjectLink(WorkbenchHelper.getInstance()
							.getCurrentUIMLProject());
		return projectLink;
	}

	@Override
	public URL getResourceLibURL() {

		// mkdir creates only the last directory level, so nothing is created if a parent is
		// missing. The URL is returned either way.
		URL resourceURL = super.getResourceLibURL();
		try {
			File path = new File(resourceURL.toURI());
			if (!path.exists())
				path.mkdir();
		} catch (URISyntaxException e) {
			SoltanoLogger.error("com.soltano.uinventory", e.getMessage(), e);
		}
		return resourceURL;
	}

	/**
	 * Populates the contents of the Project Library
	 * 
	 * @throws IOException
	 * @throws LibraryException
	 */
	@Override
	public void populateLibraryContents() throws IOException,
			LibraryException {

		// URLs are collected in this order: composite, service and style links from the link file,
		// then any .suiml files in the style folder. A style that is both linked and present in
		// the folder appears twice.
		List<URL> itemURLs = new LinkedList<URL>();

		try {
			File libraryLinkFile = getLibraryLinkFile();
			// file URLs from LibraryLink.xml
			itemURLs.addAll(ProjectLinkParser.parseCompositeLinks(libraryLinkFile));
			itemURLs.addAll(ProjectLinkParser.parseServiceLinks(libraryLinkFile));
			itemURLs.addAll(ProjectLinkParser.parseStyleLinks(libraryLinkFile));

			// The style folder is a sibling of the library location, e.g. /ws/proj/style for a
			// libURL of /ws/proj/lib.
			File styleDir = new File(new File(libURL.toURI()).getParent(), "style");
			if (styleDir.exists() && styleDir.isDirectory()) {
				// file URLs from the /style folder
				File[] files = styleDir.listFiles(new TemplatesFileFilter(".suiml"));
				for (File styleFile : files) {
					itemURLs.add(styleFile.toURI().toURL());
				}
			}

			// get a reference to the Home Library
			Library homeLibrary = LibraryManager.getInstance().getLibrary(
					"Home Library");
			// Matching is by filename only. A URL with no Home Library item of that name is
			// removed from the link file, so populating also prunes the link file on disk.
			for (URL url : itemURLs) {
				// search the Home Library for equivalent file
				InventoryItem item = homeLibrary.getInventoryItem(LibraryUtilities
						.getFilenameFromURL(url));
				if (item != null)
					addItemToContents(item);
				else
					ProjectLinkParser.removeLink(libraryLinkFile, url);
			}
		} catch (ProjectLinkParserException e) {
			// Only the message is carried over; the parser exception is not attached as the cause.
			throw new IOException(e.getMessage());
		} catch (URISyntaxException e) {
			// A bad URI is logged and stops populating. Items added before that stay in the
			// contents.
			SoltanoLogger.error("com.soltano.uinventory",
					"Error populating the contents of library", e);
		}
	}

	/**
	 * The Home Library instance is stored rather than the given item, so both libraries share one
	 * object per filename. refreshProject must follow super.addItemToContents, because it checks
	 * contains() to choose between copying a file into the project and deleting it.
	 */
	@Override
	public void addItemToContents(InventoryItem item) throws IOException,
			LibraryException {

		// use a reference to the Home Library version of the ProjectItem
		InventoryItem homeItem = LibraryManager.getInstance().getLibrary(
				"Home Library").getInventoryItem(item.getFilename());
		if (homeItem != null) {
			super.addItemToContents(homeItem);
			refreshProject(homeItem);
			synchronizeProjectItemWithHomeItem(homeItem);
		}
	}

	/**
	 * Order matters: the item leaves inventoryContents before refreshProject runs. contains() is
	 * then false there, so the matching style or script file is deleted from the project.
	 */
	@Override
	public void deleteItem(InventoryItem item) throws LibraryException, IOException {

		// Looked up through getInventoryItem, so a library made anew and not yet read is read first.
		InventoryItem removeThis = this.getInventoryItem(item
				.getFilename());
		// When deleting an item from the Inventory View the item must be
		// removed from the hierarchy.
		if (removeThis != null) {
			if (removeThis.isCategorized())
				this.hierarchyManager.removeSubTree(this.hierarchyManager
						.getNodeAtPath(removeThis.getHierarchyPath()));
			this.inventoryContents.remove(removeThis.getFilename());
			removeThis.eraseLink(this);
			refreshProject(removeThis);
		}
	}
	
	/**
	 * Only flags each item; the contents and the project files are left as they are.
	 */
	public void resetItems(){
        for (InventoryItem item : this.inventoryContents.values()){
            item.setDirty();
        }
	}

	/**
	 * Mirrors an item into the current project. Composites trigger a palette reload. Styles and
	 * behaviours are copied into or deleted from /style or /scripts, depending on whether this
	 * library still contains the item.
	 */
	private void refreshProject(InventoryItem item) throws IOException, LibraryException {

		if (item instanceof InventoryComposite) {
			// refresh the palette
			LoadCompositePaletteJob job = new LoadCompositePaletteJob(
					"LoadPaletteComposites", false);
			// The palette job runs asynchronously and is scheduled for both additions and
			// removals.
			job.schedule();
		} else if (item instanceof InventoryStyle) {
			if (!contains(item)) {
				// remove the file from /style
				IFolder styleFolder = WorkbenchHelper.getInstance().getCurrentProject().getFolder("style");
				if (styleFolder.exists()) {
					IFile styleFile = styleFolder.getFile(item.getFilename());
					try {
						styleFile.delete(true, null);
					} catch (CoreException e) {
						SoltanoLogger.error("com.soltano.uinventory", e.getMessage(), e);
					}
				}
			} else {
				// add the file to /style
				IFolder styleFolder = WorkbenchHelper.getInstance().getCurrentProject().getFolder("style");
				// Unlike /scripts, /style is never created here, so without it the style is not
				// copied. An existing file is left unchanged, not overwritten.
				if (styleFolder.exists()) {
					IFile styleFile = styleFolder.getFile(item.getFilename());
					if (!styleFile.exists()) {
						FileInputStream fis = new FileInputStream(item.getItemFile());
						if (fis != null) {
							try {
								styleFile.create(fis, true, null);
							} catch (CoreException e) {
								SoltanoLogger.error("com.soltano.uinventory", e.getMessage(), e);
							}
						}
					}
				}
			}
		} else if (item instanceof InventoryBehavior) {
			if (!contains(item)) {
				// remove the file from /scripts
				IFolder scriptFolder = WorkbenchHelper.getInstance().getCurrentProject().getFolder("scripts");
				if (scriptFolder.exists()) {
					IFile scriptFile = scriptFolder.getFile(item.getFilename());
					try {
						scriptFile.delete(true, null);
					} catch (CoreException e) {
						SoltanoLogger.error("com.soltano.uinventory", e.getMessage(), e);
					}
				}
			} else {
				// add the file to /scripts
				IFolder scriptFolder = WorkbenchHelper.getInstance().getCurrentProject().getFolder("scripts");
				// A missing /scripts folder is created. If creation fails the error is logged and
				// the copy below is still attempted.
				if (!scriptFolder.exists()) {
					try {
						scriptFolder.create(true, false, new NullProgressMonitor());
					} catch (CoreException e) {
						SoltanoLogger.error("com.soltano.uinventory", "", e);
					}
				}
				IFile scriptFile = scriptFolder.getFile(item.getFilename());
				// An existing script in the project is kept as is.
				if (!scriptFile.exists()) {
					// The inventory script is loaded as an EMF resource so its model can be
					// altered before it is saved into the project.
					URI inputFileURI = URI.createURI(item.getItemFile().toURI().toString());
					URIConverter uriConverter = new URIConverterImpl();
					URI scriptPathNormalized = uriConverter.normalize(inputFileURI);
					Resource resourceAsInventoryFile = WorkbenchHelper.getInstance()
							.getECoreHelper().getResourceSet().getResource(scriptPathNormalized, true);
					WorkbenchHelper.getInstance()
							.getECoreHelper().getProcessFrom(resourceAsInventoryFile);

					// clear the screen IDs and the operations of property invokes
					TreeIterator<EObject> iter = resourceAsInventoryFile.getAllContents();
					while (iter.hasNext()) {
						EObject obj2 = iter.next();
						if (obj2 instanceof RInvoke) {
							RInvoke tmpInvoke = (RInvoke) obj2;
							String activityType = tmpInvoke.getActivityType();
							if (activityType.equals("get_property_invoke") || activityType.equals("set_property_invoke")) {
								tmpInvoke.setOperation("");
								RInvocable target = tmpInvoke.getTarget();
								if (target instanceof RUIMLConnectionInformation)
									((RUIMLConnectionInformation) target).setScreenID("");
							}
						} else if (obj2 instanceof RUIMLConnectionInformation)
							((RUIMLConnectionInformation) obj2).setScreenID("");
					}

					// Retargeting the resource to the project file makes the save below write the
					// altered copy into /scripts rather than back over the inventory file.
					resourceAsInventoryFile.setURI(URI.createURI(scriptFile.getLocationURI().toString()));
					WorkbenchHelper.getInstance().getECoreHelper().save(resourceAsInventoryFile);
				}
			}
		}
	}

	/*
	 * Synchronizes the category in the hierarchy of the equivalent ProjectItem
	 * with the version in the local Home Library. Returns null if a node in the
	 * hierarchy cannot be synchronized.
	 */
	private InventoryItem synchronizeProjectItemWithHomeItem(
			InventoryItem homeItem) throws IOException, LibraryException {

		Library homeLibrary = LibraryManager.getInstance().getLibrary(
				"Home Library");
		// Looks the item up again by filename in the Home Library. Only categorized items are
		// synchronized, and a failed hierarchy sync returns null, which addItemToContents ignores.
		InventoryItem item = homeLibrary.getInventoryItem(homeItem.getFilename());
		if (item != null) {
			if (item.isCategorized()) {
				if (!this.hierarchyManager.synchronize(homeLibrary
						.getHierarchyManager(), item.getHierarchyPath()))
					return null;
			}
		}
		return item;
	}
}
