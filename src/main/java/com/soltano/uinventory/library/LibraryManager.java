/*
 * Keeps one shared registry of component libraries keyed by name: a home library in a user folder,
 * the library bundled inside the plugin, and remote libraries read from a saved list. getInstance
 * builds the instance on first use, and initialize fills the map, starts a connection check thread
 * for each available remote library and opens a blocking progress dialog fed by those checks. The
 * library of the current workbench project is kept outside the map and rebuilt whenever the
 * current project's name changes. Name and URL lookups consult both. Adding or removing a remote
 * library goes through LibraryListParser with the list file before the map is changed.
 */
package com.soltano.uinventory.library;

import com.soltano.core.util.SoltanoLogger;
import com.soltano.core.util.io.FileUtil;
import com.soltano.core.util.workbench.WorkbenchHelper;
import com.soltano.dom.uiml.UIMLProject;
import com.soltano.udt.job.LoadCompositePaletteJob;
import com.soltano.uinventory.Activator;
import com.soltano.uinventory.dav.client.WebdavClient;
import com.soltano.uinventory.dialog.LibraryProgressDialog;
import com.soltano.uinventory.parser.LibraryListParser;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.osgi.framework.Bundle;

public class LibraryManager {
	/**
	 * System property key for the user's home directory, used when the path preference is empty.
	 */
	private static final String HOME_DIR = "user.home"; //$NON-NLS-1$
	public static final String USER_LIBRARY = "/Soltano/Library/"; //$NON-NLS-1$
	public static final String HOME_LIBRARY = "Home Library";

	public static final String SOLTANO_LIBRARY = "Soltano Library"; //$NON-NLS-1$

	/**
	 * The permission codes are passed to the library constructors: PROJECT for the project
	 * library, LOCAL for the home library, REMOTE for the bundled and remote ones.
	 */
	public static final int REMOTE_PERMISSIONS = 0;
	public static final int LOCAL_PERMISSIONS = 1;
	public static final int PROJECT_PERMISSIONS = 2;
	public static final int ALL_PERMISSIONS = 3;
	public static final int NO_PERMISSIONS = 4;

	/**
	 * Keyed by library name, so a later put with the same name replaces the earlier library; the
	 * active project library is never stored here.
	 */
	private Map<String, Library> libraries;

	private ProjectLibrary activeProjectLibrary;

	/**
	 * Set from LibraryListParser during initialize; it is null when the parser finds no list.
	 */
	private File libraryList = null;

	private static LibraryManager instance;

	private File tempDir;

	private LibraryManager() {

	}

	/**
	 * Lazy and unsynchronized. If initialize throws, the error is printed and the partly set up
	 * instance is returned to this caller only; it is not kept, so the next call initializes anew.
	 */
	public static LibraryManager getInstance() {
		LibraryManager output = instance;
		if (instance == null) {
			output = instance = new LibraryManager();
			try {
				instance.initialize();
			} catch (IOException e) {
				e.printStackTrace();
				instance = null;
			} catch (LibraryException e) {
				e.printStackTrace();
				instance = null;
			}
		}
		return output;
	}

	public static String getDefaultUserLibraryPath() {
		return System.getProperty(HOME_DIR);
	}

	public File getTempDir() {
		return tempDir;
	}

	/**
	 * The active project library comes first and may be null when there is no current project or
	 * it has no library folder; map entries follow in HashMap order.
	 */
	public List<Library> getAllLibraries() {
		List<Library> output = new LinkedList<Library>();
		output.add(getActiveProjectLibrary());
		for (Library lib : libraries.values()) {
			output.add(lib);
		}
		return output;
	}

	public List<Library> getRepositories() {
		List<Library> output = new LinkedList<Library>();
		for (Library lib : libraries.values()) {
			if (!(lib instanceof ProjectLibrary)) {
				output.add(lib);
			}
		}
		return output;
	}

	public List<Library> getRemoteLibraries() {
		List<Library> output = new LinkedList<Library>();
		for (Library lib : libraries.values()) {
			if (lib instanceof RemoteLibrary) {
				output.add(lib);
			}
		}
		return output;
	}

