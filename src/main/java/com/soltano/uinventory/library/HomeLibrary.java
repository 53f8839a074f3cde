package com.soltano.uinventory.library;

import com.soltano.core.util.SoltanoLogger;
import com.soltano.uinventory.content.InventoryItem;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;

public class HomeLibrary extends Library {

    /**
     * Delegates directly to the generic library
     * 
     * @param libURL
     * @param libName
     * @param libPermissions
     * @throws java.net.MalformedURLException
     */
    public HomeLibrary(final URL libURL, final String libName, final int libPermissions,
            final boolean isRemote) throws MalformedURLException {
        super(libURL, libName, libPermissions, isRemote);
    }

    /**
     * Overrides getResourceLibURL, has to ensure this folder exists in the filesystem.
     * @return URL to resource library
     */
    @Override
    public URL getResourceLibURL() {
        // Each call creates the resource folder when it is missing. mkdir makes only the last path
        // segment and its result is not checked, so the URL is returned whether or not the folder
        // now exists.
        final URL resourcePathURL = super.getResourceLibURL();
        try {
            // create the url to the folder
            final File file = new File(resourcePathURL.toURI());
            // make sure this folder exists
            if (!file.exists()) {
                file.mkdir();
            }
        } catch (final URISyntaxException e) {
            SoltanoLogger.error("com.soltano.uinventory", e.getMessage(), e);
        }
        return resourcePathURL;
    }

    /**
     * Items inside sub-folders are only picked up when their file name starts with the
     * folder's name.
     */
    @Override
    public void populateLibraryContents() throws IOException, LibraryException {
        // Top-level files become items under their own name. In a sub-folder, only files whose
        // names start with the folder name are taken, keyed as folder, separator, name. In folder
        // "menu", "menu_bar.suiml" becomes "menu" + File.separator + "menu_bar.suiml", while
        // "bar.suiml" is skipped. Deeper folders are not scanned, and no hierarchy is built here.
        final String prefix = "";
        try {
            final File libraryRootDir = new File(libURL.toURI());
            final File[] members = libraryRootDir.listFiles();
            if (members == null) {
                throw new IOException(libraryRootDir.getPath() + " cannot be read");
            }

            for (final File member : members) {
                if (member.isFile()) {
                    final InventoryItem item =
                            InventoryItem.createInventoryItem(member.getName(), this);
                    if (item != null) {
                        // put this item in its proper place in the library
                        inventoryContents.put(item.getFilename(), item);
                        indexItem(item);
                    }
                } else if (member.isDirectory()) {
                    // check for a new item
                    // the folder and the suiml files has the same root
                    final String packName = member.getName();
                    final File[] suimls = member.listFiles();

                    for (final File suimlFile : suimls) {
                        if (suimlFile.getName().startsWith(packName)) {
                            final StringBuilder builder = new StringBuilder(prefix);
                            builder.append(packName);
                            builder.append(File.separator);
                            builder.append(suimlFile.getName());
                            final InventoryItem item =
                                    InventoryItem.createInventoryItem(builder.toString(), this);
                            if (item != null) {
                                // put this item in its proper place in the library
                                inventoryContents.put(item.getFilename(), item);
                                indexItem(item);
                            }
                        }
                    }
                }
            }
        } catch (final URISyntaxException e) {
            throw new LibraryException(e.getMessage(), e);
        }
    }
}
