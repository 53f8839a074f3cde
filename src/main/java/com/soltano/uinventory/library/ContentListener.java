/*
 * Keeps the shared home library in step with the current project. After each build it walks the
 * resource delta from the workspace root down to the current project's style and scripts folders.
 * Added or changed .suiml and .rproc files there are copied, with their preview images, into the
 * library named "Home Library". Added files are then subscribed from the project's library folder
 * and changed ones nudged. Removed files in either folder have their items deleted from the active
 * project library, and adding or opening any project resets the active project in LibraryManager.
 */
package com.soltano.uinventory.library;

import com.soltano.core.util.SoltanoLogger;
import com.soltano.core.util.workbench.WorkbenchHelper;
import com.soltano.dom.uiml.UIMLDocument;
import com.soltano.udt.palette.resource.IRepositoryInterface;
import com.soltano.udt.palette.resource.RepositoryManager;
import com.soltano.uinventory.content.InventoryItem;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.graphics.Image;

public class ContentListener implements IResourceChangeListener {
    /**
     * Only POST_BUILD deltas are walked; other event types are ignored, and a CoreException from
     * the walk is logged rather than passed back to the workspace.
     */
    public void resourceChanged(IResourceChangeEvent event) {
        final int eventType = event.getType();
        // only post build events are handled
        if (eventType == IResourceChangeEvent.POST_BUILD) {
            IResourceDelta delta = event.getDelta();
            try {
                handleResourceDelta(delta);
            } catch (CoreException e) {
                SoltanoLogger.error("com.soltano.uinventory", e.getMessage(), e);
            }
        }

    }

    /**
     * Walks the delta tree one level at a time. The workspace root recurses into its projects, and
     * the current project recurses into its direct children. A folder is acted on only if it is
     * that project's style or scripts folder. Folders are never descended further, so both folders
     * are found only when they sit directly under the project.
     */
    protected void handleResourceDelta(final IResourceDelta delta) throws CoreException {
        IResource resource = delta.getResource();
        // Only the project's style and scripts folders are of interest
        if (resource instanceof IFolder) {// Style or scripts folder
            int kind = delta.getKind();
            if (kind == IResourceDelta.CHANGED) {
                // The current project is looked up again for each folder delta; with no current
                // project the folder is ignored.
                IProject currProject = WorkbenchHelper.getInstance().getCurrentProject();
                if (currProject != null) {
                    IFolder styleFolder = WorkbenchHelper.getInstance().getStyleFolder(currProject);
                    if (resource.equals(styleFolder)) {
                        // Each affected child of the style folder is handled as a single file;
                        // nested folders under it are skipped by handleStyleFilesDelta because
                        // they are not IFile.
                        IResourceDelta[] childDeltas = delta.getAffectedChildren();
                        // Okay these are the suiml files changes inside the style folder
                        for (int i = 0; i < childDeltas.length; i++) {
                            this.handleStyleFilesDelta(childDeltas[i]);
                        }
                        return;// Done searching
                    } else {
                        // The scripts folder is checked only when this folder is not the style
                        // folder.
                        IFolder scriptsFolder = WorkbenchHelper.getInstance().getScriptsFolder(currProject);
                        if (resource.equals(scriptsFolder)) {
                            IResourceDelta[] childDeltas = delta.getAffectedChildren();
                            // Okay these are the script files changes inside the scripts folder
                            for (int i = 0; i < childDeltas.length; i++) {
                                this.handleBehaviorFilesDelta(childDeltas[i]);
                            }
                            return;// Done searching
                        }
                    }

                }

            }
        } else if (resource instanceof IProject) {// Project
            int kind = delta.getKind();
            // OPEN is a flag of a CHANGED delta, set when a project is opened or closed
            if (kind == IResourceDelta.ADDED
                    || ((delta.getFlags() & IResourceDelta.OPEN) != 0 && ((IProject) resource).isOpen())) {
                // Any project being added or opened, not just the current one, resets the active
                // project; closing leaves it alone because isOpen() is then false.
                LibraryManager.getInstance().resetActiveProject();

            } else if (kind == IResourceDelta.CHANGED) {

                IProject currProject = WorkbenchHelper.getInstance().getCurrentProject();
                // Changes inside projects other than the current one are ignored.
                if ((currProject != null) && ((IProject) resource).equals(currProject)) {
                    IResourceDelta[] childDeltas = delta.getAffectedChildren();
                    // Okay these are the changes inside the project
                    for (int i = 0; i < childDeltas.length; i++) {
                        this.handleResourceDelta(childDeltas[i]);
                    }
                    return;// Done searching
                }

            }
        } else if (resource instanceof IWorkspaceRoot) { // Workspace root
            int kind = delta.getKind();
            if (kind == IResourceDelta.CHANGED) {
                // Okay these are the changes inside the workspace
                IResourceDelta[] childDeltas = delta.getAffectedChildren();
                // A changed workspace root passes each affected project back through this method.
                for (int i = 0; i < childDeltas.length; i++) {
                    this.handleResourceDelta(childDeltas[i]);
                }
                return;
            }
        }
    }

