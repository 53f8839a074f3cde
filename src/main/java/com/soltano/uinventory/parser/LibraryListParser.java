package com.soltano.uinventory.parser;

import com.soltano.core.util.SoltanoLogger;
import com.soltano.uinventory.library.Library;
import com.soltano.uinventory.library.LibraryManager;
import com.soltano.uinventory.library.RemoteLibrary;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Parse a file named libraries.xml which contain references to all libraries that 
 * must be loaded when running the plugin.
 */
@SuppressWarnings("restriction")
public class LibraryListParser {

	public final static String LIBRARY_LIST_FILE = "libraries.xml";

	private final static String LIST_ROOT_ELEM = "librarylist";
	private final static String LIBRARY_ELEM = "library";
	private final static String REMOTELIB_ELEM = "remote-library";
	private final static String LIBRARY_URL_ELEM = "lib-url";
	private final static String LIBRARY_NAME_ELEM = "lib-name";
	private final static String LIBRARY_PERMISSIONS_ELEM = "lib-permissions";
	private final static String LIBRARY_STATUS_ELEM = "lib-status";
	private final static String LIBRARY_STATUS_UP = "up";
	private final static String LIBRARY_STATUS_DOWN = "down";

	/**
	 * Get the library list file associated with the IDE.
	 * @return the {@link File} of the libraries.xml file for all libraries loaded
	 * by default on the platform.
	 */
	public static File getLibraryList() {
		Library homeLib = LibraryManager.getInstance().getLibrary("Home Library");
		File libList = null;
		try {
			File libDirectory = new File(homeLib.getLibURL().toURI());
			libList = new File(libDirectory, LIBRARY_LIST_FILE);
			if(!libList.exists()) libList = createLibraryList(libDirectory);
		} catch (URISyntaxException e) {
			SoltanoLogger.error("com.soltano.uinventory",e.getMessage(),e);
		} catch (IOException e) {
			SoltanoLogger.error("com.soltano.uinventory",e.getMessage(),e);
		}
		return libList;
	}

	/**
	 * Create the libraries.xml file.
	 * 
	 * @param libDirectory where to create the file
	 * @return a {@link File} representing libraries.xml
	 * @throws IOException in case the file cannot be create (permission or existence problem)
	 */
	public static File createLibraryList(File libDirectory) throws IOException {
		File libList = new File(libDirectory, LIBRARY_LIST_FILE);
		Document doc = new DocumentImpl();
		Element rootElem = doc.createElement(LIST_ROOT_ELEM);
		OutputStream output = new FileOutputStream(libList);
		OutputFormat format = new OutputFormat("XML","ISO-8859-1",true);
		format.setIndent(1);
		format.setIndenting(true);
		XMLSerializer serializer = new XMLSerializer(output,format);
		try {
			serializer.asDOMSerializer();
			serializer.serialize(rootElem);
		} finally {
			output.close();
		}
		return libList;
	}

