package com.soltano.uinventory;

import com.soltano.core.util.SoltanoLogger;
import com.soltano.core.util.JobRunner;
import com.soltano.core.util.workbench.ECoreHelper;
import com.soltano.core.util.workbench.WorkbenchHelper;
import com.soltano.dom.IDocument;
import com.soltano.dom.IHandle;
import com.soltano.dom.IResolver;
import com.soltano.dom.exception.ModelException;
import com.soltano.dom.uiml.Handler;
import com.soltano.dom.uiml.Part;
import com.soltano.dom.uiml.UIML;
import com.soltano.dom.uiml.UIMLDocument;
import com.soltano.dom.uiml.UIMLProject;
import com.soltano.dom.uiml.exception.UIMLException;
import com.soltano.rapid.RAdd;
import com.soltano.rapid.RInvoke;
import com.soltano.rapid.util.RapidResourceFactoryImpl;
import com.soltano.rapid.util.RapidResourceImpl;
import com.soltano.udt.job.ProjectLinkParser;
import com.soltano.udt.job.ProjectLinkParserException;
import com.soltano.udt.palette.resource.IRepositoryInterface;
import com.soltano.uinventory.content.InventoryItem;
import com.soltano.uinventory.images.UIMLImageResourceChanger;
import com.soltano.uinventory.images.UIMLImageResourceCopier;
import com.soltano.uinventory.library.HomeLibrary;
import com.soltano.uinventory.library.Library;
import com.soltano.uinventory.library.LibraryException;
import com.soltano.uinventory.library.LibraryManager;
import com.soltano.uinventory.library.LibraryUtilities;
import com.soltano.uinventory.library.ProjectLibrary;
import com.soltano.uinventory.library.RemoteLibrary;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.emf.common.util.TreeIterator;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * Responsible for mediating the sharing of resources between clients as well as allowing
 * resources to be retrieved from a remote server.
 * 
 */
