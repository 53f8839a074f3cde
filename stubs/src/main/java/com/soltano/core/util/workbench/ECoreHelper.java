/*
 * Stand-in for the maker's design tool: only the members that the uInventory plug-in calls.
 */
package com.soltano.core.util.workbench;

import com.soltano.dom.exception.ModelException;
import com.soltano.rapid.RProcess;
import com.soltano.rapid.util.RapidResourceFactoryImpl;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;

/**
 * Loads and saves the behavior scripts (.rproc, .sproc) of the design tool. All scripts are
 * loaded in one resource set, so a script read twice is the same resource.
 */
public class ECoreHelper {
	/** Folder of a project that holds its behavior scripts. */
	public static final String SCRIPTS_FOLDER = "scripts";

	private static final String[] EXTENSIONS = { "rproc", "sproc" };

	private final ResourceSet resourceSet;

	public ECoreHelper() {
		resourceSet = new ResourceSetImpl();
		Map<String, Object> factories = resourceSet.getResourceFactoryRegistry().getExtensionToFactoryMap();
		for (String ext : EXTENSIONS)
			factories.put(ext, new RapidResourceFactoryImpl());
	}

	/** The resource set in which the scripts are loaded. */
	public ResourceSet getResourceSet() {
		return resourceSet;
	}

	/**
	 * The behavior script of the project with the given name: scripts/NAME.rproc, or else
	 * scripts/NAME.sproc. A name that already ends with one of these extensions is taken as is.
	 */
	public Resource getScript(IProject project, String name) throws ModelException {
		if (project == null || name == null || name.length() == 0)
			throw new ModelException("No project or script name given");
		IFolder folder = project.getFolder(SCRIPTS_FOLDER);
		String[] fileNames = hasScriptExtension(name) ? new String[] { name }
				: new String[] { name + "." + EXTENSIONS[0], name + "." + EXTENSIONS[1] };
		for (String fileName : fileNames) {
			File file = toFile(folder.getFile(fileName));
			if (file != null && file.isFile()) {
				try {
					return load(file);
				} catch (IOException e) {
					throw new ModelException("Cannot load the behavior script " + file, e);
				}
			}
		}
		throw new ModelException("No behavior script '" + name + "' in the folder "
				+ folder.getFullPath());
	}

	/** The process at the root of the resource, or null. */
	public RProcess getProcessFrom(Resource resource) {
		if (resource == null)
			return null;
		for (EObject root : resource.getContents()) {
			if (root instanceof RProcess)
				return (RProcess) root;
		}
		return null;
	}

	/** The process of a script file, read again if the file changed; null if it cannot be read. */
	public RProcess getProcessFrom(IFile file) {
		File onDisk = toFile(file);
		if (onDisk == null || !onDisk.isFile())
			return null;
		try {
			return getProcessFrom(load(onDisk));
		} catch (IOException e) {
			log("Cannot load the behavior script " + onDisk, e);
			return null;
		}
	}

	/** Saves the resource at its URI; a failure is logged. */
	public void save(Resource resource) {
		if (resource == null)
			return;
		try {
			resource.save(null);
		} catch (IOException e) {
			log("Cannot save the behavior script " + resource.getURI(), e);
			return;
		}
		URI uri = resource.getURI();
		if (uri != null && uri.isFile()) {
			File file = new File(uri.toFileString());
			resource.setTimeStamp(file.lastModified());
			refreshWorkspace(file);
		}
	}

	/**
	 * The resource of the file in the resource set, loaded if needed. A resource that is older
	 * than the file, or that failed to load, is unloaded and read again.
	 */
	private Resource load(File file) throws IOException {
		URI uri = URI.createFileURI(file.getAbsolutePath());
		Resource resource = resourceSet.getResource(uri, false);
		if (resource == null) {
			resource = resourceSet.createResource(uri);
			if (resource == null) {
				// no factory for this extension: read it as a script anyway
				resource = new RapidResourceFactoryImpl().createResource(uri);
				resourceSet.getResources().add(resource);
			}
		} else if (resource.isLoaded()
				&& (resource.getTimeStamp() != file.lastModified() || !resource.getErrors().isEmpty())) {
			resource.unload();
		}
		if (!resource.isLoaded()) {
			try {
				resource.load(resourceSet.getLoadOptions());
			} catch (IOException e) {
				resource.unload();
				throw e;
			} catch (RuntimeException e) {
				resource.unload();
				throw new IOException("Cannot read " + file + ": " + e, e);
			}
			resource.setTimeStamp(file.lastModified());
		}
		return resource;
	}

	private static boolean hasScriptExtension(String name) {
		for (String ext : EXTENSIONS) {
			if (name.endsWith("." + ext))
				return true;
		}
		return false;
	}

	/** The file in the local file system, or null. */
	private static File toFile(IFile file) {
		if (file == null)
			return null;
		IPath location = file.getLocation();
		return location == null ? null : location.toFile();
	}

	/** Brings the workspace in step with a file written directly to disk. */
	private static void refreshWorkspace(File file) {
		IFile[] files;
		try {
			files = ResourcesPlugin.getWorkspace().getRoot().findFilesForLocationURI(file.toURI());
		} catch (IllegalStateException | LinkageError e) {
			// no workspace is running
			return;
		}
		for (IFile workspaceFile : files) {
			try {
				workspaceFile.refreshLocal(IResource.DEPTH_ZERO, null);
			} catch (CoreException | RuntimeException e) {
				log("Cannot refresh " + workspaceFile.getFullPath(), e);
			}
		}
	}

	private static void log(String message, Throwable e) {
		try {
			Platform.getLog(ECoreHelper.class).error(message, e);
			return;
		} catch (RuntimeException | LinkageError noPlatform) {
			// not running inside the platform
		}
		System.err.println(message);
		e.printStackTrace();
	}
}