    /*
     * Listener to changes in the style folder
     */
    private void handleStyleFilesDelta(final IResourceDelta delta) {
        // Handles one direct child of the style folder; anything that isn't a file is ignored.
        // Added and changed files must end in .suiml, and both cases first copy the document and
        // image into the home library.
        IResource resource = delta.getResource();
        if (resource instanceof IFile) {
            int kind = delta.getKind();
            IFile suimlFile = (IFile) resource;
            // A new item is written to the home library before the subscribe call, so the
            // subscription names an item that already exists there.
            if (kind == IResourceDelta.ADDED) {
                // Must be a file with suiml extension
                if (suimlFile.getName().endsWith(".suiml")) {
                    writeToHomeLibrary(suimlFile);
                    // subscribe the project library to the new item
                    IRepositoryInterface repositoryInterface = RepositoryManager.getInstance().getRepositoryInterface();
                    URL homeLibraryURL = repositoryInterface.getLibraryURL("Home Library");
                    // Get the current project
                    IProject currProject = WorkbenchHelper.getInstance().getCurrentProject();
                    // The project's library folder is the "library" directory under the project's
                    // disk location; if it is missing or not a directory, the item stays in the
                    // home library with no subscription.
                    File projectLibDir = new File(currProject.getLocation().toFile(), "library");
                    if (projectLibDir.exists() && projectLibDir.isDirectory()) {// Use the
                                                                                // project
                                                                                // library
                        try {
                            // Subscribes the project library, given as a file URL, to the item
                            // with this file name in the home library.
                            repositoryInterface.subscribe(projectLibDir.toURI().toURL().toString(), homeLibraryURL.toString(),
                                    suimlFile.getName());
                        } catch (MalformedURLException e) {
                            SoltanoLogger.error("com.soltano.uinventory", e.getMessage(), e);
                        }
                    }
                }
            } else if (kind == IResourceDelta.CHANGED) {
                // A changed file is rewritten to the home library, and the repository is then
                // nudged with the URL of that copy, again only when the project has a library
                // folder.
                if (suimlFile.getName().endsWith(".suiml")) {
                    // Write the file to the home library
                    writeToHomeLibrary(suimlFile);
                    // inform resource manager
                    IRepositoryInterface repositoryInterface = RepositoryManager.getInstance().getRepositoryInterface();
                    URL homeLibraryURL = repositoryInterface.getLibraryURL("Home Library");
                    // Get the current project
                    IProject currProject = WorkbenchHelper.getInstance().getCurrentProject();
                    File projectLibDir = new File(currProject.getLocation().toFile(), "library");
                    if (projectLibDir.exists() && projectLibDir.isDirectory()) {// Use the
                                                                                // project
                                                                                // library.
                        try {
                            // The home library URL is treated as a local directory; if it cannot
                            // be turned into a URI, the nudge is skipped and the error printed.
                            File rHomeFile = new File(homeLibraryURL.toURI());
                            File suimlItem = new File(rHomeFile, suimlFile.getName());
                            // The copy is looked up by file name directly in the home library
                            // folder and nudged only if it exists.
                            if (suimlItem.exists()) {
                                repositoryInterface.nudge(suimlItem.toURI().toURL(), null);
                            }
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        } catch (URISyntaxException e) {
                            e.printStackTrace();
                        }
                    }
                }

            } else if (kind == IResourceDelta.REMOVED) {
                // Remove the item from the active project library.
                Library curLibrary = LibraryManager.getInstance().getActiveProjectLibrary();
                try {
                    // Removal has no extension check. The bare file name is looked up as the item
                    // key, which may first populate the library contents, and a name with no item
                    // is ignored.
                    InventoryItem item = curLibrary.getInventoryItem(suimlFile.getName());
                    if (item != null) {
                        // deleteItem deletes the item's files, its hierarchy node if it is
                        // categorized, and its entry in the contents map.
                        curLibrary.deleteItem(item);
                    }
                } catch (IOException e1) {
                    // Failures are printed rather than logged, and the remaining child deltas are
                    // still handled.
                    e1.printStackTrace();
                } catch (LibraryException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /*
     * Listener to changes in the scripts folder
     */
    private void handleBehaviorFilesDelta(final IResourceDelta delta) {
        // Mirrors handleStyleFilesDelta for the scripts folder, using .rproc files and
        // writeBehaviorToHomeLibary in place of .suiml files and writeToHomeLibrary; removal again
        // deletes by bare file name from the active project library.
        IResource resource = delta.getResource();
        if (resource instanceof IFile) {
            int kind = delta.getKind();
            IFile suimlFile = (IFile) resource;
            if (kind == IResourceDelta.ADDED) {
                // Must be a file with rproc extension
                if (suimlFile.getName().endsWith(".rproc")) {
                    writeBehaviorToHomeLibary(suimlFile);
                    // subscribe the project library to the new item
                    IRepositoryInterface repositoryInterface = RepositoryManager.getInstance().getRepositoryInterface();
                    URL homeLibraryURL = repositoryInterface.getLibraryURL("Home Library");
                    // Get the current project
                    IProject currProject = WorkbenchHelper.getInstance().getCurrentProject();
                    File projectLibDir = new File(currProject.getLocation().toFile(), "library");
                    if (projectLibDir.exists() && projectLibDir.isDirectory()) {// Use the
                                                                                // project
                                                                                // library
                        try {
                            // Same subscription as for style files: project library URL, home
                            // library URL, file name.
                            repositoryInterface.subscribe(projectLibDir.toURI().toURL().toString(), homeLibraryURL.toString(),
                                    suimlFile.getName());
                        } catch (MalformedURLException e) {
                            SoltanoLogger.error("com.soltano.uinventory", e.getMessage(), e);
                        }
                    }
                }
            } else if (kind == IResourceDelta.CHANGED) {
                if (suimlFile.getName().endsWith(".rproc")) {
                    // Write the file to the home library
                    writeBehaviorToHomeLibary(suimlFile);
                    // inform resource manager
                    IRepositoryInterface repositoryInterface = RepositoryManager.getInstance().getRepositoryInterface();
                    URL homeLibraryURL = repositoryInterface.getLibraryURL("Home Library");
                    // Get the current project
                    IProject currProject = WorkbenchHelper.getInstance().getCurrentProject();
                    File projectLibDir = new File(currProject.getLocation().toFile(), "library");
                    if (projectLibDir.exists() && projectLibDir.isDirectory()) {// Use the
                                                                                // project
                                                                                // library.
                        try {
                            File rHomeFile = new File(homeLibraryURL.toURI());
                            File suimlItem = new File(rHomeFile, suimlFile.getName());
                            if (suimlItem.exists()) {
                                // Nudged only when the home library already holds a copy under the
                                // same name.
                                repositoryInterface.nudge(suimlItem.toURI().toURL(), null);
                            }
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        } catch (URISyntaxException e) {
                            e.printStackTrace();
                        }
                    }
                }

            } else if (kind == IResourceDelta.REMOVED) {
                // Remove the item from the active project library.
                Library curLibrary = LibraryManager.getInstance().getActiveProjectLibrary();
                try {
                    InventoryItem item = curLibrary.getInventoryItem(suimlFile.getName());
                    if (item != null) {
                        curLibrary.deleteItem(item);
                    }
                } catch (IOException e1) {
                    e1.printStackTrace();
                } catch (LibraryException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Copies a style file into the home library under its own file name. The parsed UIML document
     * is written first, then the preview image the workbench holds for the file's project-relative
     * path, if there is one.
     */
    private void writeToHomeLibrary(final IFile suimlFile) {
        // get the file
        UIMLDocument docCopy = WorkbenchHelper.getInstance().getDocHelper().getDocument(suimlFile, true);
        // get the repository
        IRepositoryInterface repositoryInterface = RepositoryManager.getInstance().getRepositoryInterface();
        // get home library
        URL homeLibraryURL = repositoryInterface.getLibraryURL("Home Library");
        // write the file - use a URL for the SUIML Resource
        repositoryInterface.write(homeLibraryURL.toString(), suimlFile.getName(), docCopy);

        // now write the image
        Image img = WorkbenchHelper.getInstance().getImageFor(suimlFile.getProjectRelativePath());
        // write the image itself
        if (img != null) {
            try {
                // The image is stored under the same file name, pairing it with the document; it
                // is disposed after this try even when writing fails, since SWT images hold native
                // resources.
                LibraryUtilities.writeImage(homeLibraryURL.toString(), suimlFile.getName(), img);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            // dispose the temp image
            img.dispose();
        }
    }

    /**
     * Copies a script file into the home library. The file is read straight from its disk location
     * as UTF-8 text rather than parsed, and its image comes from the process the ECore helper
     * builds from the file.
     */
    private void writeBehaviorToHomeLibary(final IFile suimlFile) {
        // get the repository
        IRepositoryInterface repositoryInterface = RepositoryManager.getInstance().getRepositoryInterface();
        // get home library
        URL homeLibraryURL = repositoryInterface.getLibraryURL("Home Library");
        // write the file - a script is EMF XMI, not UIML, so its text is written as it is
        try {
            // A read failure is logged and no text is written, but the image step below still
            // runs.
            String script = new String(Files.readAllBytes(suimlFile.getLocation().toFile().toPath()), "UTF-8");
            repositoryInterface.write(homeLibraryURL.toString(), suimlFile.getName(), script);
        } catch (IOException e) {
            SoltanoLogger.error("com.soltano.uinventory", e.getMessage(), e);
        }

        // now write the image
        WorkbenchHelper helper = WorkbenchHelper.getInstance();
        // A null image means no preview is written.
        Image img = helper.getImageFor(helper.getECoreHelper().getProcessFrom(suimlFile));
        if (img != null) {
            // write the image itself
            try {
                // Written under the script's file name and then disposed, as for style files.
                LibraryUtilities.writeImage(homeLibraryURL.toString(), suimlFile.getName(), img);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            // dispose the temp image
            img.dispose();
        }

    }
}