	/**
	 * Parse the given file and use it  to get the declaration of any library to load.
	 * @param libList {@link File} the list of libraries to loaded when the Uinventory plugin is running.
	 * @return the list of libraries loaded into Uinventory.
	 */
	public static List<Library> parseLibraryList(File libList) {
		List<Library> loadedLibs = new ArrayList<Library>();
		try {
			Document doc = parseFile(libList);
			Element rootElem = doc.getDocumentElement();
			NodeList allLibs = rootElem.getChildNodes();
			for(int i=0;i<allLibs.getLength();i++) {
				Node lib = allLibs.item(i);
				// only remote libraries are processed here
				if(lib.getNodeName().equals(REMOTELIB_ELEM)) {
					String libName = null;
					URL libURL = null;
					String libPassword = null;
					String libUsername = null;
					int libPermissions = 0;
					boolean isAvailable = true;
					NamedNodeMap attributes = lib.getAttributes();
					libPassword = attributes.getNamedItem("password").getNodeValue();
					libUsername = attributes.getNamedItem("username").getNodeValue();
					NodeList librarySpec = lib.getChildNodes();
					for(int j=0;j<librarySpec.getLength();j++) {
						Node attribute = librarySpec.item(j);
						String value = attribute.getTextContent();
						if (attribute.getNodeName().equals(LIBRARY_NAME_ELEM)) {
							libName = value;
						} else if (attribute.getNodeName().equals(LIBRARY_URL_ELEM)) {
							libURL = new URL(value);
						} else if (attribute.getNodeName().equals(LIBRARY_PERMISSIONS_ELEM)) {
							libPermissions = new Integer(value);
						} else if (attribute.getNodeName().equals(LIBRARY_STATUS_ELEM)) {
							if(value.equals(LIBRARY_STATUS_DOWN)) isAvailable = false; 
						}
					}
					loadedLibs.add(new RemoteLibrary(libURL, libName, libPermissions, libUsername, libPassword,isAvailable));
				}
			}
		} catch (ParserConfigurationException e) {
			SoltanoLogger.error("com.soltano.uinventory",e.getMessage(),e);
		} catch (SAXException e) {
			SoltanoLogger.error("com.soltano.uinventory",e.getMessage(),e);
		} catch (IOException e) {
			SoltanoLogger.error("com.soltano.uinventory",e.getMessage(),e);
		}
		return loadedLibs;
	}
	
	/**
	 * Set the status of a library.
	 * The status is down if a library is unavailable or up if it is available.
	 * @param libList the libraries file
	 * @param lib the library whose status is written
	 * @return false if some error occurred
	 */
	public static boolean setLibraryStatus(File libList,Library lib) {
		boolean success = false;
		try {
			Document doc = parseFile(libList);
			Element rootElem = doc.getDocumentElement();
			NodeList allLibs = rootElem.getChildNodes();
			for(int i=0;i<allLibs.getLength();i++) {
				Node libCtx = allLibs.item(i);
				boolean mustInsert = true;
				Element statusElem = null;
				if (libCtx.getNodeType() == Node.ELEMENT_NODE) {
					NodeList context = libCtx.getChildNodes();
					for(int j=0;j<context.getLength();j++) {
						Node attribute = context.item(j);
						if(attribute.getNodeName().equals(LIBRARY_URL_ELEM)) {
							if(!attribute.getTextContent().equals(lib.getLibURL().toString())) {
								mustInsert = false;
							}
						} else if(attribute.getNodeName().equals(LIBRARY_NAME_ELEM)) {
							if(!attribute.getTextContent().equals(lib.getLibName())) {
								mustInsert = false;
							}
						} else if(attribute.getNodeName().equals(LIBRARY_PERMISSIONS_ELEM)) {
							if(!attribute.getTextContent().equals(new Integer(lib.getLibPermissions()).toString())) {
								mustInsert = false;
							}
						} else if(attribute.getNodeName().equals(LIBRARY_STATUS_ELEM)) {
							statusElem = (Element) attribute;
						}
					}
					if(mustInsert && lib instanceof RemoteLibrary) {
						if(statusElem == null) {
							statusElem = doc.createElement(LIBRARY_STATUS_ELEM);
							libCtx.appendChild(statusElem);
						}
						if(((RemoteLibrary) lib).isAvailable()) {
							statusElem.setTextContent(LIBRARY_STATUS_UP);
						} else {
							statusElem.setTextContent(LIBRARY_STATUS_DOWN);
						}
					}
				}
			}
			saveFile(libList, doc);
			success = true;
		} catch (ParserConfigurationException e) {
		} catch (SAXException e) {
		} catch (IOException e) {
		} catch (TransformerException e) {
		}
		return success;
	}
	
