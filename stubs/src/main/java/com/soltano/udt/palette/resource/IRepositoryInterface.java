/*
 * Stand-in for the maker's design tool: only the members that the uInventory plug-in calls.
 */
package com.soltano.udt.palette.resource;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;

import org.eclipse.swt.graphics.Image;

import com.soltano.dom.IDocument;
import com.soltano.dom.IResolver;

/**
 * What the design tool asks of the inventory: libraries, their items and the resources of the
 * composites it uses. An implementation is contributed through the extension point
 * com.soltano.udt.repositoryInterface.
 */
public interface IRepositoryInterface {

	boolean login(String username, String password, String url);

	boolean isLoggedIn(String url);

	InputStream read(String url, String file);

	IDocument readDocument(String url, String file);

	boolean write(String url, String file, IDocument content);

	boolean write(String url, String file, String content);

	boolean write(String url, String file, Image content);

	IResolver getResolver();

	URL getLibraryURL(String libName);

	void subscribe(String projectLibURL, String libURL, String uri);

	void remove(String projectLibURL, String libURL, String uri);

	URL getSourceRedirection(String projectLibURL, String sourceURL);

	void redirect(String url, String oldURL, String newURL);

	void nudge(URL itemURL, URL imageURL);

	void copyResources(String libraryURL, IDocument source, IDocument target, @SuppressWarnings("rawtypes") Map handles);

	boolean lockResource(URL ownerURL, URL compURL);

	boolean unlockResource(URL ownerURL, URL compURL);

	boolean isResourceValid(URL url);
}
