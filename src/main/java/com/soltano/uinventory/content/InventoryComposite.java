/*
 * Represents a composite control file in an inventory library. Check-in and check-out act on a
 * clone and return it only when the inherited internal step succeeds, otherwise null. Writing a
 * link inserts a composite link into the project library's link file and adds the item to that
 * library's contents.
 */
package com.soltano.uinventory.content;

import com.soltano.core.util.SoltanoLogger;
import com.soltano.udt.job.ProjectLinkParser;
import com.soltano.udt.job.ProjectLinkParserException;
import com.soltano.uinventory.library.Library;
import com.soltano.uinventory.library.LibraryException;
import com.soltano.uinventory.library.ProjectLibrary;

import java.io.IOException;
import java.net.URL;

/**
 * Inventory item for composite controls. The item is capable of checking itself in and out of libraries.
 * 
 */
public class InventoryComposite extends InventoryItem implements Cloneable {

	public InventoryComposite(String path, Library library) throws LibraryException, IOException {
		super(path, library);
	}

	@Override
	protected InventoryComposite clone() throws CloneNotSupportedException {
		return (InventoryComposite) super.clone();
	}

	@Override
	public InventoryItem checkin(Library library, String comment) throws LibraryException, IOException {
		try {
			InventoryComposite item = clone();
			// A false result from internalCheckin gives null; LibraryException and IOException
			// propagate, while a failed clone is logged and also gives null.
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
			InventoryComposite item = clone();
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
			// A malformed path URL is caught as an IOException, and addItemToContents is then
			// skipped.
			ProjectLinkParser.insertCompositeLink(library.getLibraryLinkFile(), new URL(getPath()));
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
			// Removal is keyed by the item's filename as the handle, not by the URL written in
			// writeLink.
			ProjectLinkParser.removeLinkByHandle(library.getLibraryLinkFile(), 
					getFilename());
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ProjectLinkParserException e) {
			e.printStackTrace();
		}
	}

}
