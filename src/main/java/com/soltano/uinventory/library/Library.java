package com.soltano.uinventory.library;

import com.soltano.core.util.SoltanoLogger;
import com.soltano.uinventory.content.InventoryItem;
import com.soltano.uinventory.hierarchy.HierarchyManager;
import com.soltano.uinventory.hierarchy.XMLHierarchyManager;
import com.soltano.uinventory.searchengine.SearchEngine;
import com.soltano.uinventory.searchengine.SearchEngineException;

import java.io.File;
import java.io.FileFilter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Main abstract class for modelling a library
 */
public abstract class Library {
    protected static final String PNG_EXT = ".png";

    protected static final String DEFAULT_ICON = "img/services.gif";

    protected static final String URL_SPACE_CHAR = "%20";

    protected URL libURL;
    protected URL resourceURL;

    protected String libName;
    protected int libPermissions;

    // the list of library inventors
    protected Map<String, InventoryItem> inventoryContents = new HashMap<String, InventoryItem>();

    // A hierarchy manager who manages the hierarchy tree for the library
    protected HierarchyManager hierarchyManager;

    // Search Engine
    protected SearchEngine searchEngine;

    /**
     * Constructor for generic store - it is an abstract store. and means nothing
     * 
     * @param libURL
     * @param libName
     * @param libPermissions
     * @throws java.net.MalformedURLException
     */
    public Library(final URL libURL, final String libName, final int libPermissions,
            boolean isRemote) throws MalformedURLException {
        // Calling getLibURL rewrites libURL with a trailing "/", so the resource URL and every
        // later use see the normalized form.
        this.libURL = libURL;
        // indicate the location of resources
        final String urlPath = getLibURL().toString();
        this.resourceURL = new URL(LibraryUtilities.addToPath(urlPath, "images/"));
        this.libName = libName;
        this.libPermissions = libPermissions;
        this.searchEngine = null;
        // Indexing runs during construction, before any subclass sets its hierarchy manager. Only
        // remote libraries get an XMLHierarchyManager here; for others it stays null until a
        // subclass sets it.
        indexLibrary();

        // Now start looking for hierarchy information XMLHierarchyManager.
        if (isRemote) {
            hierarchyManager = new XMLHierarchyManager(this);
        }
    }

    /**
     * On failure the engine reference is cleared, so searchLibrary returns null instead of
     * querying. indexItem fetches the singleton again first, so a later successful indexItem
     * restores it.
     */
    protected void indexLibrary() {
        // add library to searchEngine
        this.searchEngine = SearchEngine.getInstance();
        try {
        	searchEngine.initializeLibrary(this);
        }
        catch (SearchEngineException e) {
            // can set flag here to handle this specially
            // for example, log or do activity when the lib can't be added to
            // search engine
        	searchEngine = null;
            SoltanoLogger.error("com.soltano.uinventory", e.getMessage(), e);
        }
    }

    public void indexItem(InventoryItem item) {
        this.searchEngine = SearchEngine.getInstance();
    	try {
            searchEngine.indexComposite(item,this);
    	}
    	catch (SearchEngineException e) {
            // can set flag here to handle this specially
            // for example, log or do activity when the lib can't be added to
            // search engine
            searchEngine = null;
            SoltanoLogger.error("com.soltano.uinventory", e.getMessage(), e);
        }    	
    }
    
    /**
     * Searches a library for all related entries that match the query.
     * 
     * @param query
     *            <code>String</code> representations of query to be searched
     * @return<code>List<String> representations of SuimlResourceRefs that matched the given query
     */
    public List<String> searchLibrary(final String query) throws SearchEngineException {
        // Returns null, not an empty list, when the most recent indexing attempt failed.
        List<String> result = null;
        if (this.searchEngine != null) {
            result = this.searchEngine.performSearch(query, this);
        }
    	return result;
    }    
  
    /**
     * @return the libURL's path
     */
    public URL getLibURL() {
        // Appends "/" when missing and stores the result, so "file:/lib" becomes "file:/lib/". A
        // URL already ending in "\" is left as is. On MalformedURLException the old URL is kept.
        final URL oldUrl = libURL;
        final String url = libURL.toString();
        if (!(url.endsWith("/") || url.endsWith("\\"))) {
            final String newPath = new StringBuilder(url).append("/").toString();
            try {
                libURL = new URL((newPath));
            } catch (final MalformedURLException e) {
                libURL = oldUrl;
            }
        }
        return libURL;
    }

