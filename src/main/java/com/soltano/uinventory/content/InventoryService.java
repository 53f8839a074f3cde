/*
 * Represents a web service document in an inventory library, with the same clone-based check-in
 * and check-out and link-file edits as the other item kinds. getMetaValue parses the item file as
 * UIML and reads one named meta element from its head. addItemDescription and getServicesBySource
 * build on that lookup: the first copies the description meta, and the second filters the Home
 * Library's services by their source meta.
 */
package com.soltano.uinventory.content;

import com.soltano.core.util.SoltanoLogger;
import com.soltano.dom.IParser;
import com.soltano.dom.uiml.Meta;
import com.soltano.dom.uiml.UIML;
import com.soltano.dom.uiml.UIMLDocument;
import com.soltano.dom.uiml.parser.UIMLParser;
import com.soltano.udt.job.ProjectLinkParser;
import com.soltano.udt.job.ProjectLinkParserException;
import com.soltano.udt.palette.resource.RepositoryManager;
import com.soltano.uinventory.library.HomeLibrary;
import com.soltano.uinventory.library.Library;
import com.soltano.uinventory.library.LibraryException;
import com.soltano.uinventory.library.LibraryManager;
import com.soltano.uinventory.library.ProjectLibrary;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Inventory item for web services. The item is capable of checking itself in and out of libraries.
 * 
 */
public class InventoryService extends InventoryItem implements Cloneable {
	static public String SERVICE_URL_META_NAME = "WSDLURL";
	static public String SERVICE_DESCRIPTION_META_NAME = "DESCRIPTION";
	static public String SERVICE_SOURCE_META_NAME = "WSDLSOURCE";
	/**
	 * Has the same value as SERVICE_URL_META_NAME, so looking up either name returns the same meta
	 * element.
	 */
	static public String SERVICE_ALIAS_META_NAME = "WSDLURL";

	public InventoryService(String path, Library library) throws LibraryException, IOException {
		super(path, library);
	}

	@Override
	protected InventoryService clone() throws CloneNotSupportedException {
		return (InventoryService) super.clone();
	}

	@Override
	public InventoryItem checkin(Library library, String comment) throws LibraryException, IOException {
		try {
			InventoryService item = clone();
			item = internalCheckin(item, library, comment) ? item : null;
			return item;
		} catch (CloneNotSupportedException cne) {
			SoltanoLogger.error("com.soltano.uinventory", cne.getMessage(), cne);
			return null;
		}
	}

	@Override
	public InventoryItem checkout(Library library, boolean overwrite) throws LibraryException, IOException {
		try {
			InventoryService item = clone();
			item = internalCheckout(item, library, overwrite) ? item : null;
			return item;
		} catch (CloneNotSupportedException cne) {
			SoltanoLogger.error("com.soltano.uinventory", cne.getMessage(), cne);
			return null;
		}
	}

	@Override
	public void writeLink(ProjectLibrary library) {
		super.writeLink(library);

		try {
			ProjectLinkParser.insertServiceLink(library.getLibraryLinkFile(), new URL(
					getPath()));
			library.addItemToContents(this);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ProjectLinkParserException e) {
			e.printStackTrace();
		} catch (LibraryException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void eraseLink(ProjectLibrary library) {
		super.eraseLink(library);

		try {
			ProjectLinkParser.removeLinkByHandle(library.getLibraryLinkFile(),
					getFilename());
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ProjectLinkParserException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Parses the file again on every call. It returns null when there is no item file, no UIML
	 * root, no meta with that name, or on any exception, which is printed.
	 */
	public String getMetaValue(String metaTagName) {
		Meta meta = null;
		UIMLDocument UIMLDoc = null;
		UIML UIMLRoot;
		IParser parser = new UIMLParser();
		try {
			File itemFile = getItemFile();
			if (itemFile != null) {
				FileInputStream fis = new FileInputStream(itemFile);
				try {
					UIMLDoc = (UIMLDocument)parser.parse(fis, null, null);
				} finally {
					// Closes the stream even when parsing throws.
					fis.close();
				}
			} else return null;
			
			
			UIMLRoot = UIMLDoc.getUIML();

			if (UIMLRoot == null) {
				return null;
			}

			// A document with no head throws here, and the catch below turns that into null.
			meta = UIMLRoot.getHead().getMeta(metaTagName);
			if (meta == null) {
				return null;
			} else {
				return meta.getContent();
			}
		} catch( Exception e ) {
			e.printStackTrace();
		}
		return null;
	}

	public void addItemDescription() {
		// A missing description meta passes null to setDescription.
		this.setDescription(getMetaValue(InventoryService.SERVICE_DESCRIPTION_META_NAME));
	}

	/**
	 * Returns only InventoryService items whose WSDLSOURCE meta equals source exactly. Any failure
	 * gives the list collected so far, or an empty list, since every exception is printed and
	 * swallowed.
	 */
	public static ArrayList<InventoryItem> getServicesBySource(String source) {

		ArrayList<InventoryItem> returnVal = new ArrayList<InventoryItem>();
		List<InventoryItem> items = new ArrayList<InventoryItem>();

		try {
			String url = RepositoryManager.getInstance().getRepositoryInterface()
					.getLibraryURL("Home Library").toString();

			// If the library under that URL is not a HomeLibrary the cast throws, and the broad
			// catch returns an empty list.
			HomeLibrary homeLib = (HomeLibrary) LibraryManager.getInstance().getLibraryByURL(url );
			items = homeLib.getContents();

			for (InventoryItem item : items) {
				if (item instanceof InventoryService) {
					InventoryService service = (InventoryService) item;

					String currentSource = service.getMetaValue(SERVICE_SOURCE_META_NAME);

					if (currentSource != null && currentSource.equals(source)) {
						returnVal.add(item);
					}
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
		} catch (LibraryException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnVal;
	}

}