	/**
	 * A name equal to the current project's name returns the project library, even if the map
	 * holds an entry with that name; with no current project, the map is always used.
	 */
	public Library getLibrary(String libName) {
		Library output = null;
		WorkbenchHelper helper = WorkbenchHelper.getInstance();
		IProject proj = helper.getCurrentProject();
		String projName = ""; //$NON-NLS-1$
		if (proj != null) {
			projName = proj.getName();
		}
		if (proj != null && libName.equals(projName)) {
			output = getActiveProjectLibrary();
		} else {
			output = libraries.get(libName);
		}
		return output;
	}

	/**
	 * Returns an exact URL match at once, otherwise the library with the longest URL that prefixes
	 * the input, for example file:/a/b/ over file:/a/ for file:/a/b/c.uiml; null if none matches.
	 */
	public Library getLibraryByURL(String urlString) {
		Library output = null;

		List<Library> libList = getAllLibraries();
		urlString = LibraryUtilities.ensureURI(urlString);
		for (Library library : libList) {
			// the active project library may be missing
			if (library == null) {
				continue;
			}
			String libNameURL = library.getLibURL().toString();
			if (urlString.equals(libNameURL)) {
				return library;
			} else if (urlString.startsWith(libNameURL)) {
				if (output == null || libNameURL.length() > output.getLibURL().toString().length()) {
					output = library;
				}
			}
		}

		return output;
	}

	private void initialize() throws IOException, LibraryException {
		// Both the temp directory and the map are created before anything is registered, so a
		// failure here leaves the map null.
		tempDir = FileUtil.makeTemporaryDirectory(true);
		libraries = new HashMap<String, Library>();

		// Home and Soltano libraries go in first, so a parsed remote library with the same name
		// replaces them.
		createUserLibrary();
		Library harLib = getSoltanoLibrary();
		libraries.put(harLib.getLibName(), harLib);

		this.libraryList = LibraryListParser.getLibraryList();

		if (libraryList != null) {
			List<Library> tempLocList = LibraryListParser.parseLibraryList(libraryList);

			// The dialog needs a parent shell, so one is made just for it and closed once the
			// dialog returns.
			Display disp = Display.getCurrent();
			Shell diagShell = new Shell(disp);

			LibraryProgressDialog progress = new LibraryProgressDialog(diagShell, tempLocList.size());

			// Only RemoteLibrary entries are kept; other parsed entries are skipped.
			for (Library lib : tempLocList) {
				if (lib instanceof RemoteLibrary) {
					RemoteLibrary rl = (RemoteLibrary) lib;

					libraries.put(rl.getLibName(), lib);

					// Each library reports to the dialog once: available ones from their check
					// thread, unavailable ones as failed right away.
					if (rl.isAvailable()) {
						new Thread(new CheckConnectionJob(rl, progress)).start();
					} else {
						progress.libraryComplete(false);
					}
				}
			}

			// With block on open set, open returns only when the dialog closes, so initialize
			// waits for it.
			progress.setBlockOnOpen(true);
			progress.open();

			diagShell.close();
		}
		// Registers a ContentListener for POST_BUILD workspace events.
		ResourcesPlugin.getWorkspace().addResourceChangeListener(new ContentListener(),
				IResourceChangeEvent.POST_BUILD);
	}

	/**
	 * Dropping the cached library makes the next getActiveProjectLibrary call rebuild it; the
	 * palette reload runs as a scheduled job.
	 */
	public void resetActiveProject() {
		if (activeProjectLibrary != null) {
			activeProjectLibrary = null;
		}
		refreshCompositePallete();
	}

	private void refreshCompositePallete() {
		new LoadCompositePaletteJob("LoadPaletteComposites", false).schedule();
	}

	public ProjectLibrary getActiveProjectLibrary() {
		WorkbenchHelper helper = WorkbenchHelper.getInstance();
		IProject proj = helper.getCurrentProject();
		if (proj == null) {
			Exception e = new Exception("A LiquidApps project could not be found!");
			SoltanoLogger.error("com.soltano.uinventory", e.getMessage(), e);
			return null;
		}

		String name = proj.getName();

		// The cache is checked by name, so switching projects rebuilds it. A null result is
		// stored, and the build is tried again on the next call.
		if (activeProjectLibrary == null || !activeProjectLibrary.getLibName().equals(name)) {
			activeProjectLibrary = createActiveProjectLibrary();
		}
		return activeProjectLibrary;
	}

	public Library getLocalLibrary() {
		return libraries.get(HOME_LIBRARY);
	}