public class InventoryRepositoryInterface implements IRepositoryInterface {

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.soltano.udt.palette.resource.IRepositoryInterface#login(java.lang.String, java.lang.String,
	 * java.lang.String)
	 */
	public boolean login(String uname, String pword, String url) {
		// Returns true only when the login job was free to run and finished with OK status.
		return displayLogin(uname, pword, url);
	}

	/*
	 * (non-Javadoc)
	 * Logged in means a library with the given URL is known to the library manager.
	 * 
	 * @see com.soltano.udt.palette.resource.IRepositoryInterface#isLoggedIn(java.lang.String)
	 */
	public boolean isLoggedIn(String url) {
		if (LibraryManager.getInstance().getLibraryByURL(url) != null) {
			return true;
		}
		return false;
	}

	/*
	 * (non-Javadoc)
	 * Reading is not supported; always returns null.
	 * 
	 * @see com.soltano.udt.palette.resource.IRepositoryInterface#read(java.lang.String, java.lang.String)
	 */
	public InputStream read(String url, String file) {
		return null;
	}

	/*
	 * (non-Javadoc)
	 * Reading is not supported; always returns null.
	 * 
	 * @see com.soltano.udt.palette.resource.IRepositoryInterface#readDocument(java.lang.String,
	 * java.lang.String)
	 */
	public IDocument readDocument(String url, String file) {
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.soltano.udt.palette.resource.IRepositoryInterface#write(java.lang.String, java.lang.String,
	 * com.soltano.dom.IDocument)
	 */
	@Override
	public boolean write(String url, String file, IDocument content) {
		return write(url, file, content.toString());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.soltano.udt.palette.resource.IRepositoryInterface#write(java.lang.String, java.lang.String,
	 * java.lang.String)
	 */
	public boolean write(String url, String file, String content) {
		boolean success = false;
		// Remote libraries take the content through post and its result is returned; a
		// LibraryException there yields false.
		Library library = LibraryManager.getInstance().getLibraryByURL(url);
		if (library != null) {
			if (library instanceof RemoteLibrary) {
				RemoteLibrary remoteLibrary = (RemoteLibrary) library;
				try {
					success = remoteLibrary.post(file, content);
				} catch (LibraryException e) {
					// not logged
				}
			} else {
				success = library.write(file, content);
				try {
					// The item is looked up by the file name part of the path only. When no item
					// matches, the write still counts as success. An exception in the lookup turns
					// the result false even though the content has already been written.
					InventoryItem item = library.getInventoryItem(LibraryUtilities.getFilenameFromString(file));
					if (item != null)
						item.setChanged(true);
				} catch (Exception e) {
					SoltanoLogger.error("InventoryRepository@public boolean write(String sourceURL, String destinationPath, String data)",
							e.getMessage(), e);
					success = false;
				}
			}
		}
		return success;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.soltano.udt.palette.resource.IRepositoryInterface#write(java.lang.String, java.lang.String,
	 * org.eclipse.swt.graphics.Image)
	 */
	public boolean write(String url, String file, Image content) {
		boolean success = false;
		Library library = LibraryManager.getInstance().getLibraryByURL(url);
		// Only a HomeLibrary accepts images; other library kinds and unknown URLs return false.
		if (library != null && library instanceof HomeLibrary) {
			try {
				LibraryUtilities.writeImage(library.getLibURL().toString(), file, content);
			} catch (URISyntaxException e) {
				e.printStackTrace();
				return false;
			}
			// The result depends only on the library type, unless writeImage fails with a
			// URISyntaxException.
			success = true;
		}
		return success;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.soltano.udt.palette.resource.IRepositoryInterface#getResolver()
	 */
	public IResolver getResolver() {
		return new RemoteCompositeResolver();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.soltano.udt.palette.resource.IRepositoryInterface#getLibraryURL(java.lang.String)
	 */
	@Override
	public URL getLibraryURL(String libName) {
		LibraryManager manager = LibraryManager.getInstance();
		List<Library> libs = manager.getAllLibraries();
		for (Library lib : libs) {
			// The first library whose name matches exactly wins; null when none does. libName must
			// not be null. The active project library may be missing (null), as in getLibraryByURL.
			if (lib != null && libName.equals(lib.getLibName()))
				return lib.getLibURL();
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.soltano.udt.palette.resource.IRepositoryInterface#subscribe(java.lang.String, java.lang.String,
	 * java.lang.String)
	 */
	@Override
	public void subscribe(String projectLibURL, String libURL, String uri) {
		try {
			LibraryManager manager = LibraryManager.getInstance();
			Library library = manager.getLibraryByURL(libURL);
			// projectLibURL is matched only against the active project library.
			ProjectLibrary projectLib = this.isProjectLibrary(projectLibURL);
			if (library == null) {
				throw new LibraryException("No such library: " + libURL);
			} else if (projectLib == null) {
				throw new LibraryException("No such library: " + projectLibURL);
			} else {
				InventoryItem item = library.getInventoryItem(LibraryUtilities
						.getFilenameFromString(uri));
				// An item not yet known to the source library is created from the uri and
				// registered there first, so later lookups by file name find it.
				if (item == null) {
					item = InventoryItem.createInventoryItem(uri, library);
					library.addItemToContents(item);
				}
				// Link and resources are written once; subscribing an item already in the project
				// does nothing. Failures are printed, not thrown.
				if (!projectLib.contains(item)) {
					item.writeLink(projectLib);
					item.copyResourcesToProject(projectLib);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (LibraryException e) {
			e.printStackTrace();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.soltano.udt.palette.resource.IRepositoryInterface#remove(java.lang.String, java.lang.String,
	 * java.lang.String)
	 */
	public void remove(String projectLibURL, String libURL, String uri) {
		try {
			LibraryManager manager = LibraryManager.getInstance();
			Library library = manager.getLibraryByURL(libURL);
			ProjectLibrary projectLib = this.isProjectLibrary(projectLibURL);
			if (library == null) {
				throw new LibraryException("No such library: " + libURL);
			} else if (projectLib == null) {
				throw new LibraryException("No such library: " + projectLibURL);
			} else {
				InventoryItem item = library.getInventoryItem(LibraryUtilities
						.getFilenameFromString(uri));
				// An item the source library does not know is ignored.
				if (item != null) {
					projectLib.deleteItem(item);
					item.setDirty();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (LibraryException e) {
			e.printStackTrace();
		}
	}

	/**
	 * This is currently not supported and always returns null.
	 * 
	 * @param projectLibURL
	 * @param sourceURL
	 * @return null
	 */
	public URL getSourceRedirection(String projectLibURL, String sourceURL) {
		URL source = null;
		Library library = LibraryManager.getInstance().getLibraryByURL(projectLibURL);
		if (library == null) {
			return null;
		}
		int index = sourceURL.lastIndexOf("#");
		if (index < 0) {
			index = sourceURL.length();
		}
		return source;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.soltano.udt.palette.resource.IRepositoryInterface#redirect(java.lang.String, java.lang.String,
	 * java.lang.String)
	 */
	public void redirect(String url, String oldURL, String newURL) {
		// The url argument is not consulted; the active project library's link file is the one
		// updated.
		ProjectLibrary projectLibrary = LibraryManager.getInstance().getActiveProjectLibrary();
		try {
			String localURL = oldURL;
			String srcURL = newURL;
			int index = localURL.lastIndexOf("#");
			// Drops the fragment, e.g. "lib/a.uiml#p" becomes "lib/a.uiml". A '#' at position 0 is
			// kept because the test is index > 0.
			if (index > 0) {
				localURL = localURL.substring(0, index);
			}

				index = srcURL.lastIndexOf("#");
				if (index > 0) {
					srcURL = srcURL.substring(0, index);
				}
			URL oldurl = new URL(localURL);
			URL newurl = new URL(srcURL);
			ProjectLinkParser.updateCompositeLink(projectLibrary.getLibraryLinkFile(), oldurl, newurl);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ProjectLinkParserException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Marks the inventory item as changed and adds an image to it.
	 * 
	 * @param itemURL
	 *            - path to the appropriate composite
	 * @param imageURL
	 *            - URL to the image that will be added/updated
	 */
	@Override
	public void nudge(URL itemURL, URL imageURL) {
		try {
			String url = LibraryUtilities.getPathFromURL(itemURL);
			String name = LibraryUtilities.getFilenameFromURL(itemURL);
			// The library is resolved from the path part of itemURL, and the item from its file
			// name. A missing library or item ends the call silently.
			Library library = LibraryManager.getInstance().getLibraryByURL(url);
			if (library == null)
				return;
			InventoryItem item = library.getInventoryItem(name);
			if (item == null)
				return;
			
			// Marked changed before any image handling, so the change is recorded even with a null
			// or missing image.
			item.setChanged(true);
			if (imageURL == null) {
				return;
			}
			
			// imageURL must be a file URL, since the image is read from the local file system.
			File imageFile = new File(imageURL.toURI());
			if (!imageFile.exists())
				return;
			BufferedImage image = ImageIO.read(imageFile);
			
			// no preview image exists yet
			if (!item.hasPreviewImage()) {
				// The SWT Image holds a native resource, so it is disposed as soon as it has been
				// written or the writing failed.
				Image uiimage = new Image(Display.getDefault(), imageFile.toString());
				try {
					LibraryUtilities.writeImage(url, name, uiimage);
				} finally {
					uiimage.dispose();
				}
				uiimage = null;
			} else {				
				File preview = item.getPreviewImage();
				if (preview != null) {
					// The existing preview is overwritten in place in the format of its extension.
					// Only "jpg" and "png" are written; any other preview is left as it is.
					String[] split = Path.fromOSString((preview.toString())).getFileExtension().split("\\.");
					if (split[split.length - 1].equals("jpg"))
						ImageIO.write(image, "jpeg", preview);
					else if (split[split.length -1].equals("png"))
						ImageIO.write(image, "png", preview);
				}
			}
			
		} catch (IOException e) {
			e.printStackTrace();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (LibraryException e) {
			e.printStackTrace();
		}
	}

	/* (non-Javadoc)
	 * Copy image and behavior resources from the source panel library to the destination library
	 * this should only perform the copies when the destination library is not a
	 * remote library.
	 * @see com.soltano.udt.palette.resource.IRepositoryInterface#copyResources(java.lang.String, com.soltano.dom.IDocument, com.soltano.dom.IDocument, java.util.Map)
	 */
	public void copyResources(String libraryURL, IDocument source, IDocument target, @SuppressWarnings("rawtypes") Map handles) {
		try {
			Library targetLibrary = LibraryManager.getInstance().getLibraryByURL(libraryURL);
			if (targetLibrary == null)
				return;
			// Copies happen only between two UIML documents and never into a remote library.
			// Images are copied before behaviors, and any exception is printed.
			if ((source instanceof UIMLDocument) && (target instanceof UIMLDocument) && !(targetLibrary instanceof RemoteLibrary)) {
				copyAndRenameImageResources((UIMLDocument) source, (UIMLDocument) target, libraryURL);
				copyBehaviors((UIMLDocument) source, (UIMLDocument) target, libraryURL, handles);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copy behavior resources
	 * 
	 * @param source
	 *            source document
	 * @param target
	 *            target document
	 * @param trgLibPath
	 *            target library location
	 * @throws UIMLException
	 * @throws IOException
	 */
	private void copyBehaviors(UIMLDocument source, UIMLDocument target, String trgLibPath, @SuppressWarnings("rawtypes") Map handles) throws UIMLException,
			IOException {
		// For each handler, the script named after it is copied into trgLibPath as "<name>.<ext>".
		// References in the copy are then rewritten from source part ids to target part ids
		// through handles, which maps source handles to target handles.
		UIML uiml = target.getUIML();
		Library currLibrary = LibraryManager.getInstance().getLibrary("Home Library");
		// if there is no current library, don't do anything
		if (currLibrary == null || currLibrary.getLibURL() == null)
			return;
		// recursively find all handlers and their behaviors
		List<Handler> handlers = uiml.getDescendants(Handler.class);
		for (Handler h : handlers) {
			String behFile = h.getName();
			WorkbenchHelper helper = WorkbenchHelper.getInstance();
			ECoreHelper eCoreHelper = helper.getECoreHelper();
			helper.getCurrentProject();
			Resource resource = null;
				try {
					resource = eCoreHelper.getScript(helper.asIProject((UIMLProject) source.getProject()), behFile);
				} catch (ModelException e) {
					// a handler without a script has nothing to copy
					e.printStackTrace();
					continue;
				}
			URI resourceURI = resource.getURI();
			File srcBehPath = new File(resourceURI.toFileString());
			File trgBehPath = new File(trgLibPath, behFile + "." + resourceURI.fileExtension());
			// Deleting and recreating the file makes the copy start from an empty file.
			trgBehPath.delete();
			trgBehPath.createNewFile();
			FileOutputStream writer = new FileOutputStream(trgBehPath);
			try {
				FileInputStream reader = new FileInputStream(srcBehPath);
				try {
					while (reader.available() != 0) {
						writer.write(reader.read());
					}
				} finally {
					reader.close();
				}
			} finally {
				writer.close();
			}
			// Here we know that a file has been copied to the destination library
			// so we process the context references to that file.
			ResourceSet resourceSet = eCoreHelper.getResourceSet();
			URI contextFileURI = URI.createFileURI(trgBehPath.getPath());

			// Registering both extensions lets getResource load the copy as a RapidResourceImpl,
			// which the cast below relies on.
			resourceSet.getResourceFactoryRegistry().getExtensionToFactoryMap().put(
					"rproc", new RapidResourceFactoryImpl());
			resourceSet.getResourceFactoryRegistry().getExtensionToFactoryMap().put(
					"sproc", new RapidResourceFactoryImpl());
			RapidResourceImpl res = (RapidResourceImpl) resourceSet.getResource(contextFileURI, true);
			// iterate through the contents of the context file to update the references
			TreeIterator<EObject> iter = res.getAllContents();
			while (iter.hasNext()) {
				EObject obj = iter.next();
				if (obj instanceof RInvoke) {
					// process all RInvokes
					RInvoke inv = (RInvoke) obj;
					String type = inv.getActivityType();
					// The operation has the form "id.property", e.g. "button1.text" gives id
					// "button1" and property "text". The split is at the first dot, so the
					// property may itself contain dots.
					if (type.equals("get_property_invoke") || type.equals("set_property_invoke")) {
						String op = inv.getOperation();
						// split at the "." get the first part, map and reattach
						// if the handle exists in the destination
						int sepIndx = op.indexOf(".");
						String id = op.substring(0, sepIndx);
						String property = op.substring(sepIndx + 1);
						Part srcPart = (Part) source.getElement(id);
						// An id the source does not contain is left as it is.
						if (srcPart == null)
							continue;
						IHandle handle = srcPart.getHandle();
						IHandle newHandle = (IHandle) handles.get(handle);
						List<Part> parts = target.getUIML().getDescendants(Part.class);
						for (Part part : parts) {
							IHandle currHandle = part.getHandle();
							// When several target parts carry the mapped handle the last one wins;
							// when none does, the source id is kept.
							if (currHandle.equals(newHandle))
								id = part.getId();
						}
						inv.setOperation(id + "." + property);
					}
				} else if (obj instanceof RAdd) {
					// process all RAdds
					RAdd radd = (RAdd) obj;
					String fromPath = radd.getFromPath();
					String toPath = radd.getToPath();
					String wrapped = fromPath;
					String referenced = fromPath;
					String initial = "";
					// add
					int lastIndex = fromPath.lastIndexOf(".");
					if (lastIndex != -1) {
						wrapped = fromPath.substring(0, lastIndex);
						referenced = fromPath.substring(lastIndex);
						int secondLastIndex = wrapped.lastIndexOf(".");
						if (secondLastIndex != -1)
							initial = wrapped.substring(secondLastIndex + 1);
						else
							initial = wrapped;
						Part currPart = (Part) source.getElement(initial);
						if (currPart != null) {
							IHandle handle = currPart.getHandle();
							IHandle newHandle = (IHandle) handles.get(handle);
							List<Part> parts = target.getUIML().getDescendants(Part.class);
							for (Part part : parts) {
								IHandle currHandle = part.getHandle();
								if (currHandle.equals(newHandle)) {
									initial = part.getId();
								}
							}
							radd.setFromPath(initial + referenced);
						}
					}
					// The same rewrite is applied to the target path.
					wrapped = toPath;
					referenced = toPath;
					initial = "";
					// add
					lastIndex = toPath.lastIndexOf(".");
					if (lastIndex != -1) {
						wrapped = toPath.substring(0, lastIndex);
						referenced = toPath.substring(lastIndex);
						int secondLastIndex = wrapped.lastIndexOf(".");
						if (secondLastIndex != -1)
							initial = wrapped.substring(secondLastIndex + 1);
						else
							initial = wrapped;
						Part currPart = (Part) source.getElement(initial);
						if (currPart != null) {
							IHandle handle = currPart.getHandle();
							IHandle newHandle = (IHandle) handles.get(handle);
							List<Part> parts = target.getUIML().getDescendants(Part.class);
							for (Part part : parts) {
								IHandle currHandle = part.getHandle();
								if (currHandle.equals(newHandle)) {
									initial = part.getId();
								}
							}
							radd.setToPath(initial + referenced);
						}
					}
				}
			}
			// update and save the file
			EcoreUtil.resolveAll(res);
			res.save(Collections.EMPTY_MAP);
		}

	}


	/* (non-Javadoc)
	 * Lock the composite. Currently method does nothing beyond looking up the item.
	 * @see com.soltano.udt.palette.resource.IRepositoryInterface#lockResource(java.net.URL, java.net.URL)
	 */
	public boolean lockResource(URL ownerURL, URL compURL) {
		// Returns false only when no Home Library exists; otherwise true whether or not the item
		// is found.
		String name = LibraryUtilities.getFilenameFromURL(compURL);
		Library lib = LibraryManager.getInstance().getLibrary("Home Library"); 
		if (lib == null)
			return false;
		InventoryItem item = null;
		try {
			item = lib.getInventoryItem(name);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (LibraryException e) {
			e.printStackTrace();
		}
		if (item == null)
			return true;
		
		return true;
	}

	/* (non-Javadoc)
	 * Unlock the composite. Currently does nothing beyond looking up the item.
	 * @see com.soltano.udt.palette.resource.IRepositoryInterface#unlockResource(java.net.URL, java.net.URL)
	 */
	public boolean unlockResource(URL ownerURL, URL compURL) {
		// Returns false only when no Home Library exists; otherwise true whether or not the item
		// is found.
		String name = LibraryUtilities.getFilenameFromURL(compURL);
		Library lib = LibraryManager.getInstance().getLibrary("Home Library"); 
		if (lib == null)
			return false;
		InventoryItem item = null;
		try {
			item = lib.getInventoryItem(name);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (LibraryException e) {
			e.printStackTrace();
		}
		if (item == null)
			return true;
		return true;
	}

	/* (non-Javadoc)
	 * Checks whether the composite at the given URL is valid.
	 * @see com.soltano.udt.palette.resource.IRepositoryInterface#isResourceValid(java.net.URL)
	 */
	public boolean isResourceValid(URL url) {
		return LibraryUtilities.isCompositeValid(url);
	}

	/**
	 * Display the log-in box for remote access
	 * 
	 * @param uname
	 *            user name
	 * @param pword
	 *            password
	 * @param url
	 *            the server url
	 */
	private boolean displayLogin(String uname, String pword, String url) {
		DisplayLoginJob job;
		job = DisplayLoginJob.getJob(uname, pword, url);
		uname = null;
		pword = null;
		url = null;
		// The job runs only when it is neither scheduled nor running; otherwise false is returned
		// at once, without waiting.
		if (job.getState() == Job.NONE) {
			IStatus result = JobRunner.runJob(job);
			if (result.getSeverity() != IStatus.OK) {
				Throwable exc = result.getException();
				if (exc != null) {
					exc.printStackTrace();
				}
				return false;
			}
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Determine whether the library URL is a URL to a {@link ProjectLibrary} and return the URL as a
	 * {@link ProjectLibrary}
	 * 
	 * @param url
	 *            the library URL
	 * @return A {@link ProjectLibrary} object is the url corresponds to a project directory or <b>null</b>
	 *         other wise
	 * @throws MalformedURLException
	 */
	private ProjectLibrary isProjectLibrary(String url) throws MalformedURLException {
		ProjectLibrary projLib = null;
		LibraryManager manager = LibraryManager.getInstance();
		Library lib = manager.getActiveProjectLibrary();
		// The match is by substring, so any part of the active project library's URL matches. An
		// active project library must exist. A library that is not a ProjectLibrary yields null.
		if (lib.getLibURL().toString().contains(url)) {
			if (lib instanceof ProjectLibrary) {
				projLib = (ProjectLibrary) lib;
			}
		}
		return projLib;
	}

	/**
	 * Copies the image resources with the copier when the source lies outside the home library,
	 * otherwise with the changer.
	 */
	private void copyAndRenameImageResources(UIMLDocument source, UIMLDocument target, String trgLibPath) throws IOException, ModelException {
		UIML uiml = target.getUIML();
		String srcPath = source.getPath();
		Library library = LibraryManager.getInstance().getLibrary("Home Library");
		if (library == null || library.getLibURL() == null)
			return;
		try {
			File libDir = new File(library.getLibURL().toURI());
			String libPath = libDir.toString();
			// A source path inside the Home Library directory, judged by substring, goes through
			// the changer; any other goes through the copier.
			if (!srcPath.contains(libPath)) {
				new UIMLImageResourceCopier().copyImageResources(uiml, srcPath, trgLibPath);
			} else {
				new UIMLImageResourceChanger().copyImageResources(uiml, srcPath, trgLibPath);
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
	}

}
