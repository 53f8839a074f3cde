package com.soltano.uinventory;

import com.soltano.core.util.SoltanoLogger;
import com.soltano.core.util.JobRunner;
import com.soltano.dom.IResolver;
import com.soltano.uinventory.dav.client.WebdavClient;
import com.soltano.uinventory.library.Library;
import com.soltano.uinventory.library.LibraryException;
import com.soltano.uinventory.library.LibraryManager;
import com.soltano.uinventory.library.LibraryUtilities;
import com.soltano.uinventory.library.RemoteLibrary;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;

import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.URIResolver;
import javax.xml.transform.stream.StreamSource;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * The resolver used to retrieve the composite from the library server. Allows remote components to
 * reference each other.
 */
public class RemoteCompositeResolver implements IResolver, URIResolver, EntityResolver {

	/**
	 * Lets displayLogin hand back the credentials that were entered.
	 */
	private static class LoginCredentials {
		public String url;
		public String userName;
		public String password;
	}
	
	public RemoteCompositeResolver() {
		
	}
	
	/* (non-Javadoc)
	 * @see com.soltano.dom.IResolver#isAbsolute(java.lang.String)
	 */
	public boolean isAbsolute(String libraryURL) {
		return true;
	}

	/* (non-Javadoc)
	 * @see com.soltano.dom.IResolver#resolveToAbsolute(java.lang.String)
	 */
	public String resolveToAbsolute(String libraryURL) {
		return null;
	}
	
	/**
	 * Retrieves the remote library URL
	 * @param uri - the file locator (URL)
	 * @return the part of the URI up to and including the last "/"
	 */
	private String getRemoteLibURL(String uri) {
		int end = uri.lastIndexOf("/");
		return uri.substring(0, end + 1);
	}

	/**
	 * Extracts the composite file name from a remote include, without any fragment
	 * @param importURI
	 * @return the composite file name
	 */
	private String getRemoteCompositeFile(String importURI) {
		String name = importURI.substring(importURI.lastIndexOf("/") + 1);
		int index = name.indexOf("#");
		if (index > 0)
			name = name.substring(0, index);
		return name;
	}
	