    /**
     * @return the path in the library that represents the root of the URL - the entire
     *         library
     */
    public IPath getLibPath() {
        // Keeps only the text after the last colon and turns each %20 into a space; other escapes
        // stay encoded. For example, "/C:/My%20Lib/" gives "/My Lib/". Returns null when the
        // result is not a valid path.
        String url = this.libURL.getPath();
        // strip off everything up to the last colon

        while (url.contains(":")) {
            url = url.substring(url.indexOf(":") + 1);
        }
        url = url.replaceAll(Library.URL_SPACE_CHAR, " ");
        final IPath path = new Path(url);
        if (path.isValidPath(url)) {
            return path;
        }
        return null;
    }

    /**
     * The resource library
     * 
     * @return
     */
    public URL getResourceLibURL() {
        return this.resourceURL;
    }

    /**
     * @return the libName
     */
    public String getLibName() {
        return this.libName;
    }

    /**
     * @return the libPermissions
     */
    public int getLibPermissions() {
        return this.libPermissions;
    }

    /**
     * @return a pointer to the manager for this library.
     */
    public HierarchyManager getHierarchyManager() {
        return this.hierarchyManager;
    }

    /**
     * @param item
     * @return <code>true</code> if the item is contained in the library
     * @throws java.io.IOException
     * @throws LibraryException
     */
    public boolean contains(final InventoryItem item) throws IOException, LibraryException {
        InventoryItem invItem = this.getInventoryItem(item.getFilename());
        if (invItem != null) {
            return true;
        }
        return false;
    }

    /**
     * @return a list of <code>InventoryItem</code> that was added to the library.
     * @throws java.io.IOException
     * @throws LibraryException
     */
    public List<InventoryItem> getContents() throws IOException, LibraryException {
        // An empty map triggers a full populateLibraryContents, so an empty library is rescanned
        // on every call. The returned list is a fresh copy in HashMap order, and the same holds
        // for the two methods below.
        if (this.inventoryContents.isEmpty()) {
            this.populateLibraryContents();
        }
        final List<InventoryItem> result = new LinkedList<InventoryItem>();
        result.addAll(this.inventoryContents.values());
        return result;
    }

    /**
     * Retrieves items from the library that are not tagged in the hierarchical model
     * 
     * @return
     * @throws java.io.IOException
     * @throws LibraryException
     */
    public List<InventoryItem> getUncategorized() throws IOException, LibraryException {
        if (this.inventoryContents.isEmpty()) {
            this.populateLibraryContents();
        }
        final List<InventoryItem> result = new LinkedList<InventoryItem>();
        for (final InventoryItem item : this.inventoryContents.values()) {
            if (!item.isCategorized()) {
                result.add(item);
            }
        }
        return result;
    }

    /**
     * retrieves items from the library that are tagged in the hierarchical model
     * 
     * @return
     * @throws java.io.IOException
     * @throws LibraryException
     */
    public List<InventoryItem> getCategorized() throws IOException, LibraryException {
        if (this.inventoryContents.isEmpty()) {
            this.populateLibraryContents();
        }
        final List<InventoryItem> result = new LinkedList<InventoryItem>();
        for (final InventoryItem item : this.inventoryContents.values()) {
            if (item.isCategorized()) {
                result.add(item);
            }
        }
        return result;
    }

    /**
     * Returns a particular InventoryItem that is contained in the library or
     * <code>null</code> if not contained
     * 
     * @param filename
     *            the file name key of the item
     * @return a particular InventoryItem that is contained in the library or
     *         <code>null</code> if not contained
     * @throws java.io.IOException
     * @throws LibraryException
     */
    public InventoryItem getInventoryItem(final String filename) throws IOException,
            LibraryException {
        if (this.inventoryContents.isEmpty()) {
            this.populateLibraryContents();
        }
        return this.inventoryContents.get(filename);
    }