	/**
	 * Add a new entry in the libraries file.
	 * If the library is a remote one its configuration parameters will be also saved 
	 * into the libraries.xml file.
	 * @param libList the libraries file
	 * @param lib the library to add
	 * @return false if some error occurred (e.g file not found, ...)
	 */
	public static boolean insertLibrary(File libList,Library lib) {
		boolean success = false;
		try {
			Document doc = parseFile(libList);
			Element rootElem = doc.getDocumentElement();
			Element libElem = lib instanceof RemoteLibrary?
					doc.createElement(REMOTELIB_ELEM):doc.createElement(LIBRARY_ELEM);
					
			if (lib instanceof RemoteLibrary) {
				libElem.setAttribute("username",((RemoteLibrary)lib).getUsername());
				libElem.setAttribute("password",((RemoteLibrary)lib).getPassword());
			}
			Element libURLElem = doc.createElement(LIBRARY_URL_ELEM);
			Element libNameElem = doc.createElement(LIBRARY_NAME_ELEM);
			Element libPermissionsElem = doc.createElement(LIBRARY_PERMISSIONS_ELEM);
			libURLElem.setTextContent(lib.getLibURL().toString());
			libNameElem.setTextContent(lib.getLibName());
			libPermissionsElem.setTextContent(new Integer(lib.getLibPermissions()).toString());
			libElem.appendChild(libURLElem);
			libElem.appendChild(libNameElem);
			libElem.appendChild(libPermissionsElem);
			rootElem.appendChild(libElem);
			saveFile(libList, doc);
			success = true;
		} catch (ParserConfigurationException e) {
		} catch (SAXException e) {
		} catch (IOException e) {
		} catch (TransformerException e) {
		}

		return success;
	}

	/**
	 * Remove every entry matching the given library from the libraries file.
	 * URLs match when one contains the other.
	 * @return true if at least one entry was removed
	 */
	public static boolean removeLibrary(File libList,Library lib) {
		boolean success = false;
		try {
			Document doc = parseFile(libList);
			Element rootElem = doc.getDocumentElement();
			NodeList allLibs = rootElem.getChildNodes();
			for(int i=0;i<allLibs.getLength();i++) {
				Node libCtx = allLibs.item(i);
				boolean mustDelete = true;
				if (libCtx.getNodeType() == Node.ELEMENT_NODE) {
					NodeList context = libCtx.getChildNodes();
					for(int j=0;j<context.getLength();j++) {
						Node attribute = context.item(j);
						if(attribute.getNodeName().equals(LIBRARY_URL_ELEM)) {
							String recordedURL = attribute.getTextContent();
							String suppressedURL = lib.getLibURL().toString();
							if(recordedURL.length() > suppressedURL.length()) {
								if(!recordedURL.contains(suppressedURL)) {
									mustDelete = false;
								}
							} else {
								if(!suppressedURL.contains(recordedURL)) {
									mustDelete = false;
								}
							}
						} else if(attribute.getNodeName().equals(LIBRARY_NAME_ELEM)) {
							if(!attribute.getTextContent().equals(lib.getLibName().toString())) {
								mustDelete = false;
							}
						} else if(attribute.getNodeName().equals(LIBRARY_PERMISSIONS_ELEM)) {
							if(!attribute.getTextContent().equals(new Integer(lib.getLibPermissions()).toString())) {
								mustDelete = false;
							}
						}
					}
					if(mustDelete) {
						rootElem.removeChild(libCtx);
						// the node list is live, so the next node now sits at index i
						i--;
						success = true;
					}
				}
			}
			saveFile(libList, doc);
		} catch (ParserConfigurationException e) {
		} catch (SAXException e) {
		} catch (IOException e) {
		} catch (TransformerException e) {
		}
		return success;
	}
	
	private static Document parseFile(File file) throws ParserConfigurationException, SAXException, IOException {
		DocumentBuilder db = null;
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setIgnoringElementContentWhitespace(true);
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		db = dbf.newDocumentBuilder();
		return db.parse(file);
	}
	
	private static void saveFile(File file,Document doc) throws IOException, TransformerException {
		OutputStream output = new FileOutputStream(file);
		try {
			Transformer trans = TransformerFactory.newInstance().newTransformer();
			trans.transform(new DOMSource(doc), new StreamResult(output));
		} finally {
			output.close();
		}
	}
	
}
