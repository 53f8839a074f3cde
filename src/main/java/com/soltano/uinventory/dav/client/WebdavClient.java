package com.soltano.uinventory.dav.client;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpURL;
import org.apache.webdav.lib.WebdavResource;
import org.apache.webdav.lib.properties.LockDiscoveryProperty;

/**
 * Client API for DAV requests
 */
public class WebdavClient extends WebdavResource {

    private static final String REVISION_PROP_NAME = "rev";
    /**
     * Used in milliseconds for both the connect timeout and the socket read timeout, so a stalled
     * server fails every request after 5 seconds.
     */
    private static final int CONNECTION_TIMOUT = 5000;

    private final String username;
    private final String password;
    private final String serverPath;

    /**
     * Constructs a client to make requests to the DAV library location.
     * @param username
     * @param password
     * @param url The location of the DAV library.
     * @throws HttpException
     * @throws IOException
     */
    public WebdavClient(final String username,
                        final String password ,
                        final URL url) throws HttpException,
                                              IOException {
        // The resource is built without a URL. The URL is only set after the credentials have been
        // placed in it.
        super();
        this.username = username;
        this.password = password;

        HttpURL davURL = new HttpURL(url.toString());
        // The credentials go into the URL's user info, so every request made through this resource
        // carries them.
        davURL.setUserinfo(this.username, this.password);
        this.setHttpURL(davURL);
        // Captured once as the library root. addToPath always builds on this root, never on
        // whatever path the resource currently points at.
        serverPath = this.getPath();
        client.setConnectionTimeout(CONNECTION_TIMOUT);
        client.setTimeout(CONNECTION_TIMOUT);
        // Preemptive authentication sends the credentials with the first request instead of
        // waiting for a 401 challenge.
        client.getState().setAuthenticationPreemptive(true);
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    /**
     * To determine if a file can be found on the DAV server relative to
     * the library.
     * @param path
     * @return boolean
     * @throws IOException
     */
    public boolean exists(final String path) throws IOException {
        // Afterwards the resource stays pointed at the checked path. An HttpException reports "not
        // found", while any other IOException propagates.
        try {
            this.setPath(addToPath(path));
            return exists();
        }
        catch (HttpException e) {
            return false;
        }
    }

    public WebdavResource[] listFiles(final String path) throws IOException {
        WebdavResource[] value = null;
        try {
            // On success the resource stays at the listed path. If the path cannot be set, the
            // resource is reset to the root and null is returned.
            setPath(addToPath(path));
        }
        catch (HttpException e1) {
            setPath(serverPath);
            return null;
        }

        try {
            // This stays null if listing fails with an HttpException.
            value = listWebdavResources();
        }
        catch (HttpException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Get a file from a DAV server and download it
     * @param path The path to the file in the library
     * @param savePath To the location where the file will be downloaded
     * @return boolean
     * @throws IOException
     */
    public boolean getFile(final String path, final File savePath) throws IOException {
        if (serverPath.equals(this.getPath())) {
            this.setPath(serverPath);
        }
        boolean completed = false;
        try {
            // Returns false on an HttpException. Other IOExceptions reach the caller.
            completed = getMethod(addToPath(path),savePath);
        }
        catch (HttpException e) {
            e.printStackTrace();
        }
        return completed;
    }

    public boolean putFile(final String destinationPath, final File sourceFile) throws IOException {
        if (serverPath.equals(this.getPath())) {
            this.setPath(serverPath);
        }
        boolean completed = false;
        try {
            completed = putMethod(addToPath(destinationPath), sourceFile);
        }
        catch (HttpException e) {
            e.printStackTrace();
        }
        return completed;
    }

    public boolean putFile(final String destinationPath, final String sourceFile) throws IOException {
        if (serverPath.equals(this.getPath())) {
            this.setPath(serverPath);
        }
        boolean completed = false;
        try {
            completed = putMethod(addToPath(destinationPath), sourceFile);
        }
        catch (HttpException e) {
            e.printStackTrace();
        }
        return completed;
    }

    /**
     * Delete a file from a DAV library.
     * @param path
     * @return boolean
     * @throws IOException
     */
    public boolean deleteFile(final String path) throws IOException {
        if (serverPath.equals(this.getPath())) {
            this.setPath(serverPath);
        }
        boolean completed = false;
        try {
            completed = deleteMethod(addToPath(path));
        }
        catch (HttpException e) {
            e.printStackTrace();
        }
        return completed;
    }

    /**
     * Locks a file on a DAV library.
     * @param path
     * @return boolean
     * @throws IOException
     */
    public boolean lockFile(final String path) throws IOException {
        if (serverPath.equals(this.getPath())) {
            this.setPath(serverPath);
        }
        boolean completed = false;
        try {
            completed = lockMethod(addToPath(path));
        }
        catch (HttpException e) {
            e.printStackTrace();
        }
        return completed;
    }

    /**
     * Unlocks a file from a DAV library.
     * @param path
     * @return boolean
     * @throws IOException
     */
    public boolean unlockFile(final String path) throws IOException {
        if (serverPath.equals(this.getPath())) {
            this.setPath(serverPath);
        }
        boolean completed = false;
        try {
            completed = unlockMethod(addToPath(path));
        }
        catch (HttpException e) {
            e.printStackTrace();
        }
        return completed;
    }

    /**
     * Determine whether a file in a DAV library is locked
     * @param path
     * @return boolean
     * @throws IOException
     */
    public boolean isFileLocked(final String path) throws IOException {
        if (serverPath.equals(this.getPath())) {
            this.setPath(serverPath);
        }
        boolean locked = false;
        try {
            // A file counts as locked whenever the lock discovery property has at least one active
            // lock. A failed query reports "not locked".
            LockDiscoveryProperty lockProp = lockDiscoveryPropertyFindMethod(addToPath(path));
            if (lockProp != null &&
                    lockProp.getActiveLocks() != null && lockProp.getActiveLocks().length > 0) {
                locked = true;
            }
        }
        catch (HttpException e) {
            return false;
        }
        return locked;
    }

    /**
     * Never returns null. The list is empty when the path is not a collection or the request
     * fails. The resource is left pointed at the given path.
     */
    public List<String> listCollections(final String path) throws IOException {
        List<String> remoteGroups = new LinkedList<String>();
        try {
            setPath(addToPath(path));
            if (isCollection()) {
                WebdavResource[] groups = listWebdavResources();
                for (int i = 0; i < groups.length; i++){
                    if (groups[i].isCollection()) {
                        remoteGroups.add(groups[i].getName());
                    }
                }
            }
        }
        catch (HttpException e) {
            e.printStackTrace();
        }
        return remoteGroups;
    }

    /**
     * Makes a collection at a path
     * @param relativeCollection
     * @return true if the collection was created and its revision property set
     * @throws IOException
     */
    public boolean makeCollection(final String relativeCollection) throws IOException{
        if (serverPath.equals(this.getPath())) {
            this.setPath(serverPath);
        }
        boolean completed = false;
        try {
            completed = mkcolMethod(addToPath(relativeCollection));
            // True only if both the MKCOL and the PROPPATCH setting the revision property succeed.
            // If the PROPPATCH fails, the collection still exists.
            if (completed) {
                completed = proppatchMethod(addToPath(relativeCollection),
                                            REVISION_PROP_NAME, "1", true);
            }
        }
        catch (HttpException e) {
            e.printStackTrace();
        }
        return completed;
    }

    /**
     * Adds a given path to the server path handling '/'
     * @param path
     * @return the combined path
     */
    private String addToPath(final String path) {
        String newPath = null;
        // Joins with exactly one slash. For example, "/lib/" + "/a", "/lib" + "a" and "/lib/" +
        // "a" all give "/lib/a". The path must not be null.
        if (serverPath.endsWith("/") && path.startsWith("/")) {
            newPath = serverPath + path.substring(1);
        }
        else if (!serverPath.endsWith("/") && !path.startsWith("/")){
            newPath = serverPath + "/" + path;
        }
        else {
            newPath = serverPath + path;
        }
        return newPath;
    }

}