    /**
     * Linear scan comparing each item's file. An item whose file cannot be resolved is printed and
     * skipped, and null is returned when none match.
     */
    public InventoryItem getInventoryItem(File filename) throws IOException, LibraryException {
        if (inventoryContents.isEmpty()) {
            this.populateLibraryContents();
        }
        for (String key : this.inventoryContents.keySet()) {
            InventoryItem item = inventoryContents.get(key);
            try {
                if (filename.equals(item.getItemFile())){
                    return item;
                }
            } catch (LibraryException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Adds an item to the library's contents map
     * 
     * @param item
     * @throws java.io.IOException
     * @throws LibraryException
     */
    public void addItemToContents(final InventoryItem item) throws IOException, LibraryException {
        // A later item with the same filename replaces the earlier one in the map.
        this.inventoryContents.put(item.getFilename(), item);
        indexItem(item);
    }

    /**
     * Deletes the item from the library's contents, its repository and hierarchy
     * 
     * @param item
     *            the item to be deleted.
     * @throws LibraryException
     * @throws java.io.IOException
     */
    public void deleteItem(final InventoryItem item) throws LibraryException, IOException {

        //remove from contents
        InventoryItem deleteItem = this.inventoryContents.get(item.getFilename());
        // An unknown item is a no-op. Otherwise files are deleted first, then the item is removed
        // from the active project library, then its hierarchy subtree, and only then from this
        // map, before releaseResources is called.
        if (deleteItem != null) {
            // Delete the files, then remove the item from the active project library.
            deleteItem.deleteResources();
            Library currLibrary = LibraryManager.getInstance().getActiveProjectLibrary();
            if (currLibrary != null) {
                currLibrary.deleteItem(item);
            }
            // remove from hierarchy
            if (deleteItem.isCategorized()) {
                final String path = item.getHierarchyPath();
                this.hierarchyManager.removeSubTree(this.hierarchyManager.getNodeAtPath(path));
            }            
            this.inventoryContents.remove(item.getFilename());
            deleteItem.releaseResources();
        }
    }

    /**
     * Populates the library's contents or refreshes with update resource information. Each subclass knows how
     * it reads from its own library.
     */
    public abstract void populateLibraryContents() throws IOException, LibraryException;

    /**
     * Writes out a String (Resource)
     * 
     * @param fullResourcePath
     *            the full path to resource
     * @param content
     *            the text to write
     * @return false if the file could not be written
     */
    public boolean write(final String fullResourcePath, final String content) {
        try {
            if (fullResourcePath != null) {
                // fullResourcePath is relative to the library URL, and null is a no-op.
                // Backslashes become "/" so the URI parses; "file:/lib/" plus "a\b.txt" gives
                // "file:/lib/a/b.txt". Parent folders are created and an existing file is
                // overwritten.
                String urlPath = libURL.toString();
                if (!(urlPath.endsWith("\\") || urlPath.endsWith("/"))) {
                    urlPath = new StringBuilder(urlPath).append(File.separator).toString();
                }
                urlPath = new StringBuilder(urlPath).append(fullResourcePath).toString();
                // Replace any backslash so the URI resolver can work
                urlPath = urlPath.replaceAll("\\\\", "/");

                final URI localResourceURI = new URI(urlPath);
                final File localFile = new File(localResourceURI);
                localFile.getParentFile().mkdirs();
                localFile.createNewFile();

                // write out the file
                final String filePath = localFile.getPath();
                final Writer out = new FileWriter(filePath);
                try {
                    out.write(content);
                    out.flush();
                } finally {
                    out.close();
                }
            }
            return true;
        } catch (final IOException e) {
            e.printStackTrace();
        } catch (final URISyntaxException e) {
            e.printStackTrace();
        }
        return false;
    }

    protected static class TemplatesFileFilter implements FileFilter {
        private final String fileExt;

        public TemplatesFileFilter(final String fileExt) {
            this.fileExt = fileExt;
        }

        @Override
        public boolean accept(final File pathname) {
            // The name is lowercased but fileExt is not, so the extension must be given in lower
            // case; ".PNG" would match nothing.
            return pathname.getName().toLowerCase().endsWith(fileExt);
        }
    }
}