	private ProjectLibrary createActiveProjectLibrary() {
		ProjectLibrary output = null;
		WorkbenchHelper helper = WorkbenchHelper.getInstance();
		IProject proj = helper.getCurrentProject();
		if (proj == null) {
			Exception e = new Exception("A LiquidApps project could not be found!");
			SoltanoLogger.error("com.soltano.uinventory", e.getMessage(), e);
			return null;
		}

		UIMLProject uimlProj = helper.getCurrentUIMLProject();

		String name = proj.getName();
		String libPath = uimlProj.getPath();
		File libDir = new File(libPath);

		// Looks for a "library/" folder beside the project path, for example /ws/p/x gives
		// /ws/p/library/.
		String targetPath = new StringBuilder(String.valueOf(libDir.getParent())).append("/").append("library/").toString(); //$NON-NLS-1$ //$NON-NLS-2$
		libDir = new File(targetPath);
		// If that folder is missing or not a directory, the result is null and the project has no
		// library.
		if (libDir.exists() && libDir.isDirectory()) {
			URL url;
			try {
				url = LibraryUtilities.convertFileToURL(libDir);
				output = new ProjectLibrary(url, name, PROJECT_PERMISSIONS);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}

		}
		return output;
	}

	/**
	 * Drops any existing home library first, so on failure the map has no home entry and null is
	 * returned.
	 */
	public Library createUserLibrary() {
		Library output = libraries.get(HOME_LIBRARY);
		if (output != null) {
			libraries.remove(HOME_LIBRARY);
		}

		String userDir = Activator.getDefault().getPreferenceStore().getString("pathPreference"); //$NON-NLS-1$
		// An empty path preference falls back to the user's home, e.g. /home/u plus
		// /Soltano/Library/.
		if (userDir.equals("")) { //$NON-NLS-1$
			userDir = System.getProperty(HOME_DIR);
		}

		String filePath = LibraryUtilities.addToPath(userDir, USER_LIBRARY);
		File newFile = new File(filePath);

		// The folder is created when absent; initialize ignores a null return, so startup goes on
		// without a home library.
		if (!newFile.exists()) {
			if (!newFile.mkdirs()) {
				Exception e = new Exception("Unable to create User Directory Library. Check Permissions.");
				SoltanoLogger.error("com.soltano.uinventory", e.getMessage(), e);
				return null;
			}
		}

		URL url;
		try {
			url = LibraryUtilities.convertFileToURL(newFile);
			output = new HomeLibrary(url, HOME_LIBRARY, LOCAL_PERMISSIONS, true);
			libraries.put(HOME_LIBRARY, output);
		} catch (MalformedURLException e) {
			SoltanoLogger.error("com.soltano.uinventory", e.getMessage(), e);
		}
		return output;
	}

	private Library getSoltanoLibrary() throws IOException, LibraryException {
		String path;
		URL url = null;

		Bundle bundle = Activator.getDefault().getBundle();
		// The bundle root is turned into a file URL, and "SoltanoLibrary/" under it becomes the
		// library location.
		URL rawURL = FileLocator.find(bundle, new Path("/"), null); //$NON-NLS-1$
		path = FileLocator.toFileURL(rawURL).toString();
		String libName = new StringBuilder(path).append("SoltanoLibrary").append("/").toString(); //$NON-NLS-1$ //$NON-NLS-2$

		url = LibraryUtilities.getSafeURL(libName);

		return new SoltanoLibrary(url, SOLTANO_LIBRARY, REMOTE_PERMISSIONS);
	}

	/**
	 * The library is passed to LibraryListParser before the map is updated; a name already in use,
	 * including Home Library, is replaced.
	 */
	public RemoteLibrary addRemoteLibrary(URL newLocation, String name, WebdavClient client) throws MalformedURLException {
		RemoteLibrary output = null;
		output = new RemoteLibrary(newLocation, name, REMOTE_PERMISSIONS, client);

		LibraryListParser.insertLibrary(libraryList, output);
		libraries.put(output.getLibName(), output);
		return output;
	}

	/**
	 * The map entry is removed only when the parser reports that the library was removed from the
	 * list.
	 */
	public boolean removeRemoteLibrary(Library lib) {
		boolean output = LibraryListParser.removeLibrary(libraryList, lib);
		if (!output)
			return false;
		libraries.remove(lib.getLibName());
		return true;
	}
}
