/*
 * Loads a library from a local folder as soon as it is constructed. Each entry directly inside the
 * folder that yields an inventory item is stored by file name, indexed for search, and placed
 * under the root of the library's hierarchy.
 */
package com.soltano.uinventory.library;

import com.soltano.core.util.SoltanoLogger;
import com.soltano.uinventory.content.InventoryItem;
import com.soltano.uinventory.hierarchy.HierarchyManager;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;

public class SoltanoLibrary extends Library {

    /**
     * Library read directly from a SUIML folder
     * 
     * @param libURL
     * @param libName
     * @param libPermissions
     * @throws LibraryException
     * @throws IOException
     */
    public SoltanoLibrary(final URL libURL, final String libName, final int libPermissions)
            throws LibraryException, IOException {
        // Passing false keeps the base class from building an XML hierarchy manager; the base
        // constructor still registers the library with the search engine.
        super(libURL, libName, libPermissions, false);
        // Must be set before populating, since each item is added to this manager's hierarchy.
        hierarchyManager = new HierarchyManager(this);
        populateLibraryContents();
    }

    /*
     * This method populates the library contents map.
     */
    @Override
	public void populateLibraryContents() throws LibraryException, IOException {

        try {
            final File libraryDir = new File(libURL.toURI());

            final File[] members = libraryDir.listFiles();
            if (members == null) {
                throw new IOException(libraryDir.getPath() + " cannot be read");
            }

            for (final File member : members) {
                // Files and sub-folders are both offered by name; a null result is skipped.
                final InventoryItem iItem = InventoryItem.createInventoryItem(member.getName(), this);

                if (iItem != null) {
                    this.addItemToContents(iItem);

                    // put this item in its proper place in the hierarchy
                    final String nodePath = hierarchyManager.getHierarchyModel().getPath();
                    // Each item is added under the hierarchy root and is given the path of the
                    // node it was added to.
                    iItem.categorize(hierarchyManager
                            .addItem(nodePath, iItem, this.getLibURL().toString()).getPath());
                }
            }
        } catch (URISyntaxException e) {
            // A library URL that isn't a valid URI is logged and leaves the library empty instead
            // of failing construction.
            SoltanoLogger.error("com.soltano.uinventory", e.getMessage(), e);
        }
    }
}
