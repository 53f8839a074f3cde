package com.soltano.uinventory.library;

import com.soltano.uinventory.content.InventoryItem;
import com.soltano.uinventory.dav.client.WebdavClient;
import com.soltano.uinventory.hierarchy.WebdavHierarchyManager;
import com.soltano.uinventory.parser.LibraryListParser;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;

import org.apache.webdav.lib.WebdavResource;

/**
 * Represents a Remote Library. 
 *
 */
public class RemoteLibrary extends Library { 
    
    //Provides ability to connect to and browse a webdav server 
    private WebdavClient webdavClient;

    //This value is set by calling methods if setAvailable was successfull and the connection to the server was confirmed. 
    //This value is not updated automatically. 
    private boolean available = false;
    
    //The username and password used to access the WebdavServer
    private final String username;
    private final String password;
    
    /**
     * Creates a Remote Library.
     * @param libURL The URL used to connect to this Library
     * @param libName The name to be used to identify this Library
     * @param libID The ID used to represent the call for this Remote Library to LibraryLink.xml
     * @param webdavClient A WebdavClient used to access this Library
     * @throws MalformedURLException
     */
    public RemoteLibrary(URL libURL, String libName, int libID, WebdavClient webdavClient) throws MalformedURLException {
        
        // The library is marked available before any contact with the server, which also records
        // the status in LibraryList.xml.
        super(libURL, libName, libID, false);
        //Use the given WebdavClient
        this.webdavClient = webdavClient;
        //Get the credentials required to access this WebdavResource
        this.username = webdavClient.getUsername();
        // Credentials are copied once from the client. checkConnection reuses them if it has to
        // build a new client.
        this.password = webdavClient.getPassword();
        //Define the path to the resources, the images folder below the libURL
        this.resourceURL = new URL(getLibURL().toString() + "images" + "/");
        //Set the available status of this Library
        this.setAvailable(true);
        //Associate this Library with a hierarchyManager that deals with Webdav protocol
        this.hierarchyManager = new WebdavHierarchyManager(this);
        //try an update to set up the hierarchys
        try {
			// The hierarchy manager must exist before this update. Failures are only printed, so
			// the library is still constructed and stays marked available even if the server
			// cannot be reached.
			getHierarchyManager().update(getHierarchyManager().getHierarchyModel().getPath());
		} catch (LibraryException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
    }

    /**
     * Builds a library without a client, e.g. from stored settings. The availability flag is taken
     * as given without contacting the server, and the hierarchy is not updated; checkConnection
     * creates the client later.
     */
    public RemoteLibrary(URL libURL, String libName, int libID, String username, String password, boolean available) throws MalformedURLException {
        
        super(libURL, libName, libID, false);
        this.username = username;
        this.password = password;
        this.webdavClient = null;
        //Define the path to the resources, the images folder below the libURL
        this.resourceURL = new URL(getLibURL().toString() + "images" + "/");
        this.hierarchyManager = new WebdavHierarchyManager(this);
        this.setAvailable(available);
        
    }
    
    /*
     * This method is not necessary as the contents are populated from the hierarchy
     * thus this method is left empty.
     */
    @Override
    public void populateLibraryContents() throws LibraryException, IOException{
        
    }

    /*
     * If the library is available then contents are returned, in the case
     * the library is not available an empty list is returned.
     */
     public List<InventoryItem> getContents()throws IOException, LibraryException {
         // A fresh empty list is returned when unavailable, so changes to it do not reach the
         // library.
         if(this.isAvailable()){
             return super.getContents();
         }else{
             return new LinkedList<InventoryItem>();
         }
         
     }
     
    /*
     * First the InventoryItem will be retrieved so remove any further references.
     * Then only the item is removed from the contents
     */
    public void deleteItem(InventoryItem item) throws LibraryException ,IOException{
    	// Remote resources are deleted first. The hierarchy and contents are cleaned up only if
    	// deleteResources returns without throwing.
    	InventoryItem removeThis = this.inventoryContents.get(item.getFilename());
    	// if the item existed, delete the physical resources, flag that the item is now invalid,
    	// and remove it from the Inventory View
    	if (removeThis != null) {
    		removeThis.deleteResources();
    		// when deleting an item from the Inventory View the item must be
    		// removed from the hierarchy
    		if (removeThis.isCategorized())
    			this.hierarchyManager.removeSubTree(this.hierarchyManager.getNodeAtPath(removeThis.getHierarchyPath()));
    		this.inventoryContents.remove(removeThis.getFilename());
    		removeThis.releaseResources();
    	}
    }

    /**
     * Checks to see if this Library has been set as available
     * @return True if this Library is available and False otherwise
     */
    public boolean isAvailable() {
        return available;
    }

    /**
     * Sets the available status for this Library and updates the available status
     * in LibraryList.xml
     * @param available True if the Library is available and False otherwise
     */
    private void setAvailable(boolean available) {
        
        // The flag is persisted to LibraryList.xml on every call. When that file cannot be
        // obtained, only the in-memory flag changes.
        this.available = available;
        File newLibraryList = LibraryListParser.getLibraryList();

        if(newLibraryList!=null){
            LibraryListParser.setLibraryStatus(newLibraryList, this);
        }
         
    }

    /**
     * Checks if the server can be accessed by this Library's WebdavClient and resets the
     * available status of this Library.
     * @return True if the connection is accessible and False otherwise
     */
    public boolean checkConnection() {
    	
        try {
			// An existing client is probed with exists("") on the library root, and a false answer
			// marks the library unavailable.
			if(webdavClient!=null){
				
				if(this.webdavClient.exists("")){
				    this.setAvailable(true);
				    // Hierarchy update failures are printed and do not change the result; the
				    // connection still counts as available.
				    try {
						getHierarchyManager().update(getHierarchyManager().getHierarchyModel().getPath());
					} catch (LibraryException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				    return true;
				}else{
				    this.setAvailable(false);
				    return false;
				}
			    
			}else{
				
			    // Without a client, one is built from the stored credentials. Successful
			    // construction alone counts as available; no exists() probe is made.
			    this.webdavClient = new WebdavClient(username, password, getLibURL());

				this.setAvailable(true);
				try {
					getHierarchyManager().update(getHierarchyManager().getHierarchyModel().getPath());
				} catch (LibraryException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			    return true;
			    
			}
		} catch (IOException e) {
			// Any IOException from probing or from creating the client marks the library
			// unavailable.
			this.setAvailable(false);
			return false;
		}
    }
    
    
    /**
     * Uploads a file from the given local path with the supplied filename
     * @param localFilePath
     * @param destinationFilename
     * @return true if uploads completes successfully and false otherwise
     * @throws LibraryException
     */
    public boolean post(String localFilePath, String destinationFilename) throws LibraryException{
    	
        // Rule shared by the remote operations below. When unavailable they throw at once without
        // contacting the server. An IOException marks the library unavailable, and persists that,
        // before rethrowing as LibraryException; from then on every call throws until
        // checkConnection succeeds. A false result from the client does not change availability.
        if(this.isAvailable()){
        	
            boolean success = false;
        	
            try {
            	success = this.webdavClient.putFile(localFilePath, destinationFilename);
            } catch (IOException e) {
	            this.setAvailable(false);
	            throw new LibraryException(this.getLibURL().toString() + " is unavailable at this time", e);
            }
            
            return success;
            
        }else{
            throw new LibraryException(this.getLibURL().toString() + " is unavailable at this time");
        }        
    }

    /**
     * Uploads a local file
     * @param localFile The file to be uploaded
     * @param destinationFilename The name the file is uploaded as
     * @return True if uploads completes successfully and False otherwise
     * @throws LibraryException
     */
    public boolean post(String localFile, File destinationFilename) throws LibraryException{
        
        // Same availability handling as post(String, String); here the destination is given as a
        // File.
        if(this.isAvailable()){
        	
            boolean success = false;
        	
            try {
            	success = this.webdavClient.putFile(localFile, destinationFilename);
            } catch (IOException e) {
	            this.setAvailable(false);
	            throw new LibraryException(this.getLibURL().toString() + " is unavailable at this time", e);
            }
            
            return success;
            
        }else{
            throw new LibraryException(this.getLibURL().toString() + " is unavailable at this time");
        }
        
    }
    
    /**
     * Downloads a given filename from its remote collection and downloads it from the
     * WebDAV Server
     * @param localDirectory The path of the local directory to store the file
     * @param filename The full path of the file to download from the WebDAV to the local directory
     * @return True if the file is downloaded successfully and False otherwise
     * @throws LibraryException 
     */
    public boolean getFile(String localDirectory, File filename) throws LibraryException {
        
        if(this.isAvailable()){
        	
            boolean success = false;
        	
            try {
            	success = this.webdavClient.getFile(localDirectory, filename);
            } catch (IOException e) {
	            this.setAvailable(false);
	            throw new LibraryException(this.getLibURL().toString() + " is unavailable at this time", e);
            }
            
            return success;
            
        }else{
            throw new LibraryException(this.getLibURL().toString() + " is unavailable at this time");
        }
    }

    /**
     * Queries the WebdavServer whether or not a given resource exists.
     * @param filepath The filename of the resource to be queried
     * @return True if the file exists and False otherwise
     * @throws LibraryException
     */
    public boolean exists(String filepath) throws LibraryException {
        
        if(this.isAvailable()){
        	
            boolean success = false;
        	
            try {
            	success = this.webdavClient.exists(filepath);
            } catch (IOException e) {
	            this.setAvailable(false);
	            throw new LibraryException(this.getLibURL().toString() + " is unavailable at this time", e);
            }
            
            return success;
            
        }else{
            throw new LibraryException(this.getLibURL().toString() + " is unavailable at this time");
        }
    }
    
    /**
     * Lists the files contained in the given folder path.
     * @param folderPath The folder path to query the contents of.
     * @return An array of WebdavResources found in the provided folder
     * @throws LibraryException
     */
    public WebdavResource[] listFiles(String folderPath) throws LibraryException {
        
        if(this.isAvailable()){
        	
            WebdavResource[] webdavResources = null;
        	
            try {
            	webdavResources = this.webdavClient.listFiles(folderPath);
            } catch (IOException e) {
	            this.setAvailable(false);
	            throw new LibraryException(this.getLibURL().toString() + " is unavailable at this time", e);
            }
            
            return webdavResources;
        }else{
            throw new LibraryException(this.getLibURL().toString() + " is unavailable at this time");
        }
    }

	/**
	 * Returns the collection names the client finds under path, with the same availability
	 * handling as post.
	 */
	public List<String> listCategories(String path) throws LibraryException {
         
        if(this.isAvailable()){
        	
            List<String> subFolders = null;
        	
            try {
            	subFolders = this.webdavClient.listCollections(path);
            } catch (IOException e) {
	            this.setAvailable(false);
	            throw new LibraryException(this.getLibURL().toString() + " is unavailable at this time", e);
            }
            
            return subFolders;
        }else{
            throw new LibraryException(this.getLibURL().toString() + " is unavailable at this time");
        }
	}
 
	
	/**
	 * Creates a collection on the server for the category, with the same availability handling as
	 * post.
	 */
	public boolean addCategory(String category) throws LibraryException{
		
		if(this.isAvailable()){
			
			boolean success = false;
			
			try {
				success = this.webdavClient.makeCollection(category);
			} catch (IOException e) {
				this.setAvailable(false);
	            throw new LibraryException(this.getLibURL().toString() + " is unavailable at this time", e);
			}
			
			return success;
		}else{
            throw new LibraryException(this.getLibURL().toString() + " is unavailable at this time");
        }	
	}
		
	public boolean deleteResource(String resourcePath) throws LibraryException {
		
        if(this.isAvailable()){
        	
            boolean success = false;
        	
            try {
            	success = this.webdavClient.deleteFile(resourcePath);
            } catch (IOException e) {
	            this.setAvailable(false);
	            throw new LibraryException(this.getLibURL().toString() + " is unavailable at this time", e);
            }
            
            return success;
            
        }else{
        	throw new LibraryException(this.getLibURL().toString() + " is unavailable at this time");
        }
	}
	
	/**
	 * 
	 * @return The username used to access this Library
	 */
	public String getUsername() {
		return username;
	}

	/**
	 * @return The password used to access this Library
	 */
	public String getPassword() {
		return password;
	}
 
	/*
	 * This will be called whenever an item is to be written to a remote WebdavResource.
	 * The writing will be done using post. If a LibraryException occurs it will be handled,
	 * a stack trace will be printed and false returned.
	 * (non-Javadoc)
	 * @see com.soltano.uinventory.library.Library#write(java.lang.String, java.lang.String)
	 */
	@Override
	public boolean write(String localFilePath, String destinationFilename) {
		// Only the availability flag may change.
		try {
			return this.post(localFilePath, destinationFilename);
		} catch (LibraryException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Turns the availability for this RemoteLibrary to false. This is used to show
	 * that the Library can no longer be accessed and thus can only be read
	 * from locally.
	 */
	public void disconnect() {		
		// The client is kept, so a later checkConnection probes with the same client instead of
		// building a new one.
		this.setAvailable(false);
	}
	
}