	/**
	 * Returns the remote library associated with the library URL.
	 * @param url - the library url
	 * @return the remote library if it exists, otherwise null. 
	 * @throws MalformedURLException
	 */
	private RemoteLibrary getRemoteLibrary(String url) throws MalformedURLException {
		RemoteLibrary remLib = null;
		LibraryManager libMgr = LibraryManager.getInstance();
		Library lib = libMgr.getLibraryByURL(url);
		if (lib != null && lib instanceof RemoteLibrary)
			remLib = (RemoteLibrary) lib;
		return remLib;
	}
	
	
	/**
	 * Call this only if the composite is a remote file, otherwise this method will be called every time
	 */
	private boolean displayLogin(LoginCredentials login) {
		// Returns false when the job is already running or the login failed. The credentials are
		// replaced only on OK status.
		DisplayLoginJob job;
		job = DisplayLoginJob.getJob(login.userName, login.password, login.url);
		if (job.getState() == Job.NONE) {
			IStatus result = JobRunner.runJob(job);
			if (result.getSeverity() != IStatus.OK) {
				Throwable exc = result.getException();
				if (exc != null) {
					exc.printStackTrace();
				}
				return false;
			} else {
				login.userName = job.getUsername();
				login.password = job.getPassword();
				login.url = job.getServerURL();
			}
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Retrieves a composite from the server
	 * @param library - library stores the remote WebDav server access info
	 * @param composite - the name of the composite item
	 * @return a local file representing the retrieved composite
	 * @throws IOException
	 */
	private File getCompositeFromServer(RemoteLibrary library, String composite) throws IOException {
		// E.g. "panel.v2.uiml" gives temp prefix "panel.v2" and suffix ".uiml". createTempFile
		// rejects prefixes shorter than three characters, so those are padded.
		String[] name = LibraryUtilities.getFilenameFromString(composite).split("\\.");
		String res = name[0];
		// rejoin every part except the extension
		for (int i = 1; i < name.length - 1; i++)
			res = res + "." + name[i];
		String prefix = res.length() < 3 ? res + "___" : res;
		File file = File.createTempFile(prefix, "." + name[name.length -1]);
		// The caller reads the file after this returns, so it is removed when the VM exits.
		file.deleteOnExit();
		try {
			// A missing remote file becomes FileNotFoundException; a LibraryException is rethrown
			// as IOException carrying only its message. Either way the temp file is deleted.
			if (!library.getFile(composite, file)) {
				file.delete();
				throw new FileNotFoundException(composite + " does not exist on " + library.getLibName());
			}
		} catch (LibraryException e) {
			file.delete();
			throw new IOException(e.getMessage());
		}
		return file;
	}
	
	/* (non-Javadoc)
	 * @see javax.xml.transform.URIResolver#resolve(java.lang.String, java.lang.String)
	 */
	@Override
	public Source resolve(String id, String location) throws TransformerException {
		RemoteLibrary library = null;
		File remFile = null;
		try {
			// a reference relative to the referring component is resolved against its location
			if (location != null && id.indexOf(':') < 0)
				id = new URL(new URL(location), id).toString();
			// just treat it as a local file if it is local; a fragment names a part inside it
			if (id.startsWith("file:")) {
				remFile = new File(new URI(id.replaceFirst("#.*", "")));
			} else {
				// get the library and composite names from the client side
				String libraryURL = this.getRemoteLibURL(id);

				String remoteCompositeName = this.getRemoteCompositeFile(id);
				
				// get the library from the libraryURL
				library = getRemoteLibrary(libraryURL);
				// open a login screen if remote library does not exist on client, initialize variable as null
				String name = null, pwd = null;
				String urlString = null;
				// For an unknown library the user is asked to log in and a new remote library is
				// registered with those credentials, so later lookups find it without prompting.
				// Without a login nothing is registered and the resolution fails.
				if (library == null) {
					LoginCredentials login = new LoginCredentials();
					login.userName = name;
					login.password = pwd;
					login.url = libraryURL;
					if (!displayLogin(login))
						throw new IOException("Not logged in to " + libraryURL);
					name = login.userName;
					pwd = login.password;
					urlString = login.url;
					URL url = new URL(urlString);

					WebdavClient client = new WebdavClient(name, pwd, url);
					library = LibraryManager.getInstance().addRemoteLibrary(url, url.toString(), client);
				}
				// get the file from the remote library
				remFile = getCompositeFromServer(library, libraryURL.substring(library.getLibURL().toString().length()) + remoteCompositeName);
			}
			FileInputStream stream = new FileInputStream(remFile);
			return new StreamSource(stream);
		} catch (Exception e) {
			SoltanoLogger.error("com.soltano.uinventory", e.getMessage(), e);
			throw new TransformerException(e);
		}
	}
	
	/* (non-Javadoc)
	 * @see org.xml.sax.EntityResolver#resolveEntity(java.lang.String, java.lang.String)
	 */
	@Override
	public InputSource resolveEntity(String publicId, String systemId) throws SAXException,
			IOException {
		RemoteLibrary library = null;
		// Only http: ids go through remote libraries. Anything else, https included, is returned
		// as a plain InputSource for default resolution.
		if (systemId.startsWith("http:")) {
			
			// get the library and composite names from the client side
			String libraryURL = getRemoteLibURL(systemId);
			if (libraryURL == null) {
				return new InputSource(systemId);
			}
			String remoteCompositeName = getRemoteCompositeFile(systemId);
			
			// get the library from the libraryURL
			library = getRemoteLibrary(libraryURL);
			// open a login screen if remote library does not exist on client
			// initialize name, pwd and urlString to null
			String name = null, pwd = null, urlString = null;
			if (library == null) {
				LoginCredentials login = new LoginCredentials();
				login.userName = name;
				login.password = pwd;
				login.url = libraryURL;
				if (!displayLogin(login))
					throw new IOException("Not logged in to " + libraryURL);
				name = login.userName;
				pwd = login.password;
				urlString = login.url;
				URL url = new URL(urlString);
				WebdavClient client = new WebdavClient(name, pwd, url);
				library = LibraryManager.getInstance().addRemoteLibrary(url, url.toString(), client);
			}
			// get the file from the remote library		
			File remFile = getCompositeFromServer(library, libraryURL.substring(library.getLibURL().toString().length()) + remoteCompositeName);
			FileInputStream stream = new FileInputStream(remFile);
			return new InputSource(stream);
		}
		return new InputSource(systemId);
	}

}
